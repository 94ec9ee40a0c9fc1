/*
 * Dagger members injector that sets the engine service field of an AboutFragment from a provider.
 * The provider is asked for a value on every injectMembers call.
 */
package com.ralrorel.acronistrueimage.account;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;

import javax.inject.Provider;

public final class DeviceMembersInjector implements MembersInjector<AboutFragment> {
    private final Provider<EngineServiceApi> engineProvider;

    public DeviceMembersInjector(Provider<EngineServiceApi> engineProvider) {
        // The assert only runs when assertions are enabled; otherwise a null provider is accepted
        // and fails at get() during injection.
        assert engineProvider != null;
        this.engineProvider = engineProvider;
    }

    public static MembersInjector<AboutFragment> create(Provider<EngineServiceApi> engineProvider) {
        return new DeviceMembersInjector(engineProvider);
    }

    @Override public void injectMembers(AboutFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // AboutFragment.engineProvider must stay accessible from this package for this assignment to
            // compile.
            instance.engineProvider = engineProvider.get();
        }
    }
}
