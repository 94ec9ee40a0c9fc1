/*
 * Shows a backup's directories as a list the user can walk into and back out of, with a stack of
 * DirectoryItem whose top is the directory on screen. The first browse starts the device browser,
 * takes the first backup browser it receives, wraps that browser's Android content as a root item
 * named after the backup, and hands it to browseDirectory. browseDirectory pushes the directory,
 * or pops one when given null, and clears the list. It then either reuses the children cached on
 * the item or streams them from the item's browser, sorting them before finishBrowse caches them
 * on the stack top and shows them. The host activity, if it implements Refreshable or
 * DirectoryFilter, gets toolbar refreshes or item taps. onDestroy disposes the browsers of listed
 * and stacked items and cancels the device browser.
 */
package com.ralrorel.browse.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.adapter.AdapterCallback;
import com.ralrorel.adapter.DirectoryListAdapter;
import com.ralrorel.browse.items.DirectoryItem;
import com.ralrorel.contracts.DirectoryBrowser;
import com.ralrorel.contracts.DirectoryFilter;
import com.ralrorel.contracts.Refreshable;
import com.ralrorel.contracts.TitleProvider;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopBackupBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDirectoryItemBrowser;
import com.ralrorel.engine.browse.wrappers.IDeviceBrowser;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ObjectUtils;
import com.ralrorel.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import pt.ptempresas.cloudbackup.R;

public class DirectoryBrowseFragment extends AnalyticsFragment implements DirectoryBrowser, TitleProvider {

    static final String LOG_TAG = DirectoryBrowseFragment.class.getName();

    private RecyclerView mRecyclerView;
    private DirectoryListAdapter mDirectoryBrowseAdapter;
    private DirectoryFilter mDataResolver;
    private Refreshable mToolbarHolder;
    /**
     * Raw stack of DirectoryItem: the bottom is the backup root and the top is the directory being
     * shown. While it is empty nothing has been browsed yet, and resolveTitle falls back to the
     * backup name.
     */
    private final Stack mStack = new Stack();
    String mBackupName;
    private IDeviceBrowser mDeviceBrowser;
    /**
     * Stays null unless a non-empty backup_type argument was given; it only decides whether a
     * sorted listing is reversed.
     */
    AndroidDesktopArchiveBrowser.ArchiveType mArchiveType;
    View mProgressView;
    private View mEmptyView;

    public DirectoryBrowseFragment() {
    }

    /**
     * The browser is cast to Serializable before going into the Bundle, so an implementation that
     * is not Serializable throws ClassCastException here. backupType must be empty or the exact
     * name of an ArchiveType constant, because onActivityCreated passes it to valueOf, which
     * throws on unknown names.
     */
    public static DirectoryBrowseFragment newInstance(IDeviceBrowser browser, String backupName, String backupType) {
        DirectoryBrowseFragment directoryBrowseFragment = new DirectoryBrowseFragment();
        Bundle args = new Bundle();
        args.putSerializable("device_browser", (Serializable) browser);
        args.putString("backup_name", backupName);
        args.putString("backup_type", backupType);
        directoryBrowseFragment.setArguments(args);
        return directoryBrowseFragment;
    }

    /**
     * Both host interfaces are optional: without DirectoryFilter, taps on items go nowhere, and
     * without Refreshable, the toolbar is not refreshed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Refreshable) {
            mToolbarHolder = (Refreshable) context;
        }
        if (context instanceof DirectoryFilter) {
            mDataResolver = (DirectoryFilter) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_desktop_browse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mProgressView = view.findViewById(R.id.progressView);
        mEmptyView = view.findViewById(R.id.emptyView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts empty and is filled by setItems. Result code 0 sends the tapped item
        // to isBrowsable and code 1 to isSelectable; any other code is dropped. Both cases cast
        // the result to DirectoryItem.
        mDirectoryBrowseAdapter = new DirectoryListAdapter(getContext(), new ArrayList<>(), new AdapterCallback() {
            @Override
            public void onAdapterResult(int resultCode, Object result) {
                switch (resultCode) {
                    case 0:
                        if (mDataResolver != null) {
                            mDataResolver.isBrowsable((DirectoryItem) result);
                        }
                        break;
                    case 1:
                        if (mDataResolver != null) {
                            mDataResolver.isSelectable((DirectoryItem) result);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mDirectoryBrowseAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onViewCreated has set mProgressView and the list, which
        // browse needs.
        mDeviceBrowser = (IDeviceBrowser) getArguments().getSerializable("device_browser");
        mBackupName = getArguments().getString("backup_name");
        String backupType = getArguments().getString("backup_type");
        if (!TextUtils.isEmpty(backupType)) {
            mArchiveType = AndroidDesktopArchiveBrowser.ArchiveType.valueOf(backupType);
        }
        mProgressView.setVisibility(View.VISIBLE);
        browse();
    }

    /**
     * With an empty stack the device browser is started to find the root. Otherwise the directory
     * already on top is shown again, from its cached children if it has any.
     */
    private void browse() {
        if (mStack.isEmpty()) {
            retrieveDirectoryBrowser();
        } else {
            browseDirectory((DirectoryItem) mStack.peek());
        }
    }

