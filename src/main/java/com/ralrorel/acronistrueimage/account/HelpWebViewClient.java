/*
 * Hides the help screen's progress bar with the push_up_out animation when a page finishes
 * loading, but only while the fragment is visible.
 */
package com.ralrorel.acronistrueimage.account;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import pt.ptempresas.cloudbackup.R;

class HelpWebViewClient extends WebViewClient {

    final HelpFragment fragment;
    final ProgressBar progressBar;

    HelpWebViewClient(HelpFragment fragment, ProgressBar progressBar) {
        super();
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (fragment.isVisible()) {
            Animation animation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.push_up_out);
            progressBar.setAnimation(animation);
            // HelpChromeClient only sets progress, not visibility, so after the first finished
            // page the bar stays gone for later loads.
            progressBar.setVisibility(View.GONE);
        }
    }
}
