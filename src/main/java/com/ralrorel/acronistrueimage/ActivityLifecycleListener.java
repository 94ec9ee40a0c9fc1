package com.ralrorel.acronistrueimage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps AppContext's current activity: the BackupActivity last resumed, until it is destroyed.
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks
{
    final AppContext appContext;

    ActivityLifecycleListener(AppContext appContext)
    {
        this.appContext = appContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        if (activity instanceof BackupActivity)
        {
            AppContext.activityRef = new WeakReference(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        if (AppContext.activityRef.get() == activity)
        {
            AppContext.activityRef = new WeakReference(null);
        }
    }
}
