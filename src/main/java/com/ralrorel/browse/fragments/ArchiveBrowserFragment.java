/*
 * Shows the user's backup archives in a grouped list with pull-to-refresh, and lets the user open
 * or delete each one. Each load runs one mobile browse task, and for non-local logins also two
 * desktop receivers, one for archives and one for machines. Every source reports back through
 * finishBrowse, where a shared counter is compared with mTaskFullCount to stop the refresh
 * spinner. Loading needs the adapter built in onViewCreated and mCloudBrowser read from the
 * arguments in onActivityCreated, so executeLoading cannot run before both. Tapping an item opens
 * it, asking for a password first if one is needed, or starts the delete flow after an alert.
 */
package com.ralrorel.browse.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.acronistrueimage.deletearchive.DeleteConfirmationFragment;
import com.ralrorel.acronistrueimage.password.PasswordFragment;
import com.ralrorel.adapter.BackupGroupAdapter;
import com.ralrorel.adapters.model.BrowseItem;
import com.ralrorel.adapters.model.DesktopArchiveBrowseItem;
import com.ralrorel.adapters.model.DeviceItem;
import com.ralrorel.adapters.model.ItemCategory;
import com.ralrorel.browse.items.IAmItem;
import com.ralrorel.browse.tasks.ArchiveBrowseAsyncTask;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.control.EngineController;
import com.ralrorel.custom.view.DelayedProgressDialog;
import com.ralrorel.custom.view.DividerItemDecoration;
import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopCloudBrowser;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.exceptions.NativeInvalidCredentialsException;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import pt.ptempresas.cloudbackup.R;

public class ArchiveBrowserFragment extends AnalyticsFragment implements BaseBrowseAsyncResponse<BrowseItem> {

    /**
     * Package-visible so the two receiver classes log under the same tag.
     */
    static final String LOG_TAG = ArchiveBrowserFragment.class.getName();

    /**
     * Filled by the injection in onCreate; used to tell a local login from a cloud one, which sets
     * the number of sources and the delete flow.
     */
    @Inject EngineServiceApi mEngineServiceHelper;

    /**
     * Counts the sources that have finished since the last executeLoading, which resets it to 0.
     */
    private final AtomicInteger mFinishedTaskCounter = new AtomicInteger();
    private AndroidCloudBrowser mCloudBrowser;

    SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mListFooter;
    private View mEmptyView;

    private CharSequence mToolbarTitle;

    private EngineController mFragmentListener;

    private FragmentManager.OnBackStackChangedListener mBackStackListener;

    private static final int TASK_COUNT_MOBILE = 1;
    private static final int TASK_COUNT_MOBILE_DESKTOP = 2;
    private static final int TASK_COUNT_MOBILE_DESKTOP_MACHINES = 3;
    /**
     * The number of finishBrowse calls one load expects: 1 for a local login (mobile only), 3
     * otherwise (mobile, desktop archives, machines).
     */
    private int mTaskFullCount;

    private ArchiveBrowseAsyncTask mArchiveBrowseAsyncTask;

    private AndroidDesktopCloudBrowser mDesktopCloudBrowser;
    private IReceiverArchiveBrowserImpl mReceiverArchiveBrowser;
    private IReceiverMachineItemImpl mReceiverMachineItem;

    /**
     * Package-visible because IReceiverMachineItemImpl adds machines to it directly.
     */
    BackupGroupAdapter mArchivesBrowseAdapter;

    /**
     * The archive the user last opened; disposeArchiveAdapter skips it so its browsers stay usable
     * for the device browse or password flow.
     */
    private IAmItem mSelectedArchive;

    /**
     * Set at each load start; the callbacks log elapsed milliseconds against it.
     */
    private long mStartTime;

