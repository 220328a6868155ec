/*
 * Adds a remote at mesh address 4 both to the cloud's device list and to SimulatedMesh, and binds
 * the Desk lamp to its first key from the device settings. It then checks that the first group
 * control switches only that lamp. The remote's three group ids are given on both sides, and the
 * binding puts the lamp in the first of them.
 */
package com.aldevia.mesh.bluetooth.remote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Settings → Devices, long press on a remote: key 1 bound to a light, then the Group 1 screen
 * switches that light off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCtrlTest {

    @Test
    public void lightBoundToKeyOneFollowsTheFirstGroupScreen() {
        int home = AppDriver.demoHome(AppDriver.USER);
        // A remote with the three groups adding it gives (0x8080..0x8082), listed first.
        AppDriver.cloud().setProperty(home, AppDriver.cloud().getProperty(home).replaceFirst("\"bulbsArray\":\\[",
                "\"bulbsArray\":[{\"deviceAddr\":4,\"displayName\":\"Remote\",\"bulbType\":241,\"icon\":\"remote\","
                        + "\"remoteGroupOneID\":32896,\"remoteGroupTwoID\":32897,\"remoteGroupThreeID\":32898},"));
        // The access key is passed as the string form of AppDriver.ACCESS_KEY.
        SimulatedMesh.addLight("A4:C1:38:10:00:07", AppDriver.MESH, "" + AppDriver.ACCESS_KEY, 4, 241, "V2.0")
                .groups.addAll(Arrays.asList(0x8080, 0x8081, 0x8082));
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        // Polls for up to 100 × 100 ms = 10 s until Skip is on screen, rather than waiting a fixed
        // time.
        for (int i = 0; i < 100 && !app.screen().contains("Skip"); i++) {
            AppDriver.idle(100);
        }
        app.tap("skip_button").tap("tab_setting").tap("setting_device").longTap("item_device_image");
        app.tap("setting").tap("belong_remote").tap("key1_layout").tap("Desk lamp").tap("done");
        AppDriver.idle(500);
        // Binding key 1 puts the lamp in group 0x8080.
        assertTrue(SimulatedMesh.find(1).groups.contains(0x8080));

        app.tap("light_img_1");
        AppDriver.idle(500);
        // Only the lamp is in that group, so Ceiling at address 2 stays on.
        assertFalse(SimulatedMesh.find(1).on);
        assertTrue(SimulatedMesh.find(2).on);
        // A second tap on the same control switches the group back on.
        app.tap("light_img_1");
        AppDriver.idle(500);
        assertTrue(SimulatedMesh.find(1).on);
    }
}
