/*
 * Wraps a native message provider. GetSources returns a raw ArrayList built in native code, and
 * Dispose releases the native object.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

import java.util.ArrayList;

public class AndroidMessageBrowser extends NativeObject 
{
    private static final long serialVersionUID = 6264439708864074785L;

	public AndroidMessageBrowser(long handle)
	{
		super(handle);
	}

    private native void NativeDispose();
	public native ArrayList GetSources();

    @Override
    public void Dispose() 
    {
        this.NativeDispose();
    }
}
