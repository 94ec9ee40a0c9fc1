/*
 * Shows online help in a WebView with JavaScript enabled. It sets the activity title and loads a
 * URL built from the help_href string and a language taken from the device locale.
 * HelpChromeClient feeds load progress into the progress bar, and HelpWebViewClient hides the bar
 * once the page finishes.
 */
package com.ralrorel.acronistrueimage.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.utils.AppHelper;

import pt.ptempresas.cloudbackup.R;

public class HelpFragment extends AnalyticsFragment {

    /**
     * Lifecycle method, override in children.
     *
     * @param savedInstanceState Saved state.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.help);
        
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        // Progress bar - init and clear.
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Reset to 0 so each newly created view starts from an empty bar before HelpChromeClient
        // reports progress.
        progressBar.setProgress(0);

        // Web view - setup.
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.setWebChromeClient(new HelpChromeClient(this, progressBar));
        webView.setWebViewClient(new HelpWebViewClient(this, progressBar));
        webView.loadUrl(getHelpUrl());
        return view;
    }

    private String getHelpUrl() {
        // help_href is a format string. Its argument is the language code
        // AppHelper.getValidLanguage derives from the current locale.
        return getString(R.string.help_href,
                AppHelper.getValidLanguage(getResources().getConfiguration().locale));
    }
}
