/*
 * Fetches account information from the engine service on a background thread, adds whether the
 * device is acquired, caches the result as JSON in shared preferences and optionally passes it to
 * a callback. GetAccountInfoTask starts two engine fetches that report through FutureCallbackImpl
 * instances sharing one latch with count two, and reads both values only after the latch opens.
 * getAccountInfo reads the cache alone without touching the engine, returning the last stored
 * value or null if nothing was ever stored.
 */
package com.ralrorel.engine;

import android.os.AsyncTask;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;

import java.util.concurrent.CountDownLatch;

public class AccountInfoController {
    public static final String KEY_ACCOUNT_INFO = "account_info";
    private EngineService mService;

    public AccountInfoController(EngineService service) {
        mService = service;
    }

    public void initialize() {
        // Without a callback the result is only written to the cache.
        new GetAccountInfoTask(mService, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The callback gets the AccountInfo, or null if the fetch produced none or the wait was
     * interrupted.
     */
    public void updateAccountInfo(NativeEngine.FutureCallback callback) {
        new GetAccountInfoTask(mService, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static AccountInfo getAccountInfo() {
        AccountInfo accountInfo = null;
        String json = AppHelper.getStringSharedPreference(KEY_ACCOUNT_INFO, null);
        if (json != null) {
            accountInfo = new AccountInfo().fromJSONString(json);
        }
        return accountInfo;
    }

    /**
     * A null result leaves the previously cached value in place.
     */
    static void storeAccountInfo(AccountInfo accountInfo) {
        if (accountInfo != null) {
            AppHelper.putStringSharedPreference(KEY_ACCOUNT_INFO, accountInfo.toJSONString());
        }
    }

    static class FutureCallbackImpl implements NativeEngine.FutureCallback {
        /**
         * Shared by both callbacks of one task; each done call counts it down once.
         */
        private CountDownLatch mLatch;
        private Object mValue;

        FutureCallbackImpl(CountDownLatch latch) {
            this.mLatch = latch;
        }

        @Override
        public void done(Object value) {
            // The value is written before countDown, so the thread waiting on the latch sees it
            // once await returns.
            this.mValue = value;
            this.mLatch.countDown();
        }

        public Object getValue() {
            return this.mValue;
        }
    }

    static class GetAccountInfoTask extends AsyncTask<Void, Void, AccountInfo> {
        private NativeEngine.FutureCallback mCallback;
        private EngineService mService;

        GetAccountInfoTask(EngineService service, NativeEngine.FutureCallback callback) {
            this.mService = service;
            this.mCallback = callback;
        }

        @Override
        protected AccountInfo doInBackground(Void... params) {
            AccountInfo value = null;
            FutureCallbackImpl accountInfoCallback;
            FutureCallbackImpl deviceAcquiredCallback;
            // Count 2, one per fetch; there is no timeout, so await blocks until both callbacks
            // have called done.
            CountDownLatch latch = new CountDownLatch(2);
            try {
                accountInfoCallback = new FutureCallbackImpl(latch);
                deviceAcquiredCallback = new FutureCallbackImpl(latch);
                this.mService.fetchAccountInfo(accountInfoCallback);
                this.mService.fetchDeviceAcquired(deviceAcquiredCallback);
                latch.await();
                // The cast requires fetchAccountInfo to report an AccountInfo or null.
                value = (AccountInfo) accountInfoCallback.getValue();
                if (value != null) {
                    // A null device-acquired result counts as false, as a failed fetch already does.
                    value.setDeviceAcquired(Boolean.TRUE.equals(deviceAcquiredCallback.getValue()));
                }
                // Stored before onPostExecute runs, so a callback that calls getAccountInfo
                // already reads this result.
                AccountInfoController.storeAccountInfo(value);
            } catch (InterruptedException e) {
                LogUtils.e("GetAccountInfoTask", "getAccountInfo", e);
            }
            return value;
        }

        @Override
        protected void onPostExecute(AccountInfo accountInfo) {
            if (this.mCallback != null) {
                // Runs on the main thread, after doInBackground has finished.
                this.mCallback.done(accountInfo);
            }
        }
    }
}
