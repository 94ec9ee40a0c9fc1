/*
 * Dagger members injector for PasswordFragment. Each injectMembers call takes a value from the
 * engine provider and assigns it to the fragment's engine field.
 */
package com.ralrorel.acronistrueimage.password;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;

import javax.inject.Provider;

/**
 * Fills the engine field of a PasswordFragment from the provider.
 */
public final class PasswordFragmentMembersInjector implements MembersInjector<PasswordFragment> {
	private final Provider<EngineServiceApi> engineProvider;

	public PasswordFragmentMembersInjector(Provider<EngineServiceApi> engineProvider) {
		// This check runs only when assertions are enabled.
		assert engineProvider != null;
		this.engineProvider = engineProvider;
	}

	public static MembersInjector<PasswordFragment> create(Provider<EngineServiceApi> engineProvider) {
		return new PasswordFragmentMembersInjector(engineProvider);
	}

	@Override public void injectMembers(PasswordFragment instance) {
		// A null fragment throws at once instead of being skipped.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			instance.engine = engineProvider.get();
		}
	}
}
