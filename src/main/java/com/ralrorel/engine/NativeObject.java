/*
 * Base for Java objects that wrap a native handle stored as a long, where zero marks no handle.
 */
package com.ralrorel.engine;

import java.io.Serializable;

public abstract class NativeObject implements Disposable, Serializable {
    private long NativeHandle = 0;

    public NativeObject(long handle) {
        NativeHandle = handle;
    }

    public long GetHandle() {
        return NativeHandle;
    }

    protected void ResetHandle() {
        NativeHandle = 0;
    }
}
