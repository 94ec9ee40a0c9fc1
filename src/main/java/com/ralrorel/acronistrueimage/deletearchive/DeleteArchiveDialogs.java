/*
 * Starts deleting an archive after asking the user to confirm. For a local login it shows a plain
 * confirm/cancel alert and deletes with no password. Otherwise it pushes a
 * DeleteConfirmationFragment into the given container and deletes when that fragment's listener
 * fires, so the password is read from it. Both paths end in a DeleteArchiveTask, which runs
 * onSuccess only when the engine reports success.
 */
package com.ralrorel.acronistrueimage.deletearchive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.ServiceHelper;

import pt.ptempresas.cloudbackup.R;

public class DeleteArchiveDialogs
{
    /**
     * Shared log tag, also used by DeleteArchiveTask and TaskObserver.
     */
    static final String TAG = DeleteArchiveDialogs.class.getName();

    public static void deleteArchive(final EngineServiceApi engine,
                                     final Fragment fragment,
                                     int containerId,
                                     final Runnable onSuccess)
    {
        if (ServiceHelper.isLocalLogin(engine))
        {
            new AlertDialog.Builder(fragment.getContext())
                    .setMessage(R.string.delete_local_confirmation_text)
                    .setPositiveButton(R.string.delete_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // A null confirmation makes the task send an empty password and report
                            // any failure with the generic error dialog.
                            executeDeletion(engine,
                                            fragment,
                                            null,
                                            onSuccess);
                        }
                    })
                    .setNegativeButton(R.string.cancel_button, null)
                    .show();
        }
        else
        {
            DeleteConfirmationFragment deleteConfirmation = new DeleteConfirmationFragment();
            deleteConfirmation.setListener(new DeleteArchiveListener()
            {
                @Override
                public void onDeleteArchive(final DeleteConfirmationFragment confirmation)
                {
                    executeDeletion(engine,
                                    fragment,
                                    confirmation,
                                    onSuccess);
                }
            });
            // containerId is used only here; the local-login branch ignores it.
            showConfirmation(fragment, containerId, deleteConfirmation);
        }
    }

    private static void showConfirmation(Fragment fragment, int containerId, Fragment confirmation)
    {
        fragment.getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(containerId, confirmation)
                .addToBackStack((String) null)
                .commit();
    }

    private static void executeDeletion(EngineServiceApi engine,
                                        Fragment fragment,
                                        DeleteConfirmationFragment confirmation,
                                        Runnable onSuccess)
    {
        new DeleteArchiveTask(fragment,
                              confirmation,
                              engine,
                              onSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
