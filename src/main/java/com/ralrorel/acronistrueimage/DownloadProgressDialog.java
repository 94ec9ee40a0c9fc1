/*
 * AlertDialog showing a download's file name, byte counts, percentage and progress bar, with a
 * Cancel button. updateProgress only stores the latest counts and posts an empty message to a
 * main-looper handler when the shown value would change, so it can be called off the main thread;
 * the handler then runs showProgress with the stored counts. Cancel, back and dismiss are routed
 * through small listener classes to the methods here, which cancel the downloader given to
 * setDownloader or drop pending messages.
 */
package com.ralrorel.acronistrueimage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.utils.Downloader;

import pt.ptempresas.cloudbackup.R;

public class DownloadProgressDialog extends AlertDialog {

    /**
     * Bound to the main looper so showProgress touches views on the UI thread.
     */
    private final Handler handler = new DownloadProgressHandler(this, Looper.getMainLooper());
    /**
     * Latest counts, written by updateProgress and read by the handler when it runs.
     */
    long bytesDone;
    long bytesTotal;
    private View view;
    private TextView filenameText;
    private TextView progressText;
    private TextView percentageText;
    private ProgressBar progressBar;
    private boolean hasKnownSize;
    /**
     * Last posted progress in tenths of a percent, used to skip messages that would not move the
     * bar.
     */
    private int percent;
    /**
     * Time of the last message posted while the total is unknown.
     */
    private long lastUpdateMillis;
    private Downloader.Cancelable downloader;

    protected DownloadProgressDialog(Context context, String filename) {
        super(context);

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        view = LayoutInflater.from(context).inflate(R.layout.download_progress, null);
        setView(view);

        filenameText = (TextView) view.findViewById(R.id.filenameText);
        filenameText.setText(filename);

        progressText = (TextView) view.findViewById(R.id.progressText);
        percentageText = (TextView) view.findViewById(R.id.percentageText);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button),DownloadCancelButtonListener.create(this));
        setOnCancelListener(DownloadCancelListener.create(this));
        setOnDismissListener(DownloadDismissListener.create(this));

        hasKnownSize = false;
    }

    @SuppressWarnings("UnusedParameters")  // compiler generated code calls this with two parameters
    void onCancelClicked(DialogInterface dialog, int which) {
        if (downloader != null) {
            downloader.Cancel();
        }
    }

    void onCancelled(DialogInterface dialog) {
        if (downloader != null) {
            downloader.Cancel();
        }
    }

    void onDismissed(DialogInterface dialog) {
        // Drop pending progress updates
        handler.removeCallbacksAndMessages(null);
    }

    public void setDownloader(Downloader.Cancelable downloader) {
        this.downloader = downloader;
    }

    public void updateProgress(long bytesDone, long bytesTotal) {
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;

        if (bytesTotal > 0) {
            // Tenths of a percent: 512 of 2048 bytes gives 250, and a later call still at 250
            // posts nothing.
            int percent = (int)((bytesDone * 1000.) / bytesTotal);

            if (this.percent == percent) return;

            this.percent = percent;
        } else {
            // With no total, redraws are limited to one every 250 ms instead.
            long nowMillis = System.currentTimeMillis();

            if (nowMillis - lastUpdateMillis < 250) return;

            lastUpdateMillis = nowMillis;
        }

        handler.sendMessage(handler.obtainMessage());
    }

    final void showProgress(long bytesDone, long bytesTotal) {

        int percent = 0;

        if (bytesTotal > 0) {
            progressText.setText(String.format("%s / %s",
                    Formatter.formatShortFileSize(getContext(), bytesDone),
                    Formatter.formatShortFileSize(getContext(), bytesTotal)));

            percent = (int)((bytesDone * 1000.) / bytesTotal);
            // progress_format gets whole percent: 250 / 10 = 25.
            percentageText.setText(String.format(getContext().getString(R.string.progress_format), percent / 10));
        } else {
            progressText.setText(Formatter.formatShortFileSize(getContext(), bytesDone));
        }

        // The bar's mode is set on each call until one has bytes or a total; a first call with
        // total 0 but bytes done fixes it as indeterminate for later calls.
        if (!hasKnownSize) {
            if (bytesTotal > 0) {
                percentageText.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(false);
                // Max 1000 matches the tenths-of-a-percent scale of percent.
                progressBar.setMax(1000);
            } else {
                percentageText.setVisibility(View.GONE);
                progressBar.setIndeterminate(true);
            }

            hasKnownSize = bytesTotal > 0 || bytesDone > 0;
        }

        // With no total percent stays 0, which an indeterminate bar does not show.
        progressBar.setProgress(percent);
    }
}