    /**
     * The browser travels as a Serializable argument and is read back in onActivityCreated.
     */
    public static ArchiveBrowserFragment newInstance(AndroidCloudBrowser cloudBrowser) {
        ArchiveBrowserFragment fragment = new ArchiveBrowserFragment();
        Bundle args = new Bundle();
        args.putSerializable("cloud_browser", cloudBrowser);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, which reads mEngineServiceHelper to pick the empty-list
        // illustration.
        AppContext.getAppComponent().inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.d(LOG_TAG, "--------------------------------------------- onAttach");
        try {
            // The host activity must implement EngineController; otherwise the ClassCastException
            // is rethrown with a clearer message. The activity title is kept so it can be restored
            // later.
            mFragmentListener = (EngineController) context;
            if (context instanceof FragmentActivity) {
                mToolbarTitle = ((FragmentActivity) context).getTitle();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archive_browser, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // A refresh cancels the sources still running and disposes and clears the old rows before
        // starting a new load, so results from the old load cannot mix with the new one.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            cancelTasks();
            disposeArchiveAdapter();
            clearArchiveAdapter();
            mEmptyView.setVisibility(View.GONE);
            executeLoading();
            mSwipeRefreshLayout.setRefreshing(true);
        });

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // The adapter is built once per fragment instance, so when the view is recreated on return
        // from a pushed fragment, the loaded rows are reattached rather than lost.
        if (mArchivesBrowseAdapter == null) {
            // Button 0 opens a browsable item; button 1 asks before deleting. Rows without an item
            // are ignored.
            mArchivesBrowseAdapter = new BackupGroupAdapter(getContext(), (buttonId, object) -> {
                BrowseItem browseItem = (BrowseItem) object;
                IAmItem item = browseItem.getItem();
                if (item == null) {
                    return;
                }
                switch (buttonId) {
                    case 0:
                        if (browseItem.isBrowsable()) {
                            mSelectedArchive = item;
                            if (mSelectedArchive.isPasswordRequired(true)) {
                                usePassword(browseItem);
                            } else {
                                AppStartUtils.startDeviceBrowse(getActivity(), mSelectedArchive);
                            }
                        }
                        break;
                    case 1:
                        if (item.allowToDelete()) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(R.string.delete_archive_question)
                                    .setPositiveButton(R.string.delete_button, (dialog, which) -> deleteArchive(browseItem))
                                    .setNegativeButton(R.string.cancel_button, null)
                                    .show();
                        }
                        break;
                    default:
                        break;
                }
            });
            mArchivesBrowseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // A count at or below the number of group title rows means only headers are
                    // present, so the empty view is shown instead.
                    boolean emptyList =
                            mArchivesBrowseAdapter.getItemCount() <= BackupGroupAdapter.groupTitleCount();
                    showRecyclerView(!emptyList);
                }
            });
        }
        mRecyclerView.setAdapter(mArchivesBrowseAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Despite its name, the variable holds the top pixel offset of the first child.
            // Swipe-to-refresh is enabled only when that offset is not negative, that is, when the
            // list is scrolled to the top; an empty list gives 0 and is enabled.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItemPosition = 0;
                if ((recyclerView != null) && (recyclerView.getChildCount() != 0)) {
                    firstVisibleItemPosition = recyclerView.getChildAt(0).getTop();
                }
                mSwipeRefreshLayout.setEnabled(firstVisibleItemPosition >= 0);
            }
        });

        mListFooter = view.findViewById(R.id.listFooter);
        mEmptyView = view.findViewById(R.id.emptyView);
        // The empty view's button asks the host to start a first backup.
        mEmptyView.findViewById(R.id.createBackupButton)
                .setOnClickListener(v -> mFragmentListener.startFirstBackup());

        ((ImageView) view.findViewById(R.id.emptyImageView))
                .setImageResource(
                        ServiceHelper.isLocalLogin(mEngineServiceHelper) ?
                                R.drawable.ic_illustrations_back_up_first_local :
                                R.drawable.ic_illustrations_back_up_first_ref);

        // Starts on the empty view; onActivityCreated switches it back on before loading.
        showRecyclerView(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d(LOG_TAG, "--------------------------------------------- onActivityCreated");

        if (mToolbarTitle != null) {
            getActivity().setTitle(mToolbarTitle);
        }

        // Loading depends on this field, which is why the first executeLoading call is made here
        // and not in onViewCreated.
        mCloudBrowser = (AndroidCloudBrowser) getArguments().getSerializable("cloud_browser");
        // Disabled during the first load; onScrolled enables it again once the list is at the top.
        mSwipeRefreshLayout.setEnabled(false);
        showRecyclerView(true);
        // Dispose comes before clear because disposeArchiveAdapter reads the items that
        // clearArchiveAdapter removes.
        disposeArchiveAdapter();
        clearArchiveAdapter();
        executeLoading();

        // When the back stack empties, for example after the password or delete confirmation
        // fragment is popped, the activity title saved in onAttach is restored.
        mBackStackListener = () -> {
            FragmentManager fragmentManager = getFragmentManager();
            if ((fragmentManager != null) && (fragmentManager.getBackStackEntryCount() == 0)) {
                if (mToolbarTitle != null) {
                    getActivity().setTitle(mToolbarTitle);
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(mBackStackListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the sources when the view goes away, so their callbacks stop reaching views that
        // are being torn down.
        cancelTasks();
        if (mBackStackListener != null && getFragmentManager() != null) {
            getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
            mBackStackListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on mCloudBrowser having been set in onActivityCreated.
        mCloudBrowser.cancel();
        disposeArchiveAdapter();
    }

    /**
     * Example: for a cloud login, mTaskFullCount becomes 3, the MOBILE and DESKTOP groups are
     * added, and the mobile task plus both desktop receivers are started.
     */
    private void executeLoading() {
        mStartTime = System.currentTimeMillis();
        mFinishedTaskCounter.set(0);

        boolean localLogin = ServiceHelper.isLocalLogin(mEngineServiceHelper);
        mTaskFullCount = localLogin ? TASK_COUNT_MOBILE : TASK_COUNT_MOBILE_DESKTOP_MACHINES;

        mArchivesBrowseAdapter.addGroup(ItemCategory.MOBILE);
        executeMobileBrowse();

        if (!localLogin) {
            mArchivesBrowseAdapter.addGroup(ItemCategory.DESKTOP);
            executeDesktopBrowse();
        }
    }

    private void executeMobileBrowse() {
        LogUtils.i(LOG_TAG, "executeMobileBrowse");

        // A new task is made for each load; cancelTasks cancels the previous one.
        mArchiveBrowseAsyncTask = new ArchiveBrowseAsyncTask(this, mEngineServiceHelper);
        mArchiveBrowseAsyncTask.Execute(mCloudBrowser);
    }

    private void executeDesktopBrowse() {
        LogUtils.i(LOG_TAG, "executeDesktopBrowse");

        // Both receivers register on this desktop browser, and cancelTasks cancels and disposes
        // it.
        mDesktopCloudBrowser = mCloudBrowser.getAndroidDesktopCloudBrowser();

        mReceiverArchiveBrowser = new IReceiverArchiveBrowserImpl(this);
        mDesktopCloudBrowser.startReceiveArchiveBrowser(mReceiverArchiveBrowser);

        mReceiverMachineItem = new IReceiverMachineItemImpl(this);
        mDesktopCloudBrowser.startReceiveMachineItem(mReceiverMachineItem);
    }

    final void showRecyclerView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mListFooter.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mListFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the desktop archive receiver with a whole batch. It is synchronized with the other
     * callbacks on this instance and ignored while the fragment is not visible.
     */
    synchronized public void onListProgress(List items, Class className) {
        LogUtils.i(LOG_TAG, "onListProgress " + getAdapterGroupType(className) + " at = " + (System.currentTimeMillis() - mStartTime));
        if (isVisible()) {
            //noinspection unchecked
            mArchivesBrowseAdapter.addGroup(ItemCategory.DESKTOP);
            mArchivesBrowseAdapter.submitList(items);
            mArchivesBrowseAdapter.refresh();
        }
    }

    /**
     * Adds a single result row, under the same lock and visibility rule as the other callbacks.
     */
    synchronized public void onProgress(BrowseItem item) {
        LogUtils.i(LOG_TAG, "onProgress " + item.getCategory() + " at = " + (System.currentTimeMillis() - mStartTime));
        if (isVisible()) {
            mArchivesBrowseAdapter.addObject(item);
        }
    }

    @Override
    synchronized public void finishBrowse(List items, Class className) {
        LogUtils.i(LOG_TAG, "finishBrowse " + getAdapterGroupType(className) + " at = " + (System.currentTimeMillis() - mStartTime));
        if (isVisible()) {
            updateAdapter(items, className);
            int finishCount = mFinishedTaskCounter.incrementAndGet();
            if (finishCount == mTaskFullCount) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            boolean adapterIsEmpty = mArchivesBrowseAdapter.getItemCount() == 0;
            showRecyclerView(!adapterIsEmpty);
        }
    }

    /**
     * Only the mobile source passes a list, tagged by DeviceItem; the desktop and machine
     * receivers pass null.
     */
    private void updateAdapter(List items, Class className) {
        if (DeviceItem.class.equals(className)) {
            //noinspection unchecked
            mArchivesBrowseAdapter.addGroup(ItemCategory.THIS);
            mArchivesBrowseAdapter.submitList(items);
        }
        updateGroupsInAdapter(className);
    }

    /**
     * For mobile results, the THIS and MOBILE groups are set unselected, and the list scrolls to
     * the top when setGroupSelected on THIS returns true. For desktop results, the DESKTOP,
     * ARCHIVE and SYNC groups are set unselected. Any other class, including the null class from
     * the machine receiver, only refreshes the list.
     */
    private void updateGroupsInAdapter(Class className) {
        boolean scrollListTop = false;
        if (DeviceItem.class.equals(className)) {
            scrollListTop = mArchivesBrowseAdapter.setGroupSelected(ItemCategory.THIS, false);
            mArchivesBrowseAdapter.setGroupSelected(ItemCategory.MOBILE, false);
            if (scrollListTop) {
                mRecyclerView.scrollToPosition(0);
            }
        } else {
            if (DesktopArchiveBrowseItem.class.equals(className)) {
                mArchivesBrowseAdapter.setGroupSelected(ItemCategory.DESKTOP, false);
                mArchivesBrowseAdapter.setGroupSelected(ItemCategory.ARCHIVE, false);
                mArchivesBrowseAdapter.setGroupSelected(ItemCategory.SYNC, false);
            }
            mArchivesBrowseAdapter.refresh();
        }
    }

    /**
     * Used only in log messages; maps DeviceItem to MOBILE and DesktopArchiveBrowseItem to
     * DESKTOP, and anything else, including null, to UNKNOWN.
     */
    @Deprecated
    private static ItemCategory getAdapterGroupType(Class className) {
        if (DeviceItem.class.equals(className)) {
            return ItemCategory.MOBILE;
        } else if (DesktopArchiveBrowseItem.class.equals(className)) {
            return ItemCategory.DESKTOP;
        }
        return ItemCategory.UNKNOWN;
    }

    /**
     * Safe to call before any load because of the null checks. The receiver flags are raised
     * before the native receiving is cancelled, so late callbacks are dropped, and then the
     * desktop browser is disposed.
     */
    private void cancelTasks() {
        if (mArchiveBrowseAsyncTask != null) {
            mArchiveBrowseAsyncTask.cancel(true);
        }
        if (mDesktopCloudBrowser != null) {
            if (mReceiverArchiveBrowser != null) {
                mReceiverArchiveBrowser.cancel();
            }
            mDesktopCloudBrowser.cancelReceiveArchiveBrowser();
            if (mReceiverMachineItem != null) {
                mReceiverMachineItem.cancel();
            }
            mDesktopCloudBrowser.cancelReceiveMachineItem();

            mDesktopCloudBrowser.Dispose();
        }
    }

    /**
     * Walks every row and disposes the browsers of each row that has an item, except the selected
     * archive. Rows whose getItem returns null are skipped.
     */
    private void disposeArchiveAdapter() {
        if (mArchivesBrowseAdapter != null) {
            int itemCount = mArchivesBrowseAdapter.getItemCount();
            for (int i = 0; i < itemCount; i += 1) {
                BrowseItem browseItem = (BrowseItem) mArchivesBrowseAdapter.getItem(i);
                IAmItem item = browseItem.getItem();
                if (item != null) {
                    if (mSelectedArchive != item) {
                        item.disposeBrowsers();
                    }
                }
            }
        }
    }

    private void clearArchiveAdapter() {
        if (mArchivesBrowseAdapter != null) {
            mArchivesBrowseAdapter.clearItems();
        }
    }

    /**
     * Replaces the content frame and adds the change to the back stack, so popBackStack brings
     * this fragment back.
     */
    private void showFragment(Fragment nextFragment) {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.content_frame, nextFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * When access is granted, the password fragment is popped, the archive's device browser is
     * refreshed, and the device browse starts.
     */
    private void usePassword(BrowseItem browseItem) {
        final PasswordFragment passwordFragment = new PasswordFragment();
        passwordFragment.setItem(mSelectedArchive);
        passwordFragment.setAccessListener(() -> {
            getFragmentManager().popBackStack();
            mSelectedArchive.refreshDeviceBrowser();
            AppStartUtils.startDeviceBrowse(getActivity(), mSelectedArchive);
        });
        showFragment(passwordFragment);
    }

    /**
     * Checks allowToDelete again before acting. A local login deletes at once with no confirmation
     * fragment; a cloud login first shows a confirmation fragment that collects a password.
     */
    private void deleteArchive(BrowseItem browseItem) {
        if (browseItem.getItem().allowToDelete()) {
            if (ServiceHelper.isLocalLogin(mEngineServiceHelper)) {
                internalDeleteArchive(browseItem, null);
            } else {
                final DeleteConfirmationFragment confirmationFragment = new DeleteConfirmationFragment();
                confirmationFragment.setListener(dialog -> internalDeleteArchive(browseItem, dialog));
                showFragment(confirmationFragment);
            }
        } else {
            UIHelper.showSnackbar(mRecyclerView, getString(R.string.delete_action_error), -1);
        }
    }

    /**
     * The Boolean result has three states: true means deleted, false means the credentials were
     * wrong, and null means some other browse error.
     */
    private void internalDeleteArchive(BrowseItem browseItem, DeleteConfirmationFragment confirmationFragment) {
        new AsyncTask<Void, Void, Boolean>() {

            private ProgressDialog mDialog;

            @Override
            protected void onPreExecute() {
                mDialog = DelayedProgressDialog.create(getContext(), getString(R.string.delete_action));
                mDialog.show();
            }

            private String getPassword() {
                // With no confirmation fragment, as for a local login, an empty password is sent.
                return confirmationFragment != null ? confirmationFragment.getPassword() : "";
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    browseItem.getItem().deleteArchive(getPassword());
                    return true;
                } catch (NativeInvalidCredentialsException e) {
                    return false;
                } catch (NativeBrowseException e) {
                    LogUtils.e(LOG_TAG, "deleteArchive", e);
                }
                // Reached only after a NativeBrowseException, and shown as a generic error alert.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                mDialog.dismiss();
                if (success != null) {
                    if (success) {
                        // On success the row is removed and the confirmation fragment, if one was
                        // shown, is popped.
                        mArchivesBrowseAdapter.removeItem(browseItem);
                        if (confirmationFragment != null) {
                            getFragmentManager().popBackStack();
                        }
                    } else if (confirmationFragment != null && confirmationFragment.isVisible()) {
                        confirmationFragment.showPasswordError(R.string.password_not_valid);
                    }
                } else {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.delete_action_error)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
