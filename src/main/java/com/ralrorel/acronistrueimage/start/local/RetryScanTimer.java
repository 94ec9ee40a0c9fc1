/*
 * One-shot countdown for the scan screen. When it expires while the fragment is visible and still
 * scanning, scanning is stopped and the retry-scan dialog appears. If scanning is already paused,
 * the timer restarts itself only while no decoded code awaits sign-in.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.os.CountDownTimer;

class RetryScanTimer extends CountDownTimer {
    final ScanFragment fragment;

    RetryScanTimer(final ScanFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        if (fragment.isVisible()) {
            if (fragment.paused) {
                // A pending helper means a sign-in is in progress, so the timer stays stopped
                // instead of interrupting it.
                if (fragment.pendingHelper == null){
                    start();
                }
                return;
            }

            // Nothing was scanned in time: stop scanning and offer a retry.
            fragment.pauseScanning(true);
            fragment.showRetryScanDialog();
        }
    }
}
