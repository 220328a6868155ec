package com.aldevia.mesh.bluetooth.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.light.SimulatedMesh;
import com.telink.util.EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Devices → a light → its settings → Upgrade now: the light logs in to the OTA with the home's mesh,
 * a light lost on the way shows the failure, and a new try upgrades it.
 */
@RunWith(RobolectricTestRunner.class)
public class LightUpgradeTest {

    @Test
    public void failedUpgradeIsShownAndASecondTryUpgrades() {
        AppDriver app = DeviceCtrlTest.openDeskLamp().tap("setting").tap("upgrade_now");
        // Grab the light now, so that it can be removed from the mesh and put back later.
        SimulatedMesh.Light lamp = SimulatedMesh.find(1);

        // The light goes out of range once its first progress arrives.
        EventListener<String> unplug = event -> {
            // Status 52 is OTA progress. The first one arrives after 100 ms (progress 20 × 5),
            // before the upgrade completes.
            if (((DeviceEvent) event).getArgs().status == 52) {
                SimulatedMesh.lights.remove(lamp);
            }
        };
        MyApplication.getApp().addEventListener(DeviceEvent.STATUS_CHANGED, unplug);
        app.tap("bt_update_bulbs");
        assertTrue(app.screen(), app.screen().contains("Upgrade failed"));

        // The listener must go before the light comes back. Otherwise the second try's first
        // progress would unplug it again.
        MyApplication.getApp().removeEventListener(unplug);
        SimulatedMesh.lights.add(lamp);
        app.tap("bt_update_bulbs");
        // The last OTA step is posted at 600 ms (progress 120 × 5), so waiting 1000 ms lets it
        // finish.
        AppDriver.idle(1000);
        // This version is the image's bytes 2..4 reversed, behind a "V".
        assertEquals("V2.0", lamp.firmware);
    }
}
