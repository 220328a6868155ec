/*
 * Drives RoomManage directly. A room added while SELECTED_HOME is HOME_A is gone after switching
 * to HOME_B and reloading, and it comes back after switching back. reloadLocalData has to be
 * called after each change of the key, because the manager shows the rooms of the home selected
 * when it reloads.
 */
package com.aldevia.mesh.bluetooth.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rooms are kept per home: switching the selected home shows that home's rooms only. */
@RunWith(RobolectricTestRunner.class)
public class RoomManageTest {

    @Test
    public void keepsTheRoomsOfEachHome() {
        SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, "HOME_A");
        RoomManage rooms = RoomManage.getInstance();
        Room kitchen = new Room();
        kitchen.setRoomId(0x8001);
        kitchen.name = "Kitchen";
        rooms.add(kitchen);

        SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, "HOME_B");
        rooms.reloadLocalData();
        assertEquals(0, rooms.size());

        SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, "HOME_A");
        rooms.reloadLocalData();
        assertEquals("Kitchen", rooms.getRoomById(0x8001).name);
        // A lookup by id and name needs both to match; the right id with another name gives null.
        assertNull(rooms.getRoomByIdAndName(0x8001, "Hall"));
    }
}
