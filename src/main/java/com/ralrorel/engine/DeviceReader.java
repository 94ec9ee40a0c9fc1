/*
 * Java side of a native reader reached through a handle; Dispose releases the native object.
 */
package com.ralrorel.engine;

import java.util.ArrayList;

public class DeviceReader extends NativeObject
{
    public DeviceReader(long nativeHandle)
    {
        super(nativeHandle);
    }

    public void Dispose()
    {
        NativeDispose();
    }

    public native ArrayList GetPossibleResources();
    private native void NativeDispose();
}
