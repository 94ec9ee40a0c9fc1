/*
 * Tablet variant of the estimate screen. The destination icon, last backup time, backup button and
 * progress bar sit in the fragment's own layout and are set up in setupViews, while
 * EstimateTabletAdapter lists the entries. Statistics come from the arguments and are refreshed by
 * start(). While started, observed updates re-run analysis unless the engine is restoring or
 * analysing. The host activity acts as EngineController for analysis, backup and the current
 * state.
 */
package com.ralrorel.acronistrueimage.estimate;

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
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsListFragment;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.contracts.EngineStateListener;
import com.ralrorel.contracts.Startable;
import com.ralrorel.engine.control.EngineController;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.fake.BroadcastRelay;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import pt.ptempresas.cloudbackup.R;

public class EstimateTabletFragment extends AnalyticsListFragment implements EngineStateListener, Startable {
    private static final String TAG = EstimateTabletFragment.class.getSimpleName();
    /**
     * Injected in onCreate, before setupViews reads the login type and last backup time from it.
     */
    EngineServiceApi engine;
    /**
     * Statistics entries as a list; null if the arguments held no map.
     */
    List entries;
    /**
     * Found in setupViews; null before onCreateView, which makes onStateChanged a no-op.
     */
    private ProgressBar progressBar;
    private EngineController controller;
    private EstimateTabletAdapter adapter;
    private final Observer observer = EstimateTabletObserver.create(this);

    /**
     * Runs only while visible and when the engine is neither restoring nor analysing, so analysis
     * is not started on top of one in progress or during a restore.
     */
    void onEngineUpdate(Observable observable, Object data) {
        if (isVisible()) {
            NativeEngineObserver.EngineState.Value state = getEngineState();

            if (state != NativeEngineObserver.EngineState.Value.Restoring && state != NativeEngineObserver.EngineState.Value.Analysing) {
                analyse();
            }
        }
    }

    public EstimateTabletFragment() {
    }

    public static EstimateTabletFragment newInstance(Map statistics) {

        EstimateTabletFragment fragment = new EstimateTabletFragment();

        Bundle args = new Bundle();
        // Throws ClassCastException if the map is not Serializable.
        args.putSerializable("statistics", (Serializable) statistics);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.d(TAG, "--------------------------------------------- onAttach");

        try {
            // The host must implement EngineController; a failed cast is rethrown naming the host.
            this.controller = (EngineController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentEventListener interface.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Analysis is requested before the observer is registered; onStop unregisters it.
        analyse();
        BroadcastRelay.addObserver(observer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before onCreateView, where setupViews reads engine.
        AppContext.getAppComponent().inject(this);

        setHasOptionsMenu(true);

        Map stats = (Map) getArguments().getSerializable("statistics");
        if (stats != null) {
            entries = new ArrayList(stats.entrySet());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        BroadcastRelay.removeObserver(observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.estimate_tablet_fragment, container, false);

        // The adapter must exist before setupViews runs, because setupViews calls onStateChanged,
        // which notifies the adapter.
        adapter = new EstimateTabletAdapter(this, getActivity());
        setListAdapter(adapter);

        setupViews(view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.settings_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.settings_menu);
        mi.setEnabled(true);
        UIHelper.colorDrawable(mi.getIcon(), R.color.primary_text_color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.settings_menu) {
            AppHelper.startBackupSettingsActivity(getActivity());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void setupViews(View viewTarget) {
        // The extra-large cloud icon is the default; a local login uses the 192 NAS or PC icon
        // instead.
        int iconId = R.drawable.ic_cloud_xl;
        if (ServiceHelper.isLocalLogin(engine)) {
            iconId = ServiceHelper.isLocalLoginNas(engine) ? R.drawable.ic_local_nas_192 : R.drawable.ic_local_pc_192;
        }

        ((ImageView) viewTarget.findViewById(R.id.rightIcon)).setBackgroundResource(iconId);
        ((TextView) viewTarget.findViewById(R.id.lastBackupText)).setText(getString(R.string.last_backup, UIHelper.lastBackupToString(getContext(), ServiceHelper.getLastBackupTime(engine))));

        // Backup clicks go through TabletBackupClickListener to onBackupClicked.
        Button button = (Button) viewTarget.findViewById(R.id.startBackupButton);
        button.setOnClickListener(TabletBackupClickListener.create(this));

        progressBar = (ProgressBar) viewTarget.findViewById(R.id.circle_progress_bar);
        // Syncs the progress bar with the controller's state at once instead of waiting for the
        // next state change.
        onStateChanged(controller.getState());
    }

    /**
     * The view argument is unused; the controller starts the backup.
     */
    void onBackupClicked(View view) {
        controller.backUp();
    }

    private void analyse() {
        LogUtils.d(TAG, "call analyse()");
        controller.analyse();
    }

    @Override
    public void onStateChanged(NativeEngineObserver.EngineState.Value state) {
        // The bar is indeterminate only while analysing; for any other state it is set to
        // determinate.
        if (progressBar != null) {
            progressBar.setIndeterminate(state == NativeEngineObserver.EngineState.Value.Analysing);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void start() {
        try {
            Map stats = engine.getEngine().getLastAnalysis().Counters;

            // Stored back into the arguments so a recreated fragment's onCreate sees the latest
            // counters.
            getArguments().putSerializable("statistics", (Serializable) stats);
            entries = new ArrayList(stats.entrySet());

            adapter.notifyDataSetChanged();

        } catch (EngineNullException e) {
            e.printStackTrace();
        }
    }

    public NativeEngineObserver.EngineState.Value getEngineState() {
        return controller.getState();
    }
}
