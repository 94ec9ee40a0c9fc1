/*
 * Enumerates the kinds of content the app can back up and maps each kind to its Android resources.
 * Create turns a stored constant name back into a value. Three lookup tables give each kind's list
 * icon, its larger empty-state icon and its display-name string. GetSupportedItems builds the
 * ordered set of kinds offered on the current device.
 */
package com.ralrorel.engine;

import com.ralrorel.utils.DeviceUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import pt.ptempresas.cloudbackup.R;

public enum ProviderItem {
    CONTACTS,
    PHOTOS,
    VIDEOS,
    CALENDARS,
    REMINDERS,
    MESSAGES;

    /**
     * Uses Enum.valueOf, so the name must match a constant exactly, case included; an unknown name
     * throws IllegalArgumentException and null throws NullPointerException.
     */
    public static ProviderItem Create(String name) {
        return ProviderItem.valueOf(name);
    }

    private static Map DRAWABLES = new HashMap() {{
        put(PHOTOS, R.drawable.ic_photo);
        put(VIDEOS, R.drawable.ic_video);
        put(CONTACTS, R.drawable.ic_contacts);
        put(CALENDARS, R.drawable.ic_calendars);
        put(MESSAGES, R.drawable.ic_sms);
        put(REMINDERS, R.drawable.ic_notifications);
    }};

    private static Map EMPTY_DRAWABLES = new HashMap() {{
        put(PHOTOS, R.drawable.ic_photo_48);
        put(VIDEOS, R.drawable.ic_video_48);
        put(CONTACTS, R.drawable.ic_contacts_48);
        put(CALENDARS, R.drawable.ic_calendars_48);
        put(MESSAGES, R.drawable.ic_sms_48);
        put(REMINDERS, R.drawable.ic_notifications_48);
    }};

    private static Map NAMES = new HashMap() {{
        put(PHOTOS, R.string.photos);
        put(VIDEOS, R.string.videos);
        put(CONTACTS, R.string.contacts);
        put(CALENDARS, R.string.calendars);
        put(MESSAGES, R.string.messages);
        put(REMINDERS, R.string.reminders);
    }};

    /**
     * LinkedHashSet keeps insertion order, so callers see CONTACTS, PHOTOS, VIDEOS, CALENDARS,
     * then MESSAGES only on devices with telephony; REMINDERS is never added here.
     */
    public static Set GetSupportedItems() {
        Set providers = new LinkedHashSet();

        providers.add(CONTACTS);
        providers.add(PHOTOS);
        providers.add(VIDEOS);
        providers.add(CALENDARS);

        boolean isPhone = DeviceUtils.hasTelephonySystemFeature();
        if(isPhone) {
            providers.add(MESSAGES);
        }

        return providers;
    }

    /**
     * Every constant has an entry in each of the three tables, so for a non-null type the unboxing
     * cast always finds a value.
     */
    public static int getProviderDrawable(ProviderItem type)  {
        return (int) DRAWABLES.get(type);
    }

    public static int getProviderEmptyDrawable(ProviderItem type)  {
        return (int) EMPTY_DRAWABLES.get(type);
    }

    public static int getProviderName(ProviderItem type)  {
        return (int) NAMES.get(type);
    }
}
