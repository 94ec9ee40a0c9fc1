/*
 * Detail screen for one backed-up item, with a restore control. onCreate requires the
 * device_browser, source_id and item_id extras and reads source_kind as a ProviderItem.
 * restoreItem refuses while the engine is backing up. Otherwise it adds only this item (for
 * calendars or contacts) to a clone of the browser and starts a restore from the filtered device.
 * Subclasses attach the restore action through setRestoreClickListener and set the title through
 * setTitle.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public class DetailRecoverActivity extends BackupActivity {

	protected String sourceId;
	private Toolbar toolbar;

	private Button restoreButton;

	private ViewGroup restoreLayout;

	protected String itemId;

	protected AndroidDeviceBrowser deviceBrowser;

	protected ProviderItem itemType;

	private static final String TAG2 = DetailRecoverActivity.class.getName();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_recover);
		Intent intent = getIntent();
		// If a required extra is missing, the screen fails at creation. source_kind is not among
		// the checked extras, and valueOf throws if it is null or not a constant name.
		if (!intent.hasExtra("device_browser")
				|| !intent.hasExtra("source_id")
				|| !intent.hasExtra("item_id")) {
			throw new IllegalArgumentException(
					"Extra device_browser and source_id and item_id must be set!");
		}

		deviceBrowser = (AndroidDeviceBrowser) intent
				.getSerializableExtra("device_browser");
		sourceId = intent.getStringExtra("source_id");
		itemId = intent.getStringExtra("item_id");
		itemType = ProviderItem.valueOf(intent
				.getStringExtra("source_kind"));

		initViews();
		// initViews is what finds the toolbar, so it has to run before setSupportActionBar.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected void setTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		restoreButton = (Button) findViewById(R.id.button_restore);
		UIHelper.colorCompoundDrawables(restoreButton,
				R.color.primary_text_color);
		restoreLayout = (ViewGroup) findViewById(R.id.button_restore_layout);
	}

	protected void setRestoreClickListener(View.OnClickListener listener) {
		// The listener goes on the surrounding layout, not on restoreButton, so a tap anywhere in
		// the layout triggers it.
		restoreLayout.setOnClickListener(listener);
	}

	public void restoreItem(ProviderItem itemType) {
		try {
			// A restore is refused with a message while a backup runs. If getService has no
			// engine, EngineNullException is caught below and shows the same message.
			if (getService().getEngineState().Current == NativeEngineObserver.EngineState.Value.BackingUp) {
				AppHelper.showMessage(this, R.string.start_restore_failed);
			} else {
				// Filters are added to the result of Clone, not to deviceBrowser itself.
				AndroidDeviceBrowser newDB = this.deviceBrowser.Clone();
				switch (itemType) {
				case CALENDARS:
					newDB.AddCalendar(this.sourceId, this.itemId);
					break;
				case CONTACTS:
					newDB.AddContact(this.sourceId, this.itemId);
					break;
				// These kinds only log here. The restore below still starts, with no item added.
				case VIDEOS:
				case REMINDERS:
				case MESSAGES:
				case PHOTOS:
					LogUtils.d(TAG2, "Restore unsupported item:" + itemType.toString());
					break;
				}

				AppStartUtils.startRestore(this, newDB.CreateFilteredDevice());
			}

		} catch (EngineNullException e) {
			e.printStackTrace();
			AppHelper.showMessage(this, R.string.start_restore_failed);
		}
	}
}
