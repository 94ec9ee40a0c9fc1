/*
 * Password screen for a single browsed item. The item supplies the archive name and last backup
 * time shown by the base fragment, and each password check runs in a new PasswordCheckTask on the
 * thread pool executor. Access is reported through the AccessListener.
 */
package com.ralrorel.acronistrueimage.password;

import android.os.AsyncTask;

import com.ralrorel.browse.items.IAmItem;

import java.util.Date;

public class PasswordFragment extends BasePasswordFragment {
    static final String TAG = PasswordFragment.class.getName();

    private PasswordCheckTask task;

    IAmItem item;
    AccessListener accessListener;

    public PasswordFragment() {
    }

    public void setItem(IAmItem item) {
        this.item = item;
        updateViews();
    }

    public void setAccessListener(AccessListener accessListener) {
        this.accessListener = accessListener;
    }

    @Override
    protected String getArchiveName() {
        return item != null ? item.getArchiveName() : null;
    }

    @Override
    protected Date getLastBackupTime() {
        return item != null ? item.getLastBackupTime() : null;
    }

    @Override
    protected void startPasswordCheck() {
        task = new PasswordCheckTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // cancel(true) interrupts the check, and AsyncTask then skips onPostExecute, so neither
        // access nor a message follows.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }
}
