/*
 * Lists the messages of one message thread and, in restore mode, lets the user select them. Once
 * the activity is created, a MessagesDetailBrowseAsyncTask is started with the thread browser
 * saved in the arguments, and it reports back through finishBrowse. finishBrowse sorts the
 * messages, installs a MessageDetailAdapter, and shows the host's select menu item when there are
 * messages and restore is supported. In restore mode, each tap toggles the message's selection,
 * recolors its row and updates the popup title and the host's restore button.
 */
package com.ralrorel.browse.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.SelectBrowseActivity;
import com.ralrorel.adapter.MessageDetailAdapter;
import com.ralrorel.browse.items.MessageDetailItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.MessagesDetailBrowseAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;
import com.ralrorel.utils.ObjectUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class MessageDetailFragment extends BaseBrowseSelectFragment implements BaseBrowseAsyncResponse {

    public MessageDetailFragment() {
        super();
    }

    public static MessageDetailFragment newInstance(AndroidMessageThreadBrowser messageThreadBrowser, boolean restoreSupported) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        // A newly created fragment has no arguments yet, so a new Bundle is used; any Bundle
        // already set is reused and extended.
        Bundle args = fragment.getArguments();

        if(args == null)
            args = new Bundle();

        args.putSerializable("message_thread_browser", messageThreadBrowser);
        args.putBoolean("restore_supported", restoreSupported);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MessagesDetailBrowseAsyncTask messagesDetailBrowseAsyncTask = new MessagesDetailBrowseAsyncTask(this);
        // The thread browser put in by newInstance is read back and passed to the task.
        messagesDetailBrowseAsyncTask.Execute((AndroidMessageThreadBrowser) getArguments().getSerializable("message_thread_browser"));
    }

    @Override
    public void onProgress(Object progress) {
        // The progress object is cast to MessageDetailItem, so any other type throws
        // ClassCastException. The typed overload it calls has an empty body.
        onProgress((MessageDetailItem) progress);
    }

    public void onProgress(MessageDetailItem item) {

    }

    @Override
    public void finishBrowse(List items, Class iClass) {

        // Sorts the delivered list in place with ObjectUtils.compare; every element must be a
        // MessageDetailItem.
        Collections.sort(items, new Comparator<MessageDetailItem>() {
            @Override
            public int compare(MessageDetailItem lhs, MessageDetailItem rhs) {
                return ObjectUtils.compare(lhs, rhs);
            }
        });

        MessageDetailAdapter adapter = new MessageDetailAdapter(AppContext.getApplication(), items,
                mIsRestore);
        setListAdapter(adapter);

        // The select menu item appears only with at least one message, an attached activity and
        // restore_supported set. The activity must be a SelectBrowseActivity for the cast to
        // succeed.
        if(adapter.getCount() > 0 && getActivity() != null
                && getArguments().getBoolean("restore_supported"))
            ((SelectBrowseActivity) getActivity()).showSelectMenuItem();
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {

        MessageDetailItem messageDetailItem = (MessageDetailItem) mBaseBrowseSelectAdapter.getItem(position);

        if (mIsRestore) {
            // true from toggleItem marks the row with the window background color; false resets
            // the background to 0, which is transparent.
            if (mBaseBrowseSelectAdapter.toggleItem(messageDetailItem)) {
                v.setBackgroundColor(ContextCompat.getColor(AppContext.getApplication(), R.color.windows_background));
            } else {
                v.setBackgroundColor(0);
            }
            // Both the popup title and the restore button are refreshed after each toggle, so they
            // reflect the new selection.
            setPopupMenuTitle();
            ((SelectBrowseActivity) getActivity()).updateRestoreButton();
        }
    }

    @Override
    public int getEmptyIconId() {
        return ProviderItem.getProviderEmptyDrawable(ProviderItem.MESSAGES);
    }

    @Override
    public boolean showDivider() {
        return false;
    }
}
