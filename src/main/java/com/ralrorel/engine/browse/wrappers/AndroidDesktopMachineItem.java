/*
 * Wraps a native desktop machine entry and caches its ID, display name and OS type.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

public class AndroidDesktopMachineItem extends NativeObject {

    /**
     * Field initializers run right after super(pointer) returns, so these native calls happen once
     * the NativeObject constructor has finished. The getItem methods return these values captured
     * at construction, while the native getters query again on each call.
     */
    private final String mId = getId();
    private final String mDisplayName = getDisplayName();
    private final String mOsType = getOsType();

    public AndroidDesktopMachineItem(long pointer) {
        super(pointer);
    }

    private native void nativeDispose();

    public native String getId();

    public String getItemId() {
        return mId;
    }

    public native String getDisplayName();

    public String getItemDisplayName() {
        return mDisplayName;
    }

    public native String getOsType();

    public String getItemOsType() {
        return mOsType;
    }

    @Override
    public void Dispose() {
        nativeDispose();
    }
}
