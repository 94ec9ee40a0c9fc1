/*
 * Shows one tutorial page. newInstance stores an icon id, a title id and a description id in the
 * argument bundle, and onCreateView reads them back to fill an image view and two text views. A
 * text id of 0 hides its view instead of showing text.
 */
package com.ralrorel.acronistrueimage.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pt.ptempresas.cloudbackup.R;

public class TutorialFragment extends Fragment {

    /**
     * The ids go into the arguments bundle rather than fields, so they survive when the framework
     * recreates the fragment through the empty public constructor.
     */
    public static TutorialFragment newInstance(int iconId, int titleId, int descriptionId) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ICON_ID", iconId);
        bundle.putInt("TITLE", titleId);
        bundle.putInt("DESC", descriptionId);
        fragment.setArguments(bundle);
        return fragment;
    }


    public TutorialFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial, container, false);
        final Bundle bundle = getArguments();
        ImageView icon = (ImageView) fragmentView.findViewById(R.id.icon);
        icon.setImageResource(bundle.getInt("ICON_ID"));
        bindText(fragmentView, R.id.title, bundle.getInt("TITLE"));
        bindText(fragmentView, R.id.desc, bundle.getInt("DESC"));
        return fragmentView;
    }

    /**
     * A layout without the given view id is skipped silently instead of throwing.
     */
    private void bindText(View fragmentView, int id, int textId) {
        TextView descView = (TextView) fragmentView.findViewById(id);
        if (descView != null) {
            // Zero means no text: the view is hidden and its text cleared, so a page may leave out
            // its title or description.
            if (textId != 0) {
                descView.setVisibility(View.VISIBLE);
                // Only this string is formatted, with the cloud_name string as its argument; every
                // other id is set as plain text.
                if (textId == R.string.local_and_cloud_desc) {
                    descView.setText(getString(textId, getString(R.string.cloud_name)));
                }
                else {
                    descView.setText(textId);
                }
            } else {
                descView.setVisibility(View.GONE);
                descView.setText(null);
            }
        }
    }
}
