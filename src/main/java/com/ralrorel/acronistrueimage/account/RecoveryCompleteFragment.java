/*
 * Static completion screen that reuses the finish_progress layout. It sets the recovery-complete
 * text and mirrors the icons, putting the device on the right and the storage icon (NAS, PC or
 * cloud) on the left. It also shows a progress ring that does not spin. Unlike
 * FinishProgressFragment it registers no observers and starts no analysis; its only action is the
 * button, which requests a backup.
 */
package com.ralrorel.acronistrueimage.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorel.engine.Device;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public class RecoveryCompleteFragment extends BaseEngineFragment {
    private static final String TAG = FinishProgressFragment.class.getName();

    public static RecoveryCompleteFragment newInstance() {
        return new RecoveryCompleteFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "--------------------------------------------- onCreateView");

        View view = inflater.inflate(R.layout.finish_progress, container, false);

        TextView infoText = (TextView)view.findViewById(R.id.informationText);
        infoText.setText(R.string.recovery_complete);

        ImageView rightIcon = view.findViewById(R.id.rightIcon);
        rightIcon.setBackgroundResource(R.drawable.ic_android_device_ref);

        ImageView leftIcon = view.findViewById(R.id.leftIcon);
        // Uses the same storage icon choice as FinishProgressFragment, but on the left. Example: a
        // non-local login on a tablet gives ic_cloud_xl.
        leftIcon.setBackgroundResource(ServiceHelper.isLocalLogin(engineProvider) ? ServiceHelper.isLocalLoginNas(engineProvider) ? Device.isTablet() ? R.drawable.ic_local_nas_192 : R.drawable.ic_local_nas_96 : Device.isTablet() ? R.drawable.ic_local_pc_192 : R.drawable.ic_local_pc_96 : Device.isTablet() ? R.drawable.ic_cloud_xl : R.drawable.ic_cloud);

        // The cast requires the left icon's parent in this layout to be a RelativeLayout. The
        // extra end margin from cloud_progress_offset shifts the storage icon on this mirrored
        // screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftIcon.getLayoutParams();
        UIHelper.setMarginEnd(layoutParams, getResources().getDimensionPixelSize(R.dimen.cloud_progress_offset));

        ProgressBar progressBar = view.findViewById(R.id.circle_progress_bar);
        // The ring is fixed at determinate because nothing on this screen updates it.
        progressBar.setIndeterminate(false);

        Button startBackupButton = view.findViewById(R.id.startBackupButton);
        startBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBackup();
            }
        });

        return view;
    }
}
