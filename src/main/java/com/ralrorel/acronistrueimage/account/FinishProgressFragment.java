/*
 * Status screen that shows the last backup time, requests an engine analysis each time it starts,
 * and offers a button that requests a backup plus a settings menu entry. Between onStart and
 * onStop it observes BroadcastRelay, and each notification may restart the analysis. The progress
 * ring spins indeterminately only while the engine is Analysing, both when the view is built and
 * through onStateChanged. onCreateView must have run before onStart, because showLastBackupTime
 * writes to infoText.
 */
package com.ralrorel.acronistrueimage.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.contracts.EngineStateListener;
import com.ralrorel.engine.Device;
import com.ralrorel.fake.BroadcastRelay;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import pt.ptempresas.cloudbackup.R;

public class FinishProgressFragment extends BaseEngineFragment implements EngineStateListener {
    private static final String TAG = FinishProgressFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private TextView infoText;
    /**
     * The observer is kept in one field so that the same reference given to addObserver in onStart
     * can be removed in onStop; a new lambda would not match.
     */
    private final Observer stateObserver = (observable, o) -> onObserverUpdate(observable, o);

    // Restarts the analysis unless the engine is restoring or already analysing
    void onObserverUpdate(Observable observable, Object o) {
        // Notifications that arrive while the fragment is not visible are dropped.
        if (isVisible()) {
            NativeEngineObserver.EngineState.Value state = getEngineState();
            // For example, a notification in Restoring or Analysing is ignored; in any other state
            // a new analysis is requested, and that request also refreshes the last-backup text.
            if (state != NativeEngineObserver.EngineState.Value.Restoring && state != NativeEngineObserver.EngineState.Value.Analysing) {
                startAnalysis();
            }
        }
    }

    public static FinishProgressFragment newInstance() {
        return new FinishProgressFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "--------------------------------------------- onStart");
        showLastBackupTime();
        startAnalysis();
        // Registration happens after the first analysis request, so only later state changes can
        // trigger another one.
        BroadcastRelay.addObserver(stateObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        BroadcastRelay.removeObserver(stateObserver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.settings_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem settings = menu.findItem(R.id.settings_menu);
        // The settings item is re-enabled and its icon re-tinted each time the menu is prepared.
        settings.setEnabled(true);
        UIHelper.colorDrawable(settings.getIcon(), R.color.primary_text_color);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "--------------------------------------------- onCreateView");

        View view = inflater.inflate(R.layout.finish_progress, container, false);

        infoText = view.findViewById(R.id.informationText);

        ImageView rightIcon = view.findViewById(R.id.rightIcon);
        // Picks the storage icon on the right. A local login gets the NAS or the PC icon, and any
        // other login gets the cloud icon; tablets use the larger variant. Example: a local
        // non-NAS login on a phone gives ic_local_pc_96.
        rightIcon.setBackgroundResource(ServiceHelper.isLocalLogin(engineProvider) ? ServiceHelper.isLocalLoginNas(engineProvider) ? Device.isTablet() ? R.drawable.ic_local_nas_192 : R.drawable.ic_local_nas_96 : Device.isTablet() ? R.drawable.ic_local_pc_192 : R.drawable.ic_local_pc_96 : Device.isTablet() ? R.drawable.ic_cloud_xl : R.drawable.ic_cloud);
        ImageView leftIcon = view.findViewById(R.id.leftIcon);
        leftIcon.setBackgroundResource(R.drawable.ic_android_device_ref);
        progressBar = view.findViewById(R.id.circle_progress_bar);
        // Sets the initial spinner from the current engine state; onStateChanged keeps it in step
        // afterwards.
        progressBar.setIndeterminate(getEngineState() == NativeEngineObserver.EngineState.Value.Analysing);

        Button startBackupButton = view.findViewById(R.id.startBackupButton);
        startBackupButton.setOnClickListener(this::onStartBackupClicked);

        return view;
    }

    void onStartBackupClicked(View v) {
        requestBackup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings_menu) {
            AppHelper.startBackupSettingsActivity(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startAnalysis() {
        showLastBackupTime();
        LogUtils.d(TAG, "call analyse()");
        // The analysis request itself comes from BaseEngineFragment; this fragment only reacts to
        // the resulting state changes.
        requestAnalysis();
    }

    private void showLastBackupTime() {
        Date lastBackupTime = ServiceHelper.getLastBackupTime(engineProvider);
        // getString fills the last_backup format with the formatted date text from UIHelper.
        infoText.setText(getString(R.string.last_backup, UIHelper.lastBackupToString(getContext(), lastBackupTime)));
    }

    @Override
    public void onStateChanged(NativeEngineObserver.EngineState.Value state){
        // A state change can arrive before onCreateView has assigned progressBar, so that case is
        // skipped.
        if (progressBar != null) {
            progressBar.setIndeterminate(state == NativeEngineObserver.EngineState.Value.Analysing);
        }
    }
}
