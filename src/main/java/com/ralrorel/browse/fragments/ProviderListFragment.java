/*
 * Loads the providers of a device browser on a background task and lists them, then either toggles
 * their selection or opens a browse screen for the tapped one. The browser comes from the fragment
 * arguments and is passed on to every activity started here. Selection is held twice, in each
 * item's mIsSelect flag and in mSelectedItems, and clearSelectedItems resets both together.
 * Select-all only works if setSelectionMode(true) is called before finishBrowse runs, because a
 * later mode change clears every selection. An optional Notification delegate is told when
 * browsing ends and when a check changes.
 */
package com.ralrorel.browse.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrorel.adapter.RestoreAdapter;
import com.ralrorel.acronistrueimage.CalendarBrowseActivity;
import com.ralrorel.acronistrueimage.ContactBrowseActivity;
import com.ralrorel.acronistrueimage.MessageBrowseActivity;
import com.ralrorel.acronistrueimage.PhotoBrowseActivity;
import com.ralrorel.acronistrueimage.screens.AnalyticsListFragment;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.ProvidersBrowseAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.ListViewUtils;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import pt.ptempresas.cloudbackup.R;

/**
 * List fragment showing the providers of a device browser; handles the selection mode
 * of its adapter and opens the browse screen of a provider.
 */
public class ProviderListFragment extends AnalyticsListFragment implements BaseBrowseAsyncResponse
{
	private Context mContext;
	private RestoreAdapter mProviderListAdapter;
	/**
	 * When true, taps on supported providers toggle selection instead of opening a browse screen.
	 */
	private boolean mIsSelectMode = false;
	private boolean mSelectAllProviders;

