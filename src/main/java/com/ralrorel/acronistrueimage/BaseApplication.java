package com.ralrorel.acronistrueimage;

import android.app.Application;

/**
 * Entry point of application.
 *
 * Used for giving Application context for Application and other Activities.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service of the process, so AppContext
        // is ready for all of them.
        AppContext.initialize(this);
    }
}
