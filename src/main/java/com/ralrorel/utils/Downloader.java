/*
 * Downloads one URL with a GET request on a shared background thread pool, saving into a
 * "documents" cache directory that is emptied before each download. The worker passes the
 * NetworkSession to an optional progress dialog and reports the outcome through the callback as
 * complete (URL, file path, content type), cancel, or exception. Callbacks run on the pool thread,
 * not on the caller's thread.
 */
package com.ralrorel.utils;

import android.content.Context;
import android.net.Uri;

import com.ralrorel.acronistrueimage.DownloadProgressDialog;
import com.ralrorel.engine.NetworkSession;
import com.ralrorel.engine.NetworkSession.ProgressListener;
import com.ralrorel.engine.Request;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader
{
    private static final String LOG_TAG = Downloader.class.getName();

    /**
     * Shared by every Downloader instance; the cached pool creates threads on demand and reuses
     * idle ones.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    private Context mContext;

    public interface Cancelable
    {
        abstract void Cancel();
    }

    public interface DownloadCallback
    {

        void onComplete(final String aUrl, String aFilePath, String aMimeType);
        void onCancel();
        void onException(final Exception e);
    }

    public Downloader(Context aContext)
    {
        mContext = aContext;
    }

    /**
     * Returns at once; all work, including the directory cleanup, happens later on the pool
     * thread.
     */
    public void download(final String aUrl, final String aFileName, final DownloadProgressDialog aProgressDialog,
                         final ProgressListener aListener, final DownloadCallback aCallback)
    {
        Runnable downloader = new Runnable()
        {
            @Override
            public void run()
            {
                NetworkSession.Response response = null;

                try
                {
                    // Any failure from here on, before a response exists, is reported through
                    // onException.
                    File dir = FileUtils.getAvailableCacheDirectory(mContext, "documents", true);
                    // Removing previously downloaded files.
                    FileUtils.cleanDirectory(dir);
                    Uri dest = Uri.withAppendedPath(Uri.fromFile(dir), aFileName);

                    NetworkSession session = new NetworkSession(aListener);

                    if(aProgressDialog != null)
                    {
                        // Gives the dialog access to the running session before the request
                        // starts.
                        aProgressDialog.setDownloader(session);
                    }

                    // Sends no extra headers and uses the app-wide default timeout.
                    Request request = new Request(Uri.parse(aUrl), "GET", new HashMap<String, String>(), null, AppHelper.getDefaultRequestTimeoutMillis());

                    response = session.Perform(request, dest, -1, -1);
                    // Cancellation is checked before Error, so a cancelled download is reported as
                    // a cancel even if an error was also recorded.
                    if (!response.IsCanceled())
                    {
                        if (response.Error != null)
                        {
                            if (aCallback != null)
                            {
                                aCallback.onException(response.Error);
                            }
                        }
                        else
                        {
                            File file = response.GetFile().GetFile();
                            if (aCallback != null)
                            {
                                // String.valueOf turns a null content type into the text "null".
                                aCallback.onComplete(aUrl, file.getPath(), String.valueOf(response.contentType));
                            }
                        }
                    }
                    else
                    {
                        if (aCallback != null)
                        {
                            aCallback.onCancel();
                        }
                    }
                }
                catch (Exception e)
                {
                    if (aCallback != null)
                    {
                        // If the exception comes after a cancelled response, it is reported as a
                        // cancel rather than an error.
                        if( response!= null && response.IsCanceled())
                        {
                            aCallback.onCancel();
                        }
                        else
                        {
                            aCallback.onException(e);
                        }
                    }
                }
            }
        };

        EXECUTOR_SERVICE.submit(downloader);
    }
}
