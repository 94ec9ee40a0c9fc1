/*
 * Contact holds one raw contact from the Android contacts provider: a copy of its row columns, its
 * group ids, its data rows (name, phone, email and so on), whether it has an image, and a lookup
 * key. Instances come from three factories or from Builder. newInstance gets the data rows up
 * front, newInstanceWithLazyDependencyLoading loads them from the provider on first use, and
 * newInstanceWithUpdate inserts a contact into the provider from backup JSON and then reads it
 * back. Going the other way, GetMetadata, OpenDisplayPhoto and GetVCF export the contact as JSON,
 * photo bytes or a vCard. Equality and hashing look only at the account columns, the group ids and
 * the set of data rows, so the same person stored under another row id compares equal.
 */
package com.ralrorel.engine.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Pair;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.MemoryFile;
import com.ralrorel.engine.Resource;
import com.ralrorel.engine.tools.AccountTools;
import com.ralrorel.engine.tools.ContactTools;
import com.ralrorel.engine.tools.DatabaseTools;
import com.ralrorel.engine.tools.JSONTools;
import com.ralrorel.engine.tools.MetadataTools;
import com.ralrorel.exceptions.GetVCardException;
import com.ralrorel.exceptions.SkippableException;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ObjectUtils;
import com.ralrorel.vcard.VCardExporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Resource, whose callers identify an item through GetID, GetDisplayName,
 * GetModificationTag and GetMetadata.
 */
public class Contact implements Resource
{
    private final static String LOG_TAG = Contact.class.getName();
    /**
     * Copy of the raw contact row; the code reads _ID, CONTACT_ID, VERSION and the account columns
     * from it, and all of it goes to JSON in GetMetadata.
     */
    final ContentValues mData;
    /**
     * Compared with List.equals in equals, so the same ids in a different order make two contacts
     * unequal.
     */
    final List mGroupIds;
    /**
     * Null means the data rows are not loaded yet; loadContactsIfNecessary fills it together with
     * mContactsDataSet.
     */
    List mContactsData;
    /**
     * Fixed when the object is built; HasDisplayPhoto returns it, and OpenDisplayPhoto queries the
     * provider without checking it.
     */
    final boolean mHasImage;
    /**
     * When null, OpenVCF skips the provider's vCard URI and goes straight to the exporter.
     */
    final String mLookupKey;
    /**
     * Set form of the data rows, used by equals and hashCode so that row order does not matter and
     * duplicate rows count once.
     */
    private Set mContactsDataSet;

    /**
     * Eager factory: the given data rows are copied in, hasImage is false and the lookup key is
     * null, so GetVCF for such a contact uses the exporter path.
     */
    public static Contact newInstance(final ContentValues data, final List groupIds,
            final Collection contactsData)
    {
        return new Contact(data, groupIds, false, null, contactsData);
    }

    /**
     * Factory for bulk loads, where the caller has already gathered per-contact values into maps
     * keyed by id; the data rows are then fetched only when first needed.
     */
    public static Contact newInstanceWithLazyDependencyLoading(
            final ContentValues data,
            final Map contactsDataMap,
            final Map lookupKeyMap,
            final List hasImageId)
    {
        // The raw contact _ID keys contactsDataMap and hasImageId, while the aggregate CONTACT_ID
        // keys lookupKeyMap.
        final String id = data.getAsString(RawContacts._ID);
        final String contactId = data.getAsString(RawContacts.CONTACT_ID);
        List contactData = (List) contactsDataMap.get(id);
        // A raw contact with no entry in the map gets an empty list instead of null.
        if (contactData == null)
            contactData = Collections.emptyList();
        // contains uses equals against the string id, so it matches only entries held as strings
        // of the same form.
        final boolean hasImage = hasImageId.contains(id);
        final String lookupKey = (String) lookupKeyMap.get(contactId);

        // Passing null as the last argument leaves mContactsData unset, which defers the provider
        // query to loadContactsIfNecessary.
        return new Contact(data, contactData, hasImage, lookupKey, null);
    }

