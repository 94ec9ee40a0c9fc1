/*
 * Lists a device's message threads in a list that can switch into a selection mode for restore.
 * onActivityCreated starts a MessageThreadAsyncTask on the inherited mDeviceBrowser. The task
 * reports back through finishBrowse, which sorts the threads and installs the adapter. A tap
 * either toggles a thread's selection (when mIsRestore is set) or opens
 * MessageDetailBrowseActivity. A long press enters selection mode through the hosting
 * SelectBrowseActivity, which is cast without a check and so must be the activity the fragment is
 * attached to.
 */
package com.ralrorel.browse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.MessageDetailBrowseActivity;
import com.ralrorel.acronistrueimage.SelectBrowseActivity;
import com.ralrorel.adapter.MessageThreadAdapter;
import com.ralrorel.browse.items.MessageThreadItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.MessageThreadAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.ObjectUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class MessageThreadListFragment extends BaseBrowseSelectFragment implements BaseBrowseAsyncResponse<MessageThreadItem> {

    /**
     * Held so onDestroy can cancel a browse that may still be running.
     */
    private MessageThreadAsyncTask mMessageThreadTask = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMessageThreadTask = new MessageThreadAsyncTask(this);
        mMessageThreadTask.Execute(mDeviceBrowser);
        // A long press enters selection mode and selects the pressed thread in one gesture. It is
        // ignored when no adapter is set yet, when selection is already active, or when restore is
        // not supported.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView adapterView, View view, int i, long l) {
                if (mBaseBrowseSelectAdapter != null && !mIsRestore && mRestoreSupported) {
                    ((SelectBrowseActivity) getActivity()).toggleSelectMode();
                    toggleItemSelection((MessageThreadItem) mBaseBrowseSelectAdapter.getItem(i), view);
                    // Returning true consumes the long press; returning false leaves it
                    // unconsumed.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onProgress(MessageThreadItem progress) {
    }

    @Override
    public void finishBrowse(List<MessageThreadItem> result, Class inType) {
        // The arguments are swapped so threads come out in the reverse of the order
        // ObjectUtils.compare defines; the list passed in is sorted in place.
        Collections.sort(result, new Comparator<MessageThreadItem>() {
            public int compare(MessageThreadItem item1, MessageThreadItem item2) {
                return ObjectUtils.compare(item2, item1);
            }
        });
        MessageThreadAdapter adapter = new MessageThreadAdapter(AppContext.getApplication(), result, mIsRestore);
        setListAdapter(adapter);
        // The select menu item appears only when there is at least one thread and the fragment
        // arguments flag restore support; an empty result shows nothing.
        if (adapter.getCount() > 0 && getArguments().getBoolean("restore_supported")) {
            ((SelectBrowseActivity) getActivity()).showSelectMenuItem();
        }
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        MessageThreadItem item = (MessageThreadItem) mBaseBrowseSelectAdapter.getItem(position);
        // In selection mode a tap only toggles the thread, so no detail screen opens while items
        // are being chosen.
        if (mIsRestore) {
            toggleItemSelection(item, v);
        } else {
            Intent intent = new Intent(getActivity(), MessageDetailBrowseActivity.class);
            //you need to add some extra information in the intent that are needed on the detail activity
            intent.putExtra("source_id", item.getSourceID());
            intent.putExtra("source_kind", ProviderItem.MESSAGES.name());
            // The detail activity gets the same device browser plus the thread's own browser and
            // display name, so it can browse that single thread.
            intent.putExtra("device_browser", mDeviceBrowser);
            intent.putExtra("message_detail", item.GetAndroidMessageThreadBrowser());
            intent.putExtra("message_detail_title", item.GetRecipientsDisplayName());
            intent.putExtra("restore_supported", mRestoreSupported);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMessageThreadTask != null) {
            mMessageThreadTask.cancel(true);
        }
    }

    @Override
    public int getEmptyIconId() {
        return ProviderItem.getProviderEmptyDrawable(ProviderItem.MESSAGES);
    }

    private void toggleItemSelection(MessageThreadItem item, View v) {
        // toggleItem returns the new selection state, which picks the row background:
        // windows_background when selected, white otherwise.
        boolean selected = mBaseBrowseSelectAdapter.toggleItem(item);
        v.setBackgroundColor(ContextCompat.getColor(AppContext.getApplication(), selected ? R.color.windows_background : R.color.white));
        // The popup title and the restore button are refreshed after every toggle, so the count
        // shown matches the adapter.
        setPopupMenuTitle();
        ((SelectBrowseActivity) getActivity()).updateRestoreButton();
    }
}
