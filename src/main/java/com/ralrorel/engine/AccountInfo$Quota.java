package com.ralrorel.engine;

import com.ralrorel.engine.interfaces.AccountInfoNative$QuotaNative;
import com.ralrorel.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a total and a used amount as longs. The same type serves both device-count and storage
 * quotas.
 */
public class AccountInfo$Quota implements AccountInfoNative$QuotaNative {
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
            // The same object is returned on failure, possibly partly filled.
            return obj;
        } catch (JSONException e) {
            LogUtils.e(AccountInfo.LOG_TAG, "toJSONObject", e);
        }
        return obj;
    }

    /**
     * Null input gives null, so an absent quota stays absent instead of becoming zero.
     */
    public static AccountInfo$Quota fromJSONObject(JSONObject obj) {
        AccountInfo$Quota quota = null;
        if (obj != null) {
            quota = new AccountInfo$Quota();
            // Missing keys read as 0.
            quota.mTotal = obj.optLong("Total");
            quota.mUsed = obj.optLong("Used");
        }
        return quota;
    }
}
