/*
 * Routes clicks on the local start page's download-link button to the fragment's
 * onRequestDownloadLink, which opens an email share chooser. Build it through create.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.view.View;

final class RequestDownloadClickListener implements View.OnClickListener {
    private final StartPageLocalFragment fragment;

    private RequestDownloadClickListener(final StartPageLocalFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final StartPageLocalFragment fragment) {
        return new RequestDownloadClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onRequestDownloadLink(v);
    }
}
