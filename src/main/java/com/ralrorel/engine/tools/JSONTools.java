/*
 * Converts between Android ContentValues and org.json objects, stores an Account as two JSON
 * string fields, and turns ProviderItem lists into JSON arrays of item names and back. Every
 * method is static and keeps no state. JSONToContentValuesMap builds on JSONToContentValues, and
 * both pass each value through addAsPrimitive. ExtractAccount reads exactly the keys that
 * PackAccount writes.
 */
package com.ralrorel.engine.tools;

import android.accounts.Account;
import android.content.ContentValues;
import android.text.TextUtils;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTools {
    private static final String LOG_TAG = JSONTools.class.getName();

    //***********************************************************************
    //* common routines
    //***********************************************************************
    public static void ContentValuesToJSON(ContentValues Values, JSONObject json) throws JSONException {
        // Keys already in json are overwritten, so several ContentValues can be merged into one
        // object.
        for (Map.Entry<String, Object> entry : Values.valueSet()) {
            json.put(entry.getKey(), entry.getValue());
        }
    }

    public static JSONObject ContentValuesToJSON(ContentValues Values) throws JSONException {
        JSONObject json = new JSONObject();
        ContentValuesToJSON(Values, json);
        return json;
    }

    /**
     * Flattens only the top level of json. Nested objects, arrays and JSON null (which opt returns
     * as JSONObject.NULL) fail every check in addAsPrimitive and are dropped.
     */
    public static ContentValues JSONToContentValues(JSONObject json) {
        ContentValues Result = new ContentValues();
        for (Iterator i = json.keys(); i.hasNext(); ) {
            String Key = (String) i.next();
            Object value = json.opt(Key);
            addAsPrimitive(Result, Key, value);
        }
        return Result;
    }

    /**
     * Comparing exact classes works because the wrapper classes are final. A value of any other
     * type is dropped without a log; only a Java null is logged.
     */
    public static void addAsPrimitive(final ContentValues Result, final String Key, final Object value) {
        if (value == null) {
            LogUtils.w(LOG_TAG, String.format("Json key {%s} has {null} value. Skip", Key));
            return;
        }

        Class valueClass = value.getClass();
        if (valueClass == Boolean.class) {
            Result.put(Key, (Boolean) value);
        } else if (valueClass == Byte.class) {
            Result.put(Key, (Byte) value);
        } else if (valueClass == Double.class) {
            Result.put(Key, (Double) value);
        } else if (valueClass == Float.class) {
            Result.put(Key, (Float) value);
        } else if (valueClass == Integer.class) {
            Result.put(Key, (Integer) value);
        } else if (valueClass == Long.class) {
            Result.put(Key, (Long) value);
        } else if (valueClass == Short.class) {
            Result.put(Key, (Short) value);
        } else if (valueClass == String.class) {
            Result.put(Key, (String) value);
        } else {
            // skip other complex types
        }
    }

    /**
     * A nested object becomes its own flattened ContentValues. A scalar becomes a one-entry
     * ContentValues under the same key, so {"a":{"x":1},"b":2} gives a→{x=1} and b→{b=2}. An
     * unsupported scalar still gets a key, holding an empty ContentValues.
     */
    public static HashMap JSONToContentValuesMap(JSONObject json) {
        HashMap Result = new HashMap();
        for (Iterator i = json.keys(); i.hasNext(); ) {
            String Key = (String) i.next();
            Object value = json.opt(Key);
            ContentValues cv;
            if (value instanceof JSONObject) {
                cv = JSONToContentValues((JSONObject) value);
            } else {
                cv = new ContentValues();
                addAsPrimitive(cv, Key, value);
            }
            Result.put(Key, cv);
        }
        return Result;
    }

    /**
     * optString returns an empty string for a missing key. The account is built only when both
     * fields are non-empty; otherwise the caller's default is returned unchanged.
     */
    public static Account ExtractAccount(JSONObject json, Account defaultAccount) {
        final String Name = json.optString("account_name");
        final String Type = json.optString("account_type");
        if (!TextUtils.isEmpty(Name) && !TextUtils.isEmpty(Type))
            return new Account(Name, Type);
        return defaultAccount;
    }

    public static void PackAccount(JSONObject json, Account a) throws JSONException {
        json.put("account_name", a.name);
        json.put("account_type", a.type);
    }

    public static JSONArray BackupItemToJSON(List ItemList) {
        JSONArray a = new JSONArray();
        // The index advances inside the put call. A null list gives an empty array, and an element
        // that is not a ProviderItem makes the cast throw.
        for (int i = 0; ItemList != null && i < ItemList.size(); a.put(((ProviderItem) ItemList.get(i++)).name())) ;
        return a;
    }

    /**
     * Recognises six item names; any other string is dropped without notice. Order and duplicates
     * are kept, and a null array gives an empty list.
     */
    public static List JSONToBackupItems(JSONArray a) throws JSONException {
        List<ProviderItem> Result = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            // This local variable hides the ProviderItem type, so the comparisons below spell out
            // the fully qualified enum name.
            String ProviderItem = a.getString(i);
            if (TextUtils.equals(ProviderItem, com.ralrorel.engine.ProviderItem.PHOTOS.name())) {
                Result.add(com.ralrorel.engine.ProviderItem.PHOTOS);
            } else if (TextUtils.equals(ProviderItem, com.ralrorel.engine.ProviderItem.VIDEOS.name())) {
                Result.add(com.ralrorel.engine.ProviderItem.VIDEOS);
            } else if (TextUtils.equals(ProviderItem, com.ralrorel.engine.ProviderItem.REMINDERS.name())) {
                Result.add(com.ralrorel.engine.ProviderItem.REMINDERS);
            } else if (TextUtils.equals(ProviderItem, com.ralrorel.engine.ProviderItem.CONTACTS.name())) {
                Result.add(com.ralrorel.engine.ProviderItem.CONTACTS);
            } else if (TextUtils.equals(ProviderItem, com.ralrorel.engine.ProviderItem.CALENDARS.name())) {
                Result.add(com.ralrorel.engine.ProviderItem.CALENDARS);
            } else if (TextUtils.equals(ProviderItem, com.ralrorel.engine.ProviderItem.MESSAGES.name())) {
                Result.add(com.ralrorel.engine.ProviderItem.MESSAGES);
            }
        }
        return Result;
    }

}
