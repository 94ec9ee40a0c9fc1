/*
 * Wraps one native photo asset. The thumbnail is offered both as a URI and as raw bytes. Only
 * GetMetadata and GetContentUri declare NativeBrowseException, so callers must handle it just for
 * those two.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.exceptions.NativeBrowseException;

import org.json.JSONObject;

public class AndroidPhotoAssetBrowser extends NativeObject 
{
    private static final long serialVersionUID = -3980133195053972009L;

	public AndroidPhotoAssetBrowser(long handle)
	{
		super(handle);
	}

    private native void NativeDispose();
    public native String GetID();
    public native String GetDisplayName();
    public native JSONObject GetMetadata() throws NativeBrowseException;
    public native ProviderItem GetProviderItem();
    public native String GetThumbnailUri();
    public native byte[] GetThumbnailByteArray();
    public native String GetContentUri() throws NativeBrowseException;
	
    @Override
    public void Dispose() 
    {
        this.NativeDispose();
    }
}
