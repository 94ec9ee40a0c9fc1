package com.ralrorel.acronistrueimage.start;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public TemporaryFolder store = new TemporaryFolder();
    Host host;

    @Before
    public void setUp() {
        System.setProperty("standin.store", store.getRoot().getPath());
        host = Device.host();
    }

    @Test
    public void launchRoutesSignedOutUserToStartScreen() {
        host.start();
        System.out.println(host.screen());
        assertEquals(StartActivity.class, host.activity().getClass());
    }
}
