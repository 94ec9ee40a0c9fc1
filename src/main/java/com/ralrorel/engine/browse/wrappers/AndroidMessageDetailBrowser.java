/*
 * Read-only wrapper for one native message. Each getter calls native code on every use instead of
 * caching a value, and the sent and received dates are read separately.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.MessageState;
import com.ralrorel.engine.MessageType;
import com.ralrorel.engine.NativeObject;

import java.util.Date;

public class AndroidMessageDetailBrowser extends NativeObject 
{
    private static final long serialVersionUID = 5388049516277914454L;

	public AndroidMessageDetailBrowser(long handle)
	{
		super(handle);
	}

    private native void NativeDispose();
	public native String GetID();
	public native String GetAddress();
	public native String GetSender();
	public native String GetSubject();
	public native String GetBody();
	public native MessageType GetType();
	public native MessageState GetState();
	public native Date GetDateSent();
	public native Date GetDateReceived();
	
    @Override
    public void Dispose() 
    {
        this.NativeDispose();
    }
}
