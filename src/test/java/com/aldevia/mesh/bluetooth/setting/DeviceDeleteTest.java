package com.aldevia.mesh.bluetooth.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Deleting an online light in its settings: it is kicked out of the mesh, and once it reports
 * offline it leaves the devices, rooms and scenes of the home pushed to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDeleteTest {

    @Test
    public void deletingAnOnlineLightKicksItOut() {
        // Everything below relies on the desk lamp being the light at mesh address 1, with MAC
        // A4:C1:38:10:00:01.
        AppDriver app = DeviceCtrlTest.openDeskLamp();
        app.tap("setting").tap("delete_device_btn").tap("dialog_positive_btn");
        AppDriver.idle(1500);
        // A light that has been kicked out has no mesh name, as in factory state.
        assertNull(SimulatedMesh.findByMac("A4:C1:38:10:00:01").meshName);
        assertNull(DeviceMange.getInstance().getDeviceByMesh(1));
        assertTrue(app.screen(), app.screen().startsWith("Devices\nCeiling"));
        String place = AppDriver.cloud().getProperty(MyApplication.getApp().getCurrentHome().getDeviceId());
        // The "[,}]" after the 1 keeps addresses such as 10 or 12 from matching. Only address 1
        // counts.
        assertFalse(place, place.matches(".*\"deviceAddr\":1[,}].*"));
    }
}
