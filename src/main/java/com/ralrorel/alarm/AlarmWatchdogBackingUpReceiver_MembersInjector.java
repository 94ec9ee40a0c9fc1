/*
 * Fills AlarmWatchdogBackingUpReceiver's package-visible archive field from a Dagger Provider. The
 * receiver calls it through AppContext's component on every broadcast, before reading archive.
 */
package com.ralrorel.alarm;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;
import javax.inject.Provider;

public final class AlarmWatchdogBackingUpReceiver_MembersInjector implements MembersInjector<AlarmWatchdogBackingUpReceiver> {
    private final Provider<EngineServiceApi> archiveProvider;

    public AlarmWatchdogBackingUpReceiver_MembersInjector(Provider<EngineServiceApi> archiveProvider) {
        // Enforced only when assertions are enabled; otherwise a null provider surfaces as an
        // exception during the first injection.
        assert archiveProvider != null;
        this.archiveProvider = archiveProvider;
    }

    public static MembersInjector<AlarmWatchdogBackingUpReceiver> create(Provider<EngineServiceApi> archiveProvider) {
        return new AlarmWatchdogBackingUpReceiver_MembersInjector(archiveProvider);
    }

    @Override
    public void injectMembers(AlarmWatchdogBackingUpReceiver instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A value is taken from the provider on every injection; whether it is shared depends on
        // the binding's scope.
        instance.archive = archiveProvider.get();
    }
}
