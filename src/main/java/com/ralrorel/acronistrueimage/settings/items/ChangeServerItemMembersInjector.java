/*
 * Sets the engine field of a ChangeServerItem from a Provider of EngineServiceApi. create or the
 * constructor wraps the provider, and injectMembers delegates to injectItem, which rejects a null
 * item and assigns provider.get().
 */
package com.ralrorel.acronistrueimage.settings.items;

import com.ralrorel.contracts.EngineServiceApi;

public final class ChangeServerItemMembersInjector implements dagger.MembersInjector<ChangeServerItem> {
    private final javax.inject.Provider<EngineServiceApi> provider;
    public static dagger.MembersInjector<ChangeServerItem> create(javax.inject.Provider<EngineServiceApi> provider) {
        return new ChangeServerItemMembersInjector(provider);
    }

    @Override
    public void injectMembers(ChangeServerItem instance) {
        injectItem(instance);
    }

    public void injectItem(ChangeServerItem instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is queried once for each item injected.
        instance.engine = provider.get();
    }

    public ChangeServerItemMembersInjector(javax.inject.Provider<EngineServiceApi> provider) {
        assert provider != null;
        this.provider = provider;
    }

}
