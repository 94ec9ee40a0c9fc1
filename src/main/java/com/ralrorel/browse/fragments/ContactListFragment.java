/*
 * Lists device contacts for browsing and for restore selection. A ContactsBrowseAsyncTask loads
 * the items, and finishBrowse sorts them by display name and installs a ContactListAdapter. A tap
 * either toggles selection in restore mode or opens the contact detail screen. A long press
 * outside restore mode switches the host into select mode and selects the pressed row. On destroy,
 * the task is cancelled and each item's contact browser is disposed.
 */
package com.ralrorel.browse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrorel.acronistrueimage.ContactBrowseActivity;
import com.ralrorel.acronistrueimage.ContactDetailBrowseActivity;
import com.ralrorel.acronistrueimage.SelectBrowseActivity;
import com.ralrorel.adapter.ContactListAdapter;
import com.ralrorel.browse.items.ContactItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.ContactsBrowseAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class ContactListFragment extends BaseBrowseSelectFragment implements BaseBrowseAsyncResponse<ContactItem> {

    private ContactListAdapter adapter;
    private ContactsBrowseAsyncTask contactBrowseTask = null;

    public ContactListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contactBrowseTask = new ContactsBrowseAsyncTask(this);
        AndroidDeviceBrowser[] deviceBrowsers = {mDeviceBrowser};
        contactBrowseTask.Execute(deviceBrowsers);

        // Acts only after the adapter exists and while not in restore mode. Returning true
        // consumes the long press, so no ordinary click follows it.
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            if (adapter != null && !mIsRestore) {
                ((SelectBrowseActivity) getActivity()).toggleSelectMode();
                toggleItemSelection((ContactItem) adapter.getItem(position), view);
                return true;
            }
            return false;
        });
    }

    @Override
    public void onProgress(ContactItem value) {
    }

    @Override
    public void finishBrowse(List items, Class itemClass) {
        // Sort by name before assigning to adapter
        Collections.sort(items, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem lhs, ContactItem rhs) {
                // Case-insensitive ordering with null names treated as empty, so unnamed contacts
                // come first: null, "Bob", "alice" sorts as null, "alice", "Bob".
                return getName(lhs).compareToIgnoreCase(getName(rhs));
            }
            private String getName(ContactItem item) {
                return item.GetDisplayName() != null ? item.GetDisplayName() : "";
            }
        });

        // The delivered list has already been sorted in place, so rows appear in name order.
        adapter = new ContactListAdapter(getActivity(), items, mIsRestore);
        setListAdapter(adapter);

        // The select menu item is shown only when at least one contact arrived, and the host must
        // be a ContactBrowseActivity.
        if (adapter.getCount() > 0) {
            ( (ContactBrowseActivity) getActivity()).showSelectMenuItem();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final ContactItem item = (ContactItem) adapter.getItem(position);
        if (mIsRestore) {
            toggleItemSelection(item, v);
        } else {
            Intent intent = new Intent(getActivity(), ContactDetailBrowseActivity.class);
            // Each item's own detail browser travels with the intent, alongside the shared device
            // browser.
            intent.putExtra("contact_detail_browser", item.getContactDetailBrowser());
            intent.putExtra("device_browser", mDeviceBrowser);
            intent.putExtra("source_id", item.getSourceID());
            intent.putExtra("item_id", item.getItemID());
            intent.putExtra("source_kind", ProviderItem.CONTACTS.name());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contactBrowseTask != null) {
            contactBrowseTask.cancel(true);
        }
        // Releases the contact browser held by each adapter item; nothing happens if no browse has
        // finished.
        DisposeContactAdapter();
    }

    private void toggleItemSelection(ContactItem item, View v) {
        CheckBox checkbox = (CheckBox)v.findViewById(R.id.contactCheckBox);
        // The checkbox mirrors the value that toggleItem returns, then the popup title and the
        // restore button are refreshed to match.
        checkbox.setChecked(adapter.toggleItem(item));
        setPopupMenuTitle();
        ((SelectBrowseActivity) getActivity()).updateRestoreButton();
    }

    private void DisposeContactAdapter() {
        if (adapter != null) {

            for(int i=0;i<adapter.getCount();i++) {
                ContactItem item = (ContactItem)adapter.getItem(i);
                item.DisposeContactBrowser();
            }
        }
    }

    @Override
    public int getEmptyIconId() {
        return ProviderItem.getProviderEmptyDrawable(ProviderItem.CONTACTS);
    }
}
