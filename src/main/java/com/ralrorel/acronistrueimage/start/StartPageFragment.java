/*
 * Reacts to engine state callbacks for the start fragments by closing the host's loading indicator
 * and launching the next screen, and adds a tinted feedback menu item that is forwarded to the
 * host. The host must implement StartView, which is checked in onAttach. The engine API used for
 * the archive check comes from the parent's injection.
 */
package com.ralrorel.acronistrueimage.start;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ralrorel.acronistrueimage.start.auth.StartView;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

/**
 * Base fragment of the start screens. It offers the feedback menu and starts the next screen
 * when the engine state changes.
 */
public class StartPageFragment extends ObservingActivity {
    private static final String TAG = StartPageFragment.class.getName();

    private StartView listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        // Set before the parent call so that this fragment takes part in building the options
        // menu.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstance);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (StartView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + StartView.class.toString());
        }
    }

    public StartView getListener() {
        return listener;
    }

    public int getScrimColor() {
        return R.color.black_with_alpha;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first removes items already in the menu, so only the items from send_feedback
        // remain.
        menu.clear();
        inflater.inflate(R.menu.send_feedback, menu);

        // Tint icon color
        MenuItem feedback = menu.findItem(R.id.send_feedback);
        if (feedback != null) {
            // getScrimColor returns a color resource id; subclasses can override it to change the
            // icon tint.
            UIHelper.colorDrawable(feedback.getIcon(), getScrimColor());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation goes through the host's onBackPressed, so it takes the same path as
            // the back key.
            getActivity().onBackPressed();
        } else if (id == R.id.send_feedback) {
            // In StartSignInActivity, openFeedback opens FeedbackActivity.
            getListener().openFeedback();
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Returning true marks the item as handled; only unknown ids go to the parent.
        return true;
    }

    @Override
    public void onStateChanged(NativeApplicationObserver.ApplicationState state) {
        LogUtils.i(TAG, "--------------------------------------------- onStateChanged: " + state.Current.toString());
    }

    @Override
    public void onStateChanged(NativeEngineObserver.EngineState state) {
        LogUtils.i(TAG, "--------------------------------------------- onStateChanged: " + state.Current.toString());

        // Any state not listed here is only logged.
        switch (state.Current) {
            case Idle:
            case Analysing:
            case BackingUp:
            case Restoring:
                listener.hideLoading();
                AppStartUtils.startMainActivity(getContext());
                break;

            // Three outcomes: an existing archive opens the main screen, otherwise a possible
            // recovery opens the found-backups screen, otherwise onboarding starts. For example,
            // no archive with IsRecoveryPossible true leads to the new-backups screen.
            case InitialSetup:
                listener.hideLoading();
                if (ServiceHelper.archiveExists(observable)) {
                    AppStartUtils.startMainActivity(getActivity());
                } else if (NativeEngineObserver.EngineState.InitialSetupDetails.IsRecoveryPossible) {
                    AppStartUtils.startNewBackupsFoundActivity(getContext());
                } else {
                    AppStartUtils.startOnBoardingDataToBackupActivity(getContext());
                }
                // The slide-in transition applies to whichever of the three screens was just
                // started.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                break;

            case Synchronizing:
                // Synchronizing only shows the connecting message; no screen starts until a later
                // state arrives.
                listener.showProgressRes(R.string.connecting_to_server);
                break;
        }
    }

}
