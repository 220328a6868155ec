/*
 * Logs a user in to a demo home, opens the firmware upgrade list, and updates the one light still
 * on old firmware. The simulated light must then carry the shipped version, the list must drop it,
 * and the home pushed to the cloud must record the new version.
 */
package com.aldevia.mesh.bluetooth.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.aldevia.mesh.bluetooth.ui.update.UpdateActivity;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings → Firmware upgrade: the light on old firmware takes the shipped image and leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void updatingOneLightBringsItToTheShippedVersion() {
        // The home id returned here is the key of the cloud record checked at the end.
        int home = AppDriver.demoHome(AppDriver.USER);
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        app.tap("skip_button").tap("tab_setting").tap("setting_upgrade");
        // Desk lamp has V1.0, Ceiling already has the V2.0 of light_8267_DIM_V2.0.bin.
        assertEquals("Firmware upgrade\nCan be upgraded\nDesk lamp\nUpdate\nUpgrade all\n", app.screen());

        app.tap("Update");
        AppDriver.idle(1500);
        app.tap("update_now_btn");
        // Reads the simulated light's firmware directly, so this checks that the image reached the
        // light, not just the screen.
        assertEquals("V2.0", SimulatedMesh.find(1).firmware);
        assertTrue(app.top() instanceof UpdateActivity);
        assertTrue(app.screen(), !app.screen().contains("Desk lamp"));
        AppDriver.idle(500);
        assertTrue(AppDriver.cloud().getProperty(home).contains("\"curVersion\":\"2.0\""));
    }
}
