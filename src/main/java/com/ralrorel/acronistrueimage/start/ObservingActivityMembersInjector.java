/*
 * Sets the observable field of an ObservingActivity from a provider; the untyped Object overload
 * casts and delegates to the typed one, and a null instance raises NullPointerException.
 */
package com.ralrorel.acronistrueimage.start;

import com.ralrorel.contracts.EngineServiceApi;

public final class ObservingActivityMembersInjector implements dagger.MembersInjector {
    private final javax.inject.Provider provider;

    @Override
    public void injectMembers(Object instance) {
        injectMembers((ObservingActivity) instance);
    }

    public ObservingActivityMembersInjector(javax.inject.Provider provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static dagger.MembersInjector create(javax.inject.Provider provider) {
        return new ObservingActivityMembersInjector(provider);
    }

    public void injectMembers(ObservingActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The provider is asked again on every call, so whether instances share one API object
            // depends on the provider.
            instance.observable = (EngineServiceApi) this.provider.get();
        }
    }
}
