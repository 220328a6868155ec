/*
 * Creates a room holding both demo lights from the room tab, and checks that both simulated lights
 * join its group. It then deletes the room from its settings and checks that the group is gone
 * from the lights, from RoomManage and from the saved devices. The new room takes the group id
 * AppDriver.ROOM + 1.
 */
package com.aldevia.mesh.bluetooth.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    @Test
    public void newRoomGroupsItsLightsAndDeletingItTakesThemOut() {
        AppDriver.demoHome(AppDriver.USER);
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        app.tap("skip_button").tap("tab_room");
        // The add cell follows the rooms.
        ((ViewGroup) app.top().findViewById(R.id.list_room)).getChildAt(RoomManage.getInstance().size()).performClick();
        app.top();
        app.type("room_edit_name", "Bedroom").tap("Desk lamp").tap("Ceiling").tap("done");
        AppDriver.idle(500);
        int group = AppDriver.ROOM + 1;
        assertTrue(SimulatedMesh.find(1).groups.contains(group) && SimulatedMesh.find(2).groups.contains(group));

        // Deletion goes through the room's settings and a confirmation; the 2 s wait gives both
        // lights time to leave the group.
        app.tap("Bedroom").tap("setting").tap("dialog_delete_view").tap("OK");
        AppDriver.idle(2000);
        assertFalse(SimulatedMesh.find(1).groups.contains(group) || SimulatedMesh.find(2).groups.contains(group));
        assertNull(RoomManage.getInstance().getRoomById(group));
        // Its lights are saved without a room.
        DeviceMange.getInstance().reloadLocalData();
        assertEquals(0, DeviceMange.getInstance().getDeviceByMesh(1).getGroupId());
        assertEquals(0, DeviceMange.getInstance().getDeviceByMesh(2).getGroupId());
        // Deleting the room returns to MainActivity.
        assertTrue(app.top() instanceof MainActivity);
    }
}