	private Notification mNotificationDelegate = null;
	/**
	 * Holds the same item objects whose mIsSelect flag is true, so it must change together with
	 * those flags.
	 */
	private HashSet mSelectedItems = new HashSet();
	/**
	 * Starts empty, so getPossibleItems returns an empty list until browsing finishes.
	 */
	private List mPossibleItems = new ArrayList();

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mContext = context;
	}

	/**
	 * The browser is stored as Serializable so onActivityCreated can read it back and
	 * startIntentActivity can forward it as an intent extra.
	 */
	public static ProviderListFragment newInstance(AndroidDeviceBrowser deviceBrowser, boolean selectAllProviders)
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean("select_all_providers", selectAllProviders);
		bundle.putSerializable("device_browser", deviceBrowser);

		ProviderListFragment fragment = new ProviderListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments must have been set through newInstance; otherwise getArguments returns null
		// and this line throws.
		mSelectAllProviders = getArguments().getBoolean("select_all_providers");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ListViewUtils.setDividerAndFooterView(getListView(), true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The task reports back through BaseBrowseAsyncResponse, calling onProgress for each item
		// and finishBrowse with the full list.
		ProvidersBrowseAsyncTask providersAsyncTask = new ProvidersBrowseAsyncTask(this);

		providersAsyncTask.Execute((AndroidDeviceBrowser)getArguments().getSerializable("device_browser"));
	}

	@Override
	public void onProgress(Object o)
	{
		// Casts each progress value to SelectProviderItem for the typed overload, which does
		// nothing.
		onProgress((SelectProviderItem) o);
	}

	public void onProgress(SelectProviderItem value)
	{
	}

	@Override
	public void finishBrowse(List possibleItems, Class browserClass)
	{
		mPossibleItems = possibleItems;
		// This runs before the adapter exists, so the list is drawn with the checks already set.
		if (mSelectAllProviders)
		{
			selectAllProviders(possibleItems);
		}

		if (mNotificationDelegate != null)
		{
			mNotificationDelegate.finishBrowse();
		}

		// A new adapter is built for each finished browse, and its restore mode mirrors the
		// current selection mode.
		mProviderListAdapter = new RestoreAdapter(mContext, possibleItems);
		mProviderListAdapter.setRestoreMode(mIsSelectMode);
		setListAdapter(mProviderListAdapter);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		SelectProviderItem item = (SelectProviderItem) mProviderListAdapter.getItem(position);
		switch (item.getSelectProviderType())
		{
			case SUPPORTED:
				if (mIsSelectMode)
				{
					// The set is updated from the new flag value, so getSelectedItems matches the
					// checks the adapter draws.
					item.mIsSelect = !item.mIsSelect;
					if (item.mIsSelect)
					{
						mSelectedItems.add(item);
					}
					else
					{
						mSelectedItems.remove(item);
					}

					mProviderListAdapter.notifyDataSetChanged();
					if (mNotificationDelegate != null)
					{
						mNotificationDelegate.onProvidersCheck();
					}
				}
				else
					startProviderActivity(item.getProviderItem(), true);
				break;

			// Such a provider cannot be selected, but it can still be browsed with
			// restore_supported set to false.
			case UNSUPPORTED_TO_RESTORE:
				if (mIsSelectMode)
				{
					UIHelper.showSnackbar(getView(), getString(R.string.unsupported_provider_item), -1);
				}
				else
					startProviderActivity(item.getProviderItem(), false);
				break;

			case UNSUPPORTED:
				UIHelper.showSnackbar(getView(), getString(R.string.unsupported_provider_item), -1);
				break;
		}
	}

	private void selectAllProviders(List items)
	{
		// Outside selection mode nothing is marked, even when select-all was requested.
		if (mIsSelectMode)
		{
			for (Object obj : items)
			{
				SelectProviderItem item = (SelectProviderItem) obj;
				if (item.getSelectProviderType() == SelectProviderItem.Types.SUPPORTED)
				{
					item.mIsSelect = true;
					mSelectedItems.add(item);
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the mIsSelect flags on the item objects as well as emptying the set.
		clearSelectedItems();
	}

	public void setNotificationDelegate(Notification notificationDelegate)
	{
		mNotificationDelegate = notificationDelegate;
	}

	public void setSelectionMode(boolean selectMode)
	{
		mIsSelectMode = selectMode;
		// Switching mode in either direction drops all selections. Before browsing ends the
		// adapter is null, and finishBrowse applies the mode to it later.
		clearSelectedItems();
		if (mProviderListAdapter != null)
			mProviderListAdapter.setRestoreMode(selectMode);
	}

	/**
	 * Returns the field itself, so later toggles and clears show through to the caller.
	 */
	public HashSet getSelectedItems()
	{
		return mSelectedItems;
	}

	public List getPossibleItems()
	{
		return mPossibleItems;
	}

	private void clearSelectedItems()
	{
		// Flags are reset before the set is emptied, because the set is the only record of which
		// items are flagged.
		for (Object item : mSelectedItems)
		{
			((SelectProviderItem)item).mIsSelect = false;
		}
		mSelectedItems.clear();
	}

	private void startProviderActivity(ProviderItem providerItem, boolean isRestoreSupported)
	{
		Intent intent = null;
		// PHOTOS and VIDEOS both open PhotoBrowseActivity and differ only in the resource_kind_set
		// extra. Any other value leaves intent null, so the tap does nothing.
		switch (providerItem)
		{
			case PHOTOS:
				intent = new Intent(getActivity(), PhotoBrowseActivity.class);
				intent.putExtra("resource_kind_set", new HashSet(Collections.singletonList(ProviderItem.PHOTOS)));
				break;

			case MESSAGES:
				intent = new Intent(getActivity(), MessageBrowseActivity.class);
				break;

			case CONTACTS:
				intent = new Intent(getActivity(), ContactBrowseActivity.class);
				break;

			case VIDEOS:
				intent = new Intent(getActivity(), PhotoBrowseActivity.class);
				intent.putExtra("resource_kind_set", new HashSet(Collections.singletonList(ProviderItem.VIDEOS)));
				break;

			case CALENDARS:
				intent = new Intent(getActivity(), CalendarBrowseActivity.class);
				break;
		}

		if (intent != null)
		{
			startIntentActivity(intent, isRestoreSupported);
		}
	}

	private void startIntentActivity(Intent intent, boolean isRestoreSupported)
	{
		Bundle bundle = getArguments();
		// Forwards the same device browser the provider list was built from.
		intent.putExtra("device_browser", bundle.getSerializable("device_browser"));
		intent.putExtra("restore_supported", isRestoreSupported);
		getActivity().startActivity(intent);
	}

	public interface Notification
	{
		void finishBrowse();

		void onProvidersCheck();
	}
}
