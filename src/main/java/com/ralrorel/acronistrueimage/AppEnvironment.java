package com.ralrorel.acronistrueimage;

import android.content.Context;

import java.io.File;

/**
 * What the engine needs of the app's environment. It hands out AppContext's members.
 */
public final class AppEnvironment {

    private AppEnvironment() {
    }

    public static Context getContext() {
        return AppContext.getApplication();
    }

    public static File getSettingsDirectory() {
        return AppContext.getSettingsDatabaseFile().getParentFile();
    }

    public static File getStateDirectory() {
        return AppContext.getStateDatabaseFile().getParentFile();
    }

    public static File getIndexDirectory() {
        return AppContext.getIndexDatabaseFile().getParentFile();
    }

    public static String getGlobalRouterServer() {
        return AppContext.getRouterServer();
    }
}
