/*
 * Checks that a scan started from Settings → Devices adds three lights to the demo home's mesh,
 * each with its own mesh address, a non-empty name pushed to the cloud and a working switch. The
 * lights come from SimulatedMesh: lights.get(2) plus two factory lights added with distinct MACs
 * and versions. After the scan, each light is looked up by its mesh address in DeviceMange and by
 * its index in the device grid.
 */
package com.aldevia.mesh.bluetooth.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.aldevia.mesh.bluetooth.ui.adddevice.AddDeviceActivity;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @Test
    public void scanFromTheDeviceListAddsTheFactoryLightsThatThenSwitch() {
        int home = AppDriver.demoHome(AppDriver.USER);
        List<SimulatedMesh.Light> factory = new ArrayList<>(Arrays.asList(SimulatedMesh.lights.get(2),
                SimulatedMesh.addFactoryLight("A4:C1:38:10:00:04", 1, "V1.2"),
                SimulatedMesh.addFactoryLight("A4:C1:38:10:00:05", 1, "V2.0")));
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        // Polls for up to 600 × 100 ms = 60 s until the flow after login puts AddDeviceActivity on
        // top, rather than waiting a fixed time.
        for (int i = 0; i < 600 && !(app.top() instanceof AddDeviceActivity); i++) {
            AppDriver.idle(100);
        }
        // The first add screen is skipped, and the scan is then started from Settings → Devices →
        // setting.
        app.tap("skip_button").tap("tab_setting").tap("setting_device").tap("setting");
        // The scan, the joins and the 16 s search window.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // add_device_complete ends the adding; the 500 ms wait gives the saved devices time to
        // reach DeviceMange and the grid.
        app.tap("add_device_btn").tap("add_device_complete");
        AppDriver.idle(500);

        // A TreeSet sorts the addresses, so the final check does not depend on the order of the
        // factory list.
        TreeSet<Integer> addresses = new TreeSet<>();
        List<Device> devices = DeviceMange.getInstance().getAllDevices();
        GridView grid = (GridView) app.find("list_device");
        for (SimulatedMesh.Light light : factory) {
            assertEquals(AppDriver.MESH, light.meshName);
            // Each light must have joined the home's mesh and be stored under its new address with
            // its own MAC.
            Device device = DeviceMange.getInstance().getDeviceByMesh(light.meshAddress);
            assertEquals(light.mac, device.getMacAddress());
            addresses.add(light.meshAddress);
            // Each new light is shown and pushed with a name.
            String name = ((TextView) grid.getChildAt(devices.indexOf(device)).findViewById(R.id.item_device_name)).getText().toString();
            assertFalse(name.isEmpty());
            // The name is searched for in quotes in the home's cloud property, so a name that is
            // only part of another name does not match.
            assertTrue(AppDriver.cloud().getProperty(home).contains("\"" + name + "\""));
            grid.getChildAt(devices.indexOf(device)).findViewById(R.id.item_device_image).performClick();
            AppDriver.idle(300);
            // The icon tap must leave the simulated light off.
            assertFalse(light.on);
        }
        // The three lights must take mesh addresses 3, 4 and 5, after the demo lights at 1 and 2.
        assertEquals("[3, 4, 5]", addresses.toString());
    }
}
