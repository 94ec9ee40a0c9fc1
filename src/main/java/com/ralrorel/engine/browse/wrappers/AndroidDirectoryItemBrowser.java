/*
 * Wraps a native directory entry. Its name, time, size, content URL and type come from native
 * getters on each call. start and cancel forward to native code that sends entries to a receiver.
 * The generic IDesktopReceiver given to start must also be an IReceiverDirectoryItemBrowser.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

import java.util.Date;

/***
 * AndroidDirectoryItemBrowser 类继承自NativeObject，并实现了IDeviceBrowser接口。
 * 它提供了在Android设备上浏览目录和文件的功能，包括获取文件和目录信息，控制浏览操作等。
 */
public class AndroidDirectoryItemBrowser extends NativeObject implements IDeviceBrowser {
    private long mTaskChildrenHandle;

    public AndroidDirectoryItemBrowser(long handle) {
        super(handle);
    }

    private native void nativeDispose();
    public native String getName();
    public native Date getModificationTime();
    public native long getSize();
    public native String getContentUrl();
    public native DirectoryItemType getType();
    public native void startReceiveDirectoryItemBrowser(IReceiverDirectoryItemBrowser receiverInfo);
    public native void cancelReceiveDirectoryItemBrowser();

    @Override
    public void Dispose() {
        this.nativeDispose();
    }

    @Override
    public IDeviceBrowser.BrowseType getBrowseType() {
        return IDeviceBrowser.BrowseType.DIRECTORY;
    }

    /***
     * 开始接收目录项浏览器的消息
     *
     * @param receiverInfo 接收目录项浏览器消息的接口
     */
    @Override
    public void start(IDesktopReceiver receiverInfo) {
        // The cast throws ClassCastException for any receiver that does not implement
        // IReceiverDirectoryItemBrowser, while null passes the cast unchanged.
        this.startReceiveDirectoryItemBrowser((IReceiverDirectoryItemBrowser) receiverInfo);
    }

    /***
     * 取消接收目录项浏览器消息
     *
     */
    @Override
    public void cancel() {
        this.cancelReceiveDirectoryItemBrowser();
    }

    private long getTaskChildrenHandle() {
        return this.mTaskChildrenHandle;
    }

    private void setTaskChildrenHandle(long handle) {
        this.mTaskChildrenHandle = handle;
    }

    public String toString() {
        // Calls native getType and getName each time, producing text such as "{FILE:photo.jpg
        // (@1b6d3586)}". The hex identity hash tells apart entries that share a name.
        return "{" + this.getType() + ":" + this.getName() + " (@" + Integer.toHexString(this.hashCode()) + ")}";
    }

    /***
     * 这是一个接口，定义了接收目录项浏览器消息的方法。
     */
    public interface IReceiverDirectoryItemBrowser extends IDesktopReceiver {
    }

    /*
     *  * DirectoryItemType 是一个枚举类，用于定义目录项的类型。
     */
    public static enum DirectoryItemType {
        ROOT,
        UNKNOWN,
        DRIVE,
        DIRECTORY,
        FILE;

        private DirectoryItemType() {
        }
    }
}
