/*
 * Wraps a native handle through NativeObject; Dispose hands off to the native method
 * NativeDispose, and no other behaviour is added.
 */
package com.ralrorel.engine.wrappers;

import com.ralrorel.engine.NativeObject;

public class AndroidFile extends NativeObject {
    private static final long serialVersionUID = -2194407592207005903L;

    public AndroidFile(long handle) {
        super(handle);
    }

    @Override
    public void Dispose() {
        NativeDispose();
    }

    private native void NativeDispose();
}
