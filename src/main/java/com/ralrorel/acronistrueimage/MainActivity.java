package com.ralrorel.acronistrueimage;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrorel.acronistrueimage.account.AccountFragment;
import com.ralrorel.acronistrueimage.account.FinishProgressFragment;
import com.ralrorel.acronistrueimage.account.LocalErrorFragment;
import com.ralrorel.acronistrueimage.account.NoConnectionFragment;
import com.ralrorel.acronistrueimage.account.NoNetworkFragment;
import com.ralrorel.acronistrueimage.account.OperationErrorFragment;
import com.ralrorel.acronistrueimage.account.PasswordDialogFragment;
import com.ralrorel.acronistrueimage.account.ProgressFragment;
import com.ralrorel.acronistrueimage.account.QuotasErrorFragment;
import com.ralrorel.acronistrueimage.account.RecoveryCompleteFragment;
import com.ralrorel.acronistrueimage.estimate.EstimateFragment;
import com.ralrorel.acronistrueimage.estimate.EstimateTabletFragment;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.acronistrueimage.settings.SettingsFragment;
import com.ralrorel.adapter.DrawerAdapter;
import com.ralrorel.browse.fragments.ArchiveBrowserFragment;
import com.ralrorel.contracts.EngineStateListener;
import com.ralrorel.contracts.Startable;
import com.ralrorel.engine.Device;
import com.ralrorel.engine.Network;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.control.EngineController;
import com.ralrorel.engine.control.TaskResult;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeSessionObserver;
import com.ralrorel.observers.SessionObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.OperationMode;
import com.ralrorel.utils.ServiceHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import pt.ptempresas.cloudbackup.R;

/**
 * Main screen: a drawer with backup, restore, account and settings, and in content_frame the
 * fragment that the selected item and the engine and session states call for. It is the
 * EngineController of the fragments it hosts.
 */
public class MainActivity extends BaseActivity implements EngineController, EngineObserver, SessionObserver {
    private static final String TAG = MainActivity.class.getName();

    /**
     * Extra and saved-state key of the drawer position; EngineService's notification sets it.
     */
    private static final String EXTRA_MENU_POSITION = "MenuPosition";

    private static final int POSITION_BACKUP = 0;
    private static final int POSITION_RESTORE = 1;
    private static final int POSITION_ACCOUNT = 2;
    private static final int POSITION_SETTINGS = 3;

    private static final String PASSWORD_DIALOG_TAG = "passwordDialog";

    /**
     * Posts the observer callbacks to the main thread; onPause drops what is still queued.
     */
    private final Handler handler = new Handler();

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private DrawerAdapter drawerAdapter;
    private List labels;

    /**
     * Hamburger at 0, back arrow at 1, animated as the back stack fills and empties.
     */
    private DrawerArrowDrawable arrowDrawable;

    /**
     * -1 until the first resume picks the position from the intent.
     */
    private int position = -1;

    /**
     * The operation of the backup or restore seen running, until its session reports Done.
     */
    private OperationMode sessionMode;

    /**
     * The operation whose session ended with Done. Its finish screen shows until the next backup
     * or restore starts or the user picks a drawer item.
     */
    private OperationMode finishedMode;

    /**
     * The content committed last, until its transaction has run: states that arrive meanwhile
     * must not commit it again.
     */
    private Fragment pendingContent;

    /**
     * The account-password dialog shown last. findFragmentByTag finds it only once its transaction
     * has run, while its fragment manager is set from the show on until it is dismissed.
     */
    private PasswordDialogFragment passwordDialog;

    /**
     * Title for the account screen, set again when it returns from the back stack.
     */
    public static void prepareActivity(FragmentActivity activity) {
        activity.setTitle(R.string.account);
    }

