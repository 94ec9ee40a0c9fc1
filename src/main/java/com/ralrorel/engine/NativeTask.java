/*
 * Runnable wrapper around a native task handle. run executes the task and then releases it;
 * Dispose releases it without executing.
 */
package com.ralrorel.engine;

public class NativeTask extends NativeObject implements Runnable {

    private static final long serialVersionUID = 2307562674935551614L;

    public NativeTask(long handle) {
        super(handle);
    }

    @Override
    public void run() {

        NativeExecute();

        NativeDispose();
    }

    @Override
    public void Dispose() {
        NativeDispose();
    }

    private native void NativeDispose();

    private native void NativeExecute();
}