    /**
     * Restores a contact into the provider from backup metadata. iOS metadata is first converted
     * to Android-shaped JSON, the insert batch is built and applied, and the new row is queried
     * back. Any failure after the batch is built is logged and yields an empty Contact with no id,
     * groups or data rows.
     */
    static Contact newInstanceWithUpdate(
            final JSONObject metaData,
            final List groupIds, byte[] iosThumbnailBuffer) throws JSONException
    {
        JSONObject json = null;
        // The iOS branch turns the metadata into a Contact and takes that contact's GetMetadata
        // JSON, so the code below only has to handle one layout.
        if (MetadataTools.IsiOSMetadata(metaData)) {
            final Contact iOSContact = ContactTools.GetiOSContact(metaData);
            json = new JSONObject(iOSContact.GetMetadata());
        } else {
            json = metaData;
        }
        // This runs outside the try, so a JSONException while building the batch reaches the
        // caller instead of producing the empty fallback Contact.
        final Pair operationsAndContactData = createOperationsAndContactData(json, groupIds);
        final ArrayList operations = (ArrayList) operationsAndContactData.first;
        final List contactsData = (List) operationsAndContactData.second;

        try {
            final ContentResolver contentResolver =
                    AppContext.getApplication().getContentResolver();
            // applyBatch runs all inserts in list order; the data and group rows take their
            // RAW_CONTACT_ID from result 0 at apply time.
            final ContentProviderResult[] result =
                    contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            // Result 0 belongs to the raw contact insert, because createOperationsAndContactData
            // adds that operation first.
            final ContentProviderResult contactResult = result[0];
            if (contactResult == null)
                throw new RuntimeException("Can not insert contact");

            // parseId takes the last path segment of the returned URI, which is the new raw
            // contact _ID.
            final long contactId = ContentUris.parseId(contactResult.uri);
            // Re-reads the row so the returned Contact carries values the provider assigned, such
            // as VERSION and CONTACT_ID; rows flagged as deleted are excluded.
            final DatabaseTools.Cursor cursor = DatabaseTools.Query(
                    ContactsContract.RawContacts.CONTENT_URI, new String[] {
                            RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY,
                            RawContacts.VERSION, RawContacts.CONTACT_ID },
                    RawContacts.DELETED + " != 1 AND " + RawContacts._ID + " = " + contactId,
                    null, RawContacts._ID);
            try {
                if (!cursor.MoveToFirst()) {
                    throw new RuntimeException(
                            String.format(Locale.US,
                                    "Cannot find inserted contact by id: %d", contactId));
                }
                final ContentValues data = ContactTools.GetContact(cursor);
                // The photo can only be written after the insert, because its URI needs the new
                // raw contact id; an IOException here lands in the catch below and returns the
                // empty Contact even though the rows were inserted.
                saveDisplayPhoto(iosThumbnailBuffer, data.getAsString(RawContacts._ID));
                // The data rows come from the parsed metadata rather than a fresh query; hasImage
                // is false and the lookup key is null even when a photo was saved.
                return new Contact(data, groupIds, false, null, contactsData);
            } finally {
                cursor.Close();
            }
        } catch (Exception ex) {
            LogUtils.w(LOG_TAG, String.format("Failed to create contact: %s", ex.getMessage()), ex);
            // The fallback has an empty row, so GetID and getContactId return null for it.
            return new Contact(new ContentValues(), Collections.emptyList(), false, null, Collections.emptyList());
        }
    }

    /**
     * Copies data and groupIds, so later changes to the caller's objects do not reach this
     * instance; both must be non-null or the copy constructors throw.
     */
    Contact(final ContentValues data, final List groupIds, final boolean hasImage,
            final String lookupKey, final Collection contactDataList)
    {
        mData = new ContentValues(data);
        mGroupIds = new ArrayList(groupIds);
        mHasImage = hasImage;
        mLookupKey = lookupKey;
        // A null contactDataList leaves both the list and the set null, which marks the data rows
        // as not loaded; otherwise both are filled from the same collection.
        mContactsData = contactDataList == null ? null : new ArrayList(contactDataList);
        mContactsDataSet = contactDataList == null ? null : new HashSet(contactDataList);
    }

    /**
     * Loads the data rows for this raw contact through ContactTools.GetContactsData when either
     * field is still null. getContactsData, equals and hashCode call it, so each of them may query
     * the provider the first time.
     */
    private void loadContactsIfNecessary()
    {
        if (mContactsData == null || mContactsDataSet == null) {
            mContactsData = ContactTools.GetContactsData(mData);
            // The set is rebuilt from the newly loaded list so the two stay in step.
            mContactsDataSet = new HashSet(mContactsData);
        }
    }

