/*
 * Checks an entered password off the main thread for PasswordFragment. onPreExecute shows a
 * cancelable progress dialog. doInBackground starts a usePassword request on the fragment's item
 * and blocks on a latch until released. onPostExecute then grants access or shows an error, and
 * dismisses the dialog.
 */
package com.ralrorel.acronistrueimage.password;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ralrorel.custom.view.DelayedProgressDialog;
import com.ralrorel.engine.task.TaskHandlerBoolean;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.LogUtils;

import java.util.concurrent.CountDownLatch;

import pt.ptempresas.cloudbackup.R;

class PasswordCheckTask extends AsyncTask<Void, Integer, Boolean> {
    final PasswordFragment owner;
    /**
     * Stays null unless it is set before the latch is released; a null result is reported as an
     * operation error.
     */
    Boolean result = null;
    /**
     * doInBackground waits on this latch; a single countdown releases it.
     */
    final CountDownLatch latch = new CountDownLatch(1);
    private DelayedProgressDialog dialog;
    private TaskHandlerBoolean handler;

    PasswordCheckTask(PasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        dialog = DelayedProgressDialog.create(owner.getContext(), owner.getString(R.string.check_password));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(DialogCancelListener.create(this));
        dialog.show();
    }

    /**
     * Cancelling the dialog cancels only a handler that has been started; before doInBackground
     * creates one, there is nothing to stop.
     */
    void cancelHandler(DialogInterface dialog) {
        if (handler != null) {
            handler.cancel();
        }
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        try {
            handler = new TaskHandlerBoolean(
                    owner.item.usePassword(owner.getPassword(), owner.shouldSavePassword()));

            handler.run(new TaskResultListener(this));

            // An interrupt from cancel(true) ends the wait with InterruptedException, which is
            // logged the same way as a usePassword failure.
            latch.await();

        } catch (NativeBrowseException | InterruptedException e) {
            LogUtils.e(PasswordFragment.TAG, "usePassword", e);
        }
        return result;
    }

    protected void onResult(Boolean result) {
        if (result != null && result) {
            if (owner.accessListener != null) {
                owner.accessListener.onAccess();
            }
        } else {
            // A null result shows error_operation_header; false shows password_not_valid.
            owner.showMessage(result == null ?
                    R.string.error_operation_header :
                    R.string.password_not_valid);
        }
        dialog.dismiss();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }
}
