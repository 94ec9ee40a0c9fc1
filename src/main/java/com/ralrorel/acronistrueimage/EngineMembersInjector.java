/*
 * Dagger members injector that sets BackupActivity.engine from a Provider of EngineServiceApi;
 * create is its static factory.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.contracts.EngineServiceApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class EngineMembersInjector implements MembersInjector<BackupActivity> {
    private final Provider<EngineServiceApi> engineProvider;

    public EngineMembersInjector(Provider<EngineServiceApi> engineProvider) {
        assert engineProvider != null;
        this.engineProvider = engineProvider;
    }

    @Override
    public void injectMembers(BackupActivity instance) {
        // Rejects a null activity before any field is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Calls get on the provider at each injection.
        instance.engine = engineProvider.get();
    }

    public static MembersInjector<BackupActivity> create(Provider<EngineServiceApi> engineProvider) {
        return new EngineMembersInjector(engineProvider);
    }
}
