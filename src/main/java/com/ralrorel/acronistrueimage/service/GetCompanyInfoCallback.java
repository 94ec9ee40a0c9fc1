/*
 * Takes company info from the native engine and stores it as JSON in shared preferences under
 * "company_info". It then passes the same object on to the caller's callback when one was given.
 */
package com.ralrorel.acronistrueimage.service;

import android.support.annotation.Keep;

import com.ralrorel.engine.CompanyInfo;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.utils.AppHelper;

@Keep
class GetCompanyInfoCallback implements NativeEngine.FutureCallback<CompanyInfo> {

    private final NativeEngine.FutureCallback mCallback;

    GetCompanyInfoCallback(NativeEngine.FutureCallback callback) { mCallback = callback; }

    @Override
    @Keep
    public void done(CompanyInfo companyInfo) {
        AppHelper.putStringSharedPreference("company_info", companyInfo.toJSONString());

        if (mCallback != null) {
            mCallback.done(companyInfo);
        }
    }
}
