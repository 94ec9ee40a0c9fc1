/*
 * Dagger members injector that fills EstimateFragment's engine field from the given provider,
 * fetching a value on each injectMembers call.
 */
package com.ralrorel.acronistrueimage.estimate;

import com.ralrorel.contracts.EngineServiceApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class EstimateFragmentInjector implements MembersInjector<EstimateFragment> {
    private final Provider<EngineServiceApi> engineProvider;

    @Override
    public void injectMembers(EstimateFragment instance) {

        // This is to ensure that the parameter instance is not null
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.engine = engineProvider.get();
    }

    public EstimateFragmentInjector(Provider<EngineServiceApi> engineProvider) {
        // The assert fires only when assertions are enabled; otherwise a null provider surfaces
        // later as a NullPointerException in injectMembers.
        assert engineProvider != null;
        this.engineProvider = engineProvider;
    }

    public static MembersInjector<EstimateFragment> create(Provider<EngineServiceApi> engineProvider) {
        return new EstimateFragmentInjector(engineProvider);
    }
}
