package com.ralrorel.acronistrueimage.start;

import com.ralrorel.contracts.EngineServiceApi;

/**
 * Sets the observable field of an ObservingActivity from the provider given at construction.
 */
public final class ObservingActivityMembersInjector implements a.a_2 {
    private final javax.a.a_2 provider;

    @Override
    public void injectMembers(Object instance) {
        // Passing anything other than an ObservingActivity throws ClassCastException here.
        injectMembers((ObservingActivity) instance);
    }

    public ObservingActivityMembersInjector(javax.a.a_2 provider) {
        // The assert checks only when assertions are enabled; otherwise a null provider is stored.
        assert provider != null;
        this.provider = provider;
    }

    public static a.a_2 create(javax.a.a_2 provider) {
        return new ObservingActivityMembersInjector(provider);
    }

    public void injectMembers(ObservingActivity instance) {
        // A null instance fails here at once, before the provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.observable = (EngineServiceApi) this.provider.b();
        }
    }
}
