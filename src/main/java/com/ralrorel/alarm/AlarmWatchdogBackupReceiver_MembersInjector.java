/*
 * Fills AlarmWatchdogBackupReceiver's package-visible archive field from a Dagger Provider. The
 * receiver calls it through AppContext's component on every broadcast, before handing archive to
 * AppHelper.
 */
package com.ralrorel.alarm;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;
import javax.inject.Provider;

public final class AlarmWatchdogBackupReceiver_MembersInjector implements MembersInjector<AlarmWatchdogBackupReceiver> {
    private final Provider<EngineServiceApi> archiveProvider;

    public AlarmWatchdogBackupReceiver_MembersInjector(Provider<EngineServiceApi> archiveProvider) {
        // Only enforced when assertions are enabled; otherwise a null provider fails when
        // injectMembers first runs.
        assert archiveProvider != null;
        this.archiveProvider = archiveProvider;
    }

    public static MembersInjector<AlarmWatchdogBackupReceiver> create(Provider<EngineServiceApi> archiveProvider) {
        return new AlarmWatchdogBackupReceiver_MembersInjector(archiveProvider);
    }

    @Override
    public void injectMembers(AlarmWatchdogBackupReceiver instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injection pulls a value from the provider; sharing across broadcasts depends on the
        // binding's scope.
        instance.archive = archiveProvider.get();
    }
}
