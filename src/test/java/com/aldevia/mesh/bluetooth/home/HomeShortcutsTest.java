/*
 * Checks two home-screen behaviours of the demo home: a tap on a light's shortcut switches the
 * light off, and a device shortcut added from the home screen shows up on return. The cloud's home
 * property is edited before login so that Ceiling starts hidden from the home. The first assertion
 * checks that it is hidden and the last one checks that it is back.
 */
package com.aldevia.mesh.bluetooth.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeShortcutsTest {

    @Test
    public void lightShortcutSwitchesAndAddedShortcutAppearsOnHome() {
        int home = AppDriver.demoHome(AppDriver.USER);
        // This is a plain text replacement in the cloud JSON; if the pattern stops matching,
        // Ceiling stays on the home and the assertFalse below fails.
        AppDriver.cloud().setProperty(home, AppDriver.cloud().getProperty(home)
                .replace("\"icon\":\"ceiling\",\"showOnHome\":true", "\"icon\":\"ceiling\",\"showOnHome\":false"));
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        app.tap("skip_button");
        AppDriver.idle(1000);
        assertTrue(app.top() instanceof MainActivity);
        assertFalse(app.screen().contains("Ceiling"));

        // The grid cell's icon takes the tap, as a finger on the shortcut would.
        ((android.view.View) app.find("Desk lamp").getParent()).findViewById(R.id.item_device_image).performClick();
        AppDriver.idle(500);
        // The simulated light and the app's device record must both show the lamp as off.
        assertFalse(SimulatedMesh.find(1).on);
        assertEquals(ConnectionStatus.OFF, DeviceMange.getInstance().getDeviceByMesh(1).getConnectionStatus());

        // add_room_btn leads to the shortcut device list, where the right-hand view adds Ceiling;
        // two title_back taps return to MainActivity.
        app.tap("add_room_btn").tap("add_shortcut_device").tap("manage_shortcut_rightviwe");
        app.tap("title_back").tap("title_back");
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(app.screen(), app.screen().contains("Ceiling"));
    }
}
