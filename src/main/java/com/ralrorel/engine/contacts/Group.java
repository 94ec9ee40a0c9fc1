/*
 * Wraps one contact group row held as ContentValues, reading its ID, title, version and account
 * from fixed column names. GetMetadata nests the row as JSON under "android_specific" with
 * platform and version tags. The string constructor reads that nested entry back, so a group can
 * be stored and rebuilt.
 */
package com.ralrorel.engine.contacts;

import android.accounts.Account;
import android.content.ContentValues;

import com.ralrorel.engine.Resource;
import com.ralrorel.engine.tools.AccountTools;
import com.ralrorel.engine.tools.JSONTools;

import org.json.JSONException;
import org.json.JSONObject;

public class Group implements Resource
{
        private static final String LOG_TAG = Group.class.getName();
        /**
         * Holds the group's columns; every getter reads from it.
         */
        private ContentValues Data = null;

        public Group(ContentValues groupMeta)
        {
                // Keeps the caller's map itself rather than a copy, so later edits to it show
                // through the getters.
                Data = groupMeta;
        }

        public Group(String metaPackageString)
                throws JSONException
        {
                JSONObject metaPackage = new JSONObject(metaPackageString);
                // Only the "android_specific" entry is read, parsed from its text as a JSON
                // object; the Platform and Version keys are ignored.
                Data = JSONTools.JSONToContentValues(new JSONObject(metaPackage.getString("android_specific")));
        }

        @Override
        public String GetID()
        {
                return Data.getAsString("_id");
        }

        @Override
        public String GetDisplayName()
        {
                return Data.getAsString("title");
        }

        @Override
        public String GetModificationTag()
        {
                // The "version" column serves as the modification tag, so a changed version marks
                // the group as changed.
                return Data.getAsString("version");
        }

        @Override
        public String GetMetadata()
                throws JSONException
        {
                JSONObject rawGroup = JSONTools.ContentValuesToJSON(Data);

                JSONObject metaPackage = new JSONObject();
                metaPackage.put("android_specific", rawGroup);
                metaPackage.put("Platform", "Android");
                metaPackage.put("Version", 1);

                return metaPackage.toString();
        }

        public Account GetAccount()
        {
                // The account is rebuilt from the "account_name" and "account_type" columns of the
                // row.
                return AccountTools.GetAccount(Data, "account_name", "account_type");
        }
}
