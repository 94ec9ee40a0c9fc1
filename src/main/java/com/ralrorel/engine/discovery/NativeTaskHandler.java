/*
 * Java side of a native callback object: discovery results and failures go to native methods, and
 * Dispose does nothing.
 */
package com.ralrorel.engine.discovery;

import com.ralrorel.engine.NativeObject;

public class NativeTaskHandler extends NativeObject {

    public NativeTaskHandler(long handle) {
        super(handle);
    }

    @Override
    public void Dispose() {
    }

    public native void onComplete(BackendDiscoveryResult backendDiscoveryResult);

    public native void onException(String message);
}
