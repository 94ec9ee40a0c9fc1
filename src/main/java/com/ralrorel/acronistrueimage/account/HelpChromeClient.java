/*
 * Passes WebView load progress (0 to 100) to the help screen's progress bar, but only while the
 * fragment is visible.
 */
package com.ralrorel.acronistrueimage.account;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class HelpChromeClient extends WebChromeClient {
    final HelpFragment fragment;
    final ProgressBar progressBar;

    HelpChromeClient(HelpFragment fragment, ProgressBar progressBar) {
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (fragment.isVisible()) {
            progressBar.setProgress(newProgress);
        }
    }
}
