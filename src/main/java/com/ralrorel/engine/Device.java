/*
 * Supplies device identity and descriptive strings through a singleton that is created on first
 * use, plus factories for the contact, media, calendar and message providers. Generated IDs pair
 * the high bits of Fixed with either the device's Android ID or random bits. AndroidID is read in
 * a static initializer from the application context, so the application must exist before this
 * class loads.
 */
package com.ralrorel.engine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.BackupActivity;
import com.ralrorel.engine.calendar.CalendarProvider;
import com.ralrorel.engine.contacts.ContactProvider;
import com.ralrorel.engine.media.MediaProvider;
import com.ralrorel.engine.message.MessageProvider;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.PermissionUtil;

import java.math.BigInteger;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import pt.ptempresas.cloudbackup.R;

public class Device implements Resource
{
	public static Device getInstance()
	{
		if (instance == null) instance = new Device();
		return instance;
	}

	public static String generateGuid()
	{
		// Random low 64 bits give a new upper-case UUID on each call, all sharing the high half of
		// Fixed.
		return (new UUID(Fixed.getMostSignificantBits(), new Random().nextLong())).toString().toUpperCase();
	}

	public String GetID()
	{
		// The Android ID is parsed as hex and longValue keeps only its low 64 bits, so hex "ff"
		// becomes low bits 255 and the ID stays the same while the Android ID does; non-hex text
		// throws NumberFormatException.
		BigInteger bigAndroidID = new BigInteger(AndroidID, 16);
		return new UUID(Fixed.getMostSignificantBits(), bigAndroidID.longValue()).toString().toUpperCase();
	}

	public String GetDisplayName()
	{
		String deviceName = android.os.Build.MODEL;
		BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		String bluetoothName = defaultAdapter != null ? defaultAdapter.getName() : null;

		// The Bluetooth name wins when it has non-blank text; otherwise, or when there is no
		// adapter, the model is returned.
		return !TextUtils.isEmpty(bluetoothName) && bluetoothName.trim().length() > 0 ? bluetoothName : deviceName;
	}

	public String GetModificationTag()
	{
		return "";
	}

	public String GetMetadata()
	{
		return "null";
	}

	public Set GetPossibleResources() {
		BackupActivity activity = AppContext.getCurrentActivity();
		if (activity != null) {
			try {
				// With a current activity, the protections from settings are filtered by
				// PermissionUtil; with no activity, or when EngineNullException is thrown, all
				// supported items are returned.
				return PermissionUtil.checkPermissions(activity.getService().getSettings().GetProtections(), false);
			} catch (EngineNullException e) {
				e.printStackTrace();
			}
		}
		return ProviderItem.GetSupportedItems();
	}

	public String GetModel()
	{
		return android.os.Build.MODEL;
	}

	public String GetPlatform()
	{
		return android.os.Build.HARDWARE;
	}

	public static boolean isTablet() {
		boolean isTablet = AppContext.getApplication().getResources().getBoolean(R.bool.isTablet);
		LogUtils.d(LOG_TAG, "------------------------------------ isTablet = " + isTablet);
		return isTablet;
	}

	public String GetOSVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

    public ContactProvider CreateContactProvider()
    {
        return new ContactProvider();
    }

	public MediaProvider CreateMediaProvider()
	{
		return MediaProvider.Create(ProviderItem.GetSupportedItems());
	}

    public CalendarProvider CreateCalendarProvider()
    {
        return new CalendarProvider();
    }

    public MessageProvider CreateMessageProvider()
    {
        return new MessageProvider();
    }

	private static Device instance;
	private static final String LOG_TAG = Device.class.getName();
	private static UUID Fixed = UUID.fromString("02428699-0b2e-4750-9c04-1473073afb0a");
	@SuppressLint("HardwareIds")
	private static String AndroidID =
			android.provider.Settings.Secure.getString(AppContext.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
}
