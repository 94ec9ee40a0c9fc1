/*
 * Reads groups, raw contacts and their data rows from the Android contacts provider into
 * ContentValues-backed Group, Contact and ContactData objects, and converts contact data to and
 * from a flat JSON layout. For backup, EnumerateGroups and EnumerateContacts each walk the
 * provider once and bucket the results by Account; contacts are also handed prebuilt group,
 * lookup-key and photo lookups. For restore, RestoreGroup inserts a group and reads it back, while
 * FindGroup and FindContact look for an existing match by building SQL selections from stored
 * values, using GroupDataSelection for groups and ContactDataSelection for each data row. JSON
 * written by moveContactDataToJson is read back by getContactDataFromJSON, and iOS-format metadata
 * is first mapped onto Android data kinds by GetiOSContactDetails. All provider reads go through
 * DatabaseTools.Query and its Cursor wrapper, and every cursor opened here is closed in a finally
 * block.
 */
package com.ralrorel.engine.tools;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.DatabaseUtils;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.contacts.Contact;
import com.ralrorel.engine.contacts.ContactData;
import com.ralrorel.engine.contacts.Group;
import com.ralrorel.engine.tools.DatabaseTools.Cursor;
import com.ralrorel.utils.BaseSelection;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactTools {

    private static final String LOG_TAG = ContactTools.class.getName();

    /**
     * Single shared instance, created on the first GetInstance call and reused afterwards; the
     * constructor is private, so this is the only way to obtain one.
     */
    private static ContactTools Instance = null;

    private ContactTools() {}

    public static ContactTools GetInstance()
    {
        if (Instance == null)
            Instance = new ContactTools();
        return Instance;
    }

    /**
     * Returns an open cursor over every non-deleted group, ordered by _ID; the caller owns it and
     * must close it, as EnumerateGroups does in its finally block.
     */
    private static Cursor GetAllGroups() {
        return DatabaseTools.Query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE, Groups.NOTES, Groups.DATA_SET,
                        Groups.DELETED, Groups.SOURCE_ID, Groups.GROUP_VISIBLE, Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME,
                        Groups.VERSION },
                Groups.DELETED + " != 1", null, Groups._ID);
    }

    /**
     * Copies the current cursor row into a ContentValues and wraps it in a Group. Only _ID is read
     * with Check.ThrowIfNotPresent, so a cursor without an _ID column fails here; every other
     * column uses Check.IfPresent. The cursor must already be positioned on a row, so callers
     * advance it with MoveToNext or MoveToFirst before calling this.
     */
    private static Group CreateGroup(Cursor cursor)
    {
        ContentValues groupData = new ContentValues();
        cursor.Put(Groups._ID, groupData,
                DatabaseTools.Check.ThrowIfNotPresent, DatabaseTools.Save.AsLong);
        cursor.Put(Groups.TITLE, groupData,
                DatabaseTools.Check.IfPresent, DatabaseTools.Save.AsString);
        cursor.Put(Groups.ACCOUNT_TYPE, groupData,
                DatabaseTools.Check.IfPresent, DatabaseTools.Save.AsString);
        cursor.Put(Groups.ACCOUNT_NAME, groupData,
                DatabaseTools.Check.IfPresent, DatabaseTools.Save.AsString);
        cursor.Put(Groups.NOTES, groupData,
                DatabaseTools.Check.IfPresent, DatabaseTools.Save.AsString);
        cursor.Put(Groups.SOURCE_ID, groupData,
                DatabaseTools.Check.IfPresent, DatabaseTools.Save.AsString);
        cursor.Put(Groups.GROUP_VISIBLE, groupData,
                DatabaseTools.Check.IfPresent, DatabaseTools.Save.AsInt);
        cursor.Put(Groups.VERSION, groupData,
                DatabaseTools.Check.IfPresent, DatabaseTools.Save.AsInt);
        return new Group(groupData);
    }

    /**
     * Builds a map from Account to the list of groups that belong to it, in _ID order within each
     * list. Groups with equal account name and type land in the same bucket because Account
     * compares by those two fields.
     */
    public static Map EnumerateGroups()
    {
        Map groupsMap = new HashMap<Account, ArrayList<Group>>();

        Cursor cursor = GetAllGroups();
        try
        {
            while (cursor.MoveToNext())
            {
                Group group = CreateGroup(cursor);

                // The bucket list is created on the first group seen for an account, so the map
                // never holds an empty list.
                if (!groupsMap.containsKey(group.GetAccount()))
                    groupsMap.put(group.GetAccount(), new ArrayList<Group>());

                ((List<Group>) groupsMap.get(group.GetAccount())).add(group);
            }
        }
        finally
        {
            cursor.Close();
        }

        return groupsMap;
    }

    /**
     * Inserts a new group carrying the stored title and notes, then reads the inserted row back so
     * the returned Group holds the values the provider assigned, including the new _ID. If the
     * stored account is not present on the device, the group is placed in the default account
     * instead. A provider failure (RemoteException or OperationApplicationException) is logged and
     * null is returned; the RuntimeExceptions thrown inside propagate to the caller.
     */
    public Group RestoreGroup(ContentValues groupData)
    {
        Group restoredGroup = null;

        // GetAccount already falls back to the default account when the name or type is empty, so
        // this check only matters when both are set but the account is absent.
        Account account = GetAccount(groupData);
        if (!AccountTools.IsExist(account))
            account = AccountTools.GetDefaultAccount();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation
                    .newInsert(Groups.CONTENT_URI)
                    .withValue(Groups.TITLE, groupData.getAsString(Groups.TITLE))
                    .withValue(Groups.NOTES, groupData.getAsString(Groups.NOTES))
                    .withValue(Groups.ACCOUNT_TYPE, account.type)
                    .withValue(Groups.ACCOUNT_NAME, account.name).build());
        try
        {
            // The batch holds a single insert, so results[0] is its result and its uri ends with
            // the new group id.
            ContentProviderResult[] results =
                    AppContext.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            if (results[0] == null)
                throw new RuntimeException("Can not insert contact");

            // For example, a result uri ending in /groups/42 yields rawGroupId 42, which the next
            // query uses to fetch that exact row.
            long rawGroupId = ContentUris.parseId(results[0].uri);

            // The id is concatenated into the selection rather than passed as an argument; it is a
            // long parsed from the uri, so it is always numeric.
            Cursor cursor = DatabaseTools.Query(Groups.CONTENT_URI, null,
                    Groups.DELETED + " != 1 AND " + Groups._ID + " = " + rawGroupId, null, Groups._ID);
            try
            {
                if (!cursor.MoveToFirst())
                    throw new RuntimeException(String.format("Cannot find inserted group by id: %d", rawGroupId));

                restoredGroup = CreateGroup(cursor);
            }
            finally
            {
                cursor.Close();
            }
        }
        catch (RemoteException | OperationApplicationException ex)
        {
            LogUtils.e(LOG_TAG, String.format("Failed to restore group: %s", ex.getMessage()), ex);
        }

        return restoredGroup;
    }

    /**
     * Turns backed-up group metadata into ContentValues that RestoreGroup and FindGroup can use.
     * iOS metadata carries only a group name, so the values are seeded with the default account
     * type and name plus the title taken from "Name"; any other metadata must contain an
     * "android_specific" object, which is converted field by field. A missing key throws
     * JSONException.
     */
    public ContentValues ParseContactGroupMeta(JSONObject groupMetaObject) throws JSONException
    {
        ContentValues groupData;
        if (MetadataTools.IsiOSMetadata(groupMetaObject))
        {
            groupData = GetiOSContactData();
            groupData.put(Groups.TITLE, groupMetaObject.getString("Name"));
        }
        else
        {
            groupData = JSONTools.JSONToContentValues(groupMetaObject.getJSONObject("android_specific"));
        }
        return groupData;
    }

    /**
     * Looks for an existing, non-deleted group that matches the stored account type, account name
     * and title, and returns it as a Group, or null when nothing matches. The lookup takes two
     * queries: GetGroupID finds the id, and a second query fetches the full row for CreateGroup.
     */
    public Group FindGroup(ContentValues groupData)
    {
        Group group = null;

        String groupID = GetGroupID(groupData);
        if (groupID != null)
        {
            Cursor cursor = DatabaseTools.Query(Groups.CONTENT_URI, null,
                    Groups.DELETED + " != 1 AND " + Groups._ID + " = " + groupID, null, Groups._ID);
            try
            {
                if (cursor.MoveToFirst())
                    group = CreateGroup(cursor);
            }
            finally
            {
                cursor.Close();
            }
        }

        return group;
    }

    /**
     * Returns the _ID of the first non-deleted group, in _ID order, whose account type, account
     * name and title all equal those in groupData, treating a null value as "column is null";
     * returns null when no group matches.
     */
    private String GetGroupID(ContentValues groupData)
    {
        String id = null;

        GroupDataSelection selection = new GroupDataSelection(groupData);

        Cursor cursor = DatabaseTools.Query(Groups.CONTENT_URI, null,
                Groups.DELETED + " != 1 AND " + selection.GetCondition(), selection.GetArgs(), Groups._ID);
        try
        {
            if (cursor.MoveToNext())
                id = cursor.GetString(Groups._ID);
        }
        finally
        {
            cursor.Close();
        }

        return id;
    }

    /**
     * Builds a map from Account to that account's raw contacts, skipping deleted rows, with each
     * list in raw contact _ID order. The group-membership map, the lookup-key map and the list of
     * raw contacts with photos are each built with one query up front and shared by every Contact,
     * so the loop itself issues only the raw contacts query. The elapsed time is logged at debug
     * level.
     */
    public static Map EnumerateContacts()
    {
        long start = System.currentTimeMillis();

        Map groupDataMap = getGroupMap();
        Map lookupKeys = getLookupKeys();
        List contactsHavingPhoto = getContactWithImageList();

        Map contactsMap = new HashMap<Account, ArrayList<Contact>>();

        Cursor cursor = DatabaseTools.Query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + " != 1 ", null, RawContacts._ID);
        try
        {
            while (cursor.MoveToNext())
            {
                // GetContact reads only the raw contact's own columns; group ids, lookup keys and
                // photo presence come from the three shared collections built above.
                Contact contact = Contact.newInstanceWithLazyDependencyLoading(GetContact(cursor), groupDataMap,
                        lookupKeys, contactsHavingPhoto);

                // As in EnumerateGroups, each account's list is created on its first contact, so
                // the map never holds an empty list.
                if (!contactsMap.containsKey(contact.GetAccount()))
                    contactsMap.put(contact.GetAccount(), new ArrayList<Contact>());

                ((List<Contact>) contactsMap.get(contact.GetAccount())).add(contact);
            }
        }
        finally
        {
            cursor.Close();
        }

        LogUtils.d(LOG_TAG, String.format("Enumerate contacts duration: %d ms.",
                (System.currentTimeMillis() - start)));

        return contactsMap;
    }

    /**
     * Copies the columns of the current raw contact row into ContentValues, typed as long, int or
     * string per column. Only _ID is read with Check.ThrowIfNotPresent; every other column uses
     * Check.IfPresent. The cursor must already be positioned on a row.
     */
    public static ContentValues GetContact(Cursor cursor)
    {
        ContentValues contact = new ContentValues();
        cursor.PutLong(RawContacts._ID,              contact, DatabaseTools.Check.ThrowIfNotPresent);
        cursor.PutLong(RawContacts.CONTACT_ID,          contact, DatabaseTools.Check.IfPresent);
        cursor.PutInt(RawContacts.AGGREGATION_MODE,     contact, DatabaseTools.Check.IfPresent);
        cursor.PutInt(RawContacts.TIMES_CONTACTED,      contact, DatabaseTools.Check.IfPresent);
        cursor.PutLong(RawContacts.LAST_TIME_CONTACTED, contact, DatabaseTools.Check.IfPresent);
        cursor.PutInt(RawContacts.STARRED,              contact, DatabaseTools.Check.IfPresent);
        cursor.PutString(RawContacts.CUSTOM_RINGTONE,   contact, DatabaseTools.Check.IfPresent);
        cursor.PutInt(RawContacts.SEND_TO_VOICEMAIL,    contact, DatabaseTools.Check.IfPresent);
        cursor.PutString(RawContacts.ACCOUNT_NAME,      contact, DatabaseTools.Check.IfPresent);
        cursor.PutString(RawContacts.ACCOUNT_TYPE,      contact, DatabaseTools.Check.IfPresent);
        cursor.PutString(RawContacts.DATA_SET,          contact, DatabaseTools.Check.IfPresent);
        cursor.PutString(RawContacts.SOURCE_ID,         contact, DatabaseTools.Check.IfPresent);
        cursor.PutInt(RawContacts.VERSION,              contact, DatabaseTools.Check.IfPresent);
        cursor.PutInt(RawContacts.DIRTY,                contact, DatabaseTools.Check.IfPresent);
        // DELETED is read as a string here, while DIRTY and the other flags are read as ints.
        cursor.PutString(RawContacts.DELETED,           contact, DatabaseTools.Check.IfPresent);
        return contact;
    }

    /**
     * Builds an Account from the stored account name and type. If either is null or empty, it
     * returns the default account, so a half-filled pair is never used.
     */
    public static Account GetAccount(ContentValues contactData)
    {
        String accountName = contactData.getAsString(RawContacts.ACCOUNT_NAME);
        String accountType = contactData.getAsString(RawContacts.ACCOUNT_TYPE);
        if ((TextUtils.isEmpty(accountName)) || (TextUtils.isEmpty(accountType)))
        {
            return AccountTools.GetDefaultAccount();
        }
        return new Account(accountName, accountType);
    }

    /**
     * Maps each aggregated contact's _ID, as a string, to its LOOKUP_KEY, across every row of the
     * Contacts table; the columns are read by position 0 and 1, matching the projection order.
     */
    public static Map getLookupKeys()
    {
        Cursor cursor = DatabaseTools.Query(Contacts.CONTENT_URI, new String[] {Contacts._ID, Contacts.LOOKUP_KEY}, null, null, null);

        Map resultMap = new HashMap<String, String>();
        try
        {
            while (cursor.MoveToNext())
            {
                resultMap.put(cursor.GetString(0), cursor.GetString(1));
            }
        }
        finally
        {
            cursor.Close();
        }
        return resultMap;
    }

    /**
     * Returns, as strings, the raw contact ids that have a photo data row with either a photo file
     * id or inline photo bytes. A photo row where both columns are null is skipped, so a raw
     * contact with only an empty photo row is left out.
     */
    private static List getContactWithImageList()
    {
        Cursor cursor = DatabaseTools.Query(Data.CONTENT_URI,
                new String[] { Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID, ContactsContract.CommonDataKinds.Photo.PHOTO },
                ContactsContract.Data.MIMETYPE + " = ?", new String[] { ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null);
        List result = new ArrayList();
        try
        {
            while (cursor.MoveToNext())
            {
                // Column 0 is RAW_CONTACT_ID, 1 is PHOTO_FILE_ID and 2 is PHOTO, following the
                // projection order above.
                String rawId = cursor.GetString(0);

                boolean hasPhoto = true;
                if ((cursor.IsNull(1)) && (cursor.IsNull(2)))
                {
                    hasPhoto = false;
                }

                if (!hasPhoto)
                    continue;

                result.add(rawId);
            }
            return result;
        }
        finally
        {
            cursor.Close();
        }
    }

    /**
     * Maps each raw contact id to the ids of the groups it belongs to, both as strings, from all
     * group-membership data rows. For example, rows (7, 3) and (7, 5) give the entry "7" -> ["3",
     * "5"]; raw contacts with no membership rows have no entry at all.
     */
    public static Map getGroupMap()
    {
        Cursor cursor = DatabaseTools.Query(
                Data.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID },
                ContactsContract.Data.MIMETYPE + " = ?",
                new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE }, null);

        Map resultMap = new HashMap<String, List<String>>();
        try
        {
            while (cursor.MoveToNext())
            {
                String rawContactID = cursor.GetString(0);
                String groupID = cursor.GetString(1);
                if (!resultMap.containsKey(rawContactID))
                    resultMap.put(rawContactID, new ArrayList<String>());

                ((List<String>) resultMap.get(rawContactID)).add(groupID);
            }
        }
        finally
        {
            cursor.Close();
        }

        return resultMap;
    }

    /**
     * Returns the group row ids for one raw contact. The raw contact id is read from the "_id"
     * column of the given cursor, so the cursor must be positioned on a RawContacts row, as it is
     * in FindContact. The result is empty when the contact belongs to no group.
     */
    public static List getContactGroupIds(Cursor rawContactCursor)
    {
        String where = Data.MIMETYPE + " = ? and " + ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID + " = ?";

        Cursor cursor = DatabaseTools.Query(
                Data.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID },
                where, new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, rawContactCursor.GetString(ContactsContract.Data._ID) }, null);

        List result = new ArrayList<String>();
        try
        {
            // MoveToFirst followed by do/while reads every row exactly once, and leaves the list
            // empty when the cursor has no rows.
            if (cursor.MoveToFirst())
            {
                do
                {
                    result.add(cursor.GetString(0));
                } while (cursor.MoveToNext());
            }
        }
        finally
        {
            cursor.Close();
        }

        return result;
    }

    /**
     * Loads every data row of the raw contact whose _ID is in contactData, ordered by mimetype,
     * and wraps each as ContactData. Rows for which GetContactData returns null (an unhandled
     * kind, or no readable column) are left out.
     */
    public static Vector GetContactsData(ContentValues contactData)
    {
        Vector contactsData = new Vector<ContactData>();

        // The raw contact id is concatenated into the selection as text; contactData must hold
        // RawContacts._ID.
        Cursor cursor = DatabaseTools.Query(Data.CONTENT_URI, null,
                Data.RAW_CONTACT_ID + " = " + contactData.getAsString(RawContacts._ID), null, Data.MIMETYPE);
        try
        {
            while (cursor.MoveToNext())
            {
                ContentValues contactDataContent = GetContactData(cursor);
                if (contactDataContent != null)
                    contactsData.add(new ContactData(contactDataContent));
            }
        }
        finally
        {
            cursor.Close();
        }

        return contactsData;
    }

    /**
     * Returns the named field of the first data entry with the given mimetype, or null when there
     * is no such entry or the field is absent.
     */
    public static String FindContactDataField(List contactsData, String mimetype, String fieldColumnName)
    {
        String result = null;

        ContactData contactData = FindContactData(contactsData, mimetype);
        if (contactData != null)
        {
            result = contactData.GetContent().getAsString(fieldColumnName);
        }

        return result;
    }

    /**
     * Linear search that returns the first ContactData whose mimetype equals mimeType, or null for
     * a null list or no match. TextUtils.equals also treats two null mimetypes as equal.
     */
    public static ContactData FindContactData(List contactsData, String mimeType)
    {
        ContactData contactData = null;

        if (contactsData != null)
        {
            for (Object contactDataObj : contactsData)
            {
                ContactData currentContactData = (ContactData)contactDataObj;
                if (TextUtils.equals(currentContactData.GetMimetype(), mimeType))
                {
                    contactData = currentContactData;
                    break;
                }
            }
        }

        return contactData;
    }

    /**
     * Writes contact data into oReturn in a flat layout. The structured-name fields become
     * top-level keys such as "FirstName" and "LastName", and the structured-name entry is removed
     * from contactsData. The remaining entries are written as "data_0", "data_1" and so on, with
     * "data_count" holding how many there are. For example, a name plus a phone and an email gives
     * the nine name keys, "data_count" = 2, "data_0" and "data_1". The caller's list is modified
     * by this removal.
     */
    public static void moveContactDataToJson(List contactsData, JSONObject oReturn) throws JSONException
    {
        // nameData stays null when there is no structured-name entry; copyString then writes null
        // for each of the nine name keys.
        ContentValues nameData = FindContactData(contactsData, StructuredName.CONTENT_ITEM_TYPE) != null ?
                    FindContactData(contactsData, StructuredName.CONTENT_ITEM_TYPE).GetContent() : null;

        ContentValues fields = new ContentValues();

        copyString(nameData, StructuredName.DISPLAY_NAME,           fields, "DisplayName");
        copyString(nameData, StructuredName.GIVEN_NAME,             fields, "FirstName");
        copyString(nameData, StructuredName.MIDDLE_NAME,            fields, "MiddleName");
        copyString(nameData, StructuredName.FAMILY_NAME,            fields, "LastName");
        copyString(nameData, StructuredName.PREFIX,                 fields, "PersonPrefixName");
        copyString(nameData, StructuredName.SUFFIX,                 fields, "PersonSuffixName");
        copyString(nameData, StructuredName.PHONETIC_GIVEN_NAME,    fields, "PhoneticFirstName");
        copyString(nameData, StructuredName.PHONETIC_MIDDLE_NAME,   fields, "PhoneticMiddleName");
        copyString(nameData, StructuredName.PHONETIC_FAMILY_NAME,   fields, "PhoneticLastName");

        /* remove StructuredName data */
        contactsData.remove(FindContactData(contactsData, StructuredName.CONTENT_ITEM_TYPE));

        // The name keys are written before the data entries, so oReturn holds the name fields even
        // when contactsData has nothing else.
        JSONTools.ContentValuesToJSON(fields, oReturn);

        if (contactsData != null)
        {
            // The count is taken after the structured-name entry has been removed, so the indexes
            // run from 0 to count - 1 over the remaining entries only.
            Integer count = contactsData.size();
            oReturn.put("data_count", count);

            for (int i = 0; i < count; i++)
            {
                JSONObject oData = JSONTools.ContentValuesToJSON(((ContactData)contactsData.get(i)).GetContent());
                oReturn.put("data_" + i, oData);
            }
        }

    }

    /**
     * Reverses moveContactDataToJson. The top-level name keys are turned back into a
     * structured-name entry, which is always added first, even when every name field is null. The
     * entries "data_0" up to "data_(data_count - 1)" are then appended in index order. A missing
     * "data_count" or a missing "data_i" key throws JSONException.
     */
    public static Vector getContactDataFromJSON(JSONObject contactJSON) throws JSONException
    {
        Vector contactsData = new Vector<ContactData>();

        // The whole contact object is converted, but only the nine name keys are read from it; the
        // data_N keys and data_count are ignored here.
        ContentValues nameData = JSONTools.JSONToContentValues(contactJSON);
        ContentValues fields = new ContentValues();

        copyString(nameData, "DisplayName",        fields, StructuredName.DISPLAY_NAME);
        copyString(nameData, "FirstName",          fields, StructuredName.GIVEN_NAME);
        copyString(nameData, "MiddleName",         fields, StructuredName.MIDDLE_NAME);
        copyString(nameData, "LastName",           fields, StructuredName.FAMILY_NAME);
        copyString(nameData, "PersonPrefixName",   fields, StructuredName.PREFIX);
        copyString(nameData, "PersonSuffixName",   fields, StructuredName.SUFFIX);
        copyString(nameData, "PhoneticFirstName",  fields, StructuredName.PHONETIC_GIVEN_NAME);
        copyString(nameData, "PhoneticMiddleName", fields, StructuredName.PHONETIC_MIDDLE_NAME);
        copyString(nameData, "PhoneticLastName",   fields, StructuredName.PHONETIC_FAMILY_NAME);

        // The mimetype is set by hand because the JSON name keys carry none, and
        // ContactDataSelection and FindContactData both select by mimetype.
        fields.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        contactsData.add(new ContactData(fields));

        Integer count = contactJSON.getInt("data_count");
        for (int i = 0; i < count; i++)
        {
            // The value's string form is parsed again into a fresh JSONObject before it is
            // converted to ContentValues.
            JSONObject oData = new JSONObject(contactJSON.getString("data_" + i));
            ContentValues data = JSONTools.JSONToContentValues(oData);
            contactsData.add(new ContactData(data));
        }

        return contactsData;
    }

    /**
     * Always writes toField into target, putting null when source is null or has no fromField, so
     * every mapped key is present afterwards even when it has no value.
     */
    private static void copyString(ContentValues source, String fromField, ContentValues target, String toField)
    {
        String str = source != null ? source.getAsString(fromField) : null;
        target.put(toField, str);
    }

    /**
     * Copies the columns of the current Data row that belong to its kind into ContentValues,
     * choosing the set of columns by mimetype. STRUCTURED_NAME reads the nine name fields, and the
     * OTHER kind copies DATA1 to DATA14 as strings and DATA15 as a blob. When nothing was copied,
     * the method returns null instead of an empty map; otherwise the mimetype is added so the
     * entry can be recognised later.
     */
    public static ContentValues GetContactData(Cursor cursor)
    {
        ContentValues data = new ContentValues();

        String mimeType = cursor.GetString(Data.MIMETYPE);
        switch (DatabaseTools.ContactMetaDataType.fromMimeType(mimeType))
        {
            case EMAIL:
                cursor.PutString(Email.ADDRESS,         data, DatabaseTools.Check.IfPresent);
                cursor.PutInt(Email.TYPE,               data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Email.LABEL,           data, DatabaseTools.Check.IfPresent);
                break;
            case EVENT:
                cursor.PutString(Event.START_DATE,      data, DatabaseTools.Check.IfPresent);
                cursor.PutInt(Event.TYPE,               data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Event.LABEL,           data, DatabaseTools.Check.IfPresent);
                break;
            case GROUP_MEMBERSHIP:
                cursor.PutString(GroupMembership.GROUP_ROW_ID,      data, DatabaseTools.Check.IfPresent);
                cursor.PutString(GroupMembership.GROUP_SOURCE_ID,   data, DatabaseTools.Check.IfPresent);
                break;
            case IM:
                cursor.PutString(Im.DATA,               data, DatabaseTools.Check.IfPresent);
                cursor.PutInt(Im.TYPE,                  data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Im.LABEL,              data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Im.PROTOCOL,           data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Im.CUSTOM_PROTOCOL,    data, DatabaseTools.Check.IfPresent);
                break;
            case NICKNAME:
                cursor.PutString(Nickname.NAME,         data, DatabaseTools.Check.IfPresent);
                cursor.PutInt(Nickname.TYPE,            data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Nickname.LABEL,        data, DatabaseTools.Check.IfPresent);
                break;
            case NOTE:
                cursor.PutString(Note.NOTE,             data, DatabaseTools.Check.IfPresent);
                break;
            case OTHER:
                cursor.PutString(Data.DATA1, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA2, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA3, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA4, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA5, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA6, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA7, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA8, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA9, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA10, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA11, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA12, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA13, data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Data.DATA14, data, DatabaseTools.Check.IfPresent);
                cursor.PutBlob(Data.DATA15, data, DatabaseTools.Check.IfPresent);
                break;
            case ORGANIZATION:
                cursor.PutString(Organization.COMPANY,          data, DatabaseTools.Check.IfPresent);
                cursor.PutInt(Organization.TYPE,                data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Organization.LABEL,            data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Organization.TITLE,            data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Organization.DEPARTMENT,       data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Organization.JOB_DESCRIPTION,  data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Organization.SYMBOL,           data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Organization.PHONETIC_NAME,    data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Organization.OFFICE_LOCATION,  data, DatabaseTools.Check.IfPresent);
                break;
            case PHONE:
                cursor.PutString(Phone.NUMBER,          data, DatabaseTools.Check.IfPresent);
                cursor.PutInt(Phone.TYPE,               data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Phone.LABEL,           data, DatabaseTools.Check.IfPresent);
                break;
            case RELATION:
                cursor.PutString(Relation.NAME,         data, DatabaseTools.Check.IfPresent);
                cursor.PutInt(Relation.TYPE,            data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Relation.LABEL,        data, DatabaseTools.Check.IfPresent);
                break;
            case SIP_ADDRESS:
                cursor.PutString(SipAddress.SIP_ADDRESS,    data, DatabaseTools.Check.IfPresent);
                cursor.PutInt(SipAddress.TYPE,              data, DatabaseTools.Check.IfPresent);
                cursor.PutString(SipAddress.LABEL,          data, DatabaseTools.Check.IfPresent);
                break;
            case STRUCTURED_NAME:
                cursor.PutString(StructuredName.DISPLAY_NAME,           data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredName.GIVEN_NAME,             data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredName.FAMILY_NAME,            data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredName.PREFIX,                 data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredName.MIDDLE_NAME,            data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredName.SUFFIX,                 data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredName.PHONETIC_GIVEN_NAME,    data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredName.PHONETIC_MIDDLE_NAME,   data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredName.PHONETIC_FAMILY_NAME,   data, DatabaseTools.Check.IfPresent);
                break;
            case STRUCTURED_POSTAL:
                cursor.PutString(StructuredPostal.POBOX,                data, DatabaseTools.Check.IfPresent);
                cursor.PutInt(StructuredPostal.TYPE,                    data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredPostal.LABEL,                data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredPostal.STREET,               data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredPostal.CITY,                 data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredPostal.REGION,               data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredPostal.POSTCODE,             data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredPostal.COUNTRY,              data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredPostal.NEIGHBORHOOD,         data, DatabaseTools.Check.IfPresent);
                cursor.PutString(StructuredPostal.FORMATTED_ADDRESS,    data, DatabaseTools.Check.IfPresent);
                break;
            case WEBSITE:
                cursor.PutString(Website.URL,           data, DatabaseTools.Check.IfPresent);
                cursor.PutInt(Website.TYPE,             data, DatabaseTools.Check.IfPresent);
                cursor.PutString(Website.LABEL,         data, DatabaseTools.Check.IfPresent);
                break;
        }

        // The mimetype is added only after the emptiness check, so an entry made of nothing but a
        // mimetype is never returned.
        if (data.size() > 0)
        {
            data.put(Data.MIMETYPE, mimeType);
        }
        else
        {
            data = null;
        }

        return data;
    }

    /**
     * Builds a Contact from iOS-format JSON in the default account, with no group ids and the data
     * entries mapped by GetiOSContactDetails. The passed JSON loses its three list keys in the
     * process.
     */
    public static Contact GetiOSContact(JSONObject contactJSON) throws JSONException
    {
        return Contact.newInstance(GetiOSContactData(), Collections.emptyList(), GetiOSContactDetails(contactJSON));
    }

    /**
     * Returns ContentValues holding only the default account type and name. Contacts and groups
     * restored from iOS metadata are always placed there.
     */
    public static ContentValues GetiOSContactData()
    {
        ContentValues contactData = new ContentValues();
        contactData.put(RawContacts.ACCOUNT_TYPE, AccountTools.GetDefaultAccountType());
        contactData.put(RawContacts.ACCOUNT_NAME, AccountTools.GetDefaultAccountName());
        return contactData;
    }

    /**
     * Maps iOS-format contact JSON onto Android data entries. The result always starts with one
     * structured-name entry and one organization entry, even when their fields are null, followed
     * by one phone entry per element of "PersonPhonesName", one email entry per element of
     * "PersonEmailsName", and one postal entry per address in each element of
     * "PersonAddressesName". Values are stored under the generic DATA columns of each kind. The
     * three list keys are removed from contactJSON so the remaining top-level fields can be
     * converted in one step.
     */
    public static Vector GetiOSContactDetails(JSONObject contactJSON) throws JSONException
    {
        JSONArray oPhones = contactJSON.optJSONArray("PersonPhonesName");
        contactJSON.remove("PersonPhonesName");

        JSONArray oEmails = contactJSON.optJSONArray("PersonEmailsName");
        contactJSON.remove("PersonEmailsName");

        JSONArray oAddresses = contactJSON.optJSONArray("PersonAddressesName");
        contactJSON.remove("PersonAddressesName");

        ContentValues fields = JSONTools.JSONToContentValues(contactJSON);

        Vector result = new Vector<ContactData>();

        // For the structured-name kind, DATA2 is the given name, DATA3 the family name, DATA4 the
        // prefix, DATA5 the middle name, DATA6 the suffix and DATA7 to DATA9 the phonetic given,
        // middle and family names.
        ContentValues oName = new ContentValues();
        oName.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        oName.put(Data.DATA2, fields.getAsString("FirstName"));
        oName.put(Data.DATA5, fields.getAsString("MiddleName"));
        oName.put(Data.DATA3, fields.getAsString("LastName"));
        oName.put(Data.DATA4, fields.getAsString("PersonPrefixName"));
        oName.put(Data.DATA6, fields.getAsString("PersonSuffixName"));
        oName.put(Data.DATA7, fields.getAsString("PhoneticFirstName"));
        oName.put(Data.DATA8, fields.getAsString("PhoneticMiddleName"));
        oName.put(Data.DATA9, fields.getAsString("PhoneticLastName"));
        result.add(new ContactData(oName));

        // For the organization kind, DATA1 is the company, DATA4 the job title and DATA5 the
        // department.
        ContentValues organization = new ContentValues();
        organization.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
        organization.put(Data.DATA1, fields.getAsString("CompanyName"));
        organization.put(Data.DATA4, fields.getAsString("JobTitleName"));
        organization.put(Data.DATA5, fields.getAsString("DepartmentName"));
        result.add(new ContactData(organization));

        // The loop condition also covers a missing array, since optJSONArray returns null, in
        // which case no phone entries are added.
        for (int i = 0; (oPhones != null) && (i < oPhones.length()); i++)
        {
            JSONObject oPhone = oPhones.getJSONObject(i);
            ContentValues phone = JSONTools.JSONToContentValues(oPhone);
            // Each phone object is read as a single label-to-number pair. Only the first key from
            // the key set is used, so an object with several keys yields one entry, and an empty
            // object throws NoSuchElementException.
            String sType = phone.keySet().iterator().next();
            String sNumber = phone.getAsString(sType);
            // The label is compared with the iOS home and work marker strings; any other label,
            // including a custom one, maps to TYPE_OTHER.
            int nType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
            if (TextUtils.equals(sType, "_$!<Home>!$_"))
                nType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
            else if (TextUtils.equals(sType, "_$!<Work>!$_"))
                nType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;

            ContentValues contactPhone = new ContentValues();
            contactPhone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            // For the phone kind, DATA2 is the type and DATA1 the number.
            contactPhone.put(Data.DATA2, nType);
            contactPhone.put(Data.DATA1, sNumber);
            result.add(new ContactData(contactPhone));
        }

        // Emails follow the same rule as phones: one label-to-address pair per object, with the
        // home and work markers mapped to TYPE_HOME and TYPE_WORK and everything else to
        // TYPE_OTHER.
        for (int i = 0; (oEmails != null) && (i < oEmails.length()); i++)
        {
            JSONObject oEmail = oEmails.getJSONObject(i);
            ContentValues email = JSONTools.JSONToContentValues(oEmail);
            String sType = email.keySet().iterator().next();
            String sEmail = email.getAsString(sType);

            int nType = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
            if (TextUtils.equals(sType, "_$!<Home>!$_"))
                nType = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
            else if (TextUtils.equals(sType, "_$!<Work>!$_"))
                nType = ContactsContract.CommonDataKinds.Email.TYPE_WORK;

            ContentValues contactEmail = new ContentValues();
            contactEmail.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            contactEmail.put(Data.DATA2, nType);
            contactEmail.put(Data.DATA1, sEmail);
            result.add(new ContactData(contactEmail));
        }

        for (int i = 0; (oAddresses != null) && (i < oAddresses.length()); i++)
        {
            JSONObject address = oAddresses.getJSONObject(i);
            // Unlike phones and emails, each address object may hold several labelled addresses,
            // each a nested object, and every one of them produces its own postal entry.
            Map addresses = JSONTools.JSONToContentValuesMap(address);
            for (Map.Entry itemAddress : (Set<Map.Entry>) addresses.entrySet())
            {
                String typekey = (String)itemAddress.getKey();
                ContentValues addr = (ContentValues)itemAddress.getValue();

                int nType = StructuredPostal.TYPE_OTHER;
                if (TextUtils.equals(typekey, "_$!<Home>!$_"))
                    nType = StructuredPostal.TYPE_HOME;
                else if (TextUtils.equals(typekey, "_$!<Work>!$_"))
                    nType = StructuredPostal.TYPE_WORK;

                ContentValues structuredPosta = new ContentValues();
                structuredPosta.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                // For the postal kind, DATA2 is the type, DATA4 the street, DATA7 the city, DATA8
                // the region, DATA9 the postcode and DATA10 the country.
                structuredPosta.put(Data.DATA2, nType);
                structuredPosta.put(Data.DATA4, addr.getAsString("Street"));
                structuredPosta.put(Data.DATA9, addr.getAsString("ZIP"));
                structuredPosta.put(Data.DATA7, addr.getAsString("City"));
                structuredPosta.put(Data.DATA8, addr.getAsString("State"));
                structuredPosta.put(Data.DATA10, addr.getAsString("Country"));
                result.add(new ContactData(structuredPosta));
            }
        }

        return result;
    }

    /**
     * Searches the device for a raw contact that matches every stored data entry. Each entry
     * becomes a ContactDataSelection query that returns the set of raw contact ids holding an
     * equal data row, and the sets are intersected. The first id left is loaded with its group ids
     * and data rows. The method returns null when any entry matches no row at all, when no entry
     * produced a query, or when the intersection is empty.
     */
    public Contact FindContact(JSONObject contactDataJSON) throws JSONException
    {
        Contact contact = null;

        if (MetadataTools.IsiOSMetadata(contactDataJSON))
        {
            Contact iOSContact = GetiOSContact(contactDataJSON);
            // For iOS input, the JSON is replaced by one parsed from the built contact's metadata,
            // and getContactDataFromJSON reads that instead.
            contactDataJSON = new JSONObject(iOSContact.GetMetadata());
        }


        Vector contactsData = getContactDataFromJSON(contactDataJSON);

        ArrayList <Set> allContactIDs = new ArrayList<Set>();

        for (Object contactDataObj : contactsData)
        {
            ContentValues content = ((ContactData)contactDataObj).GetContent();
            Set rawContactIDs = GetRawContactIDs(content);
            // A null set means the entry had no selection arguments and so constrains nothing; it
            // is skipped rather than intersected.
            if (rawContactIDs == null)
                continue;

            // An empty set means no raw contact has this entry, so no contact can match them all;
            // clearing the list makes GetIntersection return null and the lookup end.
            if (rawContactIDs.size() == 0)
            {
                allContactIDs.clear();
                break;
            }
            allContactIDs.add(rawContactIDs);
        }

        Set intersectContactIDs = GetIntersection(allContactIDs);
        if ((intersectContactIDs != null) && (intersectContactIDs.size() > 0))
        {
            // If several raw contacts match every entry, only the first id from the set's iterator
            // is used, and a HashSet's iteration order is not fixed.
            Cursor cursor = DatabaseTools.Query(RawContacts.CONTENT_URI,
                    null, "_id = ?", new String[]{(String) intersectContactIDs.iterator().next()}, RawContacts._ID);
            try
            {
                if (cursor.MoveToFirst())
                {
                    ContentValues contactData = GetContact(cursor);
                    // The cursor is still on the matched RawContacts row, which getContactGroupIds
                    // reads the raw contact id from.
                    contact = Contact.newInstance(contactData, getContactGroupIds(cursor), GetContactsData(contactData));
                }
            }
            finally
            {
                cursor.Close();
            }
        }

        return contact;
    }

    /**
     * Returns the ids of raw contacts that have a non-deleted data row matching contentValue, or
     * null when the selection built for it has no arguments. The result is an empty set when no
     * row matches; FindContact treats null and empty differently.
     */
    private Set GetRawContactIDs(ContentValues contentValue)
    {
        Set rawContactIDs = null;

        ContactDataSelection selection = new ContactDataSelection(contentValue);
        if (selection.getArgs().length > 0)
        {
            rawContactIDs = new HashSet<String>();
            // RawContactsEntity joins raw contacts with their data rows, and its _ID column is the
            // raw contact id, so a contact with several matching rows is added once to the set.
            Cursor cursor = DatabaseTools.Query(RawContactsEntity.CONTENT_URI,
                    null, selection.getCondition(), selection.getArgs(), RawContactsEntity._ID);
            try
            {
                while (cursor.MoveToNext())
                {
                    String contactID = cursor.GetString(RawContactsEntity._ID);
                    rawContactIDs.add(contactID);
                }
            }
            finally
            {
                cursor.Close();
            }
        }

        return rawContactIDs;
    }

    /**
     * Returns the ids present in every set of the list, or null for an empty list. For example,
     * [{1, 2, 3}, {2, 3}, {3, 4}] gives {3}. The first set is narrowed in place with retainAll and
     * returned, so the list's first element is modified.
     */
    private Set GetIntersection(ArrayList<Set> the_list)
    {
        Set result = null;

        if (the_list.size() > 0)
        {
            result = the_list.get(0);

            for (int i = 1; i < the_list.size(); i++)
            {
                result.retainAll(the_list.get(i));
            }
        }

        return result;
    }

    /**
     * Builds the WHERE clause and arguments that match a data row equal to a stored entry. The
     * clause always starts by fixing the mimetype and excluding deleted rows, then the
     * kind-specific fields are added through extendSelection from BaseSelection.
     */
    static class ContactDataSelection extends BaseSelection
    {
        String Mimetype = null;

        public ContactDataSelection(ContentValues contactData)
        {
            // A null mimetype becomes the text "null" through String.valueOf, so the clause then
            // asks for a mimetype literally equal to that text.
            Mimetype = contactData.getAsString(Data.MIMETYPE);

            // The mimetype is written into the clause as an escaped SQL literal, not as an
            // argument, so getArgs holds only the values added by buildSelection.
            Where = Data.MIMETYPE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(Mimetype)) + " AND " + Data.DELETED + " != 1";

            buildSelection(contactData);
        }

        @Override
        protected void buildSelection(ContentValues contactData)
        {
            // The fields compared differ by kind and are a subset of those GetContactData reads:
            // phones match on number and label only, structured names leave out the display name,
            // the OTHER kind compares DATA1 to DATA14 but not the DATA15 blob, and group
            // membership has no case, so it adds no field.
            switch (DatabaseTools.ContactMetaDataType.fromMimeType(Mimetype))
            {
                case EMAIL:
                    extendSelection(Email.ADDRESS, contactData.getAsString(Email.ADDRESS));
                    extendSelection(Email.TYPE, contactData.getAsInteger(Email.TYPE));
                    extendSelection(Email.LABEL, contactData.getAsString(Email.LABEL));
                    break;
                case EVENT:
                    extendSelection(Event.START_DATE, contactData.getAsString(Event.START_DATE));
                    extendSelection(Event.TYPE, contactData.getAsInteger(Event.TYPE));
                    extendSelection(Event.LABEL, contactData.getAsString(Event.LABEL));
                    break;
                case IM:
                    extendSelection(Im.DATA, contactData.getAsString(Im.DATA));
                    extendSelection(Im.TYPE, contactData.getAsInteger(Im.TYPE));
                    extendSelection(Im.LABEL, contactData.getAsString(Im.LABEL));
                    extendSelection(Im.PROTOCOL, contactData.getAsString(Im.PROTOCOL));
                    extendSelection(Im.CUSTOM_PROTOCOL, contactData.getAsString(Im.CUSTOM_PROTOCOL));
                    break;
                case NICKNAME:
                    extendSelection(Nickname.NAME, contactData.getAsString(Nickname.NAME));
                    extendSelection(Nickname.TYPE, contactData.getAsInteger(Nickname.TYPE));
                    extendSelection(Nickname.LABEL, contactData.getAsString(Nickname.LABEL));
                    break;
                case NOTE:
                    extendSelection(Note.NOTE, contactData.getAsString(Note.NOTE));
                    break;
                case OTHER:
                    extendSelection(Data.DATA1, contactData.getAsString(Data.DATA1));
                    extendSelection(Data.DATA2, contactData.getAsString(Data.DATA2));
                    extendSelection(Data.DATA3, contactData.getAsString(Data.DATA3));
                    extendSelection(Data.DATA4, contactData.getAsString(Data.DATA4));
                    extendSelection(Data.DATA5, contactData.getAsString(Data.DATA5));
                    extendSelection(Data.DATA6, contactData.getAsString(Data.DATA6));
                    extendSelection(Data.DATA7, contactData.getAsString(Data.DATA7));
                    extendSelection(Data.DATA8, contactData.getAsString(Data.DATA8));
                    extendSelection(Data.DATA9, contactData.getAsString(Data.DATA9));
                    extendSelection(Data.DATA10, contactData.getAsString(Data.DATA10));
                    extendSelection(Data.DATA11, contactData.getAsString(Data.DATA11));
                    extendSelection(Data.DATA12, contactData.getAsString(Data.DATA12));
                    extendSelection(Data.DATA13, contactData.getAsString(Data.DATA13));
                    extendSelection(Data.DATA14, contactData.getAsString(Data.DATA14));
                    break;
                case ORGANIZATION:
                    extendSelection(Organization.COMPANY, contactData.getAsString(Organization.COMPANY));
                    extendSelection(Organization.TYPE, contactData.getAsInteger(Organization.TYPE));
                    extendSelection(Organization.LABEL, contactData.getAsString(Organization.LABEL));

                    extendSelection(Organization.TITLE, contactData.getAsString(Organization.TITLE));
                    extendSelection(Organization.DEPARTMENT, contactData.getAsString(Organization.DEPARTMENT));
                    extendSelection(Organization.JOB_DESCRIPTION, contactData.getAsString(Organization.JOB_DESCRIPTION));
                    extendSelection(Organization.SYMBOL, contactData.getAsString(Organization.SYMBOL));
                    extendSelection(Organization.PHONETIC_NAME, contactData.getAsString(Organization.PHONETIC_NAME));
                    extendSelection(Organization.OFFICE_LOCATION, contactData.getAsString(Organization.OFFICE_LOCATION));
                    break;
                case PHONE:
                    extendSelection(Phone.NUMBER, contactData.getAsString(Phone.NUMBER));
                    extendSelection(Phone.LABEL, contactData.getAsString(Phone.LABEL));
                    break;
                case RELATION:
                    extendSelection(Relation.NAME, contactData.getAsString(Relation.NAME));
                    extendSelection(Relation.TYPE, contactData.getAsInteger(Relation.TYPE));
                    extendSelection(Relation.LABEL, contactData.getAsString(Relation.LABEL));
                    break;
                case SIP_ADDRESS:
                    extendSelection(SipAddress.SIP_ADDRESS, contactData.getAsString(SipAddress.SIP_ADDRESS));
                    extendSelection(SipAddress.TYPE, contactData.getAsInteger(SipAddress.TYPE));
                    extendSelection(SipAddress.LABEL, contactData.getAsString(SipAddress.LABEL));
                    break;
                case STRUCTURED_NAME:
                    extendSelection(StructuredName.GIVEN_NAME, contactData.getAsString(StructuredName.GIVEN_NAME));
                    extendSelection(StructuredName.FAMILY_NAME, contactData.getAsString(StructuredName.FAMILY_NAME));
                    extendSelection(StructuredName.PREFIX, contactData.getAsString(StructuredName.PREFIX));
                    extendSelection(StructuredName.MIDDLE_NAME, contactData.getAsString(StructuredName.MIDDLE_NAME));
                    extendSelection(StructuredName.SUFFIX, contactData.getAsString(StructuredName.SUFFIX));
                    extendSelection(StructuredName.PHONETIC_GIVEN_NAME, contactData.getAsString(StructuredName.PHONETIC_GIVEN_NAME));
                    extendSelection(StructuredName.PHONETIC_MIDDLE_NAME, contactData.getAsString(StructuredName.PHONETIC_MIDDLE_NAME));
                    extendSelection(StructuredName.PHONETIC_FAMILY_NAME, contactData.getAsString(StructuredName.PHONETIC_FAMILY_NAME));
                    break;
                case STRUCTURED_POSTAL:
                    extendSelection(StructuredPostal.FORMATTED_ADDRESS, contactData.getAsString(StructuredPostal.FORMATTED_ADDRESS));
                    extendSelection(StructuredPostal.TYPE, contactData.getAsInteger(StructuredPostal.TYPE));
                    extendSelection(StructuredPostal.LABEL, contactData.getAsString(StructuredPostal.LABEL));

                    extendSelection(StructuredPostal.POBOX, contactData.getAsString(StructuredPostal.POBOX));
                    extendSelection(StructuredPostal.STREET, contactData.getAsString(StructuredPostal.STREET));
                    extendSelection(StructuredPostal.CITY, contactData.getAsString(StructuredPostal.CITY));
                    extendSelection(StructuredPostal.REGION, contactData.getAsString(StructuredPostal.REGION));
                    extendSelection(StructuredPostal.POSTCODE, contactData.getAsString(StructuredPostal.POSTCODE));
                    extendSelection(StructuredPostal.COUNTRY, contactData.getAsString(StructuredPostal.COUNTRY));
                    extendSelection(StructuredPostal.NEIGHBORHOOD, contactData.getAsString(StructuredPostal.NEIGHBORHOOD));
                    break;
                case WEBSITE:
                    extendSelection(Website.URL, contactData.getAsString(Website.URL));
                    extendSelection(Website.TYPE, contactData.getAsInteger(Website.TYPE));
                    extendSelection(Website.LABEL, contactData.getAsString(Website.LABEL));
                    break;
            }
        }
    }

    /**
     * Builds a WHERE clause and argument list that match groups by account type, account name and
     * title, in that order. For example, type "x", no name and title "Friends" give
     * "account_type=? " + " AND account_name is null " + " AND title=? " with arguments ["x",
     * "Friends"]. The clause is always built, since every field produces either a placeholder or
     * an "is null" test.
     */
    static class GroupDataSelection
    {
        String Where = null;
        /**
         * Holds the placeholder values in the order their "?" markers appear in Where; null values
         * add no entry because they become an "is null" test instead.
         */
        List Args = new ArrayList();

        public GroupDataSelection(ContentValues groupData)
        {
            BuildSelection(groupData);
        }

        public String GetCondition()
        {
            return Where;
        }

        public String[] GetArgs()
        {
            return (String[])Args.toArray(new String[Args.size()]);
        }

        private void BuildSelection(ContentValues groupData)
        {
            ExtendSelection(Groups.ACCOUNT_TYPE, groupData.getAsString(Groups.ACCOUNT_TYPE), Args);
            ExtendSelection(Groups.ACCOUNT_NAME, groupData.getAsString(Groups.ACCOUNT_NAME), Args);
            ExtendSelection(Groups.TITLE, groupData.getAsString(Groups.TITLE), Args);
        }

        /**
         * Appends one condition to Where: " AND " is added before every condition except the
         * first, a null value becomes "is null", and any other value becomes "=?" with the value
         * pushed onto args, so placeholders and arguments stay in the same order.
         */
        private void ExtendSelection(String itemName, String itemValue, List args)
        {
            String cond = "";
            if (Where != null)
                cond = " AND ";
            else
                Where = "";

            if (itemValue == null)
                cond += itemName + " is null ";
            else
            {
                args.add(itemValue);
                cond += itemName + "=? ";
            }

            Where += cond;
        }
    }
}
