/*
 * Dagger members injector for SplashActivity. It holds a provider of EngineServiceApi, and on each
 * injectMembers call it writes one value from that provider into the activity's observable field.
 */
package com.ralrorel.acronistrueimage.start;

import com.ralrorel.contracts.EngineServiceApi;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class SplashActivityMembersInjector implements MembersInjector<SplashActivity> {
    private final Provider<EngineServiceApi> provider;

    public SplashActivityMembersInjector(Provider<EngineServiceApi> provider) {
        assert provider != null;
        this.provider = provider;
    }

    @Override public void injectMembers(SplashActivity splashActivity) {
        if (splashActivity == null) {
            // A null target is rejected before the provider is touched, so the exception names the
            // cause.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        splashActivity.observable = provider.get();
    }

    public static MembersInjector<SplashActivity> create(Provider<EngineServiceApi> provider) {
        return new SplashActivityMembersInjector(provider);
    }
}
