/*
 * Turns a failed device-acquisition refresh into a result for an engine future callback. The
 * listener logs the exception under the engine service tag, then reports false to the wrapped
 * callback. It skips that call when no callback was given.
 */
package com.ralrorel.acronistrueimage.service;

import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.PropertyController;
import com.ralrorel.utils.LogUtils;

final class DeviceFailureForwarder implements PropertyController.OnFailureListener {

    private final NativeEngine.FutureCallback callback;

    private DeviceFailureForwarder(NativeEngine.FutureCallback callback) {
        this.callback = callback;
    }

    static public PropertyController.OnFailureListener create(NativeEngine.FutureCallback callback) {
        return new DeviceFailureForwarder(callback);
    }

    @Override
    public void onFailure(Exception ex) {
        LogUtils.e(EngineService.TAG, "getDeviceAcquired.onFailure", ex);

        if (callback != null) {
            callback.done(false);
        }
    }

}
