/*
 * Wraps a native message thread. It exposes the thread's ID, metadata as an org.json JSONObject
 * built natively, and its detail messages as a raw ArrayList.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class AndroidMessageThreadBrowser extends NativeObject 
{
    private static final long serialVersionUID = -1332308385025050390L;

	public AndroidMessageThreadBrowser(long handle)
	{
		super(handle);
	}

    private native void NativeDispose();
    public native String GetID();
    public native JSONObject GetMetadata();
	public native ArrayList GetDetailMessages();

    @Override
    public void Dispose() 
    {
        this.NativeDispose();
    }
}
