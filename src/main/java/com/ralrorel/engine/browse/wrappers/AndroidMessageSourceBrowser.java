/*
 * Wraps a native message source. Its constructor is package-private, so only code in this package
 * can wrap a handle, and GetMessageThreads returns a raw ArrayList.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

import java.util.ArrayList;

public class AndroidMessageSourceBrowser extends NativeObject 
{
    private static final long serialVersionUID = -2334826266374050541L;

	AndroidMessageSourceBrowser(long handle)
	{
		super(handle);
	}

    private native void NativeDispose();
    public native String GetID();
	public native ArrayList GetMessageThreads();

    @Override
    public void Dispose() 
    {
        this.NativeDispose();
    }
}
