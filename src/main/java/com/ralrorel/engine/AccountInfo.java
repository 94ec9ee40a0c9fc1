package com.ralrorel.engine;

import com.ralrorel.engine.interfaces.AccountInfoNative;
import com.ralrorel.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cached as JSON in shared preferences by AccountInfoController, so toJSONString and
 * fromJSONString must keep identical keys.
 */
public class AccountInfo implements AccountInfoNative {
    final static String LOG_TAG = AccountInfo.class.getName();

    private String mUserName;
    private AccountInfo$Quota mDeviceCountQuota;
    private AccountInfo$Quota mStorageQuota;
    private boolean mDeviceAcquired;
    /**
     * Stored by ordinal, so reordering CustomerType constants changes what cached values mean.
     */
    private CustomerType mCustomerType;

    public String getUserName() {
        return mUserName;
    }

    @Override
    public void setUserName(String userName) {
        mUserName = userName;
    }

    public AccountInfo$Quota getStorageQuota() {
        return mStorageQuota;
    }

    @Override
    public void setStorageQuota(AccountInfo$Quota storageQuota) {
        mStorageQuota = storageQuota;
    }

    public AccountInfo$Quota getDeviceCountQuota() {
        return mDeviceCountQuota;
    }

    @Override
    public void setDeviceCountQuota(AccountInfo$Quota deviceCountQuota) {
        mDeviceCountQuota = deviceCountQuota;
    }

    public boolean isDeviceAcquired() {
        return mDeviceAcquired;
    }

    /**
     * Filled separately from the account fetch, by GetAccountInfoTask.
     */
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
            // With org.json, put with a null value removes the key. A missing quota is therefore
            // left out and reads back as null.
            obj.put("DeviceQuota", mDeviceCountQuota != null ? mDeviceCountQuota.toJSONObject() : null);
            obj.put("StorageQuota", mStorageQuota != null ? mStorageQuota.toJSONObject() : null);
            obj.put("DeviceAcquired", mDeviceAcquired);
            obj.put("CustomerType", mCustomerType.ordinal());
        } catch (JSONException e) {
            LogUtils.e(LOG_TAG, "toJSONString", e);
        }
        return obj.toString();
    }

    @Override
    public AccountInfo fromJSONString(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The null fallback keeps a missing name null rather than empty.
            mUserName = obj.optString("UserName", null);
            mDeviceCountQuota = AccountInfo$Quota.fromJSONObject(obj.optJSONObject("DeviceQuota"));
            mStorageQuota = AccountInfo$Quota.fromJSONObject(obj.optJSONObject("StorageQuota"));
            // A missing flag reads as false.
            mDeviceAcquired = obj.optBoolean("DeviceAcquired");
            // A missing type falls back to None.
            mCustomerType = CustomerType.values()[obj.optInt("CustomerType", CustomerType.None.ordinal())];
        } catch (JSONException e) {
            LogUtils.e(LOG_TAG, "fromJSONString", e);
        }
        // Returns this so a call can be chained, as in new AccountInfo().fromJSONString(json).
        return this;
    }
}
