/*
 * Browse screen where the user selects backed-up items and restores them. It takes its device
 * browser, restore flag and source id from the intent or from saved state, and passes the first
 * two to content fragments as arguments. A registered SelectionHost owns the selection: the select
 * menu item toggles its restore mode, the toolbar popup calls selectAll, and isRestorePossible
 * decides whether the restore control is enabled. requestRestore checks the engine and, for
 * messages, the default SMS app; restoreSelected then turns every selected id into an Add call on
 * a cloned browser and starts the restore.
 */
package com.ralrorel.acronistrueimage;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.UIHelper;

import java.util.HashMap;

import pt.ptempresas.cloudbackup.R;

public class SelectBrowseActivity extends BaseActivity
		implements PopupMenu.OnMenuItemClickListener {
	
	protected AndroidDeviceBrowser deviceBrowser = null;
	private boolean selectionMode = false;
	private Toolbar toolbar;
	protected Toolbar toolbarBottom;
	private TextView titleView;
	private Button restoreButton;
	private MenuItem selectMenuItem;
	/**
	 * Remembers a showSelectMenuItem call made before the menu existed, so onPrepareOptionsMenu
	 * can apply it.
	 */
	private boolean selectMenuItemShown;
	private ViewGroup restoreLayout;

	/**
	 * Set through setSelectionHost. Every use in this class dereferences it directly, so it must
	 * be registered before the select item, the popup or the restore controls are used.
	 */
	private SelectionHost selectionHost = null;
	private Button popupButton = null;
	private FrameLayout contentFrame;

	protected boolean restoreSupported;
	private String sourceId = null;
	/**
	 * Kept across the default SMS app request so onActivityResult can resume the same restore.
	 */
	private RestoreItemType pendingRestoreType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.d(this.getClass().getSimpleName(),
				"--------------------------------------------- onCreate");

		// The layout must be set before onActionTriggered looks up its views, and that lookup must
		// come before setupToolbar uses them.
		setContentView(R.layout.activity_select_browse);

		onActionTriggered();
		setupToolbar();
		

		Intent intent = getIntent();
		if ((savedInstanceState == null) && (intent != null)) {
			deviceBrowser = (AndroidDeviceBrowser) intent
					.getSerializableExtra("device_browser");
			restoreSupported = intent.getBooleanExtra(
					"restore_supported", false);
			sourceId = intent.getStringExtra("source_id");
		} else if (savedInstanceState != null) {
			deviceBrowser = (AndroidDeviceBrowser) savedInstanceState
					.getSerializable("device_browser");
			restoreSupported = savedInstanceState
					.getBoolean("restore_supported", false);
			sourceId = savedInstanceState.getString("source_id");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("device_browser", deviceBrowser);
		outState.putBoolean("restore_supported", restoreSupported);
		outState.putString("source_id", sourceId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);

		outState.putSerializable("device_browser", deviceBrowser);
		outState.putBoolean("restore_supported", restoreSupported);
		outState.putString("source_id", sourceId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Shifts both bottom bars down by the bottom toolbar's height. If the toolbar has not been
		// laid out yet, the height is 0 and nothing moves.
		offsetBottomBars();

		// Without restore support the select item is never inflated, so selectMenuItem stays null
		// and toggleSelectMode only changes the host.
		if (restoreSupported) {
			getMenuInflater().inflate(R.menu.select_action, menu);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (restoreSupported) {
			selectMenuItem = menu.findItem(R.id.action_select);
			// Hidden until showSelectMenuItem has been called, which may come before the menu exists.
			selectMenuItem.setVisible(selectMenuItemShown);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_select:
			toggleSelectMode();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void updateRestoreButton() {
		// The layout's enabled state follows the button, and the button follows the host. The
		// drawables are recolored so the icon matches the state.
		restoreButton.setEnabled(selectionHost.isRestorePossible());
		UIHelper.colorCompoundDrawables(
				restoreButton,
				restoreButton.isEnabled() ? R.color.primary_text_color
						: R.color.primary_text_color_disabled);
		restoreLayout.setEnabled(restoreButton.isEnabled());
	}

	public void toggleSelectMode() {
		// The title names the action the next tap takes. For example, the first tap sets
		// selectionMode to true, and the title becomes action_cancel.
		selectionMode = !selectionMode;
		if (selectMenuItem != null) {
			selectMenuItem
					.setTitle(getResources().getString(
							selectionMode ? R.string.action_cancel
									: R.string.action_select));
		}
		selectionHost.setRestoreMode(selectionMode);
	}

	public void setSelectionHost(SelectionHost selectionHost) {
		this.selectionHost = selectionHost;
	}

	public void showSelectMenuItem() {
		selectMenuItemShown = true;
		if (selectMenuItem != null) {
			selectMenuItem.setVisible(true);
		}
	}

	protected void replaceContent(Fragment fragment) {
		// Each new fragment gets a fresh bundle with only the browser and the restore flag;
		// source_id is not passed along.
		Bundle args = new Bundle();
		args.putSerializable("device_browser", deviceBrowser);
		args.putBoolean("restore_supported", restoreSupported);
		fragment.setArguments(args);
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}

	private void onActionTriggered() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarBottom = (Toolbar) findViewById(R.id.toolbar_bottom);
		restoreButton = (Button) findViewById(R.id.button_restore);
		restoreLayout = (ViewGroup) findViewById(R.id.button_restore_layout);
		// The title view is looked up inside the toolbar, so it must belong to the toolbar's
		// layout.
		titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
		popupButton = (Button) findViewById(R.id.popup_menu);
		UIHelper.colorCompoundDrawables(popupButton, R.color.primary_text_color);
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		// The popup button is the only view given a listener here; the restore listener comes
		// later through setRestoreClickListener.
		popupButton.setOnClickListener(PopupClickListener.create(this));
	}

	public void showPopup(View view) {
		PopupMenu popup = new PopupMenu(this, view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.select_all_action, popup.getMenu());
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean consumed = false;

		int i = item.getItemId();
		// Only select-all is handled, and the restore button is refreshed at once to match the new
		// selection. Any other item returns false.
		if (i == R.id.action_select_all) {
			selectionHost.selectAll();
			updateRestoreButton();
			consumed = true;
		}
		return consumed;
	}

	private void offsetBottomBars() {
		// prepare bottom bars
		final int height = toolbarBottom.getHeight();
		toolbarBottom.setTranslationY(height);
		restoreLayout.setTranslationY(height);
	}
	
	public void setSelectionModeUi(boolean drawOver) {
		// Entering selection mode swaps the title for the popup button and slides the bottom bars
		// in; leaving it reverses both.
		if (drawOver) {
			titleView.setVisibility(View.GONE);
			popupButton.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			popupButton.setVisibility(View.GONE);
		}

		animateBottomBars(drawOver);
	}

	private void animateBottomBars(boolean drawOverContent) {
		if (drawOverContent) {
			restoreLayout.animate().translationY(0)
					.setInterpolator(new DecelerateInterpolator()).start();
			toolbarBottom.animate().translationY(0)
					.setInterpolator(new DecelerateInterpolator()).start();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentFrame
					.getLayoutParams();
			// Puts the content above the bottom toolbar while the bars are shown, then refreshes
			// the restore state.
			params.addRule(RelativeLayout.ABOVE, R.id.toolbar_bottom);
			contentFrame.setLayoutParams(params);
			updateRestoreButton();
		} else {
			// The bars move down by the toolbar's bottom edge plus its rotationY. With no
			// rotation, a toolbar whose bottom sits at 1800 px moves 1800 px down.
			restoreLayout
					.animate()
					.translationY(
							toolbarBottom.getBottom()
									+ toolbarBottom.getRotationY())
					.setInterpolator(new AccelerateInterpolator()).start();
			toolbarBottom
					.animate()
					.translationY(
							toolbarBottom.getBottom()
									+ toolbarBottom.getRotationY())
					.setInterpolator(new AccelerateInterpolator()).start();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentFrame
					.getLayoutParams();
			// An anchor of 0 removes the ABOVE rule, so the content reaches the bottom again.
			params.addRule(RelativeLayout.ABOVE, 0);
			contentFrame.setLayoutParams(params);
		}
	}

	protected void setRestoreClickListener(View.OnClickListener listener) {
		restoreLayout.setOnClickListener(listener);
	}

	protected void setTitle(String text) {
		titleView.setText(text);
	}

	public void setPopupButtonText(String text) {
		popupButton.setText(text);
	}

	private void setupToolbar() {
		popupButton.setVisibility(View.GONE);
		// The font is loaded from assets on each creation; createFromAsset throws if the file is
		// missing.
		Typeface roboto = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");
		titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
		titleView.setTypeface(roboto);
		setSupportActionBar(toolbar);
		// The empty action bar title keeps a default title from showing next to the custom
		// titleView.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void requestRestore(RestoreItemType restoreType) {
		// disable restore button for a while
		UIHelper.disableViewToTime(restoreLayout);

		// Stored before any branch so the restore can resume from onActivityResult.
		pendingRestoreType = restoreType;
		try {
			if (getService().getEngineState().Current == NativeEngineObserver.EngineState.Value.BackingUp) {
				AppHelper.showMessage(this, R.string.start_restore_failed);
			} else {
				// From KitKat on, only the default SMS app may write messages. So for message
				// kinds the app first asks to become the default, and the restore waits for the
				// result.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
						&& (pendingRestoreType == RestoreItemType.MESSAGES ||
						pendingRestoreType == RestoreItemType.MESSAGE_THREADS) &&
						!AppHelper.isDefaultSmsApp()) {
					AppHelper.setThisAsDefaultSystemSmsApp(this);
				} else {
					restoreSelected(pendingRestoreType);
				}
			}
		} catch (EngineNullException e) {
			// When the engine is unavailable, no restore starts and the user gets a message.
			e.printStackTrace();
			AppHelper.showMessage(this, R.string.start_restore_failed);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 with RESULT_OK resumes the pending restore; any other result or code does
		// nothing.
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				restoreSelected(pendingRestoreType);
			}
			break;
		default:
			break;
		}
	}

	protected void restoreSelected(RestoreItemType restoreType) {
		// The outer key is a group id and the inner key an item id; restoreType decides which Add
		// call receives them.
		HashMap<String, HashMap<String, ProviderItem>> selectedItems = selectionHost
				.getSelectedItems();

		AndroidDeviceBrowser newDB = deviceBrowser.Clone();

		// Each selected item becomes one Add call. For example, two groups with three items each
		// add six entries. An empty selection still starts a restore, with nothing added.
		for (HashMap.Entry<String, HashMap<String, ProviderItem>> selectedGroup : selectedItems
				.entrySet()) {
			HashMap<String, ProviderItem> items = selectedGroup.getValue();
			for (HashMap.Entry<String, ProviderItem> item : items.entrySet()) {
				switch (restoreType) {
				case CALENDARS:
					newDB.AddCalendar(selectedGroup.getKey(), item.getKey());
					break;
				case CONTACTS:
					newDB.AddContact(selectedGroup.getKey(), item.getKey());
					break;
				case MESSAGES:
					// Messages also pass this screen's sourceId, and photos pass the ProviderItem
					// value. The other kinds take only the group and item keys.
					newDB.AddMessage(sourceId, selectedGroup.getKey(),
							item.getKey());
					break;
				case PHOTOS:
					newDB.AddPhotoAsset(selectedGroup.getKey(), item.getKey(),
							item.getValue());
					break;
				case MESSAGE_THREADS:
					newDB.AddMessageThread(selectedGroup.getKey(),
							item.getKey());
					break;
				}
			}

		}
		AppStartUtils.startRestore(this, newDB.CreateFilteredDevice());
	}
}
