// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: the device an archive was made
// from (Browse.Device), and the choice of what to restore from it.
package standin.engine;

import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.DeviceType;
import com.ralrorel.engine.OSType;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.HashSet;

@Implements(AndroidDeviceBrowser.class)
public class ShadowAndroidDeviceBrowser {

    @RealObject AndroidDeviceBrowser real;

    private Browse.Device device() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected DeviceType GetType() { return device().type(); }

    @Implementation
    protected OSType GetOSType() { return device().osType(); }

    @Implementation
    protected ArrayList GetPossibleResources() { return device().possibleResources(); }

    @Implementation
    protected long GetContactProvider() { return device().provider(DeviceData.CONTACTS); }

    @Implementation
    protected long GetCalendarProvider() { return device().provider(DeviceData.CALENDARS); }

    @Implementation
    protected long GetPhotoProvider() { return device().provider(DeviceData.MEDIA); }

    @Implementation
    protected long GetMessageProvider() { return device().provider(DeviceData.MESSAGES); }

    @Implementation
    protected AndroidDeviceBrowser Clone() { return Browse.wrap(AndroidDeviceBrowser.class, device().copy()); }

    /** The declared parameter names are not what the app passes: (source id, contact id). */
    @Implementation
    protected void AddContact(String sourceId, String contactId) { device().add(ProviderItem.CONTACTS, sourceId, contactId); }

    @Implementation
    protected void AddCalendar(String sourceId, String calendarId) { device().add(ProviderItem.CALENDARS, sourceId, calendarId); }

    @Implementation
    protected void AddMessage(String sourceId, String threadId, String messageId) { device().add(ProviderItem.MESSAGES, sourceId, threadId, messageId); }

    @Implementation
    protected void AddMessageThread(String sourceId, String threadId) { device().add(ProviderItem.MESSAGES, sourceId, threadId); }

    @Implementation
    protected void AddPhotoAsset(String sourceId, String itemId, ProviderItem kind) { device().add(kind, sourceId, itemId); }

    @Implementation
    protected DeviceReader CreateFilteredDevice() { return device().filtered(); }

    /** The app passes the kinds chosen for the restore, not the ones to leave out. */
    @Implementation
    protected DeviceReader Filter(HashSet selected) { return device().filter(selected); }
}
