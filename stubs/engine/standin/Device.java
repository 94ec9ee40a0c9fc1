/*
 * Stand-in for the phone's own data: content providers for contacts, calendars, messages and media,
 * filled from a JSON data file (system property standin.device), which the app reads and writes
 * through the ContentResolver like a real device's.
 */
package standin;

public class Device {
    /** Makes the device ready (its providers filled from the data file) and returns its host. */
    public static Host host() {
        return new Host();
    }
}
