/*
 * Represents one message thread for browsing: it keeps the thread's text and date, plus the
 * recipients resolved against the device contacts from a space-separated address string while the
 * constructor runs. GetRecipients takes the single-recipient path, which also yields a contact URI
 * for the photo, or the multi-recipient path, which joins the name found for each number and has
 * no photo. loadContactPhoto later decodes that photo on demand, and compareTo orders threads by
 * date. The thread browser passed in is held for callers and released through
 * DisposeThreadBrowser.
 */
package com.ralrorel.browse.items;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;
import com.ralrorel.engine.tools.DatabaseTools;
import com.ralrorel.engine.tools.DatabaseTools.Cursor;
import com.ralrorel.utils.PermissionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class MessageThreadItem extends BaseProviderItem implements Comparable<MessageThreadItem> {

    private String mMessageText;
    private Date mDate;
    /**
     * Filled once in the constructor and never refreshed, so names reflect the contacts as they
     * were at construction time.
     */
    private RecipientsStruct mRecipients;
    private AndroidMessageThreadBrowser mMessageThreadBrowser;

    public MessageThreadItem(String guid, String contactName, String address, String messageText, long msDate, AndroidMessageThreadBrowser messageThreadBrowser) {
        super(guid, contactName, ProviderItem.MESSAGES);
        mMessageText = messageText;
        mDate = new Date(msDate);
        // Contact lookups run here, inside the constructor, so address must not be null, and
        // building an item queries the contacts provider once for each recipient.
        mRecipients = GetRecipients(address);
        mMessageThreadBrowser = messageThreadBrowser;
    }

    public String GetMessageText() {
        return mMessageText;
    }

    public String GetRecipientsDisplayName() {
        return mRecipients.getRecipientsDisplayName();
    }

    public int GetRecipientsCount() {
        return mRecipients.getRecipientsCount();
    }

    public Date GetDate() {
        return mDate;
    }

    /**
     * True when a single recipient matched a contact, which does not prove the contact has a
     * photo; loadContactPhoto can still return null.
     */
    public boolean IsPhotoExist() {
        return mRecipients.getPhotoThumbnailUri() != null;
    }

    /**
     * Returns null when there is no contact URI, when no photo stream is available or when
     * decoding fails; try-with-resources closes the stream in every case.
     */
    public Bitmap loadContactPhoto(ContentResolver cr) {
        Bitmap contactPhoto = null;
        Uri photoUri = mRecipients.getPhotoThumbnailUri();
        if (photoUri != null) {
            try (InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri)) {
                if (input != null) {
                    contactPhoto = BitmapFactory.decodeStream(input);
                }
            } catch (IOException e) {
                // The decoded photo, if any, is kept even when closing the stream fails.
            }
        }
        return contactPhoto;
    }


    public AndroidMessageThreadBrowser GetAndroidMessageThreadBrowser() {
        return mMessageThreadBrowser;
    }

    public void DisposeThreadBrowser() {
        mMessageThreadBrowser.Dispose();
    }


    private RecipientsStruct GetRecipients(String address) {
        String displayName = null;
        Uri photoThumbnailUri = null;
        // Splitting on single spaces means an empty address yields one empty token, so it takes
        // the single-recipient path with count 1, no lookup and a display name of "". An address
        // of "111 222" gives count 2 and the joined-name path.
        String[] phones = address.split(" ");
        int length = phones.length;
        if (length > 1) {
            displayName = GetDisplayName(phones);
        } else if (length > 0) {
            Pair<String, Uri> pair = GetPhoneDisplayNameAndPhotoUri(phones[0]);
            if (pair != null) {
                displayName = pair.first;
                photoThumbnailUri = pair.second;
            }
        }

        return new RecipientsStruct(displayName, length, photoThumbnailUri);
    }

    /**
     * Resolves each number on its own and joins the results with a space; numbers that are not
     * resolved stay as given, so "111 222" with no matching contacts gives "111 222". An empty
     * token contributes an empty name.
     */
    private String GetDisplayName(String[] phones) {
        String result = "";
        for (String phone : phones) {
            String contact = GetPhoneDisplayName(phone);
            result += (TextUtils.isEmpty(result) ? "" : " ") + contact;
        }
        return result;
    }

    private String GetPhoneDisplayName(String phone) {
        String result = phone;
        // Without contacts permission, or when no contact matches or the matched name is empty,
        // the raw number is returned.
        if (PermissionUtil.hasPermission(ProviderItem.CONTACTS, false)) {

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cursor = DatabaseTools.Query(uri, projection, null, null, null);
            try {
                if (cursor.MoveToNext()) {
                    String displayName = cursor.GetString(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    if (!TextUtils.isEmpty(displayName)) { // don't show empty names
                        result = displayName;
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading a column throws.
                cursor.Close();
            }
        }
        return result;
    }

    private Pair<String, Uri> GetPhoneDisplayNameAndPhotoUri(String phone) {
        String result = phone;
        Uri photoThumbnailUri = null;
        // An empty number skips the lookup, and the pair then holds the number itself and a null
        // URI.
        if (!TextUtils.isEmpty(phone) && PermissionUtil.hasPermission(ProviderItem.CONTACTS, false)) {

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI};
            Cursor cursor = DatabaseTools.Query(uri, projection, null, null, null);
            try {
                if (cursor.MoveToNext()) {
                    String displayName = cursor.GetString(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    long contactId = cursor.GetLong(ContactsContract.PhoneLookup._ID);
                    // Built from the matched contact ID under the Contacts content URI, which is
                    // the form openContactPhotoInputStream takes, rather than from the thumbnail
                    // column; it is set even when the display name is empty.
                    photoThumbnailUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    if (!TextUtils.isEmpty(displayName)) { // don't show empty names
                        result = displayName;
                    }
                }
            } finally {
                cursor.Close();
            }
        }
        return new Pair<>(result, photoThumbnailUri);
    }

    @Override
    public int compareTo(MessageThreadItem o) {
        // Ascending by date, so sorting puts the oldest thread first; threads with equal dates
        // compare as equal.
        return GetDate().compareTo(o.GetDate());
    }

}
