package com.ralrorel.acronistrueimage.account.password;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.ralrorel.acronistrueimage.password.BasePasswordFragment;
import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;
import com.ralrorel.engine.task.ObserverBoolean;
import com.ralrorel.engine.task.TaskHandlerBoolean;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.utils.LogUtils;

import java.util.Date;

import pt.ptempresas.cloudbackup.R;

/**
 * Password prompt for an archive the engine needs. The engine's observer gets true once the agent
 * accepts a password, and false when the prompt goes away without one.
 */
public class ArchivePasswordFragment extends BasePasswordFragment {
    private static final String TAG = ArchivePasswordFragment.class.getName();

    private NativeApplicationObserver.ArchiveInfo archiveInfo;
    private NativePasswordAgentHandler passwordAgent;
    private NativeObserverHandlerBoolean observer;
    private boolean answered;

    public static ArchivePasswordFragment newInstance(NativeApplicationObserver.ArchiveInfo archiveInfo,
                                                      NativePasswordAgentHandler passwordAgent,
                                                      NativeObserverHandlerBoolean observer) {
        ArchivePasswordFragment fragment = new ArchivePasswordFragment();
        fragment.archiveInfo = archiveInfo;
        fragment.passwordAgent = passwordAgent;
        fragment.observer = observer;
        return fragment;
    }

    /**
     * Added on the back stack, so Back and Cancel remove it like any other screen.
     */
    public void showIn(FragmentManager fragmentManager, int containerId) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(containerId, this)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    protected String getArchiveName() {
        return archiveInfo != null ? archiveInfo.getArchiveName() : null;
    }

    @Override
    protected Date getLastBackupTime() {
        return archiveInfo != null ? archiveInfo.getCommitTime() : null;
    }

    /**
     * The agent reports on its own thread; the outcome is handled on the main thread.
     */
    @Override
    protected void startPasswordCheck() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new TaskHandlerBoolean(passwordAgent.setPassword(getPassword(), shouldSavePassword()))
                .run(new ObserverBoolean() {
                    @Override
                    public void onComplete(boolean result) {
                        mainHandler.post(() -> onPasswordChecked(result));
                    }

                    @Override
                    public void onException(String message) {
                        LogUtils.e(TAG, "setPassword", new Exception(message));
                        mainHandler.post(() -> onPasswordChecked(null));
                    }

                    @Override
                    public void onDone(boolean cancelled) {
                    }
                });
    }

    /**
     * null means the check failed without an answer. A result that comes after the prompt is gone
     * is dropped.
     */
    void onPasswordChecked(Boolean accepted) {
        if (!isAdded()) {
            return;
        }
        if (accepted != null && accepted) {
            answer(true);
            getFragmentManager().popBackStack();
        } else {
            showMessage(accepted == null ? R.string.error_operation_header : R.string.password_not_valid);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        answer(false);
    }

    /**
     * Only the first answer reaches the engine.
     */
    private void answer(boolean result) {
        if (!answered && observer != null) {
            answered = true;
            observer.onComplete(result);
        }
    }
}
