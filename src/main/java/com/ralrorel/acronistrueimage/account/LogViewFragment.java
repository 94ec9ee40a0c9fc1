/*
 * Live view of buffered log records plus a text line for engine progress and state. The list is
 * backed by logcatHandler's buffer. Each published record posts refreshTask to the UI thread,
 * which notifies the adapter and picks the transcript mode from the scroll button's visibility.
 * The progress text is rebuilt on every engine state, session state or progress callback.
 * Callbacks and observers are registered in onResume and removed in onPause, so updates only
 * arrive while the fragment is resumed.
 */
package com.ralrorel.acronistrueimage.account;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeSessionObserver;
import com.ralrorel.observers.SessionObserver;
import com.ralrorel.utils.LogUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.LogRecord;

import javax.inject.Inject;

import pt.ptempresas.cloudbackup.R;

public class LogViewFragment extends AnalyticsFragment implements EngineObserver, SessionObserver, LogUtils.OnLogPublish {

    static DateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * A single Runnable is reused for every record, and each run refreshes the whole list.
     */
    private Runnable refreshTask = new LogRefreshRunnable(this);
    /**
     * These fields are package-visible so the refresh, touch and scroll-click helpers can reach
     * the list, adapter and button.
     */
    LogAdapter logAdapter;
    FloatingActionButton scrollButton;
    ListView logListView;
    private TextView progressText;

    @Inject
    EngineServiceApi engineProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppContext.getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_view, container, false);
        logListView = (ListView) view.findViewById(android.R.id.list);
        logAdapter = createLogAdapter();
        logListView.setAdapter(logAdapter);

        // The newest entries sit at the bottom and are followed automatically until a touch shows
        // the scroll button.
        logListView.setStackFromBottom(true);
        logListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // A touch shows the scroll button. Until it is pressed, LogRefreshRunnable keeps the list
        // in place.
        logListView.setOnTouchListener(new LogTouchListener(this));

        scrollButton = (FloatingActionButton) view.findViewById(R.id.more_button);
        scrollButton.setVisibility(View.GONE);
        scrollButton.setOnClickListener(new LogScrollClickListener(this));

        progressText = (TextView) view.findViewById(R.id.progress);
        updateProgressText();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logcatHandler.registerCallback(this);
        engineProvider.addEngineObserver(this);
        engineProvider.addSessionObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logcatHandler.unregisterCallback(this);
        engineProvider.removeEngineObserver(this);
        engineProvider.removeSessionObserver(this);
    }

    private LogAdapter createLogAdapter() {
        return new LogAdapter(getContext(), R.layout.log_view_item, LogUtils.logcatHandler.getLogBuffer());
    }

    @Override
    public void publish(final LogRecord record) {
        // The adapter has to be notified on the UI thread, so the refresh is posted there.
        getActivity().runOnUiThread(refreshTask);
    }

    @Override
    public void onStateChanged(NativeEngineObserver.EngineState engineState) {
        updateProgressText();
    }

    private void updateProgressText() {
        StringBuilder result = new StringBuilder();
        try {
            EngineService engine = engineProvider.getEngine();
            SessionProgress sessionProgress = engine.getProgress();
            // The value is scaled by 100 with three decimals. For example, 0.4567 becomes
            // "45.670%".
            result.append(String.format("%.3f%%\n", sessionProgress.getValue() * 100.0));
            result.append(String.format("%d of %d\n", sessionProgress.getItemsProgress(), sessionProgress.getItemsTotal()));
            result.append("Engine state: ").append(engine.getEngineState().Current);
            // The session line is added only when a session state exists.
            if (engine.getSessionState() != null) {
                result.append("\n").append("Session state: ").append(engine.getSessionState().Current);
            }
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
        // If getEngine throws, nothing was appended and the text is cleared. A failure later keeps
        // the lines built so far.
        progressText.setText(result.toString());
    }

    @Override
    public void onStateChanged(NativeSessionObserver.SessionState sessionState) {
        updateProgressText();
    }

    @Override
    public void onProgress(SessionProgress sessionProgress) {
        updateProgressText();
    }
}