    /**
     * Title for the settings screen, set again when it returns from the back stack.
     */
    public static void onScreenCreated(FragmentActivity activity) {
        activity.setTitle(R.string.menu_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        arrowDrawable = new DrawerArrowDrawable(this);
        createToolbar(findViewById(R.id.toolbar), getTitle());

        labels = Arrays.asList(getString(R.string.menu_backup), getString(R.string.menu_restore),
                getString(R.string.account), getString(R.string.menu_settings));
        drawerAdapter = new DrawerAdapter(this, labels, Arrays.asList(R.drawable.ic_stat_backup, R.drawable.ic_stat_restore));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(MainItemClickListener.create(this));

        getSupportFragmentManager().addOnBackStackChangedListener(MainBackStackListener.create(this));

        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(EXTRA_MENU_POSITION, -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.addEngineObserver(this);
        engine.addSessionObserver(this);
        handler.post(MainResumeTask.create(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        engine.removeEngineObserver(this);
        engine.removeSessionObserver(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_MENU_POSITION, position);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fragments call this again for their own titles, so the drawer indicator and its click
     * handling are set up each time.
     */
    @Override
    public Toolbar createToolbar(View view, CharSequence title) {
        Toolbar toolbar = super.createToolbar(view, title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(arrowDrawable);
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(MainClickListener.create(this));
        }
        return toolbar;
    }

    /**
     * The action bar keeps the title createToolbar gave it, so later titles are handed on.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Toolbar navigation: back while screens are stacked on the content, otherwise the drawer.
     */
    void handleClick(View view) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
        } else if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            drawerLayout.openDrawer(drawerList);
        }
    }

    void onItemClick(AdapterView parent, View view, int position, long id) {
        drawerLayout.closeDrawer(drawerList);
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        finishedMode = null;
        showItem(position);
    }

    void updateBackStack() {
        boolean stacked = getSupportFragmentManager().getBackStackEntryCount() > 0;
        ValueAnimator animator = ValueAnimator.ofFloat(arrowDrawable.getProgress(), stacked ? 1 : 0);
        animator.addUpdateListener(MainAnimatorUpdateListener.create(this));
        animator.start();
        // States that changed while a screen was stacked are shown once the content is back.
        if (!stacked) {
            refreshData();
        }
    }

    void onAnimationUpdate(ValueAnimator animator) {
        arrowDrawable.setProgress((Float) animator.getAnimatedValue());
    }

    void resumeContent() {
        showItem(position < 0 ? getIntent().getIntExtra(EXTRA_MENU_POSITION, POSITION_BACKUP) : position);
    }

    private void showItem(int position) {
        this.position = position;
        drawerAdapter.setSelectedPosition(position);
        setTitle((CharSequence) labels.get(position));
        refreshData();
    }

    /**
     * Brings the content up to date, then hands the engine state to it and, unless an analysis
     * is running, has it reload the last analysis.
     */
    void refreshData() {
        recreateContent();
        NativeEngineObserver.EngineState.Value state = getState();
        Fragment content = getContentFragment();
        if (content instanceof EngineStateListener) {
            ((EngineStateListener) content).onStateChanged(state);
        }
        if (content instanceof Startable && state != NativeEngineObserver.EngineState.Value.Analysing) {
            ((Startable) content).start();
        }
    }

    /**
     * Replaces the content when the states call for another fragment, unless a screen is stacked
     * on it. An authentication failure also asks for the account password.
     */
    void recreateContent() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NativeEngineObserver.EngineState.Value engineState = getState();
        OperationMode mode = engineState == NativeEngineObserver.EngineState.Value.Restoring ? OperationMode.RESTORE : OperationMode.BACKUP;
        Class contentClass = getContentClass(engineState);

        if (contentClass != null && fragmentManager.getBackStackEntryCount() == 0 && !isContentShown(contentClass, mode)) {
            try {
                pendingContent = createContent(contentClass, mode);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, pendingContent)
                        .commit();
            } catch (EngineNullException e) {
                LogUtils.e(TAG, "recreateContent", e);
            }
        }

        if (getSessionState() == NativeSessionObserver.SessionState.Value.AuthenticationFailed
                && fragmentManager.findFragmentByTag(PASSWORD_DIALOG_TAG) == null
                && (passwordDialog == null || passwordDialog.getFragmentManager() == null)) {
            passwordDialog = new PasswordDialogFragment();
            passwordDialog.show(fragmentManager, PASSWORD_DIALOG_TAG);
        }
    }

