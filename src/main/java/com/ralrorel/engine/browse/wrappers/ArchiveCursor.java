/*
 * Steps through archives held on the native side. Next moves the native cursor and reports a
 * boolean, GetAndroidArchiveBrowser wraps the archive handle the cursor yields, and Dispose
 * releases the cursor.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.exceptions.NativeBrowseException;

public class ArchiveCursor extends NativeObject {

    private static final long serialVersionUID = 5034191104591992352L;
    
    public ArchiveCursor(long handle) {
        super(handle);
    }
    
    /**
     * 获取Android归档浏览器
     * 
     * 本方法调用本地方法GetArchive()获取归档句柄，并将结果作为参数传递给AndroidArchiveBrowser的构造函数
     * 
     * @return 返回一个AndroidArchiveBrowser对象，该对象封装了当前的归档
     */
    public AndroidArchiveBrowser GetAndroidArchiveBrowser() throws NativeBrowseException{
    	// Each call builds a new wrapper. If GetArchive throws, no wrapper is created and the
    	// exception reaches the caller.
    	return new AndroidArchiveBrowser(GetArchive()); 
    }
    
    @Override
    public void Dispose() {
        
        NativeDispose();
    }
    
    public native boolean Next();
    
    private native void NativeDispose();
    
    private native long GetArchive() throws NativeBrowseException;
}
