/*
 * Sets the engine field of an EstimateTabletFragment from a Provider of EngineServiceApi. Callers
 * build the injector with create or the constructor, and injectMembers hands off to
 * injectFragment, which rejects a null target and then assigns whatever provider.get() returns.
 */
package com.ralrorel.acronistrueimage.estimate;

import com.ralrorel.contracts.EngineServiceApi;

public final class EstimateFragmentMembersInjector implements dagger.MembersInjector<EstimateTabletFragment> {
    private final javax.inject.Provider<EngineServiceApi> provider;
    public static dagger.MembersInjector<EstimateTabletFragment> create(javax.inject.Provider<EngineServiceApi> provider) {
        return new EstimateFragmentMembersInjector(provider);
    }

    @Override
    public void injectMembers(EstimateTabletFragment instance) {
        injectFragment(instance);
    }

    public void injectFragment(EstimateTabletFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked again on every injection, so injecting two fragments makes two
        // get() calls.
        instance.engine = provider.get();
    }

    public EstimateFragmentMembersInjector(javax.inject.Provider<EngineServiceApi> provider) {
        assert provider != null;
        this.provider = provider;
    }

}
