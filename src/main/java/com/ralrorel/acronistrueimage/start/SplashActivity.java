package com.ralrorel.acronistrueimage.start;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.acronistrueimage.start.whatsnew.WhatsNewActivity;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

import pt.ptempresas.cloudbackup.R;

/**
 * Splash screen of the application. It is displayed while the engine starts.
 * The activity shows different screens depending on the application and engine states.
 * <p>
 * The full process includes these steps:
 * <ol>
 * <li>{@link #onResume} Subscribe to application and engine notifications</li>
 * <li>{@link #checkState} Start the engine, then status notifications arrive</li>
 * <li>{@link #routeAppState(NativeApplicationObserver.ApplicationState)} or {@link #routeEngineState(NativeEngineObserver.EngineState)} Depending on the incoming status
 * a different screen is started</li>
 * <li>{@link #onPause()} Unsubscribe from notifications.</li>
 * </ol>
 */
public class SplashActivity extends AppCompatActivity
        implements ApplicationObserver, EngineObserver {
    private static final String TAG = SplashActivity.class.getName();
    /**
     * Total milliseconds for the splash screen
     */
    private static final long SPLASH_MILLIS = 1000;

    /**
     * Handler used to set delays
     */
    private final Handler handler = new Handler();
    /**
     * Time when this activity was created
     */
    private long startTimeMillis = -1;

    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Not assigned in this class, yet onResume reads it, so it must be set before onResume first
     * runs.
     */
    EngineServiceApi observable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call sits ahead of every use of observable in the lifecycle below.
        AppContext.getAppComponent().inject(this);

        // Set content view
        setContentView(R.layout.splash);

        LogUtils.d(TAG, "--------------------------------------------- onCreate");

        // Get views
        progressBar = (ProgressBar) findViewById(R.id.connectingProgressBar);
        progressText = (TextView) findViewById(R.id.progressTextView);
        // The progress views stay hidden until the engine reports Synchronizing.
        setProgressVisible(false);

        // Setup the "powered by" label on the bottom
        final View logo = findViewById(R.id.powered_by_ralrorel);
        if (logo != null) {
            logo.setVisibility(ConfigUtils.isEnabledSetting("remove_powered_by_text") ? View.GONE : View.VISIBLE);
        }

        // Remember the start time
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both observers are registered before the delayed start posted below, so no state change
        // caused by start() is missed.
        observable.addApplicationObserver(this);
        observable.addEngineObserver(this);

        // Start the engine
        handler.postDelayed(() -> checkState(), 500);
    }

    /**
     * Runs 500 ms after onResume; onPause clears that post, so pausing within the delay cancels
     * the start.
     */
    void checkState() {
        observable.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // After unsubscribing, the next step also drops routes already queued, so a paused splash
        // never starts another screen.
        observable.removeApplicationObserver(this);
        observable.removeEngineObserver(this);

        // Remove handler callbacks
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Subscription to application status
     */
    @Override
    public void onStateChanged(NativeApplicationObserver.ApplicationState state) {
        LogUtils.i(TAG, "--------------------------------------------- onStateChanged: " + state.Current.toString());
        // Routing waits until the splash has been visible for SPLASH_MILLIS in total; a negative
        // remaining delay makes the Handler run it without waiting.
        handler.postDelayed(() -> handleAppState(state), remainingSplashDelay());
    }

    void handleAppState(NativeApplicationObserver.ApplicationState state) {
        routeAppState(state);
    }

    /**
     * Subscription to engine status
     */
    @Override
    public void onStateChanged(NativeEngineObserver.EngineState state) {
        LogUtils.i(TAG, "--------------------------------------------- onStateChanged: " + state.Current.toString());
        // Determine delay to show the splash screen
        switch (state.Current) {
            case Idle:
            case Analysing:
            case BackingUp:
            case Restoring:
            case InitialSetup: {
                handler.postDelayed(() -> handleEngineState(state), remainingSplashDelay());
            }
            break;
            case Synchronizing:
                setProgressVisible(true);
                break;
            default:
                break;
        }
    }

    void handleEngineState(NativeEngineObserver.EngineState state) {
        routeEngineState(state);
    }

    /**
     * @return remaining time to show the splash screen
     */
    private long remainingSplashDelay() {
        // Example: a state arriving 300 ms after onCreate gives 1000 - 300 = 700 ms still to wait;
        // at 1200 ms the result is -200.
        return SPLASH_MILLIS - (System.currentTimeMillis() - startTimeMillis);
    }

    /**
     * Routes to activity depending on the application state
     * @param state status represented as {@link NativeApplicationObserver.ApplicationState}
     */
    private void routeAppState(NativeApplicationObserver.ApplicationState state) {
        // Only SignedOut and SignInFailed leave the splash; every other application state does
        // nothing here.
        switch (state.Current) {
            case SignedOut:
            case SignInFailed:
                // The What's New flag is cleared on every route except the one that shows What's
                // New.
                WhatsNewActivity.setShowWhatsNew(false);
                AppStartUtils.startStartActivity(this);
                break;
        }
    }

    /**
     * Routes to activity depending on the engine state
     * @param state status represented as {@link NativeEngineObserver.EngineState}
     */
    private void routeEngineState(NativeEngineObserver.EngineState state) {
        switch (state.Current) {
            case Idle:
            case Analysing:
            case BackingUp:
            case Restoring:
                if (WhatsNewActivity.shouldShowWhatsNew()) {
                    AppStartUtils.startWhatsNew(this);
                } else {
                    WhatsNewActivity.setShowWhatsNew(false);
                    AppStartUtils.startMainActivity(this);
                }
                break;

            // Order matters: an onboarding already in progress wins over the recovery offer, which
            // appears only when recovery is possible and no archive exists.
            case InitialSetup:
                WhatsNewActivity.setShowWhatsNew(false);
                if (OnBoardingDataToBackupActivity.isOnBoardingNow()) {
                    AppStartUtils.startOnBoardingDataToBackupActivity(this);
                } else if (NativeEngineObserver.EngineState.InitialSetupDetails.IsRecoveryPossible && !ServiceHelper.archiveExists(observable)) {
                    AppStartUtils.startNewBackupsFoundActivity(this);
                } else {
                    AppStartUtils.startMainActivity(this);
                }
                break;
        }
    }


    //*************************************************************************************************
    // UI
    //*************************************************************************************************

    private void setProgressVisible(boolean visible) {
        // Bar and text always change together; both are looked up in onCreate, which must run
        // before any call.
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

}
