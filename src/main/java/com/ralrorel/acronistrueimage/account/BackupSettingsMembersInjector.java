/*
 * Dagger members injector for BackupSettingsFragment. It sets the fragment's engine field from the
 * given provider, calling the provider again on each injection.
 */
package com.ralrorel.acronistrueimage.account;

import com.ralrorel.contracts.EngineServiceApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackupSettingsMembersInjector implements MembersInjector<BackupSettingsFragment> {
    private final Provider<EngineServiceApi> engineProvider;

    public BackupSettingsMembersInjector(Provider<EngineServiceApi> engineProvider) {
        // The assert runs only with JVM assertions enabled. Otherwise a null provider fails later,
        // when get is called during injection.
        assert engineProvider != null;
        this.engineProvider = engineProvider;
    }

    public static MembersInjector<BackupSettingsFragment> create(Provider<EngineServiceApi> engineProvider) {
        return new BackupSettingsMembersInjector(engineProvider);
    }

    @Override
    public void injectMembers(BackupSettingsFragment instance) {
        injectEngine(instance);
    }

    public void injectEngine(final BackupSettingsFragment instance) {
        // Rejects a null target before the provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.engine = engineProvider.get();
    }
}
