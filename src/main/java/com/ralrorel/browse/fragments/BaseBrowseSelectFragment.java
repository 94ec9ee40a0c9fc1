/*
 * Base for list screens that browse device data and let the user pick items to restore. Subclasses
 * supply the adapter and the empty icon. The base reads the device browser from the arguments,
 * adds an empty-state view under the list, and forwards selection queries to the
 * SelectableListAdapter. setRestoreMode and selectAll keep the hosting SelectBrowseActivity's
 * selection UI and popup title in step with the adapter.
 */
package com.ralrorel.browse.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ralrorel.acronistrueimage.SelectBrowseActivity;
import com.ralrorel.acronistrueimage.SelectionHost;
import com.ralrorel.adapter.SelectableListAdapter;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ListViewUtils;

import java.util.HashMap;

import pt.ptempresas.cloudbackup.R;

public abstract class BaseBrowseSelectFragment extends ListFragment implements SelectionHost {

    protected AndroidDeviceBrowser mDeviceBrowser;
    protected SelectableListAdapter mBaseBrowseSelectAdapter;
    protected boolean mIsRestore;
    protected boolean mRestoreSupported;
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            View list = view.findViewById(android.R.id.list);
            // The empty view is added only when a subclass returns a positive icon resource and
            // the list sits inside a ViewGroup it can be appended to.
            if (list != null && list.getParent() instanceof ViewGroup && getEmptyIconId() > 0) {
                ViewGroup listParent = (ViewGroup) list.getParent();
                mEmptyView = inflater.inflate(R.layout.list_content_empty, listParent, false);
                listParent.addView(mEmptyView);
                ((ImageView) mEmptyView.findViewById(R.id.empty_icon)).setImageResource(getEmptyIconId());
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be set before the activity is created. Restore support defaults to false
        // when the key is absent.
        mDeviceBrowser = (AndroidDeviceBrowser) args.getSerializable("device_browser");
        mRestoreSupported = args.getBoolean("restore_supported", false);
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(adapter);
        // Any adapter passed here must be a SelectableListAdapter, or the cast throws
        // ClassCastException. The empty view is hidden once the adapter has items.
        mBaseBrowseSelectAdapter = (SelectableListAdapter) adapter;
        if (mEmptyView != null && !mBaseBrowseSelectAdapter.isEmpty()) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public boolean shouldSetDividerAndFooter() {
        return true;
    }

    public boolean showDivider() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (shouldSetDividerAndFooter()) {
            ListViewUtils.setDividerAndFooterView(getListView(), showDivider());
        }
    }

    /**
     * An adapter must already be set. The title is refreshed only when entering restore mode, and
     * notifyDataSetChanged comes last so rows redraw with the adapter's new mode.
     */
    @Override
    public void setRestoreMode(boolean isRestore) {
        mIsRestore = isRestore;
        ((SelectBrowseActivity) getActivity()).setSelectionModeUi(mIsRestore);
        mBaseBrowseSelectAdapter.setRestoreMode(mIsRestore);
        if (mIsRestore) {
            setPopupMenuTitle();
        }
        mBaseBrowseSelectAdapter.notifyDataSetChanged();
    }

    @Override
    public HashMap getSelectedItems() {
        return mBaseBrowseSelectAdapter.getSelectedItems();
    }

    @Override
    public boolean isRestorePossible() {
        return mBaseBrowseSelectAdapter.isRestorePossible();
    }

    @Override
    public void selectAll() {
        mBaseBrowseSelectAdapter.selectAll();
        setPopupMenuTitle();
    }

    /**
     * Sets the activity's popup button to a title built from the adapter's current count of
     * selected items.
     */
    public void setPopupMenuTitle() {
        ((SelectBrowseActivity) getActivity()).setPopupButtonText(AppHelper.getSelectedTitle(mBaseBrowseSelectAdapter.getSelectedItemsCount()));
    }

    abstract public int getEmptyIconId();
}
