/*
 * Passes account info from the native engine on to an optional caller callback. Keep stops code
 * shrinking from removing or renaming the class and its done method.
 */
package com.ralrorel.acronistrueimage.service;

import android.support.annotation.Keep;

import com.ralrorel.engine.AccountInfo;
import com.ralrorel.engine.NativeEngine;

@Keep
class GetAccountInfoCallback implements NativeEngine.FutureCallback<AccountInfo> {

    private final NativeEngine.FutureCallback mCallback;

    GetAccountInfoCallback(NativeEngine.FutureCallback callback) { mCallback = callback; }

    @Override
    @Keep
    public void done(AccountInfo accountInfo) {
        if (mCallback != null) {
            mCallback.done(accountInfo);
        }
    }
}