    /**
     * A running backup shows on the backup item and a running restore on the backup and restore
     * items. Null keeps the current content, as while the engine starts.
     */
    private Class getContentClass(NativeEngineObserver.EngineState.Value engineState) {
        switch (position) {
            case POSITION_ACCOUNT:
                return AccountFragment.class;
            case POSITION_SETTINGS:
                return SettingsFragment.class;
        }
        if (engineState == NativeEngineObserver.EngineState.Value.Restoring
                || (engineState == NativeEngineObserver.EngineState.Value.BackingUp && position == POSITION_BACKUP)) {
            return getSessionContentClass();
        }
        if (finishedMode == OperationMode.RESTORE) {
            return RecoveryCompleteFragment.class;
        }
        if (position == POSITION_RESTORE) {
            return ArchiveBrowserFragment.class;
        }
        if (finishedMode == OperationMode.BACKUP) {
            return FinishProgressFragment.class;
        }
        if (engineState == NativeEngineObserver.EngineState.Value.InitialSetup
                || engineState == NativeEngineObserver.EngineState.Value.Idle
                || engineState == NativeEngineObserver.EngineState.Value.Analysing) {
            return Device.isTablet() ? EstimateTabletFragment.class : EstimateFragment.class;
        }
        return null;
    }

    private Class getSessionContentClass() {
        NativeSessionObserver.SessionState.Value state = getSessionState();
        if (state != null) {
            switch (state) {
                case WaitingForNetwork:
                    return NoNetworkFragment.class;
                case Connecting:
                    return NoConnectionFragment.class;
                case OutOfStorage:
                case OutOfDevices:
                    return ServiceHelper.isLocalLogin(engine) ? LocalErrorFragment.class : QuotasErrorFragment.class;
                case Error:
                    return OperationErrorFragment.class;
            }
        }
        return ProgressFragment.class;
    }

    /**
     * The session screens keep their operation mode in the arguments; other screens have none.
     */
    private boolean isContentShown(Class contentClass, OperationMode mode) {
        if (pendingContent != null && pendingContent.isAdded()) {
            pendingContent = null;
        }
        Fragment content = pendingContent != null ? pendingContent : getContentFragment();
        return content != null && content.getClass() == contentClass
                && (content.getArguments() == null || content.getArguments().getInt("operation_mode", mode.ordinal()) == mode.ordinal());
    }

    private Fragment createContent(Class contentClass, OperationMode mode) throws EngineNullException {
        EngineService service = getService();
        if (contentClass == AccountFragment.class) {
            return AccountFragment.newInstance(service.getCredentials().UserName);
        } else if (contentClass == SettingsFragment.class) {
            return SettingsFragment.newInstance(service.getReachabilityInspector().Get().Current, service.getSettings());
        } else if (contentClass == ArchiveBrowserFragment.class) {
            return ArchiveBrowserFragment.newInstance(service.browseCloud());
        } else if (contentClass == EstimateFragment.class) {
            return EstimateFragment.newInstance(service.getLastAnalysis().Counters);
        } else if (contentClass == EstimateTabletFragment.class) {
            return EstimateTabletFragment.newInstance(service.getLastAnalysis().Counters);
        } else if (contentClass == FinishProgressFragment.class) {
            return FinishProgressFragment.newInstance();
        } else if (contentClass == RecoveryCompleteFragment.class) {
            return RecoveryCompleteFragment.newInstance();
        } else if (contentClass == NoNetworkFragment.class) {
            return NoNetworkFragment.newInstance(mode);
        } else if (contentClass == NoConnectionFragment.class) {
            return NoConnectionFragment.newInstance(mode);
        } else if (contentClass == OperationErrorFragment.class) {
            return OperationErrorFragment.newInstance(mode);
        } else if (contentClass == LocalErrorFragment.class) {
            return LocalErrorFragment.newInstance(R.string.local_error_header, R.string.local_error_description, service.isLocalBackupNas());
        } else if (contentClass == QuotasErrorFragment.class) {
            QuotasErrorFragment fragment = new QuotasErrorFragment();
            fragment.setOperationMode(mode);
            return fragment;
        }
        return ProgressFragment.newInstance(mode);
    }

