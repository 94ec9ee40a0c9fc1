/*
 * Wraps a native contact browser; GetSources returns a raw ArrayList built natively, and Dispose
 * frees the native object.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

import java.util.ArrayList;

public class AndroidContactBrowser extends NativeObject {

    private static final long serialVersionUID = 2605377397415643565L;

    public AndroidContactBrowser(long pointer) {
        super(pointer);
    }

    private native void NativeDispose();

    public native ArrayList GetSources();

    @Override
    public void Dispose() {
        NativeDispose();
    }
}
