/*
 * Fills an AppContext's component field with an EngineServiceApi taken from the given provider;
 * injectMembers and inject do the same work.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.contracts.EngineServiceApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ApplicationMembersInjector implements MembersInjector<AppContext> {
    private final Provider<EngineServiceApi> provider;

    @Override
    public void injectMembers(AppContext application) {
        inject(application);
    }

    public ApplicationMembersInjector(final Provider<EngineServiceApi> engineServiceProvider) {
        assert engineServiceProvider != null;
        this.provider = engineServiceProvider;
    }

    /**
     * Factory around the constructor that hands the instance back typed as
     * MembersInjector<AppContext>.
     */
    public static MembersInjector<AppContext> create(final Provider<EngineServiceApi> p0) {
        return (MembersInjector<AppContext>) new ApplicationMembersInjector(p0);
    }

    /**
     * Rejects null before touching the provider, then calls provider.get() once per injection.
     */
    public void inject(AppContext application) {
        if (application == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        application.component = this.provider.get();
    }

}
