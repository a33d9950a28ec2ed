package com.evdetra.project;

import android.content.Intent;

import com.evdetra.project.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.Driver;
import stubserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void explore() throws Exception {
        PortalServer server = PortalServer.start();
        Driver d = new Driver();
        d.start(GuideActivity.class, new Intent());
        System.out.println(d.screen());
        d.click("iv_start_tray");
        System.out.println(d.screen());
    }
}
