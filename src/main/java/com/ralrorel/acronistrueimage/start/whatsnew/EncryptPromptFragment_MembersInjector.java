/*
 * Fills EncryptPromptFragment's package-visible archive field from a Dagger Provider each time
 * injectMembers is called. The fragment reaches it through AppContext's component in its onCreate.
 */
package com.ralrorel.acronistrueimage.start.whatsnew;

import dagger.MembersInjector;
import com.ralrorel.contracts.EngineServiceApi;
import javax.inject.Provider;

public final class EncryptPromptFragment_MembersInjector implements MembersInjector<EncryptPromptFragment> {
    private final Provider<EngineServiceApi> archiveProvider;

    public EncryptPromptFragment_MembersInjector(Provider<EngineServiceApi> archiveProvider) {
        // The assert only checks when assertions are enabled; otherwise a null provider fails
        // later, inside injectMembers.
        assert archiveProvider != null;
        this.archiveProvider = archiveProvider;
    }

    public static MembersInjector<EncryptPromptFragment> create(Provider<EngineServiceApi> archiveProvider) {
        return new EncryptPromptFragment_MembersInjector(archiveProvider);
    }

    @Override
    public void injectMembers(EncryptPromptFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A value is pulled from the provider on every call; whether it is the same instance each
        // time depends on the binding's scope.
        instance.archive = archiveProvider.get();
    }
}
