package com.ralrorel.acronistrueimage.account;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralrorel.utils.AppStartUtils;

/**
 * Clickable span that opens the local start activity for its owning fragment.
 */
public class LinkSpan extends ClickableSpan {

    final NoConnectionFragment fragment;

    public LinkSpan(NoConnectionFragment fragment) {
        this.fragment = fragment;
    }

    void openLocalActivity() {
        AppStartUtils.startStartLocalActivity(fragment.getActivity(), true);
    }

    @Override public void onClick(View tv) {
        // The activity start is handed to the listener's signOut, which runs it after signing out,
        // rather than in the click handler.
        fragment.getListener().signOut(new Runnable() {
            @Override public void run() {
                openLocalActivity();
            }
        });
    }

    @Override public void updateDrawState(TextPaint ds) {
        // Without the super call, only the link colour is applied and no underline is drawn.
        ds.setColor(ds.linkColor);
    }
}
