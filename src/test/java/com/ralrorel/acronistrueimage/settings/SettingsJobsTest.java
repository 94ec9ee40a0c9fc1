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
        mainScreen();
        host.command("tap Navigate up");
        host.command("tap left_drawer/Settings");
        System.out.println(host.command("taps 8 Version"));
        System.out.println(com.ralrorel.acronistrueimage.AppContext.isSupportMode());
        System.out.println(host.command("tap Send feedback"));
        java.io.File f = store.newFile("notes.txt");
        java.nio.file.Files.write(f.toPath(), "hello".getBytes());
        System.out.println(host.command("type feedback_text It stopped"));
        System.out.println(host.command("tap attach_button"));
        System.out.println(host.command("pick " + f));
        System.out.println(host.command("menu send_feedback"));
        for (java.io.File r : new java.io.File(store.getRoot(), "reports").listFiles()) for (String n : r.list()) System.out.println(r + "/" + n);
    }
}
