/*
 * Wraps one native contact, exposing its ID, its metadata as a JSONObject, its display name and
 * its image bytes.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.NativeObject;

import org.json.JSONObject;

import pt.ptempresas.cloudbackup.R;

public class AndroidContactDetailBrowser extends NativeObject {

    private static final long serialVersionUID = -1171336231956836382L;

    AndroidContactDetailBrowser(long pointer) {
        super(pointer);
    }

    private native void NativeDispose();

    public native String GetID();

    private native String GetDisplayName();

    private native JSONObject GetMetadata();

    public JSONObject GetNativeMetadata() {
        return GetMetadata();
    }

    /**
     * A null native name is replaced by the localized no_name string, so callers get text either
     * way. This step needs the application from AppContext to be available.
     */
    public String GetNativeDisplayName() {
        String name = GetDisplayName();
        return name == null ? AppContext.getApplication().getString(R.string.no_name) : name;
    }

    public native byte[] GetImage();

    @Override
    public void Dispose() {
        NativeDispose();
    }
}
