/*
 * Wraps a native password-agent handle: Dispose releases it natively, and setPassword returns a
 * native boolean task handle.
 */
package com.ralrorel.engine;

import com.ralrorel.engine.task.NativeTaskHandlerBoolean;

public class NativePasswordAgentHandler extends NativeObject {
    public NativePasswordAgentHandler(long handle)
    {
        super(handle);
    }

    @Override
    public void Dispose()
    {
        nativeDispose();
    }

    private native void nativeDispose();

    public native NativeTaskHandlerBoolean setPassword(String password, boolean save);
}
