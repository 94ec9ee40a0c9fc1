/*
 * Dagger members injector that fills the engine field of RecoveryToClearDeviceFragment from a
 * provider, fetching a value on each injectMembers call. The direct assignment requires that field
 * to be non-private and in this package.
 */
package com.ralrorel.acronistrueimage.account;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;

import javax.inject.Provider;

public final class RecoveryFragmentMembersInjector implements MembersInjector<RecoveryToClearDeviceFragment> {
	private final Provider<EngineServiceApi> engineProvider;

	public RecoveryFragmentMembersInjector(Provider<EngineServiceApi> engineProvider) {
		assert engineProvider != null;
		this.engineProvider = engineProvider;
	}

	public static MembersInjector<RecoveryToClearDeviceFragment> create(Provider<EngineServiceApi> engineProvider) {
		return new RecoveryFragmentMembersInjector(engineProvider);
	}

	@Override public void injectMembers(RecoveryToClearDeviceFragment instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			// This overwrites any earlier value, so injecting twice replaces the engine instance.
			instance.engine = engineProvider.get();
		}
	}
}
