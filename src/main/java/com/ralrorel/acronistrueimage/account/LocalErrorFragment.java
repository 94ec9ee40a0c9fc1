/*
 * Shows the screen for a failed local backup. newInstance puts a header string resource ID, a
 * description string resource ID and a nas flag in the arguments, and onCreateView reads them
 * back. The nas flag together with Device.isTablet picks one of four images. The retry and
 * backup-to-cloud buttons go through small listener classes that call the host MainActivity,
 * obtained from getBackupController.
 */
package com.ralrorel.acronistrueimage.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.engine.Device;
import com.ralrorel.utils.LogUtils;

import pt.ptempresas.cloudbackup.R;

/**
 * Screen for a local backup error
 */

public class LocalErrorFragment extends BaseBackupFragment {

    private static final String TAG = LocalErrorFragment.class.getName();

    /**
     * headerId and descriptionId must be string resource IDs, because onCreateView passes them to
     * setText(int).
     */
    public static LocalErrorFragment newInstance(
            int headerId, int descriptionId, boolean nas) {
        Bundle bundle = new Bundle();
        bundle.putInt("headerId", headerId);
        bundle.putInt("descriptionId", descriptionId);
        bundle.putBoolean("nas", nas);

        LocalErrorFragment fragment = new LocalErrorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "--------------------------------------------- onCreateView");
        View view = inflater.inflate(R.layout.fragment_backup_local_error, container, false);

        TextView headerTextView = (TextView) view.findViewById(R.id.error_header_text);
        headerTextView.setText(getArguments().getInt("headerId"));

        TextView descriptionTextView = (TextView) view.findViewById(R.id.error_description_text);
        descriptionTextView.setText(getArguments().getInt("descriptionId"));

        // For example, nas true on a tablet selects ic_local_nas_384, and nas false on a phone
        // selects ic_local_pc_192.
        int imageId = getArguments().getBoolean("nas") ?
                (Device.isTablet() ? R.drawable.ic_local_nas_384 : R.drawable.ic_local_nas_192) :
                (Device.isTablet() ? R.drawable.ic_local_pc_384 : R.drawable.ic_local_pc_192);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageResource(imageId);

        view.findViewById(R.id.retry_button).setOnClickListener(new LocalRetryClickListener(this));
        view.findViewById(R.id.backup_to_cloud_button).setOnClickListener(new BackupToCloudClickListener(this));

        return view;
    }

    /**
     * The host is the main screen, which retries the local backup or switches to the cloud.
     */
    MainActivity getBackupController() {
        // Both click listeners call this when clicked, so the host is looked up at click time and
        // not stored; a host that is not a MainActivity makes the cast throw.
        return (MainActivity) getActivity();
    }
}
