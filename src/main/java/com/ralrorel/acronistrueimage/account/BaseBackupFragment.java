/*
 * Shared base for dialog screens shown around a backup or restore session. It keeps the operation
 * mode and the last session progress in its arguments bundle and uses the hosting context as the
 * EngineController it reports to. Subclasses call its helpers from onCreateView: findViews must
 * run before bindIcons, bindCancelButton or setPausedText, because those use the views it stores.
 * bindIcons also reads the engine field, which onCreate injects.
 */
package com.ralrorel.acronistrueimage.account;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsDialogFragment;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.control.EngineController;
import com.ralrorel.custom.view.EndCropImageView;
import com.ralrorel.engine.Device;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.utils.OperationMode;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public class BaseBackupFragment extends AnalyticsDialogFragment {
    /**
     * Set in onAttach from the hosting context; onCreate and both cancel actions use it, so they
     * need the fragment to be attached first.
     */
    private EngineController listener;

    private ImageView leftIcon;
    private ImageView rightIcon;
    private ProgressBar progressBar;
    private TextView percentageText;

    private Button cancelButton;

    private TextView pausedText;

    /**
     * Filled by the app component in onCreate; package-private so the member injector can assign
     * it.
     */
    EngineServiceApi engine;

    public BaseBackupFragment() {
        // An empty bundle is set at construction so the setters below can write into getArguments
        // without a null check.
        setArguments(new Bundle());
    }

    public void setOperationMode(OperationMode operationMode) {
        // Stored as the enum ordinal and read back by index, so reordering OperationMode constants
        // changes what stored bundles mean; with nothing stored, getInt returns 0 and the first
        // constant is used.
        getArguments().putInt("operation_mode", operationMode.ordinal());
    }

    public OperationMode getOperationMode() {
        return OperationMode.values()[getArguments().getInt("operation_mode")];
    }

    public void setProgress(SessionProgress progress) {
        getArguments().putParcelable("operation_progress", progress);
    }

    public SessionProgress getProgress() {
        SessionProgress progress = getArguments().getParcelable("operation_progress");
        // A missing entry yields a fresh SessionProgress instead of null, so bindIcons needs no
        // null check.
        return (progress == null) ? new SessionProgress() : progress;
    }

    protected EngineController getListener() {
        return listener;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement EngineController; otherwise the failed cast is rethrown with
            // a message naming the context.
            listener = (EngineController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentEventListener interface.");
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copies the controller's current progress into the arguments so bindIcons can draw it;
        // this relies on onAttach having set listener.
        setProgress(listener.getProgress());
        AppContext.getAppComponent().inject(this);
    }

    /**
     * This cancel button cancels the session. Stopping backups goes through onCancelRequested.
     */
    void onCancelClicked(View view) {
        listener.cancelSession();
    }

    protected void bindCancelButton() {
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                onCancelClicked(v);
            }
        });
    }

    protected void findViews(View rootView) {
        leftIcon = (EndCropImageView) rootView.findViewById(R.id.leftIcon);
        rightIcon = (ImageView) rootView.findViewById(R.id.rightIcon);

        progressBar = (ProgressBar) rootView.findViewById(R.id.circle_progress_bar);
        // The bar runs on a 0 to 100000 scale, matching the scale bindIcons passes to
        // getValueAsInt.
        progressBar.setMax(100000);

        percentageText = (TextView) rootView.findViewById(R.id.percentageText);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
        percentageText.setTypeface(tf);

        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
        pausedText = (TextView) rootView.findViewById(R.id.pausedContentText);
    }

    protected void bindIcons() {
        int progress = getProgress().getValueAsInt(100000);
        progressBar.setProgress(progress);

        // Integer division turns the 0 to 100000 scale into a truncated whole percentage: 42500
        // shows as 42.
        percentageText.setText(getString(R.string.progress_format, progress / 1000));

        int mobileIcon = Device.isTablet() ? R.drawable.ic_android_tablet_384: R.drawable.ic_android_phone_192;

        int cloudIcon;
        // Gap beside the storage-side icon; it is doubled below when the local target is a NAS.
        int offset = getResources().getDimensionPixelSize(R.dimen.cloud_progress_offset);
        if (ServiceHelper.isLocalLogin(engine)) {
            if (ServiceHelper.isLocalLoginNas(engine)) {
                cloudIcon = Device.isTablet() ? R.drawable.ic_local_nas_384 : R.drawable.ic_local_nas_192;
                offset *= 2;
            } else {
                cloudIcon = Device.isTablet() ? R.drawable.ic_local_pc_384 : R.drawable.ic_local_pc_192;
            }

        } else {
            cloudIcon = Device.isTablet() ? R.drawable.ic_cloud_xxl : R.drawable.ic_cloud_xl;
        }

        // Backup puts the device on the left and storage on the right, and restore swaps them;
        // each icon keeps its own margin wherever it goes. Any other mode leaves the icons as
        // inflated.
        switch (getOperationMode()) {
            case BACKUP:
                leftIcon.setImageResource(mobileIcon);
                UIHelper.setMarginEnd((RelativeLayout.LayoutParams) leftIcon.getLayoutParams(), getResources().getDimensionPixelSize(R.dimen.mobile_progress_offset));
                rightIcon.setImageResource(cloudIcon);
                UIHelper.setMarginStart((RelativeLayout.LayoutParams) rightIcon.getLayoutParams(), offset);
                break;
            case RESTORE:
                leftIcon.setImageResource(cloudIcon);
                UIHelper.setMarginEnd((RelativeLayout.LayoutParams) leftIcon.getLayoutParams(), offset);
                rightIcon.setImageResource(mobileIcon);
                UIHelper.setMarginStart((RelativeLayout.LayoutParams) rightIcon.getLayoutParams(), getResources().getDimensionPixelSize(R.dimen.mobile_progress_offset));
                break;
        }
    }

    protected void setPausedText(int backupTextRes, int restoreTextRes) {
        // Only BACKUP picks the backup text; every other mode gets the restore text.
        String str = getString(getOperationMode() == OperationMode.BACKUP ? backupTextRes : restoreTextRes);
        pausedText.setText(str);
    }

    protected void onCancelRequested() {
        // Subclasses wire this to their own buttons, as QuotasErrorFragment does with its quotas
        // button.
        listener.stopBackups();
    }
}
