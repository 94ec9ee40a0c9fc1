/*
 * Wraps a native contact source, giving its ID and a raw ArrayList of its detail contacts built in
 * native code; Dispose frees the native object.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

import java.util.ArrayList;

public class AndroidContactSourceBrowser extends NativeObject {

    private static final long serialVersionUID = 3403080114646501103L;

    public AndroidContactSourceBrowser(long pointer) {
        super(pointer);
    }

    private native void NativeDispose();

    public native String GetID();

    public native ArrayList GetDetailContacts();

    @Override
    public void Dispose() {
        NativeDispose();
    }
}
