/*
 * Forwards a task's boolean result or error message to native code, together with a separate task
 * handle that is kept apart from this object's own native handle. Each callback works once: it
 * forwards and then disposes this object. When GetHandle() returns 0, a callback or Dispose only
 * logs a DeadObjectException and makes no native call.
 */
package com.ralrorel.engine.task;

import android.os.DeadObjectException;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.utils.LogUtils;

public class NativeObserverHandlerBoolean extends NativeObject implements NativeObserverBoolean {
    private static final String LOG_TAG = NativeObserverHandlerBoolean.class.getName();

    /**
     * Handle of the task that the result belongs to; it is passed to each native callback, while
     * this object's own handle comes from the superclass.
     */
    private long mTaskHandle;

    public NativeObserverHandlerBoolean( long handle, long taskHandle ) {
        super( handle );
        mTaskHandle = taskHandle;
    }

    @Override
    public void Dispose() {
        if ( GetHandle() == 0 ) {
            LogUtils.e( LOG_TAG, "Dispose", new DeadObjectException() );
        } else {
            nativeDispose();
            ResetHandle();
        }
    }

    @Override
    public void onComplete( boolean result ) {
        if ( GetHandle() == 0 ) {
            LogUtils.e( LOG_TAG, "onComplete", new DeadObjectException() );
        } else {
            nativeOnComplete( result, mTaskHandle );
            // Disposing right after forwarding makes the callback one-shot for this handler.
            Dispose();
        }
    }

    @Override
    public void onException( String message ) {
        if ( GetHandle() == 0 ) {
            LogUtils.e( LOG_TAG, "onException", new DeadObjectException() );
        } else {
            nativeOnException( message, mTaskHandle );
            Dispose();
        }
    }

    private native void nativeDispose();
    private native void nativeOnComplete( boolean result, long taskHandler );
    private native void nativeOnException( String reason, long taskHandler );

}
