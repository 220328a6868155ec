package com.aldevia.mesh.bluetooth.bean;

import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.telink.bluetooth.light.ConnectionStatus;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A room: a mesh group (roomId is its group address) and the devices in it. Equal when the room
 * ids are equal. Only the mesh addresses of the devices are stored; the device list is rebuilt
 * from them through DeviceMange.
 */
public class Room implements Serializable {
    public int roomId;
    public String name;
    public Icon icon;
    private boolean isShowOnHome;
    private ArrayList<Integer> deviceListId = new ArrayList<>();
    /**
     * Not serialised; rebuilt lazily from deviceListId after a room is read back.
     */
    private transient List<Device> deviceList;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public boolean isShowOnHome() {
        return isShowOnHome;
    }

    public void setIsShowOnHome(boolean isShowOnHome) {
        this.isShowOnHome = isShowOnHome;
    }

    /**
     * The devices of the room: the known devices of DeviceMange, or a bare Device holding the
     * mesh address for one not known yet. Never null.
     */
    public List<Device> getDeviceList() {
        // Built once and cached, so later changes in DeviceMange are not seen until
        // setDeviceListId clears the cache.
        if (deviceList == null) {
            deviceList = new ArrayList<>();
            for (Integer id : deviceListId) {
                Device device = DeviceMange.getInstance().getDeviceByMesh(id);
                if (device == null) {
                    device = new Device();
                    device.setMeshAddress(id);
                }
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    public void setDeviceList(List<Device> devices) {
        // Copied, so later changes to the caller's list do not reach the room.
        deviceList = new ArrayList<>(devices);
        syncIds();
    }

    /**
     * Sets the devices by mesh address.
     */
    public void setDeviceListId(List<Integer> ids) {
        deviceListId = new ArrayList<>(ids);
        // Cleared so the next getDeviceList rebuilds from the new ids.
        deviceList = null;
    }

    public void removeDeviceById(int meshAddress) {
        // getDeviceList fills the cache before the loop reads deviceList. Walking backwards keeps
        // removals from skipping the next item, and every entry with that address goes.
        for (int i = getDeviceList().size() - 1; i >= 0; i--) {
            if (deviceList.get(i).getMeshAddress() == meshAddress) {
                deviceList.remove(i);
            }
        }
        syncIds();
    }

    /**
     * True when any device of the room is on (by its current status in DeviceMange).
     */
    public boolean isOpen() {
        for (Device device : getDeviceList()) {
            Device live = DeviceMange.getInstance().getDeviceByMesh(device.getMeshAddress());
            if ((live != null ? live : device).getConnectionStatus() == ConnectionStatus.ON) {
                return true;
            }
        }
        return false;
    }

    private void syncIds() {
        // Rewritten from the list so both stay in the same order.
        deviceListId.clear();
        for (Device device : deviceList) {
            deviceListId.add(device.getMeshAddress());
        }
    }

    /**
     * The device list may have been changed directly, so the ids are taken from it first.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        if (deviceList != null) {
            syncIds();
        }
        out.defaultWriteObject();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Room && ((Room) o).roomId == roomId;
    }

    @Override
    public int hashCode() {
        return roomId;
    }
}
