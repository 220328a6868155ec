/*
 * Mutable row model for one mesh light, holding its id, name, mesh address, room, chosen flag and
 * connection status.
 */
package com.aldevia.mesh.bluetooth.bean;

import com.telink.bluetooth.light.ConnectionStatus;

public class ChildInfo {
    private String id;
    private int meshAddress;
    //智能灯的名字
    private String name;
    /**
     * Starts false; only setChoosed changes it.
     */
    private boolean isChoosed;
    /**
     * Null unless it is set through the last constructor or through setConnectionStatus.
     */
    private ConnectionStatus connectionStatus;
    private int roomId;

    /**
     * Leaves roomId at 0 and connectionStatus null until they are set.
     */
    public ChildInfo(String id, String name, int meshAddress) {
        this.id = id;
        this.name = name;
        this.meshAddress = meshAddress;
    }

    public ChildInfo(String id, String name, int meshAddress, int roomId) {
        this.id = id;
        this.name = name;
        this.meshAddress = meshAddress;
        this.roomId = roomId;
    }

    /**
     * Leaves roomId at its default of 0.
     */
    public ChildInfo(String id, String name, int meshAddress, ConnectionStatus connectionStatus) {
        this.id = id;
        this.name = name;
        this.meshAddress = meshAddress;
        this.roomId = roomId;
        this.connectionStatus = connectionStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /**
     * Two objects are equal when both id and name match, with two nulls counting as a match;
     * meshAddress, roomId, the chosen flag and the status are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChildInfo childInfo = (ChildInfo) o;

        if (id != null ? !id.equals(childInfo.id) : childInfo.id != null) return false;
        return name != null ? name.equals(childInfo.name) : childInfo.name == null;
    }

    /**
     * Hashes id alone, which stays consistent with equals because equal objects share an id; for
     * example, the same id with different names gives the same hash, but the two are not equal.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        return result;
    }
}
