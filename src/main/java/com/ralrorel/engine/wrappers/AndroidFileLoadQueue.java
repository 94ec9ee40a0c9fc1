package com.ralrorel.engine.wrappers;

import com.ralrorel.browse.fragments.PhotoGridFragment;
import com.ralrorel.engine.NativeObject;

// file load queue  JNI wrapper
public class AndroidFileLoadQueue extends NativeObject {

    private static final long serialVersionUID = 7487148160330604086L;

    /**
     * Package-private constructor: only code in this package can wrap an existing native handle.
     */
    AndroidFileLoadQueue(long handle) {
        super(handle);
    }

    // disposes the native queue instance
    @Override
    public void Dispose() {
        NativeDispose();
    }

    /**
     * Both counts come from the native queue, not from any Java-side state.
     */
    public native long GetCount();
    public native long GetMaxConcurrentItems();

    // appends an item to the queue
    public native void Append(int idx, final AndroidFile android, final PhotoGridFragment fragment);
    public native void Cancel();

    private native void NativeDispose();
}
