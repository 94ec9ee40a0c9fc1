/*
 * Runs a browse on an AndroidDeviceBrowser in the background and returns the list of resources it
 * reports, with the delegate held by the base class. When the browser is null or the browse throws
 * NativeBrowseException, it logs the problem and returns an empty list instead of failing.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;

public class ProvidersBrowseAsyncTask
        extends BaseBrowseAsyncTask<AndroidDeviceBrowser> {

    private final static String LOG_TAG = ProvidersBrowseAsyncTask.class.getName();

    public ProvidersBrowseAsyncTask(BaseBrowseAsyncResponse delegate) {
        super(delegate);
    }

    @Override
    protected ArrayList doInBackground(AndroidDeviceBrowser... params) {
        // Only the first argument is read. Calling with no arguments would throw here, outside the
        // try block.
        AndroidDeviceBrowser androidDeviceBrowser = params[0];
        // Starts empty so that the null-browser path and the exception path both return an empty
        // list rather than null.
        ArrayList data = new ArrayList<>();

        try {
            if (androidDeviceBrowser != null) {
                data = androidDeviceBrowser
                        .GetPossibleResources();
            } else {
                String problemInfo;
                if (getDelegate() == null)
                    problemInfo = "null";
                else
                    problemInfo = getDelegate().toString();
                problemInfo = String.format("Browser is null. Delegate is %s", problemInfo);
                // The NullPointerException is created only to carry the delegate description into
                // the log. It is never thrown.
                LogUtils.e(LOG_TAG, "Browser is null", new NullPointerException(problemInfo));
            }
        } catch (NativeBrowseException e) {
            LogUtils.e(LOG_TAG, String.format("Browse async task failed: %s", e.getMessage()), e);
        }
        return data;
    }
}
