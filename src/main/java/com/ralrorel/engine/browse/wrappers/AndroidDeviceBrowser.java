/*
 * Wraps a native handle for a mobile device so Java can read device details, push contacts,
 * calendars, messages and photo assets into it, and get browsers for each content kind.
 * GetProviderBrowser matches the requested wrapper class to one of four private native getters and
 * wraps the handle that getter returns in a new wrapper of that class. getBrowseType reports
 * MOBILE, while start and cancel do nothing. Dispose hands release to the native side.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.DeviceType;
import com.ralrorel.engine.NativeObject;
import com.ralrorel.engine.OSType;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.exceptions.NativeBrowseException;

import java.util.ArrayList;
import java.util.HashSet;

public class AndroidDeviceBrowser extends NativeObject implements IDeviceBrowser {
    private static final long                serialVersionUID = -3527731198001008170L;

    public AndroidDeviceBrowser(long handle)
    {
        super(handle);
    }

    private native void NativeDispose();
    /**
     * These four native getters return raw handles, and GetProviderBrowser is the only shown
     * caller that wraps them.
     */
    private native long GetContactProvider() throws NativeBrowseException;
    private native long GetCalendarProvider() throws NativeBrowseException;
    private native long GetPhotoProvider() throws NativeBrowseException;
    private native long GetMessageProvider() throws NativeBrowseException;
    public native void AddContact(String contactHash, String xml);
    public native void AddCalendar(String calendarHash, String xml);
    public native void AddMessage(String from, String subject, String body);
    public native void AddMessageThread(String from,String threadHashAndMetadata);
    public native void AddPhotoAsset(String hashAndDisplayData, String contentUri, ProviderItem providerItem);
    
    public native ArrayList GetPossibleResources() throws NativeBrowseException;
    public native AndroidDeviceBrowser Clone();
    public native DeviceType GetType() throws NativeBrowseException;
    public native String GetDeviceName();
    public native OSType GetOSType() throws NativeBrowseException;
    public native String GetModel();
    public native DeviceReader GetSourceDevice();
    public native DeviceReader CreateFilteredDevice();
    public native DeviceReader Filter(HashSet itemsToExclude);

    public long GetHandle() {
        return super.GetHandle();
    }
    
    @Override
    public void Dispose() {
        NativeDispose();
    }

	@Override
	public BrowseType getBrowseType() {
		return BrowseType.MOBILE;
	}

	/**
	 * Does nothing, so a receiver passed here never gets any callback from this browser.
	 */
	@Override
	public void start(IDesktopReceiver receiver) {
		// empty
	}

	/**
	 * Does nothing, so there is nothing to stop for this browser.
	 */
	@Override
	public void cancel() {
		// empty
	}

	/**
	 * The class is compared by identity, so any class other than these four, including a supertype
	 * or subclass of one, returns null. Only the native getter of the matched branch runs, and its
	 * NativeBrowseException propagates. For example, GetProviderBrowser(AndroidPhotoBrowser.class)
	 * calls GetPhotoProvider and returns new AndroidPhotoBrowser(handle).
	 */
	public <T> T GetProviderBrowser(Class<T> providerBrowserClass) throws NativeBrowseException
    {
		return providerBrowserClass == AndroidContactBrowser.class 
			? providerBrowserClass.cast(new AndroidContactBrowser(this.GetContactProvider()))
		    :providerBrowserClass == AndroidCalendarBrowser.class
			?providerBrowserClass.cast(new AndroidCalendarBrowser(this.GetCalendarProvider())) 
				:providerBrowserClass == AndroidPhotoBrowser.class
				?providerBrowserClass.cast(new AndroidPhotoBrowser(this.GetPhotoProvider())) 
					:providerBrowserClass == AndroidMessageBrowser.class
					?providerBrowserClass.cast(new AndroidMessageBrowser(this.GetMessageProvider())) 
					:null;
	}
}
