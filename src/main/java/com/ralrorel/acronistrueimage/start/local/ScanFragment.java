/*
 * Runs the QR sign-in screen: a continuous barcode scanner, a 60-second retry timer and reactions
 * to application sign-in states. The decode callback and the timer share this fragment's
 * package-visible paused flag, failure counter and pending helper. A decoded code goes through
 * signInWithHelper, which validates it, saves it to local preferences and hands URL, credentials
 * and discovery config to the host. A later SignInFailed state offers a retry with the saved
 * helper, while SignedOut restarts scanning and the timer.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.acronistrueimage.start.StartPageFragment;
import com.ralrorel.acronistrueimage.start.auth.SignUpView;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.QrCodeHelper;
import com.ralrorel.utils.UIHelper;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.ptempresas.cloudbackup.R;

public class ScanFragment extends StartPageFragment {

    static final String TAG = ScanFragment.class.getName();
    /**
     * The duration and the tick interval are both 60000 ms, so only onFinish does any work.
     */
    private final CountDownTimer retryTimer = new RetryScanTimer(this, 60000L, 60000L);
    private final com.journeyapps.barcodescanner.BarcodeCallback decodeCallback = new ContinuousDecodeCallback(this);
    /**
     * Last code that passed validation and was sent for sign-in; it stays null until then.
     */
    QrCodeHelper pendingHelper;
    /**
     * Set only by a forced pause and cleared only by a forced resume. This keeps lifecycle resumes
     * from restarting the camera while a code is being handled.
     */
    boolean paused;
    /**
     * Counts consecutive decode or validation failures. It is reset on success, after the retry
     * dialog is shown, and when the timer restarts with clearCount.
     */
    int failedScanCount;
    private CompoundBarcodeView barcodeView;

    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    public ScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_local_scan, container, false);
        int qrCodeSize = this.getResources().getDimensionPixelSize(R.dimen.scan_qr_code_preview_size);
        this.barcodeView = (CompoundBarcodeView)view.findViewById(R.id.barcode_scanner);
        this.barcodeView.getBarcodeView().setFramingRectSize(new Size(qrCodeSize, qrCodeSize));
        this.barcodeView.getStatusView().setText(null);
        QrCodeHelper.setupBarcodeView(this.barcodeView);
        // pauseScanning and resumeScanning use the barcode view assigned above, so they rely on
        // this method having run.
        this.barcodeView.decodeContinuous(this.decodeCallback);
        // Passing true resets the failure count to 0 for a fresh screen.
        this.restartRetryTimer(true);
        SignUpView listener = (SignUpView)this.getListener();
        Toolbar toolbar = listener.createToolbar(view, this.getString(R.string.local_backup_scan_qr_code));
        UIHelper.colorToolbar(toolbar, R.color.white);
        if(toolbar != null){
            toolbar.setBackgroundResource(android.R.color.transparent);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem feedback = menu.findItem(R.id.send_feedback);
        if (feedback != null) {
            UIHelper.colorDrawable(feedback.getIcon(), R.color.white);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-forced resume leaves the camera off while a forced pause is still in effect.
        this.resumeScanning(false);
    }

    @Override
    public void onPause() {
        // Pausing without force leaves the paused flag unchanged, so onResume can restart the
        // camera. The timer is cancelled so that it cannot fire while the screen is hidden.
        this.pauseScanning(false);
        this.cancelRetryTimer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        this.pauseScanning(true);
        super.onDestroy();
    }

    @Override
    public void onStateChanged(ApplicationState state) {
        super.onStateChanged(state);
        ApplicationState.SignInFailureDetails details;
        switch(state.Current) {
            case SignedOut:
                // Clears the failure count, forces scanning back on and restarts the full
                // countdown.
                this.restartRetryTimer(true);
                break;
            case SigningIn:
                SignUpView signUpView1 = (SignUpView)this.getListener();
                signUpView1.showProgressRes(R.string.signing_in);
                break;
            case SignInFailed:
                SignUpView signUpView2 = (SignUpView)this.getListener();
                signUpView2.hideLoading();
                // In this state TheDetails holds failure details; onSignInFailed only logs the
                // reason.
                details = (ApplicationState.SignInFailureDetails)state.TheDetails;
                this.onSignInFailed(details.Current);
                break;
            default:
                break;
        }

    }

    /**
     * The view is paused on every call. Force also records the pause, so that
     * resumeScanning(false) will not undo it.
     */
    void pauseScanning(boolean force) {
        if (force) {
            this.paused = true;
        }

        this.barcodeView.pause();
    }

    private void resumeScanning(boolean force) {
        if (force) {
            this.paused = false;
        }

        if (!this.paused) {
            this.barcodeView.resume();
        }

    }

    /**
     * Clears the failure count when asked, lifts any forced pause, and restarts the countdown from
     * the full 60 seconds by cancelling before starting.
     */
    private void restartRetryTimer(boolean clearCount) {
        AppHelper.logIps(TAG);

        if (clearCount) {
            this.failedScanCount = 0;
        }
        if (this.paused) {
            this.resumeScanning(true);
        }

        this.retryTimer.cancel();
        this.retryTimer.start();
    }

    private void cancelRetryTimer() {
        this.retryTimer.cancel();
    }

    void onDecodeFailed(int failedScanCount) {
        // More than 10 failures in a row stops the timer, resets the count and asks the user to
        // retry. Otherwise scanning resumes with a fresh 60 seconds. For example, counts 1 to 10
        // restart the timer, and count 11 shows the dialog.
        if (failedScanCount > 10) {
            this.retryTimer.cancel();
            this.failedScanCount = 0;
            this.showRetryScanDialog();
        } else {
            this.restartRetryTimer(false);
        }

    }

    private void onSignInFailed(ApplicationState.SignInFailureDetails.Reason reason) {
        LogUtils.d(TAG, "signInFailed: reason - " + reason.toString());
        // With no pending helper there is nothing to retry, so the failure is only logged.
        if (this.pendingHelper != null) {
            this.showRetrySignInDialog(this.pendingHelper);
        }

    }

    final void showRetryScanDialog() {
        LogUtils.d(TAG, "retryScanDialog...");
        RetryScanDialog.newInstance().show(this.getFragmentManager(), null);
    }

    private void showRetrySignInDialog(QrCodeHelper qrCodeHelper) {
        LogUtils.d(TAG, "retrySingInDialog...");
        // The helper is passed in its JSON form so that the dialog can rebuild it from its
        // arguments.
        RetrySignInDialog.newInstance(qrCodeHelper.toJsonString(), qrCodeHelper.isNas()).show(this.getFragmentManager(), null);
    }

    /**
     * Returns true only when URL, user name and password are all present and no JSONException
     * occurs. The discovery config stays null unless there is a non-empty service name or an IP
     * list, and then it holds only the keys that are present.
     */
    static boolean signInWithHelper(SignUpView listener, QrCodeHelper qrCodeHelper) {
        try {
            String url = qrCodeHelper.getUrl();
            String login = qrCodeHelper.getUsername();
            String password = qrCodeHelper.getPassword();
            if (url == null || login == null || password == null){
                // Logs only which fields are present, never their values.
                LogUtils.d(TAG, "Invalid QRCode: url=" + (url != null) + ", login=" + (login != null) + ", password=" + (password != null));
                return false;
            }
            String serviceName = qrCodeHelper.getServiceName();
            JSONArray ipList = qrCodeHelper.getIpList();
            JSONObject config = null;
            if (!TextUtils.isEmpty(serviceName) || ipList != null) {
                config = new JSONObject();
                if (!TextUtils.isEmpty(serviceName)) {
                    config.put("service_name", serviceName);
                }
                if (ipList != null) {
                    config.put("ip_list", ipList);
                }
            }

            // Stores the whole decoded code under its URL, so a later code for the same URL
            // replaces the earlier entry.
            AppHelper.getLocalPreference().edit().putString(url, qrCodeHelper.toJsonString()).apply();

            listener.onSignUpResult(url, new Credentials(login, password), config, qrCodeHelper.isNas());
            return true;

        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }

        return false;
    }

}
