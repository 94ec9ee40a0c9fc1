/*
 * Base screen for browsing one backup. On a fresh start it reads a device browser, a backup name
 * and a backup type from the launching intent; when recreated it reads them from the saved state,
 * and it writes the same three keys back whenever state is saved. Subclasses put their list in the
 * content frame through setListFragment or showFragment, then call initToolbar to show the backup
 * name with an up arrow that closes the screen.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.engine.browse.wrappers.IDeviceBrowser;
import com.ralrorel.utils.LogUtils;

import java.io.Serializable;

import pt.ptempresas.cloudbackup.R;

public class BrowseListActivity extends BaseActivity {
	
	protected IDeviceBrowser deviceBrowser;
	protected String backupName;
	protected String backupType;
	protected ProviderListFragment listFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.d(this.getClass().getSimpleName(),
				"--------------------------------------------- onCreate");
		
		Intent intent = getIntent();
		// The intent is read only when there is no saved state, so after recreation the saved
		// bundle wins. If both are null, all three fields stay null.
		if ((savedInstanceState == null) && (intent != null)) {
			deviceBrowser = (IDeviceBrowser) intent
					.getSerializableExtra("device_browser");
			backupName = intent.getStringExtra("backup_name");
			backupType = intent.getStringExtra("backup_type");
		} else if (savedInstanceState != null) {
			deviceBrowser = (IDeviceBrowser) savedInstanceState
					.getSerializable("device_browser");
			backupName = savedInstanceState
					.getString("backup_name");
			backupType = savedInstanceState
					.getString("backup_type");
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);

		// Both save overloads write the same keys, so onCreate reads them back whichever one ran.
		outState.putSerializable("device_browser",
				(Serializable) deviceBrowser);
		outState.putString("backup_name", backupName);
		outState.putString("backup_type", backupType);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("device_browser",
				(Serializable) deviceBrowser);
		outState.putString("backup_name", backupName);
		outState.putString("backup_type", backupType);
	}

	protected void setListFragment(ProviderListFragment fragment) {
		// Keeps the fragment so subclasses can still reach the list after it is shown.
		listFragment = fragment;
		showFragment(fragment);
	}
		
	protected void showFragment(Fragment f) {
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, f)
			.commit();
	}

	protected void initToolbar() {
		// Needs a content view that contains R.id.toolbar, and it should run after onCreate so
		// backupName is already filled.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(backupName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = true;
		switch (item.getItemId()) {
		// The up arrow finishes the screen. Every other item goes to the base class, and its
		// result is returned.
		case android.R.id.home:
			finish();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}
}