    private NativeSessionObserver.SessionState.Value getSessionState() {
        NativeSessionObserver.SessionState.Value result = null;
        try {
            NativeSessionObserver.SessionState state = getService().getSessionState();
            if (state != null) {
                result = state.Current;
            }
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The own archive's password is asked for only on the backup screen.
     */
    boolean isBackupSelected() {
        return position == POSITION_BACKUP;
    }

    void handleTaskResult(TaskResult result, Set providers, Throwable error) {
        handleResult(result, providers, error);
    }

    /**
     * Observer callbacks may come from the engine's threads, so the work is posted.
     */
    @Override
    public void onStateChanged(NativeEngineObserver.EngineState state) {
        switch (state.Current) {
            case BackingUp:
                sessionMode = OperationMode.BACKUP;
                finishedMode = null;
                break;
            case Restoring:
                sessionMode = OperationMode.RESTORE;
                finishedMode = null;
                break;
            case Analysing:
                sessionMode = null;
                break;
        }
        handler.post(MainRefreshTask.create(this));
    }

    @Override
    public void onStateChanged(NativeSessionObserver.SessionState sessionState) {
        if (sessionState.Current == NativeSessionObserver.SessionState.Value.Done && sessionMode != null) {
            finishedMode = sessionMode;
            sessionMode = null;
        }
        handler.post(MainRecreateTask.create(this));
    }

    @Override
    public void onProgress(SessionProgress sessionProgress) {
        // ProgressFragment observes the progress itself.
    }

    /**
     * Local error screen: retry goes on with the session.
     */
    public void retryLocalBackup() {
        resumeSession();
    }

    /**
     * Local error screen: signs out of the computer and opens the cloud sign-in.
     */
    public void backupToCloud() {
        signOut(() -> AppStartUtils.startStartCloudActivity(this));
    }

    /**
     * Creates the first backup: shows the backup item and starts backing up.
     */
    @Override
    public void startFirstBackup() {
        finishedMode = null;
        showItem(POSITION_BACKUP);
        backUp();
    }

    /**
     * Cancels the session and suspends continuous backup until it is turned on again.
     */
    @Override
    public void stopBackups() {
        try {
            EngineService service = getService();
            service.cancel();
            service.suspendContinuousBackup();
        } catch (EngineNullException e) {
            LogUtils.e(TAG, "stopBackups", e);
        }
    }

    /**
     * Turns continuous backup back on if the settings ask for it.
     */
    @Override
    public void turnOnContinuousBackup() {
        AppHelper.tryTurnOnContinuousBackup(engine);
    }

    /**
     * Signs out, then runs the action; with no action the start screen opens.
     */
    @Override
    public void signOut(Runnable action) {
        try {
            getService().logOut();
        } catch (EngineNullException e) {
            LogUtils.e(TAG, "signOut", e);
        }
        if (action != null) {
            action.run();
        } else {
            AppStartUtils.startStartActivity(this);
        }
        finish();
    }

    /**
     * Retry after an error: the session goes on.
     */
    @Override
    public void resumeSession() {
        try {
            getService().resume();
        } catch (EngineNullException e) {
            LogUtils.e(TAG, "resumeSession", e);
        }
    }

    @Override
    public void suspendContinuousBackup() {
        try {
            getService().suspendContinuousBackup();
        } catch (EngineNullException e) {
            LogUtils.e(TAG, "suspendContinuousBackup", e);
        }
    }

    @Override
    public void analyse() {
        startAnalyse(MainErrorCallback.create(this));
    }

    @Override
    public void backUp() {
        setListener(MainErrorCallback.create(this));
    }

    /**
     * The cancel button of the paused and error screens: the session is cancelled and the next
     * scheduled backup tries again.
     */
    @Override
    public void cancelSession() {
        try {
            getService().cancel();
        } catch (EngineNullException e) {
            LogUtils.e(TAG, "cancelSession", e);
        }
    }

    @Override
    public NativeEngineObserver.EngineState.Value getState() {
        return ServiceHelper.getCurrentEngineStateValue(engine);
    }

    /**
     * Null when the service is unavailable.
     */
    @Override
    public SessionProgress getProgress() {
        SessionProgress progress = null;
        try {
            progress = getService().getProgress();
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
        return progress;
    }

    @Override
    public Network.ReachabilityInspector getReachabilityInspector() {
        Network.ReachabilityInspector inspector = null;
        try {
            inspector = getService().getReachabilityInspector();
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
        return inspector;
    }
}
