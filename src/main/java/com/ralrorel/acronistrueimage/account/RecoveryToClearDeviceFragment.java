/*
 * Lets the user choose one of the archives returned by a cloud browse through the engine. On every
 * start it resets the screen and launches an asynchronous browse task. finishBrowse then either
 * fills a pager of archive pages with a dot indicator and a select button, or shows an empty view
 * with a create-backup button. lastPosition remembers the page last shown across recreation, and
 * the select button passes the adapter's current selection to the host through SelectListener.
 * Browsers of unselected archives are released whenever the adapter is replaced or the fragment is
 * destroyed.
 */
package com.ralrorel.acronistrueimage.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.adapters.model.BrowseItem;
import com.ralrorel.browse.items.ArchiveItem;
import com.ralrorel.browse.tasks.ArchiveBrowseAsyncTask;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.widgets.DotNavigator;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import pt.ptempresas.cloudbackup.R;

public class RecoveryToClearDeviceFragment extends AnalyticsFragment implements BaseBrowseAsyncResponse {
	/**
	 * Assigned in onCreate through the app component, which is why it is package-visible; it is
	 * null before onCreate.
	 */
	@Inject
	EngineServiceApi engine;

	private ViewPager pager;
	private View emptyView;
	private View createBackupButton;
	private Button selectDeviceButton;
	private ProgressBar progressBar;
	ArchivePagerAdapter adapter;
	DotNavigator dotNavigator;
	private SelectListener selectListener;
	private ArchiveBrowseAsyncTask browseTask;
	/**
	 * Index of the page last shown. It starts at 0, is restored from "last_pos" in onViewCreated
	 * and is updated on every page selection.
	 */
	int lastPosition;

	@Override
	public void onProgress(Object argument) {
		// Each progress item is forwarded to onBrowseItem, which does nothing, so pages only
		// appear once finishBrowse delivers the full list.
		onBrowseItem((BrowseItem)argument);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must happen here, before onStart calls loadArchives, which uses engine.
		AppContext.getAppComponent().inject(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recovery_to_clear_device, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pager = view.findViewById(R.id.pager);
		dotNavigator = view.findViewById(R.id.dot_navigator);
		selectDeviceButton = view.findViewById(R.id.selectDeviceButton);
		progressBar = view.findViewById(R.id.progressBar);
		emptyView = view.findViewById(R.id.emptyView);
		createBackupButton = view.findViewById(R.id.createBackupButton);

		if (savedInstanceState != null) {
			lastPosition = savedInstanceState.getInt("last_pos");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Any host context that does not implement SelectListener makes attaching fail with a
			// ClassCastException naming that context.
			selectListener = (SelectListener)context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement SelectListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		loadArchives();
	}

	public void onBrowseItem(BrowseItem item) {
	}

	@Override
	public void finishBrowse(List list, @Nullable Class source) {
		progressBar.setVisibility(View.GONE);
		if (!list.isEmpty()) {
			// The list is sorted in place, so its entries must be mutually Comparable, and the
			// page order follows that ordering.
			Collections.sort(list);
			if (adapter != null) {
				// The previous adapter's unselected browsers are disposed before it is replaced.
				adapter.releaseBrowsers();
			}
			adapter = new ArchivePagerAdapter(getChildFragmentManager(), list);
			pager.setAdapter(adapter);
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// These three updates keep the saved position, the dot indicator and the
					// adapter's selection pointing at the same page.
					lastPosition = position;
					dotNavigator.setCheckedItemIndex(position);
					adapter.setSelected(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			dotNavigator.setItemResId(R.drawable.dot_navigator_radiobutton);
			dotNavigator.setItemCount(adapter.getCount());
			// Restores the page saved before recreation, or page 0 on a first load.
			dotNavigator.setCheckedItemIndex(lastPosition);
			pager.setCurrentItem(lastPosition);
			selectDeviceButton.setVisibility(View.VISIBLE);
			selectDeviceButton.setOnClickListener(this::onSelectDeviceClicked);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			createBackupButton.setVisibility(View.VISIBLE);
			// Without archives the user is offered to start onboarding for a first backup instead.
			createBackupButton.setOnClickListener(this::onOnBoardingClicked);
		}
	}

	void onSelectDeviceClicked(View view) {
		// The selected entry's payload is cast to ArchiveItem before it is handed to the host.
		selectListener.onArchiveSelected((ArchiveItem)adapter.getSelected().getItem());
	}

	void onOnBoardingClicked(View view) {
		AppStartUtils.startOnBoardingDataToBackupActivity(getContext());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("last_pos", lastPosition);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Releasing browsers and cancelling with interrupt stops work for a fragment that is
			// going away.
			adapter.releaseBrowsers();
		}
		if (browseTask != null) {
			browseTask.cancel(true);
		}
	}

	private void loadArchives() {
		// Each start clears the old pages and controls and shows only the spinner, so stale
		// results are not visible while the new browse runs.
		pager.setAdapter(null);
		dotNavigator.setItemCount(0);
		selectDeviceButton.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		createBackupButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		try {
			browseTask = new ArchiveBrowseAsyncTask(this, engine);
			// If getEngine throws EngineNullException, no task runs. The spinner is hidden and a
			// generic error message is shown, while neither the pager nor the empty view appears.
			browseTask.Execute(engine.getEngine().browseCloud());
		} catch (EngineNullException e) {
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
			AppHelper.showMessage(getContext(), R.string.something_went_wrong);
		}
	}
}
