/*
 * Dagger members injector for BaseEngineFragment. Each injectMembers call sets engineProvider from
 * the provider passed to the constructor.
 */
package com.ralrorel.acronistrueimage.account;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;
import javax.inject.Provider;

public final class BaseEngineFragmentMembersInjector implements MembersInjector<BaseEngineFragment> {
    @SuppressWarnings("NullableProblems")
    private final Provider<EngineServiceApi> provider;

    public BaseEngineFragmentMembersInjector(Provider<EngineServiceApi> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<BaseEngineFragment> create(Provider<EngineServiceApi> provider){
        return new BaseEngineFragmentMembersInjector(provider);
    }

    @Override
    public void injectMembers(BaseEngineFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Asks the provider again on every injection. Whether each fragment gets the same instance
        // depends on the provider's scope.
        instance.engineProvider = provider.get();
    }

}