    private void retrieveDirectoryBrowser() {
        // Only the DESKTOP_ARCHIVE browse type starts anything here; for other types no root is
        // pushed.
        if (IDeviceBrowser.BrowseType.DESKTOP_ARCHIVE == mDeviceBrowser.getBrowseType()) {
            mDeviceBrowser.start(new AndroidDesktopArchiveBrowser.IReceiverBackupBrowser() {
                @Override
                public void onReceive(List list) {
                    LogUtils.v(LOG_TAG, "DesktopArchiveBrowser onReceive(list)" + list);
                    // Only the first element is used, and it is cast to
                    // AndroidDesktopBackupBrowser. A null or empty list just hides the progress,
                    // leaving the stack empty.
                    if (list != null && !list.isEmpty()) {
                        AndroidDesktopBackupBrowser backupBrowser = (AndroidDesktopBackupBrowser) list.get(0);
                        try {
                            AndroidDirectoryItemBrowser browser = backupBrowser.getAndroidContent();
                            DirectoryItem directoryItem = new DirectoryItem(browser);
                            // Naming the root after the backup makes resolveTitle show the backup
                            // name while the root is on top.
                            directoryItem.setName(mBackupName);
                            browseDirectory(directoryItem);
                        } catch (NativeBrowseException e) {
                            // The failure is logged, nothing is pushed and the progress is hidden.
                            LogUtils.e(LOG_TAG, "DesktopBackupBrowser#getAndroidContent() Exception ", e);
                            mProgressView.setVisibility(View.GONE);
                        }
                    } else {
                        mProgressView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onComplete() {
                    LogUtils.v(LOG_TAG, "DesktopArchiveBrowser onComplete()");
                }

                @Override
                public void onError(String errorDescription) {
                    LogUtils.w(LOG_TAG, "DesktopArchiveBrowser onError():" + errorDescription);
                    // Nothing has been pushed, so the stack stays empty and the next browse()
                    // starts the device browser again.
                    mProgressView.setVisibility(View.GONE);
                    if (!isVisible()) {
                        return;
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mToolbarHolder != null) {
            mToolbarHolder.refresh();
        }
    }

    /**
     * Caches the list on whatever item is on top of the stack when this runs, so going back to
     * that directory can reuse it. The stack must not be empty, or peek throws
     * EmptyStackException. The list must also be non-null, because switchView calls isEmpty on it.
     */
    public void finishBrowse(List list) {
        LogUtils.d(LOG_TAG, "finishBrowse(list)");
        DirectoryItem item = (DirectoryItem) mStack.peek();
        item.setChildren(list);
        switchView(list);
        setItems(list);
        mProgressView.setVisibility(View.GONE);

        if (mToolbarHolder != null) {
            mToolbarHolder.refresh();
        }
    }

    private void setItems(List list) {
        mDirectoryBrowseAdapter.setItems(list);
        mDirectoryBrowseAdapter.notifyDataSetChanged();
    }

    /**
     * An empty list shows the empty view in place of the list, and a non-empty one does the
     * reverse, so exactly one of the two is visible.
     */
    private void switchView(List list) {
        if (list.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public CharSequence resolveTitle() {
        return mStack.isEmpty() ? mBackupName : ((DirectoryItem) mStack.peek()).getName();
    }

    @Override
    public boolean browseDirectory(DirectoryItem directory) {
        LogUtils.i(LOG_TAG, "browseDirectory=" + directory);

        // Stops any fling, so the list does not keep moving while its contents are swapped and the
        // saved first visible row matches what is on screen.
        mRecyclerView.stopNestedScroll();
        mRecyclerView.stopScroll();

        //navigate back
        if (directory == null) {
            if (!mStack.isEmpty()) {
                DirectoryItem pop = (DirectoryItem) mStack.pop();
                // The popped directory's browsers are disposed and its children are emptied, so
                // opening it again later streams its content afresh instead of reusing the cache.
                pop.disposeBrowsers(true);
                pop.setChildren(Collections.emptyList());
            }

            if (mStack.isEmpty()) {
                return false;
            } else {
                directory = ((DirectoryItem) mStack.peek());
            }
        } else {
            if (!mStack.isEmpty()) {
                ((DirectoryItem) mStack.peek()).setTopVisibleChild(getCurrentPosition());
            }
            mStack.push(directory);
        }

        // Clears the old entries at once, so they are not shown or tapped while the new directory
        // loads.
        setItems(Collections.emptyList());

        if (mToolbarHolder != null) {
            mToolbarHolder.refresh();
        }

        mProgressView.setVisibility(View.VISIBLE);

        // Only a non-empty cached list counts as cached. A directory whose cached list is empty is
        // streamed again on each visit, and so is one that has never been loaded.
        if (directory.getChildren() != null && !directory.getChildren().isEmpty()) {
            LogUtils.i(LOG_TAG, "cached browseDirectory=" + directory);
            finishBrowse(directory.getChildren());
            // The scroll position is restored only on the cached path; a freshly streamed
            // directory starts at the top.
            scrollToPosition(directory.getTopVisibleChild());
        } else {
            LogUtils.i(LOG_TAG, "start browseDirectory=" + directory);
            // Collects the items across every onReceive batch; nothing is shown until onComplete
            // sorts the whole set.
            final List directoryItemsCache = new ArrayList();

            directory.getBrowser().start(new AndroidDirectoryItemBrowser.IReceiverDirectoryItemBrowser() {
                @Override
                public void onReceive(List list) {
                    LogUtils.v(LOG_TAG, "DirectoryItemBrowser onReceive(list)");
                    List items = new ArrayList();
                    // Each received element is cast to AndroidDirectoryItemBrowser and wrapped so
                    // that it can itself be browsed.
                    for (Object o : list) {
                        DirectoryItem item = new DirectoryItem((AndroidDirectoryItemBrowser) o);
                        items.add(item);
                    }
                    directoryItemsCache.addAll(items);
                }

                @Override
                public void onComplete() {
                    LogUtils.v(LOG_TAG, "DirectoryItemBrowser onComplete()");
                    // Sorts in place with ObjectUtils.compare; reversing afterwards for BACKUP and
                    // IMAGE archives turns that ascending order into descending.
                    Collections.sort(directoryItemsCache, new Comparator<DirectoryItem>() {
                        @Override
                        public int compare(DirectoryItem lhs, DirectoryItem rhs) {
                            return ObjectUtils.compare(lhs, rhs);
                        }
                    });
                    //reverse items for archive content and image content
                    if (mArchiveType == AndroidDesktopArchiveBrowser.ArchiveType.BACKUP ||
                            mArchiveType == AndroidDesktopArchiveBrowser.ArchiveType.IMAGE) {
                        Collections.reverse(directoryItemsCache);
                    }
                    finishBrowse(directoryItemsCache);

                }

                @Override
                public void onError(String errorDescription) {
                    LogUtils.w(LOG_TAG, "DirectoryItemBrowser onError():" + errorDescription);
                    // Items collected so far are dropped. The pushed directory stays on the stack
                    // with no cached children, so visiting it again streams it again.
                    mProgressView.setVisibility(View.GONE);
                }
            });
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Adapter items are disposed first, then every stacked directory, then the device browser
        // is cancelled. mDeviceBrowser is set in onActivityCreated, which must have run before
        // this.
        disposeAdapter();
        disposeStack();
        mDeviceBrowser.cancel();
        super.onDestroy();
    }

    private void disposeStack() {
        while (!mStack.isEmpty()) {
            DirectoryItem item = (DirectoryItem) mStack.pop();
            item.disposeBrowsers(false);
        }
    }

    private void disposeAdapter() {
        if (mDirectoryBrowseAdapter != null) {
            for (int index = 0; index < mDirectoryBrowseAdapter.getItemCount(); index++) {
                ((DirectoryItem) mDirectoryBrowseAdapter.getItem(index)).disposeBrowsers(false);
            }
        }
    }

    private int getCurrentPosition() {
        return UIHelper.getFirstVisibleItemPosition(mRecyclerView);
    }

    /**
     * The target row is capped at the adapter's item count: 3 with 10 items stays 3, and 15 with
     * 10 items becomes 10. The scroll is posted so it runs after the RecyclerView has processed
     * the new items.
     */
    private void scrollToPosition(int topVisibleChild) {
        final int lastAdapterPosition = mDirectoryBrowseAdapter.getItemCount();
        final int target = topVisibleChild > lastAdapterPosition ? lastAdapterPosition : topVisibleChild;

        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                // NO_POSITION (-1) is skipped, as is any layout manager that is not a
                // LinearLayoutManager.
                if (layoutManager != null && layoutManager instanceof LinearLayoutManager && target != RecyclerView.NO_POSITION) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(target, 0);
                }
            }
        });
    }

}
