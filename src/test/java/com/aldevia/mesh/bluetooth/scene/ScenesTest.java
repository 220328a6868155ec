/*
 * Builds a timed scene named Night in the scene editor, with the Living room lights and a colour
 * for Ceiling. It then checks that each light stores a matching alarm and scene entry, and that
 * running the scene sets each light's state. The new scene is looked up as id 2.
 */
package com.aldevia.mesh.bluetooth.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    @Test
    public void timedSceneOfTwoLightsIsStoredOnThemAndExecuted() {
        AppDriver.demoHome(AppDriver.USER);
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        app.tap("skip_button").tap("tab_scene").tap("add_room_btn").type("scene_edit_name", "Night");
        // room_for_scense_check selects the whole Living room, which gives the two actions checked
        // below.
        app.tap("Add action").tap("Living room").tap("room_for_scense_check").back();
        app.tap("Ceiling").tap("image_color2").tap("Save");
        app.tap("Time").tap("scene_anytime_switch").tap("Save").tap("Save");

        Scene scene = SceneManage.getInstance().getSceneById(2);
        assertEquals("Night", scene.getName());
        assertTrue(scene.isTimerScene());
        assertEquals(2, scene.getDeviceIdList().size());
        for (SceneDevice action : scene.getDeviceIdList()) {
            SimulatedMesh.Light light = SimulatedMesh.find(action.getDeviceMeshId());
            // Takes each light's first alarm; its positions 5, 6 and 8 must equal the scene's
            // hour, its minute and scene id 2.
            int[] alarm = light.alarms.values().iterator().next();
            assertArrayEquals(new int[]{scene.getHour(), scene.getMinute(), 2}, new int[]{alarm[5], alarm[6], alarm[8]});
            // Position 1 of the light's entry for scene 2 must hold the action's brightness.
            assertEquals(action.getBrightness(), light.scenes.get(2)[1]);
            // Each light is switched off here, so the later checks that it is on can pass only if
            // running the scene turns it on.
            light.on = false;
        }

        app.tap("Night");
        AppDriver.idle(500);
        for (SceneDevice action : scene.getDeviceIdList()) {
            SimulatedMesh.Light light = SimulatedMesh.find(action.getDeviceMeshId());
            assertTrue(light.on);
            assertEquals(action.getBrightness(), light.brightness);
            // The mask keeps the low 24 bits, so a stored colour such as 0xFFFF8800 compares equal
            // to the light's 0xFF8800.
            assertEquals(action.getColor() & 0xFFFFFF, light.color);
        }
    }
}
