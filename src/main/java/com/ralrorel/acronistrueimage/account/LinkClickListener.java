package com.ralrorel.acronistrueimage.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens its link in whatever app handles it, such as the browser or the dialer.
 */
final class LinkClickListener implements View.OnClickListener {
    private final Context context;
    private final String link;

    LinkClickListener(Context context, String link) {
        this.context = context;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
