/*
 * Edits the demo home on one phone through the UI (a light renamed, a room added, a timed scene
 * added), then wipes the local state with secondPhone and logs in again to check that each edit is
 * rebuilt. login launches LoginActivity, waits 3 s and skips to the main screen. tapAddCell opens
 * the add cell at the end of a grid. secondPhone finishes all activities, clears
 * SharedPreferences, deletes every database and nulls the self-typed static fields of the place,
 * device, room and scene classes. After the wipe, the second login can only learn the edits from
 * what the first session pushed.
 */
package com.aldevia.mesh.bluetooth.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.PlaceManage;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * A home's changes go to the cloud (PlaceBean.pushPlace) and come back on a second phone
 * (PlaceBean.parseProperty).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceSyncTest {

    @Test
    public void changesComeBackOnASecondPhone() throws Exception {
        int home = AppDriver.demoHome(AppDriver.USER);
        AppDriver app = login();
        app.tap("tab_setting").tap("Devices");
        ((View) app.find("Desk lamp").getParent()).findViewById(R.id.item_device_image).performLongClick();
        app.top();
        // Renames the lamp, then backs out three screens to the main tabs before the room is
        // added.
        app.tap("setting").type("rename_edt", "Reading lamp").back().back().back();
        app.tap("tab_room");
        tapAddCell(app, "list_room");
        // The new room gets the renamed lamp, which is tapped by its new name.
        app.type("room_edit_name", "Kitchen").tap("Reading lamp").tap("done");
        app.tap("tab_scene");
        tapAddCell(app, "list_scene");
        app.type("scene_edit_name", "Wake up").tap("Add action").tap("Living room").tap("Ceiling").tap("done");
        // The anytime switch on the time screen makes this a timed scene; the second done saves
        // the scene.
        app.tap("select_scene_time").tap("scene_anytime_switch").tap("done").tap("done");
        AppDriver.idle(1000);
        // Kept from the first phone so that its time can be compared after the reload; the new
        // scene is the one with id 2.
        Scene pushed = SceneManage.getInstance().getSceneById(2);
        assertTrue(AppDriver.cloud().getProperty(home).contains("Wake up"));

        secondPhone();
        app = login();
        assertEquals("Reading lamp", DeviceMange.getInstance().getDeviceByMesh(1).getName());
        assertEquals("Ceiling", DeviceMange.getInstance().getDeviceByMesh(2).getName());
        // The new room's id follows the demo room's id: AppDriver.ROOM + 1.
        Room kitchen = RoomManage.getInstance().getRoomById(AppDriver.ROOM + 1);
        assertEquals("Kitchen", kitchen.name);
        assertEquals(1, kitchen.getDeviceList().get(0).getMeshAddress());
        Scene scene = SceneManage.getInstance().getSceneById(2);
        assertEquals("Wake up", scene.getName());
        assertEquals(2, scene.getDeviceIdList().get(0).getDeviceMeshId());
        assertTrue(scene.isTimerScene());
        // Times are compared as minutes of the day; for example, 7:30 gives 7 * 60 + 30 = 450 on
        // both sides.
        assertEquals(pushed.getHour() * 60 + pushed.getMinute(), scene.getHour() * 60 + scene.getMinute());
        assertTrue(app.tap("tab_room").screen().contains("Kitchen"));
    }

    private static AppDriver login() {
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        return app.tap("skip_button");
    }

    /** Taps the trailing "add" cell of a grid. */
    private static void tapAddCell(AppDriver app, String grid) {
        // The add cell is taken to be the grid's last child, so the grid must already hold it when
        // this runs.
        ViewGroup g = (ViewGroup) app.find(grid);
        g.getChildAt(g.getChildCount() - 1).performClick();
        app.top();
    }

    /** A second phone: the app's screens, data and managers start empty; cloud and lights stay. */
    private static void secondPhone() throws Exception {
        // Finishing the screens first leaves no activity from the first session on the stack when
        // the next one launches.
        for (Activity a : MyApplication.getAllActivity()) {
            a.finish();
        }
        // commit writes synchronously, so the preferences are already cleared when the next login
        // starts.
        MyApplication.sharedPreferences.edit().clear().commit();
        for (String db : MyApplication.getApp().databaseList()) {
            MyApplication.getApp().deleteDatabase(db);
        }
        // Each field whose type is its own class is set with a null target, which works only for
        // static fields; afterwards no cached instance of these classes remains.
        for (Class<?> c : new Class<?>[]{PlaceBean.class, PlaceManage.class, DeviceMange.class, RoomManage.class, SceneManage.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
