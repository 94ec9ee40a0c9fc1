package com.ralrorel.engine;

import android.os.AsyncTask;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.utils.LogUtils;

import java.util.concurrent.CountDownLatch;

/**
 * Runs both fetches at once, waits for both, caches the result, then reports on the main thread.
 */
class AccountInfoController$GetAccountInfoTask extends AsyncTask<Void, Void, AccountInfo> {
    private NativeEngine$FutureCallback mCallback;
    private EngineService mService;

    AccountInfoController$GetAccountInfoTask(EngineService service, NativeEngine$FutureCallback callback) {
        this.mService = service;
        this.mCallback = callback;
    }

    @Override
    protected AccountInfo doInBackground(Void... params) {
        AccountInfo value = null;
        AccountInfoController$FutureCallbackImpl accountInfoCallback;
        AccountInfoController$FutureCallbackImpl deviceAcquiredCallback;
        // Count 2, one per fetch: await returns only after both done calls.
        CountDownLatch latch = new CountDownLatch(2);
        try {
            accountInfoCallback = new AccountInfoController$FutureCallbackImpl(latch);
            deviceAcquiredCallback = new AccountInfoController$FutureCallbackImpl(latch);
            this.mService.fetchAccountInfo(accountInfoCallback);
            this.mService.fetchDeviceAcquired(deviceAcquiredCallback);
            // Blocks this background thread with no timeout.
            latch.await();
            value = (AccountInfo) accountInfoCallback.getValue();
            value.setDeviceAcquired(((Boolean) deviceAcquiredCallback.getValue()).booleanValue());
            AccountInfoController.storeAccountInfo(value);
        } catch (InterruptedException e) {
            LogUtils.e("GetAccountInfoTask", "getAccountInfo", e);
        }
        return value;
    }

    @Override
    protected void onPostExecute(AccountInfo accountInfo) {
        if (this.mCallback != null) {
            this.mCallback.done(accountInfo);
        }
    }
}
