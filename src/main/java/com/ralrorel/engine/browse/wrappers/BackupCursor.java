/*
 * Cursor over native backups that mirrors ArchiveCursor, but with a package-private constructor
 * and no checked exceptions declared on its native calls.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

/**
 * BackupCursor类继承自NativeObject，用于获取备份浏览器的数据。
 * 它有一个构造函数，该构造函数接收一个长整型的句柄，这个句柄通常用于本地代码和Java代码之间的通信。
 * 这个类提供了三个方法：GetAndroidBackupBrowser()，Dispose()和Next()。这些方法都是与本地代码交互的接口。
 * 
 * @see NativeObject
 */
public class BackupCursor extends NativeObject
{
	BackupCursor(long handle)
	{
		super(handle);
	}

    /**
     * 获取Android备份浏览器
     * 
     * 此方法用于获取一个AndroidBackupBrowser对象，该对象包含设备的备份信息
     * 通过调用本地方法GetBackup()来获取备份信息，并将其用于构造新的AndroidBackupBrowser对象
     * 
     * @return 返回一个AndroidBackupBrowser对象，用于表示设备的备份信息
     */
    public AndroidBackupBrowser GetAndroidBackupBrowser(){
    	// Each call wraps a fresh handle in a new AndroidBackupBrowser, so two calls give two
    	// separate wrappers.
    	return new AndroidBackupBrowser(GetBackup()); 
    }

    private native void NativeDispose();
    public native boolean Next();
    private native long GetBackup();

    @Override
    public void Dispose()
    {
        this.NativeDispose();
    }
}
