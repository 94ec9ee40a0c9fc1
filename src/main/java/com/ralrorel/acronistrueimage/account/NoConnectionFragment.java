/*
 * Shows the no-connection screen for a backup or restore. It reuses the base class's icon,
 * progress and cancel wiring, then builds a header naming the backend host and a description that
 * depends on the mode and on whether the target is a NAS. Both texts pass through linkify, which
 * turns stretches enclosed in '|' into LinkSpan links back to this fragment. Only the description
 * view gets LinkMovementMethod, so only its links respond to taps.
 */
package com.ralrorel.acronistrueimage.account;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.OperationMode;

import java.util.StringTokenizer;

import pt.ptempresas.cloudbackup.R;

public class NoConnectionFragment extends BaseBackupFragment {
    private static final String logTag = NoConnectionFragment.class.getName();

    public static NoConnectionFragment newInstance(OperationMode operationMode) {
        NoConnectionFragment fragment = new NoConnectionFragment();
        fragment.setOperationMode(operationMode);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(logTag, "--------------------------------------------- onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_no_connection, container, false/*attachToRoot*/);

        // findViews must come first because bindIcons and bindCancelButton use the views it
        // stores.
        findViews(rootView);
        bindIcons();
        bindCancelButton();

        TextView headerText = (TextView) rootView.findViewById(R.id.header_text);
        String header = getString(R.string.error_no_connection_header, getBackendHost());
        headerText.setText(linkify(header));

        TextView descriptionText = (TextView) rootView.findViewById(R.id.description_text);
        descriptionText.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.primary));
        descriptionText.setClickable(true);
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionText.setText(linkify(getDescription()));

        return rootView;
    }

    /*
     * Searches for tokens delimited with '|' and converts them into
     * clickable spans. Removes the delimiters.
     */
    private Spannable linkify(String text) {
        // The loop scans the text while editing it: after each delimiter is deleted, i steps back
        // so the character that moved into position i is checked next. For example, "a|bc|d" loses
        // its first bar at 1, leaving "abc|d" with start 1; the second bar is found at 3, deleted
        // to give "abcd", and the span covers 1 to 3, "bc".
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        int linkStart = -1;
        for (int i = 0; i < builder.length(); i++) {
            char ch = builder.charAt(i);
            if (ch == '|') {
                if (linkStart < 0) {
                    // Remove it and remember the start of the link
                    builder.delete(i, i + 1);
                    linkStart = i;
                    i--;
                } else {
                    // Remove it and make clickable span
                    builder.delete(i, i + 1);
                    LinkSpan clickable = new LinkSpan(this);
                    builder.setSpan(clickable, linkStart, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i--;
                    // A final unmatched bar is still removed but creates no span.
                    linkStart = -1;
                }
            }
        }

        return builder;
    }

    private String getBackendHost() {
        String res = "";
        try {
            BackendEntryPoint entry = engine.getEngine().getBackendEntryPoint();
            if (entry != null) {
                Uri uri = Uri.parse(entry.getAddress());
                // Keeps only the first dot-separated label of the host, so a host a.b.c yields
                // "a". A missing entry point leaves the empty string, and any exception, such as a
                // null host, also leaves it empty.
                res = new StringTokenizer(uri.getHost(), ".").nextToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns whether the local backup goes to a NAS, or false when EngineNullException is thrown.
     */
    private boolean isOnNas() {
        boolean progress = false;
        try {
            progress = engine.getEngine().isLocalBackupNas();
        } catch (EngineNullException e) {
        }
        return progress;
    }

    private String getDescription() {
        boolean nas = isOnNas();
        String str = "";

        // A mode other than BACKUP or RESTORE leaves the description empty.
        switch (getOperationMode()) {
            case BACKUP:
                str = getString(nas ? R.string.error_no_connection_on_nas_description_backup : R.string.error_no_connection_description_backup);
                break;
            case RESTORE:
                str = getString(nas ? R.string.error_no_connection_on_nas_description_restore : R.string.error_no_connection_description_restore);
                break;
        }

        return str;
    }
}
