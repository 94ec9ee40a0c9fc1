/*
 * Wraps a native photo provider. GetSources returns a raw ArrayList and may throw
 * NativeBrowseException, and Dispose releases the native object.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.exceptions.NativeBrowseException;

import java.util.ArrayList;

public class AndroidPhotoBrowser extends NativeObject 
{
    private static final long serialVersionUID = -6451099687883262963L;

	public AndroidPhotoBrowser(long handle)
	{
		super(handle);
	}

    private native void NativeDispose();
	public native ArrayList GetSources() throws NativeBrowseException;

    @Override
    public void Dispose() 
    {
        this.NativeDispose();
    }
}
