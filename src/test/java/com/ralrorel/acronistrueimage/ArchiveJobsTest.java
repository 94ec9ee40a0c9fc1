package com.ralrorel.acronistrueimage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Device;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArchiveJobsTest {
    @Rule public TemporaryFolder store = new TemporaryFolder();
    Host host;

    @Before
    public void setUp() {
        System.setProperty("standin.store", store.getRoot().getPath());
        host = Device.host();
    }

    void write(String name, String json) throws Exception {
        Files.write(new File(store.getRoot(), name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    String run(String... commands) {
        String screen = null;
        for (String c : commands) screen = host.command(c);
        return screen;
    }

    /** Signed in on this device, backed up, and on the archive list. */
    void backedUp() throws Exception {
        write("accounts.json", "{\"ana@example.com\": {\"password\": \"secret1\"}}");
        write("session.json", "{\"user\": \"ana@example.com\", \"password\": \"secret1\"}");
        host.start();
        run("tap backupButton", "tap button1", "", "tap Navigate up", "tap left_drawer/Restore");
    }

    @Test
    public void explore() throws Exception {
        backedUp();
        System.out.println(host.screen());
        System.out.println(run("long DefaultBluetoothDeviceName", "tap Delete", "type password nope12"));
        System.out.println(run("tap delete_button"));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println(d + " " + d.isShowing() + " " + org.robolectric.util.ReflectionHelpers.getField(d, "attached") + " dismissed=" + org.robolectric.util.ReflectionHelpers.getField(d, "dismissed")+ " sched=" + org.robolectric.util.ReflectionHelpers.getField(d, "dismissScheduled"));
    }
}
