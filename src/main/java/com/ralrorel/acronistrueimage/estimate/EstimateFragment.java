/*
 * Phone screen that lists the changes found by the last analysis and offers to back them up.
 * Statistics arrive as a map in the arguments and are copied into the entries list that
 * EstimateAdapter reads. start() replaces them with fresh counters from the engine. While started,
 * the fragment observes BroadcastRelay and re-runs analysis on each update unless the engine is
 * already restoring or analysing. The host activity, as EngineController, runs analysis and
 * backup, and onStateChanged drives the header's progress bar.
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
import android.widget.ProgressBar;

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
import com.ralrorel.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import pt.ptempresas.cloudbackup.R;

public class EstimateFragment extends AnalyticsListFragment implements EngineStateListener, Startable {

    private static final String TAG = EstimateFragment.class.getSimpleName();
    /**
     * Injected in onCreate; the adapter reads it to pick the destination icon, and start() reads
     * it to fetch counters.
     */
    EngineServiceApi engine;
    /**
     * Statistics map entries as a list, so rows can be fetched by position; stays null if the
     * arguments held no map.
     */
    List entries;
    /**
     * Set by the adapter when it inflates the first header row; null until then.
     */
    ProgressBar progressBar;
    /**
     * The host activity, cast in onAttach.
     */
    EngineController controller;
    private EstimateAdapter adapter;
    private final Observer observer = EstimateObserver.create(this);

    /**
     * Called through EstimateObserver. Ignored when the fragment is not visible, and skipped while
     * restoring or analysing so updates do not start another analysis.
     */
    void onEngineUpdate(Observable observable, Object data) {
        if (isVisible()) {
            NativeEngineObserver.EngineState.Value state = getEngineState();

            if (state != NativeEngineObserver.EngineState.Value.Restoring && state != NativeEngineObserver.EngineState.Value.Analysing) {
                analyse();
            }
        }
    }

    public EstimateFragment() {
    }

    public static EstimateFragment newInstance(Map statistics) {

        EstimateFragment fragment = new EstimateFragment();

        Bundle args = new Bundle();
        // The map must be Serializable, or this cast throws ClassCastException.
        args.putSerializable("statistics", (Serializable) statistics);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.d(TAG, "--------------------------------------------- onAttach");

        try {
            // The host must implement EngineController; otherwise the cast fails and is rethrown
            // with the host's name.
            this.controller = (EngineController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentEventListener interface.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analysis starts before the observer is registered, and onStop removes the observer
        // again, so updates are handled only between start and stop.
        analyse();

        BroadcastRelay.addObserver(observer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection comes first so engine is set before onCreateView and the adapter use it.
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
        View view = inflater.inflate(R.layout.estimate_fragment, container, false);

        adapter = new EstimateAdapter(this, getActivity());

        setListAdapter(adapter);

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

    private void analyse() {
        LogUtils.d(TAG, "call analyse()");
        controller.analyse();
    }

    @Override
    public void onStateChanged(NativeEngineObserver.EngineState.Value state) {
        // Does nothing until the adapter has inflated the header row; the bar spins only while
        // analysing.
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

            // Writing the counters back into the arguments lets a recreated fragment start from
            // them in onCreate.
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
