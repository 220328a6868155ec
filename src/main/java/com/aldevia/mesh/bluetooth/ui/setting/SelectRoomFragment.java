/*
 * Lets the user put the selected device into one of RoomManage's rooms. A tap only moves the
 * adapter's tick. Nothing is sent or saved until doneClick, and only when the ticked room differs
 * from the device's current group. In that case the device leaves its old mesh group and room,
 * joins the new ones, and the rooms, device and place are stored. back goes to the remote or the
 * light settings screen, depending on the device type.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.SelectRoomAdapter;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;

import java.util.List;

/**
 * Room picker of the selected device. Save moves the device into the ticked room, whose id is
 * the mesh group the light joins.
 */
public class SelectRoomFragment extends BaseFragment {

    private SelectRoomAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_room, container, false);
    }

    @Override
    protected void initView(View view) {
        ListView list = (ListView) findViewById(R.id.select_room_list);
        // The adapter shows RoomManage's list, so a row position indexes the same room in
        // RoomManage.get(position).
        adapter = new SelectRoomAdapter(getAct(), RoomManage.getInstance().get());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                adapter.setSelectRoomid(RoomManage.getInstance().get(position).getRoomId());
            }
        });
    }

    /**
     * Ticks the room the device is in now.
     */
    @Override
    protected void initData() {
        // Runs again on every show, so a tick left from an earlier visit that was never saved is
        // dropped.
        adapter.setSelectRoomid(getAct().selectedDevice.getGroupId());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    /**
     * Leaves the old room's group, joins the new one, and saves and pushes the change.
     */
    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        Device device = getAct().selectedDevice;
        int mesh = device.getMeshAddress();
        int oldId = device.getGroupId();
        // Until a row is tapped this is the device's own group id, so saving an untouched picker
        // skips all the work below.
        int newId = adapter.getRoomId();
        if (newId != oldId) {
            // A group id of 0 or less means the device is in no room, so there is no group to
            // leave.
            if (oldId > 0) {
                CtrlDeviceHandler.deleteGroup(mesh, oldId);
                Room old = RoomManage.getInstance().getRoomById(oldId);
                if (old != null) {
                    old.removeDeviceById(mesh);
                }
            }
            CtrlDeviceHandler.addGroup(mesh, newId);
            device.setGroupId(newId);
            // Assumes a room exists for the ticked id, since its device list is changed without a
            // check.
            Room room = RoomManage.getInstance().getRoomById(newId);
            List<Device> devices = room.getDeviceList();
            devices.add(device);
            room.setDeviceList(devices);
            // The rooms, the device and the pushed place are all updated so that every store
            // agrees on the new room.
            RoomManage.getInstance().saveRooms();
            DeviceMange.getInstance().addDevice(device);
            PlaceBean.Instance().pushPlace();
        }
        // Leaves the picker whether or not anything changed.
        back();
    }

    /**
     * Back to the settings screen of the device (the remote one for a remote).
     */
    @Override
    public boolean back() {
        int type = getAct().selectedDevice.getDeviceType();
        // Device types 241 and 242 go back to the remote settings screen; all other types go back
        // to the light settings screen.
        if (type == 241 || type == 242) {
            getAct().openRemoteSettingFg();
        } else {
            getAct().openRenameFg();
        }
        return super.back();
    }

    private DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }
}
