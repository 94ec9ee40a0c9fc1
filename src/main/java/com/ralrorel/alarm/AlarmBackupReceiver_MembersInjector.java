/*
 * Fills AlarmBackupReceiver's package-visible archive field from a Dagger Provider. The receiver
 * calls it through AppContext's component at the start of each onReceive.
 */
package com.ralrorel.alarm;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;
import javax.inject.Provider;

public final class AlarmBackupReceiver_MembersInjector implements MembersInjector<AlarmBackupReceiver> {
    private final Provider<EngineServiceApi> archiveProvider;

    public AlarmBackupReceiver_MembersInjector(Provider<EngineServiceApi> archiveProvider) {
        // Only enforced when assertions are enabled; otherwise a null provider fails at the first
        // injection.
        assert archiveProvider != null;
        this.archiveProvider = archiveProvider;
    }

    public static MembersInjector<AlarmBackupReceiver> create(Provider<EngineServiceApi> archiveProvider) {
        return new AlarmBackupReceiver_MembersInjector(archiveProvider);
    }

    @Override
    public void injectMembers(AlarmBackupReceiver instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call takes a new value from the provider, so its identity across broadcasts depends
        // on the binding's scope.
        instance.archive = archiveProvider.get();
    }
}
