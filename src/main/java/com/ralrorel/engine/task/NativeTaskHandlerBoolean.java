/*
 * Wraps a native task: run hands the observer to the native start and then calls nativeDispose,
 * and cancel goes straight to native code.
 */
package com.ralrorel.engine.task;

import com.ralrorel.engine.NativeObject;

public class NativeTaskHandlerBoolean  extends NativeObject {

    public NativeTaskHandlerBoolean( long handle ) {
        super( handle );
    }

    @Override
    public void Dispose() {
        nativeDispose();
    }

    public void run( NativeObserverBoolean observerBoolean ) {
        start( observerBoolean );
        nativeDispose();
    }

    public native void cancel();

    private native void start( NativeObserverBoolean observerBoolean );
    private native void nativeDispose();

}
