/*
 * Holds account details that the engine fills in through the AccountInfoNative setters: user name,
 * device-count and storage quotas, a device-acquired flag and a customer type. toJSONString turns
 * them into a JSON string for storage, with quotas as nested objects and the customer type as its
 * enum ordinal. fromJSONString reads such a string back into this same instance and returns it, so
 * it can be chained after construction. Quota is a total/used pair with its own JSON form, which
 * both methods use.
 */
package com.ralrorel.engine;

import com.ralrorel.engine.interfaces.AccountInfoNative;
import com.ralrorel.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo implements AccountInfoNative {
    /**
     * Package-visible so the nested Quota logs under the same tag.
     */
    final static String LOG_TAG = AccountInfo.class.getName();

    private String mUserName;
    private Quota mDeviceCountQuota;
    private Quota mStorageQuota;
    private boolean mDeviceAcquired;
    private CustomerType mCustomerType;

    public String getUserName() {
        return mUserName;
    }

    @Override
    public void setUserName(String userName) {
        mUserName = userName;
    }

    public Quota getStorageQuota() {
        return mStorageQuota;
    }

    @Override
    public void setStorageQuota(Quota storageQuota) {
        mStorageQuota = storageQuota;
    }

    public Quota getDeviceCountQuota() {
        return mDeviceCountQuota;
    }

    @Override
    public void setDeviceCountQuota(Quota deviceCountQuota) {
        mDeviceCountQuota = deviceCountQuota;
    }

    public boolean isDeviceAcquired() {
        return mDeviceAcquired;
    }

    public void setDeviceAcquired(boolean deviceAcquired) {
        mDeviceAcquired = deviceAcquired;
    }

    public CustomerType getCustomerType() {
        return mCustomerType;
    }

    @Override
    public void setCustomerType(CustomerType customerType) {
        mCustomerType = customerType;
    }

    public String toJSONString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("UserName", mUserName);
            // A null quota is passed as a null value, and org.json's put removes the key for null,
            // so the key is simply absent and fromJSONString reads it back as null.
            obj.put("DeviceQuota", mDeviceCountQuota != null ? mDeviceCountQuota.toJSONObject() : null);
            obj.put("StorageQuota", mStorageQuota != null ? mStorageQuota.toJSONObject() : null);
            obj.put("DeviceAcquired", mDeviceAcquired);
            // Requires mCustomerType to be set: ordinal() on null throws NullPointerException,
            // which the JSONException catch does not handle.
            obj.put("CustomerType", mCustomerType.ordinal());
        } catch (JSONException e) {
            LogUtils.e(LOG_TAG, "toJSONString", e);
        }
        // If a put throws, the string still holds the keys written before it.
        return obj.toString();
    }

    public AccountInfo fromJSONString(String json) {
        try {
            // Only this constructor can throw JSONException, since the opt getters never throw; a
            // malformed string therefore leaves every field unchanged.
            JSONObject obj = new JSONObject(json);
            // A missing name reads as null rather than an empty string.
            mUserName = obj.optString("UserName", null);
            mDeviceCountQuota = Quota.fromJSONObject(obj.optJSONObject("DeviceQuota"));
            mStorageQuota = Quota.fromJSONObject(obj.optJSONObject("StorageQuota"));
            // A missing flag reads as false.
            mDeviceAcquired = obj.optBoolean("DeviceAcquired");
            // The stored ordinal indexes values(), so the enum's constant order must stay as it
            // was when the data was written; a missing key falls back to None's ordinal, and an
            // ordinal past the end throws ArrayIndexOutOfBoundsException.
            mCustomerType = CustomerType.values()[obj.optInt("CustomerType", CustomerType.None.ordinal())];
        } catch (JSONException e) {
            LogUtils.e(LOG_TAG, "fromJSONString", e);
        }
        return this;
    }

    public static class Quota implements AccountInfoNative.QuotaNative {
        private long mTotal;
        private long mUsed;

        public long getTotal() {
            return this.mTotal;
        }

        @Override
        public void setTotal(long total) {
            this.mTotal = total;
        }

        public long getUsed() {
            return this.mUsed;
        }

        @Override
        public void setUsed(long used) {
            this.mUsed = used;
        }

        public JSONObject toJSONObject() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("Total", this.mTotal);
                obj.put("Used", this.mUsed);
                return obj;
            } catch (JSONException e) {
                LogUtils.e(AccountInfo.LOG_TAG, "toJSONObject", e);
            }
            return obj;
        }

        /**
         * A null object gives a null quota, so a quota absent from the JSON stays null; a missing
         * Total or Used reads as 0.
         */
        public static Quota fromJSONObject(JSONObject obj) {
            Quota quota = null;
            if (obj != null) {
                quota = new Quota();
                quota.mTotal = obj.optLong("Total");
                quota.mUsed = obj.optLong("Used");
            }
            return quota;
        }
    }
}
