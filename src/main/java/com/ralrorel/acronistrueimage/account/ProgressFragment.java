/*
 * Shows live progress of a running backup or restore session. The operation mode comes from the
 * arguments bundle that newInstance writes and is read in onCreate. The bar starts indeterminate
 * and is driven by engine session callbacks, which are registered in onResume and removed in
 * onPause. Progress callbacks switch the bar to determinate and refresh the item count and
 * percentage, while state callbacks react only to canceling. The cancel button calls the engine
 * directly, and the settings menu item is shown but disabled.
 */
package com.ralrorel.acronistrueimage.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.custom.view.EndCropImageView;
import com.ralrorel.engine.Device;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeSessionObserver.SessionState;
import com.ralrorel.observers.SessionObserver;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.OperationMode;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public class ProgressFragment extends AnalyticsFragment implements SessionObserver {
    private static final String logTag = ProgressFragment.class.getName();

    /**
     * Injected through the app component in onCreate; package-private for the member injector. It
     * must be set before onCreateView because bindIcons queries it.
     */
    EngineServiceApi engine;

    private EndCropImageView leftIcon;
    private ImageView rightIcon;
    private ProgressBar progressBar;
    private TextView percentageText;
    private TextView stateText;

    private Button cancelButton;
    /**
     * Read once from the arguments in onCreate; bindIcons relies on it being set.
     */
    private OperationMode operationMode;

    public static ProgressFragment newInstance(OperationMode operationMode) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        // Stored as the ordinal and decoded by index in onCreate.
        args.putInt("operation_mode", operationMode.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppContext.getAppComponent().inject(this);
        LogUtils.d(logTag, "--------------------------------------------- onCreate");

        // A fragment built without newInstance has no mode to read, so creation fails with
        // IllegalArgumentException.
        if (getArguments() == null || !getArguments().containsKey("operation_mode"))
        {
            LogUtils.w(logTag, "---------- Must be created through newInstance(...)");
            throw new IllegalArgumentException("Must be created through newInstance(...)");
        }
        operationMode = OperationMode.values()[getArguments().getInt("operation_mode")];

        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        LogUtils.d(logTag, "--------------------------------------------- onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_progress, container, false/*attachToRoot*/);

        findViews(rootView);
        bindIcons();

        // Stays indeterminate until updateProgress first sees a value above zero.
        progressBar.setIndeterminate(true);
        progressBar.setMax(100000);

        Context context = getContext();
        percentageText.setTypeface(UIHelper.getTypeFace(context, "fonts/Roboto-Thin.ttf"));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the fragment is observed only between onResume
        // and onPause.
        engine.addSessionObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.removeSessionObserver(this);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.settings_menu, menu);
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        MenuItem settingsMenuItem = menu.findItem(R.id.settings_menu);
        // On this screen the settings entry stays visible but is disabled and tinted with the
        // disabled text color.
        settingsMenuItem.setEnabled(false);
        UIHelper.colorDrawable(settingsMenuItem.getIcon(), R.color.primary_text_color_disabled);
    }

    private void findViews(View rootView)
    {
        progressBar = (ProgressBar) rootView.findViewById(R.id.circle_progress_bar);
        percentageText = (TextView) rootView.findViewById(R.id.percentageText);

        leftIcon = (EndCropImageView) rootView.findViewById(R.id.leftIcon);
        rightIcon = (ImageView) rootView.findViewById(R.id.rightIcon);
        stateText = (TextView) rootView.findViewById(R.id.currentState);
        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
            onCancelClicked(v);
        }
        });
    }

    void onCancelClicked(View view)
    {
        try {
            // A missing engine is only printed to the log, so the tap then has no effect.
            engine.getEngine().cancel();
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
    }

    private void bindIcons() {
        int mobileIcon = Device.isTablet() ? R.drawable.ic_android_tablet_384: R.drawable.ic_android_phone_192;

        int cloudIcon;
        int offset = getResources().getDimensionPixelSize(R.dimen.cloud_progress_offset);
        // Uses the same icon and margin rules as BaseBackupFragment.bindIcons but takes the mode
        // from the field read in onCreate; for a local NAS the storage-side offset is doubled.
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

        switch (operationMode) {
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

    private void updateState(SessionState state)
    {
        if (state == null)
        {
            return;
        }

        // Only Canceling changes the UI: the label switches and the button is disabled so cancel
        // cannot be requested again. Other states and null are ignored.
        if (state.Current == SessionState.Value.Canceling) {
            stateText.setText(getString(R.string.canceling));
            cancelButton.setEnabled(false);
        }
    }

    private void updateProgress(SessionProgress progress) {
        // Once the bar is determinate it is never set back, even if later values are zero.
        if (progress.getValue() > 0) {
            progressBar.setIndeterminate(false);
        }

        // Item counts appear only when a total is known; the total, narrowed to int, also selects
        // the plural form, as in 3 of 10 items.
        if (progress.getItemsTotal() > 0) {
            stateText.setText(getResources().getQuantityString(R.plurals.of_items, (int)progress.getItemsTotal(),
                           progress.getItemsProgress(),
                           progress.getItemsTotal()));
        }

        // Uses the same 0 to 100000 scale as the bar's max: 73900 fills the bar to that point and
        // shows 73 percent.
        int progressVal = progress.getValueAsInt(100000);
        progressBar.setProgress(progressVal);
        percentageText.setText(getString(R.string.progress_format, progressVal / 1000));
    }

    /**
     * Both observer callbacks update views directly, which Android permits only on the main
     * thread.
     */
    @Override public void onStateChanged(SessionState sessionState)
    {
        updateState(sessionState);
    }

    @Override public void onProgress(SessionProgress fileProgress)
    {
        updateProgress(fileProgress);
    }
}
