/*
 * Exposes the device's contact accounts as a sorted set of ContactSource objects, built lazily and
 * cached in TheSources. GetSources wraps the map in a cursor and yields an empty map when the
 * contacts permission is absent. The first permitted call builds one source per account found in
 * the contact enumeration and attaches that account's groups. CreateSource rebuilds a source from
 * stored JSON instead.
 */
package com.ralrorel.engine.contacts;

import android.accounts.Account;

import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.ResourceProvider;
import com.ralrorel.engine.tools.ContactTools;
import com.ralrorel.exceptions.CursorOverTreeMapException;
import com.ralrorel.utils.PermissionUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class ContactProvider implements ResourceProvider
{
        private static final String LOG_TAG = ContactProvider.class.getName();
        /**
         * Cache filled on the first permitted call and reused afterwards; it is keyed by
         * ContactSource.GetID.
         */
        private SortedMap TheSources = null;

        public Cursor GetSources()
                throws CursorOverTreeMapException
        {
                // The permission is checked inside the supplier, each time it is invoked, and a
                // denied check gives an empty map without touching the cache.
                return new CursorOverTreeMap(() -> PermissionUtil.hasPermission(ProviderItem.CONTACTS, false) ? GetSourcesInternal() : new TreeMap());
        }

        public ContactSource CreateSource(JSONObject resMetaPackage)
        {
                return new ContactSource(resMetaPackage);
        }

        public static String GetID()
        {
                return ProviderItem.CONTACTS.name();
        }

        private SortedMap GetSourcesInternal()
        {
                // Built only once; later changes to accounts, groups or contacts are not picked up
                // on this instance.
                if (TheSources == null)
                {
                        TheSources = new TreeMap();

                        Map groupSources = ContactTools.EnumerateGroups();
                        Map contactSources = ContactTools.EnumerateContacts();

                        // Only accounts that appear as keys in the contact map get a source; the
                        // groups for each are fetched by the same account key and may be null.
                        for (Map.Entry entry : (Set<Map.Entry>) contactSources.entrySet())
                        {
                                Account account = (Account) entry.getKey();

                                ContactSource source = new ContactSource(account, (List)groupSources.get(account), (List)entry.getValue());
                                TheSources.put(source.GetID(), source);
                        }
                }
                return TheSources;
        }
}
