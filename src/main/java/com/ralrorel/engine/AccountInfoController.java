package com.ralrorel.engine;

import android.os.AsyncTask;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.utils.AppHelper;

public class AccountInfoController {
    /**
     * The shared-preference key holding the cached AccountInfo JSON.
     */
    public static final String KEY_ACCOUNT_INFO = "account_info";
    private EngineService mService;

    public AccountInfoController(EngineService service) {
        mService = service;
    }

    public void initialize() {
        // THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of waiting on
        // the serial default executor.
        new AccountInfoController$GetAccountInfoTask(mService, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void updateAccountInfo(NativeEngine$FutureCallback callback) {
        new AccountInfoController$GetAccountInfoTask(mService, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads only the cached copy and returns null before anything has been stored.
     */
    public static AccountInfo getAccountInfo() {
        AccountInfo accountInfo = null;
        String json = AppHelper.getStringSharedPreference(KEY_ACCOUNT_INFO, null);
        if (json != null) {
            accountInfo = new AccountInfo().fromJSONString(json);
        }
        return accountInfo;
    }

    static void storeAccountInfo(AccountInfo accountInfo) {
        // Null is ignored, so a fetch returning null keeps the previous cache.
        if (accountInfo != null) {
            AppHelper.putStringSharedPreference(KEY_ACCOUNT_INFO, accountInfo.toJSONString());
        }
    }
}
