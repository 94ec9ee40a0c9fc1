/*
 * Forwards the result of a successful device-acquisition refresh straight to an engine future
 * callback. The result is passed on unchanged, and nothing happens when the callback is null.
 */
package com.ralrorel.acronistrueimage.service;

import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.PropertyController;

final class DeviceSuccessForwarder implements PropertyController.OnSuccessListener {

    private final NativeEngine.FutureCallback callback;

    private DeviceSuccessForwarder(NativeEngine.FutureCallback callback) {
        this.callback = callback;
    }

    static public PropertyController.OnSuccessListener create(NativeEngine.FutureCallback callback) {
        return new DeviceSuccessForwarder(callback);
    }

    @Override
    public void onSuccess(Object result) {
        if (callback != null) {
            callback.done(result);
        }
    }

}
