/*
 * Shows one contact's details, loaded in the background from an AndroidContactDetailBrowser passed
 * as a serialized intent extra. onCreate only sets the layout and starts a
 * ContactsDetailBrowseAsyncTask with this activity as its delegate. finishBrowse receives the
 * loaded ContactDetailItem, binds the views and builds the list of sections for a
 * DetailItemAdapter. The restore button and the restore action both end in restoreItem for
 * contacts, and the Up button closes the activity.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrorel.browse.items.ContactDetailItem;
import com.ralrorel.browse.tasks.ContactsDetailBrowseAsyncTask;
import com.ralrorel.browse.tasks.ContactsDetailBrowseResponse;
import com.ralrorel.engine.control.ClickAction;
import com.ralrorel.engine.control.ClickActionListener;
import com.ralrorel.custom.view.DividerItemDecoration;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.ptempresas.cloudbackup.R;

/**
 * Activity which shows the details of a contact.
 * Extends from {@link DetailRecoverActivity}.
 */
public class ContactDetailBrowseActivity extends DetailRecoverActivity
		implements ContactsDetailBrowseResponse, ClickAction {
	/**
	 * These view fields are null until finishBrowse calls initViews.
	 */
	private RecyclerView recyclerView;
	private ImageView backdropImage;
	private CollapsingToolbarLayout collapsingToolbar;
	private View titleShadow;
	private View bottomShadow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setRestoreClickListener(new ClickActionListener(this));
		Intent intent = getIntent();
		// A missing extra throws IllegalArgumentException before any layout is set.
		if (!intent.hasExtra("contact_detail_browser")) {
			throw new IllegalArgumentException(
					"Extra contact_detail_browser  must be set!");
		}

		AndroidContactDetailBrowser detailBrowser = (AndroidContactDetailBrowser) intent.getSerializableExtra("contact_detail_browser");
		this.setContentView(R.layout.fragment_contact_detail);
		ContactsDetailBrowseAsyncTask contactsDetailBrowseAsync = new ContactsDetailBrowseAsyncTask();
		contactsDetailBrowseAsync.delegate = this;
		// Runs on the shared thread pool, so the load can run in parallel with other AsyncTasks
		// instead of queuing behind them on the serial executor.
		contactsDetailBrowseAsync.executeOnExecutor(ContactsDetailBrowseAsyncTask.THREAD_POOL_EXECUTOR, detailBrowser);
	}

	@Override
	public void finishBrowse(ContactDetailItem contact) {
		// Views are looked up here, after the load, rather than in onCreate.
		initViews();

		// Sections appear in the order they are added below, and each kind is added only when it
		// holds something. For example, a contact with only a phone and a note gets two sections.
		List sections = new ArrayList();

		// Image
		byte[] image = contact.getImage();
		if(image != null) {
			// decodeByteArray returns null for bytes it cannot decode. In that case the backdrop
			// is left empty and the shadows stay hidden, as initViews set them.
			Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			if(bitmap != null) {
				backdropImage.setImageBitmap(bitmap);
				titleShadow.setVisibility(View.VISIBLE);
				bottomShadow.setVisibility(View.VISIBLE);
			}
		}


		// Title
		collapsingToolbar.setTitle(contact.getName());

		// Phones
		Map phones = contact.getPhonesMap();
		if(phones.size() > 0) {
			sections.add(new MapDetailSection(R.drawable.ic_phone, phones));
		}

		// Emails
		Map emails = contact.getEmailsMap();
		if(emails.size() > 0) {
			sections.add(new MapDetailSection(R.drawable.ic_email_black_18px, emails));
		}

		// Address
		Map address = contact.getAddressMap();
		if(address.size() > 0) {
			sections.add(new MapDetailSection(R.drawable.ic_location, address));
		}
		
		// Organization
		Map organization = contact.getOrganization();
		if(organization.size() > 0) {
			sections.add(new MapDetailSection(R.drawable.ic_business, organization));
		}
		
		// Events
		Set events = contact.getEventsMap();
		if(events.size() > 0) {
			sections.add(new SetDetailSection(R.drawable.ic_calendars, events));
		}
		
		// ImsAddresses
		Set imsAddresses = contact.getImMap();
		if(imsAddresses.size() > 0) {
			sections.add(new SetDetailSection(R.drawable.ic_im, imsAddresses));
		}

		// SipAddress
		Pair sipAddress = contact.getSipAddress();
		if(sipAddress != null) {
			// Both halves of the pair are cast to String and passed as the section's two text
			// arguments.
			sections.add(new TextDetailSection(R.drawable.ic_sip_address, (String)sipAddress.first, (String)sipAddress.second));
		}
		
		// Note
		String note = contact.getNote();
		// A null or empty note adds no section; the section's label comes from the type_notes
		// string.
		if(note != null && !note.isEmpty()) {
			String notesName = AppContext.getApplication().getString(R.string.type_notes);
			sections.add(new TextDetailSection(R.drawable.ic_comment, notesName, note));
		}
		
		// Relations
		Set relations = contact.getRelations();
		if(relations.size() > 0) {
			sections.add(new SetDetailSection(R.drawable.ic_contacts, relations));
		}
		
		// WebSites
		Set websites = contact.getWebSites();
		if(websites.size() > 0) {
			sections.add(new SetDetailSection(R.drawable.ic_web, websites));
		}

		recyclerView.setAdapter(new DetailItemAdapter(sections));
	}

	/**
	 * Initialize views.
	 */
	private void initViews() {
		UIHelper.colorCompoundDrawables(
				(Button)findViewById(R.id.button_restore),
				R.color.primary_text_color
		);
		View button_restore = findViewById(R.id.button_restore_layout);
		button_restore.setOnClickListener(ContactDetailClickListener.create(this, button_restore));
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		backdropImage = (ImageView)findViewById(R.id.backdrop);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleShadow = findViewById(R.id.title_shadow);
		titleShadow.setVisibility(View.GONE);
		bottomShadow = findViewById(R.id.bottom_shadow);
		bottomShadow.setVisibility(View.GONE);
		// Names the app bar "extra.image" for shared-element transitions.
		ViewCompat.setTransitionName(findViewById(R.id.app_bar_layout), "extra.image");

		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.white));
		collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Tells RecyclerView that adapter changes do not alter its size, so it can skip
		// re-measuring.
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

		// getSupportActionBar is non-null only after setSupportActionBar, so these two lines must
		// stay in this order.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}


	/**
	 * Disables the restore button for a time through UIHelper, then starts the contacts restore.
	 */
	void disableAndRestore(View restoreButton, View clickedView) {
		UIHelper.disableViewToTime(restoreButton);
		onActionTriggered();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onActionTriggered() {
		restoreItem(ProviderItem.CONTACTS);
	}
}
