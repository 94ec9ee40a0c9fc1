/*
 * Holds the Application passed in at construction and returns it unchanged, so providers can hand
 * it out as a dependency.
 */
package com.ralrorel.app.inject;

import android.app.Application;

/**
 * Module class for providing application-specific dependencies
 */
public class ApplicationModule {
    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
