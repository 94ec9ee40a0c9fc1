package com.ralrorel.acronistrueimage.settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {
    @Rule public TemporaryFolder store = new TemporaryFolder();
    Host host;

    @Before
    public void setUp() {
        System.setProperty("standin.store", store.getRoot().getPath());
        host = Device.host();
    }

    /** Signs up and backs up through onboarding: the main screen. */
    void mainScreen() {
        host.start();
        for (String c : new String[]{"tap backup_to_cloud", "tap createAccount", "type loginEditText ana@example.com",
                "type passwordEditText secret123", "tap actionAccountButton", "tap allow_access_button",
                "tap backup_settings", "back", "tap next_button", "tap backup_button", "tap button1"}) {
            host.command(c);
        }
    }

    @Test
    public void explore() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        java.io.File dir = new java.io.File(app.getDataDir(), "shared_prefs");
        System.out.println("before start: " + java.util.Arrays.toString(dir.list()) + " bound " + org.robolectric.Shadows.shadowOf(app).getBoundServiceConnections());
        mainScreen();
        System.out.println("after: " + java.util.Arrays.toString(dir.list()));
    }
}
