/*
 * Wraps a native desktop cloud browser that delivers results to receivers through two receive
 * calls, one for archive browsers and one for machine items. Each call is started with its own
 * receiver interface and stopped with its own paired cancel method. Dispose frees the native
 * object.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

public class AndroidDesktopCloudBrowser extends NativeObject {

    private long mTaskArchiveHandle;

    private long getTaskArchiveHandle() {
        return mTaskArchiveHandle;
    }

    private void setTaskArchiveHandle(long value) {
        mTaskArchiveHandle = value;
    }

    private long mTaskMachineHandle;

    private long getTaskMachineHandle() {
        return mTaskMachineHandle;
    }

    private void setTaskMachineHandle(long value) {
        mTaskMachineHandle = value;
    }

    public AndroidDesktopCloudBrowser(long pointer) {
        super(pointer);
    }

    public interface IReceiverArchiveBrowser extends IDesktopReceiver {
    }

    private native void nativeDispose();

    public native void startReceiveArchiveBrowser(IReceiverArchiveBrowser receiver);

    public native void cancelReceiveArchiveBrowser();

    public interface IReceiverMachineItem extends IDesktopReceiver {
    }

    /**
     * Pairs with cancelReceiveMachineItem; cancelReceiveArchiveBrowser stops only the
     * archive-browser call.
     */
    public native void startReceiveMachineItem(IReceiverMachineItem receiver);

    public native void cancelReceiveMachineItem();

    @Override
    public void Dispose() {
        nativeDispose();
    }
}
