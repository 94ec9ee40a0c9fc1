/*
 * Wraps a native photo source. Both GetAssets and GetPhotoItems take a set of child IDs and return
 * raw lists, but only GetPhotoItems declares NativeBrowseException.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.exceptions.NativeBrowseException;

import java.util.ArrayList;
import java.util.HashSet;

public class AndroidPhotoSourceBrowser extends NativeObject 
{
    private static final long serialVersionUID = 3223167340298246588L;

	public AndroidPhotoSourceBrowser(long handle)
	{
		super(handle);
	}

    private native void NativeDispose();
    public native String GetID();
	public native ArrayList GetAssets(HashSet childIDs);
	public native ArrayList GetPhotoItems(HashSet childIDs) throws NativeBrowseException;

    @Override
    public void Dispose() 
    {
        this.NativeDispose();
    }
}
