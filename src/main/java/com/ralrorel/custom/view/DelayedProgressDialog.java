package com.ralrorel.custom.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class DelayedProgressDialog extends ProgressDialog {
    /**
     * -1 means not on screen yet; dismiss uses it to tell a visible dialog from one still waiting
     * to show.
     */
    long shownAtMillis = -1;
    boolean dismissScheduled = false;
    boolean showScheduled = false;
    boolean dismissed = false;
    boolean attached = false;

    private final Handler handler = new Handler();
    private final Runnable dismissRunnable = this::dismissNow;
    private final Runnable showRunnable = this::showNow;

    public DelayedProgressDialog(Context context) {
        super(context);
    }

    void dismissNow() {
        dismissScheduled = false;
        shownAtMillis = -1;
        dismissed = true;
        super.dismiss();
    }

    /**
     * Skips showing if dismiss ran after the show was scheduled, so a short task never flashes the
     * dialog.
     */
    void showNow() {
        showScheduled = false;
        if (!dismissed) {
            shownAtMillis = System.currentTimeMillis();
            super.show();
        }
    }

    /**
     * Creates a spinner progress dialog which can't be cancelled or dismissed via tapping outside it.
     * The show command will be delayed, and if the dialog is dismissed before being shown,
     * it will never be shown. If it was already shown - the dismiss command may be delayed.
     */
    public static DelayedProgressDialog create(Context context, CharSequence msg) {
        DelayedProgressDialog d = new DelayedProgressDialog(context);
        d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setMessage(msg);
        return d;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops pending show and dismiss callbacks, so neither runs across a window
        // change.
        cancelCallbacks();
        attached = false;
    }

    private void cancelCallbacks() {
        handler.removeCallbacks(dismissRunnable);
        handler.removeCallbacks(showRunnable);
    }

    /**
     * Cancels a pending show. If the dialog has been visible for less than 250 ms,
     * the dismiss is postponed until then; otherwise it is dismissed right away.
     */
    @Override
    public void dismiss() {
        handler.removeCallbacks(showRunnable);
        // Does nothing unless the dialog is showing or a show is still pending.
        if (isShowing() || showScheduled) {
            if (!dismissed) {
                long timeElapsed = System.currentTimeMillis() - shownAtMillis;
                // Example: shown 100 ms ago, so the dismiss is posted 150 ms later.
                // dismissScheduled stops repeated calls from posting it twice.
                if (timeElapsed < 250 && shownAtMillis != -1) {
                    if (!dismissScheduled) {
                        handler.postDelayed(dismissRunnable, 250 - timeElapsed);
                        dismissScheduled = true;
                    }
                } else {
                    dismissed = true;
                    showScheduled = false;
                    super.dismiss();
                }
            }
        }
    }

    @Override
    public void show() {
        // Clears dismissed and cancels a pending dismiss, so a show after a dismiss wins. The 50
        // ms delay lets a quick dismiss cancel it before anything appears.
        shownAtMillis = -1;
        dismissed = false;
        handler.removeCallbacks(dismissRunnable);
        dismissScheduled = false;
        if (!showScheduled) {
            handler.postDelayed(showRunnable, 50);
            showScheduled = true;
        }
    }
}
