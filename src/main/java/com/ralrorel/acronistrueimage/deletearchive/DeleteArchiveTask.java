/*
 * Runs the engine's archive deletion off the main thread while a cancelable progress dialog is
 * shown, then reports the outcome. doInBackground starts the engine task with a TaskObserver and
 * blocks on a one-count latch that the observer releases in onDone. The observer's onComplete
 * stores the Boolean result before that. onPostExecute then picks which error to show and runs
 * onSuccess only on a true result.
 */
package com.ralrorel.acronistrueimage.deletearchive;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.custom.view.DelayedProgressDialog;
import com.ralrorel.engine.task.TaskHandlerBoolean;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.LogUtils;

import java.util.concurrent.CountDownLatch;

import pt.ptempresas.cloudbackup.R;

final class DeleteArchiveTask extends AsyncTask<Void, Void, Boolean>
{
    final EngineServiceApi engine;
    /**
     * Released once by TaskObserver.onDone; doInBackground waits on it.
     */
    final CountDownLatch latch = new CountDownLatch(1);
    final Fragment fragment;
    final DeleteConfirmationFragment confirmation;
    final Runnable onSuccess;
    /**
     * Stays null if the engine is unavailable, the wait is interrupted, or onDone arrives without
     * onComplete. Null means the deletion could not be run, not that the password was wrong.
     */
    Boolean result = null;
    private TaskHandlerBoolean taskHandler;
    private DelayedProgressDialog progressDialog;

    DeleteArchiveTask(Fragment fragment,
                      DeleteConfirmationFragment confirmation,
                      EngineServiceApi engine,
                      Runnable onSuccess)
    {
        this.fragment = fragment;
        this.confirmation = confirmation;
        this.engine = engine;
        this.onSuccess = onSuccess;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = DelayedProgressDialog.create(fragment.getContext(),
                                                      fragment.getString(R.string.delete_action));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                cancelTask(dialog);
            }
        });
        progressDialog.show();
    }

    void cancelTask(DialogInterface dialog)
    {
        // The handler exists only after doInBackground has started the engine task, so cancelling
        // before that has no effect.
        if (taskHandler != null)
        {
            taskHandler.cancel();
        }
    }

    private String getPassword()
    {
        // Without a confirmation fragment (local login), an empty password is sent.
        return confirmation != null
               ? confirmation.getPassword()
               : "";
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        try
        {
            taskHandler = new TaskHandlerBoolean(engine.getEngine()
                                                       .deleteArchive(getPassword()));
            taskHandler.run(new TaskObserver(this));

            latch.await();
        }
        catch (EngineNullException | InterruptedException e)
        {
            LogUtils.e(DeleteArchiveDialogs.TAG, "deleteArchive", e);
        }

        return result;
    }

    private void showDeleteError()
    {
        // Only shown while the fragment is still on screen.
        if (fragment.isVisible())
        {
            new AlertDialog.Builder(fragment.getContext()).setMessage(R.string.delete_action_error)
                                                        .setPositiveButton(R.string.ok, null)
                                                        .show();
        }
    }

    @Override
    protected void onPostExecute(final Boolean success)
    {
        progressDialog.dismiss();

        // With a confirmation screen, false is shown as a wrong password on that screen and null
        // as the generic error; without one, both false and null give the generic error.
        if (confirmation != null)
        {
            if (success != null)
            {
                if (!success &&
                    confirmation.isVisible())
                {
                    confirmation.showPasswordError(R.string.password_not_valid);
                }
            }
            else
            {
                showDeleteError();
            }
        }
        else
        {
            if ((success == null) ||
                !success)
            {
                showDeleteError();
            }
        }

        if ((onSuccess != null) &&
            (success != null) &&
            success)
        {
            onSuccess.run();
        }
    }
}
