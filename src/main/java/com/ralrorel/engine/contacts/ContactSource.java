/*
 * Represents one contact account and the groups and contacts tracked for it. The list constructor
 * indexes groups and contacts into sorted maps keyed by their IDs, and the cursor getters wrap
 * those maps. The JSON constructor restores only the account, for identification and restore work.
 * Finding, creating and parsing calls delegate to the ContactTools singleton or to Contact.
 * RestoreGroupLink queries the group rows a raw contact already has, then inserts membership rows
 * for the remaining group IDs.
 */
package com.ralrorel.engine.contacts;

import android.accounts.Account;
import android.content.ContentValues;
import android.provider.ContactsContract;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.Resource;
import com.ralrorel.engine.tools.ContactTools;
import com.ralrorel.engine.tools.DatabaseTools;
import com.ralrorel.engine.tools.JSONTools;
import com.ralrorel.exceptions.CursorOverTreeMapException;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSource implements Resource
{
        private static final String LOG_TAG = ContactSource.class.getName();
        /**
         * Supplies this source's ID, display name and metadata.
         */
        private Account SourceAccount = null;
        /**
         * Group ID to Group map; set only by the list constructor.
         */
        private SortedMap Groups = null;
        /**
         * Contact ID to Contact map; set only by the list constructor.
         */
        private SortedMap Contacts = null;

        public ContactSource(Account sourceAccount, List sourceGroupSet, List trackedContacts)
        {
                SourceAccount = sourceAccount;
                // Each map is keyed by the element's own GetID, so the cursors iterate in ID
                // order.
                Groups = CreateMap(sourceGroupSet, new IDProvider()
                {
                        @Override
                        public String GetID(Object obj)
                        {
                                return ((Group)obj).GetID();
                        }
                });
                Contacts = CreateMap(trackedContacts, new IDProvider()
                {
                        @Override
                        public String GetID(Object obj)
                        {
                                return ((Contact)obj).GetID();
                        }
                });
        }

        public ContactSource(JSONObject resourceMetaJSON)
        {
                // Only the account is restored; Groups and Contacts keep their initial null.
                SourceAccount = JSONTools.ExtractAccount(resourceMetaJSON, null);
        }

        @Override
        public String GetID()
        {
                // The Account's string form serves as the key in the provider's source map, so two
                // sources for the same account collide there.
                return SourceAccount.toString();
        }

        @Override
        public String GetDisplayName()
        {
                return SourceAccount.name;
        }

        @Override
        public String GetModificationTag()
        {
                // Returns the same constant every time, so the tag never changes for a source.
                return "";
        }

        @Override
        public String GetMetadata()
                throws JSONException
        {
                JSONObject sourceMetaPackage = new JSONObject();

                // Only the account is packed, which is what the JSON constructor reads back.
                JSONTools.PackAccount(sourceMetaPackage, SourceAccount);

                return sourceMetaPackage.toString();
        }

        public Cursor GetContacts()
                throws CursorOverTreeMapException
        {
                // The lambda reads the Contacts field when the cursor invokes it, not when this
                // method runs.
                return new CursorOverTreeMap(() -> Contacts);
        }

        public Contact FindContact(JSONObject contactMetaJSON)
                throws JSONException
        {
                // Delegates to the ContactTools singleton; the lookup is driven by the JSON alone.
                return ContactTools.GetInstance().FindContact(contactMetaJSON);
        }

        public Contact CreateContact(JSONObject contactMetaJSON, Vector groups, byte[] picture)
                throws JSONException
        {
                // Builds the contact through Contact's updating factory with the given groups and
                // picture bytes.
                return Contact.newInstanceWithUpdate(contactMetaJSON, groups, picture);
        }

        public Cursor GetGroups()
                throws CursorOverTreeMapException
        {
                return new CursorOverTreeMap(() -> Groups);
        }

        public ContentValues ParseContactGroupMeta(JSONObject groupMetaJSON)
                throws JSONException
        {
                return ContactTools.GetInstance().ParseContactGroupMeta(groupMetaJSON);
        }

        public Group FindGroup(ContentValues uniqueKey)
        {
                return ContactTools.GetInstance().FindGroup(uniqueKey);
        }

        public Group RestoreGroup(ContentValues groupUniqueID)
        {
                return ContactTools.GetInstance().RestoreGroup(groupUniqueID);
        }

        public void RestoreGroupLink(String contactID, Vector groupIDs)
        {
                // Selects the group row IDs of live membership rows belonging to the raw contact
                // whose _id matches contactID.
                DatabaseTools.Cursor groupLinkCursor = DatabaseTools.Query(ContactsContract.RawContactsEntity.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID },
                        "_id = ? AND mimetype = 'vnd.android.cursor.item/group_membership' AND deleted != 1", new String[] { contactID }, "_id");
                try
                {
                        // drop groups the contact already belongs to
                        while (groupLinkCursor.MoveToNext())
                        {
                                // Edits the caller's vector in place; Vector.remove drops only the
                                // first match, so e.g. groupIDs [3, 5, 5] with an existing link to
                                // 5 leaves [3, 5] and both get inserted.
                                groupIDs.remove(groupLinkCursor.GetString(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
                        }
                }
                finally
                {
                        // Closed in finally so the cursor is released even when reading a row
                        // throws.
                        groupLinkCursor.Close();
                }
                Iterator iterator = groupIDs.iterator();
                // Behaves as a plain while-hasNext loop over the IDs left after the removal step.
                do
                {
                        if (!iterator.hasNext())
                        {
                                break;
                        }
                        String gID = (String)iterator.next();
                        ContentValues values = new ContentValues();
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, contactID);
                        values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, gID);
                        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/group_membership");
                        // One separate insert per remaining group ID, with no batching; a failing
                        // insert stops the rest of the loop.
                        AppContext.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }while(true);
        }

        private SortedMap CreateMap(List entries, IDProvider idProvider)
        {
                SortedMap map = new TreeMap();
                // A null list yields an empty map; entries with the same ID keep only the last
                // one.
                for (int i = 0; entries != null && i < entries.size(); i++)
                {
                        Object obj = entries.get(i);
                        map.put(idProvider.GetID(obj), obj);
                }
                return map;
        }

        /**
         * Lets CreateMap key both Group and Contact lists without a shared base type.
         */
        abstract interface IDProvider
        {
                public abstract String GetID(Object obj);
        }
}
