/*
 * Sets the engine field of a ClearPasswordsItem from a Provider of EngineServiceApi. create or the
 * constructor wraps the provider, and injectMembers calls injectItem, which throws on a null item
 * and assigns provider.get().
 */
package com.ralrorel.acronistrueimage.settings.items;

import com.ralrorel.contracts.EngineServiceApi;

public final class ClearPasswordsItemMembersInjector implements dagger.MembersInjector<ClearPasswordsItem> {
    private final javax.inject.Provider<EngineServiceApi> provider;
    public static dagger.MembersInjector<ClearPasswordsItem> create(javax.inject.Provider<EngineServiceApi> provider) {
        return new ClearPasswordsItemMembersInjector(provider);
    }

    @Override
    public void injectMembers(ClearPasswordsItem instance) {
        injectItem(instance);
    }

    public void injectItem(ClearPasswordsItem instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // One get() call per injected item.
        instance.engine = provider.get();
    }

    public ClearPasswordsItemMembersInjector(javax.inject.Provider<EngineServiceApi> provider) {
        assert provider != null;
        this.provider = provider;
    }

}
