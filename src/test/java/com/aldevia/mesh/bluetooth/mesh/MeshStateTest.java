/*
 * Prepares the demo home so that room membership, an alarm and a scene exist only on the simulated
 * lights. It then logs in and checks that DeviceMange, RoomManage and SceneManage hold what the
 * lights report. A second test checks that TelinkLightService.Instance() returns null after the
 * application's doDestroy.
 */
package com.aldevia.mesh.bluetooth.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the mesh logs in, the lights come online with their states and answer the queries for
 * their groups, alarms and scenes; the answers reach the devices, their room and the scene.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshStateTest {

    @Test
    public void lightsAnswersReachDeviceRoomAndScene() {
        int home = AppDriver.demoHome(AppDriver.USER);
        // The cloud's room has no devices yet; the lights know they are in its group.
        AppDriver.cloud().setProperty(home, AppDriver.cloud().getProperty(home).replace("{\"deviceAddr\":1},{\"deviceAddr\":2}", ""));
        SimulatedMesh.Light desk = SimulatedMesh.find(1);
        SimulatedMesh.Light ceiling = SimulatedMesh.find(2);
        // In the layout ScenesTest reads, positions 5, 6 and 8 hold hour 7, minute 30 and scene 1,
        // which the assertions below expect.
        desk.alarms.put(3, new int[]{0, 3, 0, 0, 0x7F, 7, 30, 0, 1});
        // The assertions below expect brightness 80 from position 1 and colour 0x0040C0 built from
        // the last three values.
        ceiling.scenes.put(1, new int[]{1, 80, 20, 0x00, 0x40, 0xC0});
        // Ceiling being off in the mesh must show as ConnectionStatus.OFF in the app, while the
        // lamp reports ON.
        ceiling.on = false;
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        app.tap("skip_button");
        // The extra 2.5 s after the skip gives the mesh login and the lights' answers time to
        // arrive.
        AppDriver.idle(2500);

        Device d1 = DeviceMange.getInstance().getDeviceByMesh(1);
        Device d2 = DeviceMange.getInstance().getDeviceByMesh(2);
        assertEquals(ConnectionStatus.ON, d1.getConnectionStatus());
        assertEquals(ConnectionStatus.OFF, d2.getConnectionStatus());
        assertEquals(AppDriver.ROOM, d2.getGroupId());
        assertTrue(RoomManage.getInstance().getRoomById(AppDriver.ROOM).getDeviceList().contains(d2));
        assertEquals(7, d1.getScene_time().get(1).workHour);
        Scene scene = SceneManage.getInstance().getSceneById(1);
        assertTrue(scene.isTimerScene());
        assertEquals(30, scene.getMinute());
        SceneDevice action = scene.isHadSceneDevice(2);
        assertEquals(80, action.getBrightness());
        assertEquals(0x0040C0, action.getColor());
    }

    @Test
    public void destroyedServiceIsNoLongerHandedOut() {
        assertNotNull(TelinkLightService.Instance());
        MyApplication.getApp().doDestroy();
        assertNull(TelinkLightService.Instance());
    }
}