    /**
     * Returns the internal list itself; changing it does not update mContactsDataSet, which
     * equality relies on.
     */
    public List getContactsData()
    {
        loadContactsIfNecessary();
        return mContactsData;
    }

    /**
     * Reports whether the ringtone URI points to a file on disk: it queries the URI for its _data
     * path and checks that the file exists. An empty or null URI, or a query with no rows, gives
     * false.
     */
    private static boolean IsRingtoneExist(final String ringtoneUrl)
    {
        if (!TextUtils.isEmpty(ringtoneUrl)) {
            final DatabaseTools.Cursor cursor = DatabaseTools.Query(Uri.parse(ringtoneUrl),
                    new String[] {"_data"}, null, null, null);
            try {
                // Only the first row of the result is checked.
                if (cursor.MoveToNext()) {
                    final String dataPath = cursor.GetString("_data");
                    final File ringtoneFile = new File(dataPath);
                    return ringtoneFile.exists();
                }
            } finally {
                cursor.Close();
            }
        }

        return false;
    }

    /**
     * Builds the insert batch for one contact: operation 0 is the raw contact, then one Data
     * insert for each parsed data row, then one group membership insert for each group id. The
     * parsed rows are returned alongside the batch so the caller can build the Contact from the
     * same list.
     */
    private static Pair createOperationsAndContactData(final JSONObject metaData,
                                                        final Collection groupIds) throws JSONException
    {
        // The contact_meta value is read as text and parsed again into a JSON object.
        final JSONObject contactMetaJSON = new JSONObject(metaData.getString("contact_meta"));
        final ContentValues contactMeta = JSONTools.JSONToContentValues(contactMetaJSON);
        Account account = ContactTools.GetAccount(contactMeta);
        // When the backed-up account does not exist on this device, the contact goes into the
        // default account, so a restore to a new device still has an account to use.
        if (!AccountTools.IsExist(account)) {
            account = AccountTools.GetDefaultAccount();
        }

        // Data rows are parsed from the same metadata object that holds contact_meta.
        final List contactData = ContactTools.getContactDataFromJSON(metaData);
        final ArrayList operations = new ArrayList();

        // This insert is operation 0. The ringtone is set on the same row only when the ringtone
        // file exists.
        final ContentProviderOperation.Builder rawContactBuilder =
                ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
        // A ringtone is copied only when its file exists; otherwise the column is left out of the
        // insert.
        if (IsRingtoneExist(contactMeta.getAsString(RawContacts.CUSTOM_RINGTONE))) {
            rawContactBuilder.withValue(ContactsContract.RawContacts.CUSTOM_RINGTONE,
                    contactMeta.getAsString(RawContacts.CUSTOM_RINGTONE));
        }
        // Must stay the first operation; every back reference to index 0 below depends on it.
        operations.add(rawContactBuilder.build());

        for (Object contactDatum : contactData) {
            final ContactData data = (ContactData) contactDatum;
            final ContentValues dataContentValues = data.GetContent();
            final String mimetype = data.GetMimetype();
            // StructuredName.RAW_CONTACT_ID and MIMETYPE are the common Data table columns, so
            // this shared builder prefix works for every data kind below.
            final ContentProviderOperation.Builder commandBuilder =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, mimetype);

            // Each case copies only the columns listed for its kind, and the TYPE columns are read
            // as integers; an enum value with no case here adds no operation, so that row is
            // dropped from the restore.
            switch(DatabaseTools.ContactMetaDataType.fromMimeType(mimetype)) {
                case STRUCTURED_NAME:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredName.PREFIX))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)).build());
                    break;
                // START_DATE is copied as the stored text, with no date parsing.
                case EVENT:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Event.START_DATE))
                                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE,
                                            dataContentValues.getAsInteger(ContactsContract.CommonDataKinds.Event.TYPE))
                                    .withValue(ContactsContract.CommonDataKinds.Event.LABEL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Event.LABEL)).build());
                    break;
                case IM:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.Im.TYPE,
                                            dataContentValues.getAsInteger(ContactsContract.CommonDataKinds.Im.TYPE))
                                    .withValue(ContactsContract.CommonDataKinds.Im.LABEL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Im.LABEL))
                                    .withValue(ContactsContract.CommonDataKinds.Im.DATA,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Im.DATA))
                                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Im.PROTOCOL))
                                    .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL)).build());
                    break;
                case NICKNAME:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.Nickname.TYPE,
                                            dataContentValues.getAsInteger(ContactsContract.CommonDataKinds.Nickname.TYPE))
                                    .withValue(ContactsContract.CommonDataKinds.Nickname.LABEL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Nickname.LABEL))
                                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Nickname.NAME)).build());
                    break;
                case NOTE:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Note.NOTE)).build());
                    break;
                case ORGANIZATION:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                                            dataContentValues.getAsInteger(ContactsContract.CommonDataKinds.Organization.TYPE))
                                    .withValue(ContactsContract.CommonDataKinds.Organization.LABEL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Organization.LABEL))
                                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Organization.COMPANY))
                                    .withValue(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME))
                                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Organization.TITLE))
                                    .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Organization.DEPARTMENT))
                                    .withValue(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION))
                                    .withValue(ContactsContract.CommonDataKinds.Organization.SYMBOL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Organization.SYMBOL))
                                    .withValue(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION)).build());
                    break;
                case PHONE:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            dataContentValues.getAsInteger(ContactsContract.CommonDataKinds.Phone.TYPE))
                                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Phone.LABEL))
                                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER)).build());
                    break;
                case RELATION:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.Relation.TYPE,
                                            dataContentValues.getAsInteger(ContactsContract.CommonDataKinds.Relation.TYPE))
                                    .withValue(ContactsContract.CommonDataKinds.Relation.LABEL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Relation.LABEL))
                                    .withValue(ContactsContract.CommonDataKinds.Relation.NAME,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Relation.NAME)).build());
                    break;
                case SIP_ADDRESS:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.SipAddress.TYPE,
                                            dataContentValues.getAsInteger(ContactsContract.CommonDataKinds.SipAddress.TYPE))
                                    .withValue(ContactsContract.CommonDataKinds.SipAddress.LABEL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.SipAddress.LABEL))
                                    .withValue(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS)).build());
                    break;
                case STRUCTURED_POSTAL:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                            dataContentValues.getAsInteger(ContactsContract.CommonDataKinds.StructuredPostal.TYPE))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.LABEL))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.STREET))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.POBOX))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.CITY))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.REGION))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY))
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)).build());
                    break;
                case WEBSITE:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.Website.TYPE,
                                            dataContentValues.getAsInteger(ContactsContract.CommonDataKinds.Website.TYPE))
                                    .withValue(ContactsContract.CommonDataKinds.Website.LABEL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Website.LABEL))
                                    .withValue(ContactsContract.CommonDataKinds.Website.URL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Website.URL)).build());
                    break;
                case EMAIL:
                    operations.add(
                            commandBuilder
                                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                                            dataContentValues.getAsInteger(ContactsContract.CommonDataKinds.Email.TYPE))
                                    .withValue(ContactsContract.CommonDataKinds.Email.LABEL,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Email.LABEL))
                                    .withValue(ContactsContract.CommonDataKinds.Email.DATA,
                                            dataContentValues.getAsString(ContactsContract.CommonDataKinds.Email.DATA)).build());
                    break;
                // Data rows of kinds not handled above keep their generic columns: data1 to data14
                // are copied as text and data15 as bytes, so their content survives the round
                // trip.
                case OTHER:
                    operations.add(
                            commandBuilder
                                    .withValue("data1", dataContentValues.getAsString("data1"))
                                    .withValue("data2", dataContentValues.getAsString("data2"))
                                    .withValue("data3", dataContentValues.getAsString("data3"))
                                    .withValue("data4", dataContentValues.getAsString("data4"))
                                    .withValue("data5", dataContentValues.getAsString("data5"))
                                    .withValue("data6", dataContentValues.getAsString("data6"))
                                    .withValue("data7", dataContentValues.getAsString("data7"))
                                    .withValue("data8", dataContentValues.getAsString("data8"))
                                    .withValue("data9", dataContentValues.getAsString("data9"))
                                    .withValue("data10", dataContentValues.getAsString("data10"))
                                    .withValue("data11", dataContentValues.getAsString("data11"))
                                    .withValue("data12", dataContentValues.getAsString("data12"))
                                    .withValue("data13", dataContentValues.getAsString("data13"))
                                    .withValue("data14", dataContentValues.getAsString("data14"))
                                    .withValue("data15", dataContentValues.getAsByteArray("data15")).build());
                    break;
            }
        }

        // Each element is cast to String, so groupIds must hold strings; an empty collection adds
        // no membership rows.
        for (final String groupId : (Collection<String>) groupIds) {
            // Each membership row also references result 0, so it joins the new raw contact to an
            // existing group by its row id.
            operations.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId).build());
        }

        return new Pair(operations, contactData);
    }

    @Override
    public String GetID()
    {
        // Raw contact _ID as text; null for a contact built without that column, such as one from
        // Builder or the fallback in newInstanceWithUpdate.
        return mData.getAsString(RawContacts._ID);
    }

    public String getContactId()
    {
        // Aggregate contact id; OpenVCF parses it as a long for the exporter fallback.
        return mData.getAsString(RawContacts.CONTACT_ID);
    }

    /**
     * Chooses the first non-empty value among structured display name, phone number, email,
     * company and nickname. For example, a contact with no name rows but a phone row returns the
     * number. It returns "" when there are no data rows, and may trigger the lazy load.
     */
    @Override
    public String GetDisplayName()
    {
        if (getContactsData() == null || getContactsData().isEmpty())
            return "";

        String displayName = "";
        displayName = FindField(displayName, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        displayName = FindField(displayName, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER);
        displayName = FindField(displayName, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.DATA);
        displayName = FindField(displayName, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Organization.COMPANY);
        displayName = FindField(displayName, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Nickname.NAME);
        return displayName;
    }

    /**
     * Keeps a name that is already non-empty and looks up column among the data rows of the given
     * mimetype only when the name so far is empty, which lets GetDisplayName chain the fallbacks.
     */
    private String FindField(String displayName, String commonDataKink, String column)
    {
        if (TextUtils.isEmpty(displayName))
            displayName = ContactTools.FindContactDataField(getContactsData(), commonDataKink, column);
        return displayName;
    }

    @Override
    public String GetModificationTag()
    {
        // The provider's VERSION column is used as the change marker for this contact.
        return mData.getAsString(RawContacts.VERSION);
    }

    public Account GetAccount()
    {
        return ContactTools.GetAccount(mData);
    }

    /**
     * Writes the whole row under contact_meta, which is the key createOperationsAndContactData
     * reads on restore, plus a platform tag and format version 1. The data rows are added by
     * ContactTools, and the lazy load happens if needed.
     */
    @Override
    public String GetMetadata() throws JSONException
    {
        final JSONObject json = new JSONObject();

        final JSONObject contactMetaJSON = JSONTools.ContentValuesToJSON(mData);
        json.put("contact_meta", contactMetaJSON);
        json.put("Platform", "Android"); // Platform from which we backuped contact
        json.put("Version", 1);

        ContactTools.moveContactDataToJson(getContactsData(), json);
        return json.toString();
    }

    //Open display photo.
    public MemoryFile  OpenDisplayPhoto() throws IOException
    {
        MemoryFile ret;
        final AssetFileDescriptor contactPhotoAsset = GetFileDescriptor(Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, Long.valueOf(GetID())),
                ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY));
        // GetFileDescriptor returns null when the provider has no display photo file.
        if (contactPhotoAsset != null) {
            ret = new MemoryFile(contactPhotoAsset);
        } else {
            DatabaseTools.Cursor cursor = null;
            try {
                final String[] projection = new String[]
                        { ContactsContract.CommonDataKinds.Photo.PHOTO};
                final String whereClause = ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " =?";
                final String[] selectionArgs = new String[]
                        { GetID(), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };
                cursor = DatabaseTools.Query(ContactsContract.Data.CONTENT_URI, projection, whereClause, selectionArgs, null);

                // Only the first Photo row is read; a row whose blob is null also gives null.
                if (cursor.MoveToFirst()) {
                    final byte[] data = cursor.GetBlob(0);
                    ret = data != null ? new MemoryFile(data) : null;
                } else {
                    ret = null;
                }
            } finally {
                // The cursor is checked for null because Query may throw before it is assigned.
                if (cursor != null)
                {
                    cursor.Close();
                }
            }
        }
        return ret;
    }

    public boolean HasDisplayPhoto()
    {
        return mHasImage;
    }

    /**
     * Writes the given bytes to the raw contact's display photo through a descriptor opened for
     * read/write. A null thumbnail writes nothing, and a null descriptor is skipped silently.
     */
    private static void saveDisplayPhoto(byte[] thumbnail, String contactId) throws IOException {
        if (thumbnail != null) {
            // contactId is appended as a path segment, so it must be the raw contact _ID string.
            final Uri uri =  Uri.withAppendedPath(
                    Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, contactId),
                    ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
            final AssetFileDescriptor fd = AppContext.getApplication().getContentResolver().openAssetFileDescriptor(uri, "rw");
            if (fd != null) {
                FileOutputStream fs = null;
                try {
                    fs = fd.createOutputStream();
                    fs.write(thumbnail);
                } finally {
                    // The nested finally closes the descriptor even when closing the stream
                    // throws.
                    try {
                        if (fs != null)
                            fs.close();
                    } finally {
                        fd.close();
                    }
                }
            }
        }
    }

    /**
     * Turns a null vCard from OpenVCF into a logged SkippableException so the caller can skip this
     * contact; unchecked exceptions from the exporter path pass through unchanged.
     */
    public MemoryFile GetVCF()  throws SkippableException
    {
        final MemoryFile ret = OpenVCF();
        if (ret != null)
            return ret;
        else {
            final Exception gvcfException = new  GetVCardException("GetVCF error");
            LogUtils.e(LOG_TAG, "GetVCF error", gvcfException);
            throw new SkippableException("GetVCF error");
        }
    }

    private String getParameterVCardNoPhoto()
    {
        // The provider's query parameter for leaving out the photo is spelled differently from
        // Build.VERSION_CODES.M on; OpenVCF sets it to "true".
        final String vcardNoPhoto = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "no_photo" : "nophoto";
        return vcardNoPhoto;
    }

    /**
     * Reads the vCard the provider builds for the aggregate contact through the lookup key. If
     * there is no key, or the provider gives a descriptor whose declared length is not positive,
     * it exports the contact with VCardExporter instead.
     */
    private MemoryFile OpenVCF()
    {
        MemoryFile ret = null;
        if (mLookupKey != null) {

            final Uri uri = Contacts.CONTENT_VCARD_URI.buildUpon().appendQueryParameter(getParameterVCardNoPhoto(), String.valueOf(true)).build();
            final AssetFileDescriptor vcardAsset = GetFileDescriptor(Uri.withAppendedPath(uri, mLookupKey));
            // getDeclaredLength is -1 when the length is unknown, so both an unknown and a zero
            // length take the exporter path.
            if (vcardAsset != null && vcardAsset.getDeclaredLength() > 0) {
                try {
                    // A failure to copy the descriptor is only logged; ret stays null and the
                    // exporter runs below.
                    ret = new MemoryFile(vcardAsset);
                } catch (Exception ex) {
                    LogUtils.e(LOG_TAG, "OpenVCF", ex);
                }
            } else if (vcardAsset != null) {
                try {
                    // An unused descriptor is closed here, because it is not handed to MemoryFile.
                    vcardAsset.close();
                } catch (IOException ex) {
                    LogUtils.e(LOG_TAG, "OpenVCF", ex);
                }
            }
        }

        if (ret == null) {
            final VCardExporter exporter =  new VCardExporter(AppContext.getApplication(), 8 * 1024 * 1024);
            try {
                exporter.init();
                // Exports by the aggregate contact id; a null CONTACT_ID makes Long.parseLong
                // throw. getBytes uses the platform default charset.
                final String vcardString = exporter.exportContact(Long.parseLong(getContactId()), null);
                ret = new MemoryFile(vcardString.getBytes());
            } finally {
                // close runs even when init or export throws.
                exporter.close();
            }
        }

        return ret;
    }

    /**
     * Opens a read-only descriptor for the URI and returns null when the provider throws
     * FileNotFoundException; the caller owns the descriptor and must close it.
     */
    private static AssetFileDescriptor GetFileDescriptor(Uri uri)
    {
        AssetFileDescriptor vcardAsset = null;
        try {
            vcardAsset = AppContext.getApplication().getContentResolver().openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) { return null; }
        return vcardAsset;
    }

    public Vector GetGroupIDs()
    {
        // Returns a new Vector each call, so callers can change it without affecting this contact.
        return mGroupIds != null ? new Vector(mGroupIds) : new Vector();
    }

    /**
     * Compares only the VALUE_FIELDS account columns, the group id lists and the data row sets.
     * Row id, version, lookup key and the image flag are ignored, so a contact compares equal to
     * its restored copy under a new id. Both objects may load their data rows from the provider
     * here.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;

        if (!(o instanceof Contact))
            return false;

        loadContactsIfNecessary();
        if (mContactsDataSet == null)
            throw new AssertionError("Contacts data set is not initialized");

        final Contact another = (Contact) o;
        another.loadContactsIfNecessary();

        return ObjectUtils.compareContentValues(mData, another.mData, VALUE_FIELDS) &&
                mGroupIds.equals(another.mGroupIds) &&
                mContactsDataSet.equals(another.mContactsDataSet);
    }

    /**
     * Built from the same three parts as equals, with the usual 31 multiplier, so equal contacts
     * get equal hashes.
     */
    @Override
    public int hashCode()
    {
        loadContactsIfNecessary();
        if (mContactsDataSet == null)
            throw new AssertionError("Contacts data set is not initialized");

        int result;
        result = ObjectUtils.hashCodeFromContentValues(mData, VALUE_FIELDS);
        result = 31 * result + mGroupIds.hashCode();
        result = 31 * result + mContactsDataSet.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        // Prints mContactsData as it stands, showing null when the rows are not loaded yet,
        // without triggering a load.
        return "Contact{" +
                "mData=" + mData +
                ", mGroupIds=" + mGroupIds +
                ", mLookupKey='" + mLookupKey + '\'' +
                ", mHasImage=" + mHasImage +
                ", mContactsData=" + mContactsData +
                '}';
    }

    /**
     * The only row columns that take part in equals, hashCode and the copying Builder constructor.
     */
    final static List VALUE_FIELDS = Arrays.asList(RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE);

    /**
     * Mutable helper for assembling a Contact; build copies its state, so the builder can be
     * reused after build.
     */
    public static class Builder
    {
        private final ContentValues mData = new ContentValues();
        private List mContactDataList = new ArrayList();
        private List mGroupIds = Collections.emptyList();
        private boolean mHasImage;
        private String mLookupKey;

        public Builder()
        {
        }

        /**
         * Copies only the account columns from the row, so the built Contact has no _ID,
         * CONTACT_ID or VERSION. Data rows are copied only if already loaded; an unloaded contact
         * gives an empty list, and the result will not lazy-load.
         */
        public Builder(Contact contact)
        {
            mData.putAll(contact.mData);
            // Removing keys through keySet drops every other column from mData.
            mData.keySet().retainAll(Contact.VALUE_FIELDS);

            if (contact.mContactsData != null) {
                mContactDataList.addAll(contact.mContactsData);
            }
            mGroupIds = new ArrayList(contact.mGroupIds);
            mHasImage = contact.mHasImage;
            mLookupKey = contact.mLookupKey;
        }

        public Builder setRingtone(String ringtoneUri)
        {
            // The ringtone column is not in VALUE_FIELDS, so it does not affect equality.
            mData.put("custom_ringtone", ringtoneUri);
            return this;
        }

        public Builder setAccountName(String name)
        {
            mData.put("account_name", name);
            return this;
        }

        public Builder setAccountType(String type)
        {
            mData.put("account_type", type);
            return this;
        }

        public Builder setGroupIds(List groupIds)
        {
            // The list is stored as given and copied only in build; a null here makes build throw.
            mGroupIds = groupIds;
            return this;
        }

        public Builder setHasImage(boolean hasImage)
        {
            mHasImage = hasImage;
            return this;
        }

        public Builder setLookupKey(String lookupKey)
        {
            mLookupKey = lookupKey;
            return this;
        }

        public Builder addContactData(ContactData contactData)
        {
            // Duplicates are kept in the list but count once in the set the built Contact uses for
            // equality.
            mContactDataList.add(contactData);
            return this;
        }

        public List getContactDataList()
        {
            // Read-only view that still shows later adds and removes.
            return Collections.unmodifiableList(mContactDataList);
        }

        public Builder removeContactData(ContactData contactData)
        {
            // Removes only the first element equal to contactData.
            mContactDataList.remove(contactData);
            return this;
        }

        public Contact build()
        {
            // Passes a non-null data list, so the built Contact has its rows loaded and never
            // queries the provider for them.
            return new Contact(mData, mGroupIds, mHasImage, mLookupKey, mContactDataList);
        }
    }
}
