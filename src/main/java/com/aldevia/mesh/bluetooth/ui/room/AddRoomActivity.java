/*
 * Builds or edits a Room and keeps the lights' mesh groups in step with it. initWidget picks the
 * room (a new one, or the stored one whose id the "EXTRA_DATA" room carries). It finds the room's
 * icon number and marks the lights already in the room, both in oldDevices and in the adapter.
 * save compares the adapter's selection against oldDevices and sends add and delete group commands
 * through CtrlDeviceHandler. It then updates each device's group id, stores rooms and devices,
 * pushes the place and broadcasts ACTION_NOTIFICATION.
 */
package com.aldevia.mesh.bluetooth.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.DeviceSelectAdapter;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a room (no extra) or edits the room of the "EXTRA_DATA" extra: its name, its icon
 * (r1..r6, a tap moves to the next one) and which lights are in its mesh group.
 */
public class AddRoomActivity extends BaseActivity {
    private Room room;
    private boolean isNew;
    private EditText nameEdit;
    private ImageView iconView;
    /**
     * Icon number from 1 to 6, matching the icon name "r" + iconNo.
     */
    private int iconNo = 1;
    private DeviceSelectAdapter adapter;
    /**
     * Lights in the room when the screen opened.
     */
    private ArrayList<Device> oldDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_room);
        initWidget();
    }

    @Override
    public void initWidget() {
        Room extra = (Room) getIntent().getSerializableExtra("EXTRA_DATA");
        isNew = extra == null;
        // The stored room is edited, not the copy carried by the intent.
        room = isNew ? new Room() : RoomManage.getInstance().getRoomById(extra.roomId);
        if (isNew) {
            room.icon = IconManage.getInstance().getIconByName("r1", room);
        }
        // Finds the current icon's number, so the first tap moves on from it; a name outside r1 to
        // r6 leaves iconNo at 1.
        for (int i = 1; i <= 6; i++) {
            if (("r" + i).equals(room.icon.getName())) {
                iconNo = i;
            }
        }
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(isNew ? R.string.add_room : R.string.room_edit_title);
        nameEdit = (EditText) findViewById(R.id.room_edit_name);
        nameEdit.setText(room.name);
        iconView = (ImageView) findViewById(R.id.room_icon);
        iconView.setImageResource(room.icon.getStatusOn());
        iconView.setOnClickListener(this);
        findViewById(R.id.room_addicon_btn).setOnClickListener(this);

        // oldDevices is taken from this same list, so both hold the same Device objects the
        // adapter shows.
        ArrayList<Device> lights = DeviceMange.getInstance().getAllDevicesDenyRemote();
        for (Device device : lights) {
            if (room.getDeviceList().contains(device)) {
                oldDevices.add(device);
            }
        }
        adapter = new DeviceSelectAdapter(this, lights);
        adapter.setSelected(oldDevices);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.room_icon:
            case R.id.room_addicon_btn:
                // Cycles 1, 2 and so on up to 6, then back to 1: with iconNo 6, 6 % 6 + 1 gives 1;
                // with 3 it gives 4.
                iconNo = iconNo % 6 + 1;
                room.icon = IconManage.getInstance().getIconByName("r" + iconNo, room);
                iconView.setImageResource(room.icon.getStatusOn());
                break;
            case R.id.done:
                save();
                break;
        }
    }

    /**
     * Stores the room. Chosen lights join its group (leaving the room they were in), lights
     * taken out leave it; a new room takes the next group address.
     */
    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            XlinkUtils.shortTips(getString(R.string.enter_room_name));
            return;
        }
        room.name = name;
        if (isNew) {
            // Group ids start above 32768 and grow by one per new room: a stored record of 0 gives
            // 32769, and a record of 32771 gives 32772. The record is written at once, before the
            // lights are regrouped.
            int groupId = Math.max(SharedPreferencesUtil.queryIntValue("GROUP_ID_RECORD"), 32768) + 1;
            SharedPreferencesUtil.keepShared("GROUP_ID_RECORD", groupId);
            room.setRoomId(groupId);
        }
        List<Device> selected = adapter.getSelected();
        for (Device device : selected) {
            if (!oldDevices.contains(device)) {
                // A light's group id is the id of the room it is in, so this finds the room it is
                // leaving.
                Room oldRoom = RoomManage.getInstance().getRoomById(device.getGroupId());
                if (oldRoom != null) {
                    // The light leaves the old room's group before it joins this one, and it is
                    // taken off that room's list too.
                    CtrlDeviceHandler.deleteGroup(device.getMeshAddress(), oldRoom.getRoomId());
                    oldRoom.removeDeviceById(device.getMeshAddress());
                }
                CtrlDeviceHandler.addGroup(device.getMeshAddress(), room.getRoomId());
                device.setGroupId(room.getRoomId());
            }
        }
        // Lights that were in the room and are no longer chosen leave its group and get group id
        // 0.
        for (Device device : oldDevices) {
            if (!selected.contains(device)) {
                CtrlDeviceHandler.deleteGroup(device.getMeshAddress(), room.getRoomId());
                device.setGroupId(0);
            }
        }
        // The room's list becomes the adapter's selection.
        room.setDeviceList(selected);
        if (isNew) {
            // A new room is added to the manager; an edited one is already the stored object, so
            // saving the rooms is enough.
            RoomManage.getInstance().add(room);
        } else {
            RoomManage.getInstance().saveRooms();
        }
        DeviceMange.getInstance().saveDevices(null);
        PlaceBean.Instance().pushPlace();
        // Tells screens that listen for local broadcasts that the rooms changed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
        finish();
    }
}
