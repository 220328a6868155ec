package com.aldevia.mesh.bluetooth.bean;

import com.aldevia.mesh.bluetooth.MyApplication;
import com.telink.bluetooth.light.ConnectionStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A light, socket or remote of the selected home. Two devices are equal when they have the same
 * mesh address. Stored as Gson JSON by DeviceMange.
 */
public class Device implements Serializable {
    private int meshAddress;
    private String macAddress;
    private String name;
    /**
     * productUUID & 0xFF: 241/242 remotes, 160/161 sockets, others lights.
     */
    private int deviceType;
    private ConnectionStatus connectionStatus;
    private int brightness;
    private int color;
    /**
     * Group address of the room the device belongs to, 0 for none.
     */
    private int groupId;
    /**
     * The three group addresses of a remote.
     */
    private int[] groupMap;
    private String iconName;
    private boolean showOnHome;
    private int sceneCount;
    /**
     * Firmware version text such as "2.0".
     */
    public String firmwareRevision;
    /**
     * Remote key numbers (1-4) in use.
     */
    public ArrayList<Integer> keyMap;
    public List<Integer> remoteAddressList;
    private List<Integer> oneGroupList;
    private List<Integer> twoGroupList;
    private List<Integer> allGroupList;
    /**
     * Alarms of the device keyed by scene id.
     */
    private Map<Integer, AlarmEntity> scene_time;

    /**
     * Gson calls this constructor, so stored JSON without these fields still yields empty lists
     * and map.
     */
    public Device() {
        keyMap = new ArrayList<>();
        remoteAddressList = new ArrayList<>();
        oneGroupList = new ArrayList<>();
        twoGroupList = new ArrayList<>();
        allGroupList = new ArrayList<>();
        scene_time = new HashMap<>();
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * A device never named is called by its kind and mesh address, e.g. "Light 3".
     */
    public String getName() {
        if (name == null) {
            String kind = deviceType == 241 || deviceType == 242 ? "Remote" : deviceType == 160 || deviceType == 161 ? "Socket" : "Light";
            return kind + " " + meshAddress;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getColor() {
        return color;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int[] getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(int[] groupMap) {
        this.groupMap = groupMap;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean isShowOnHome() {
        return showOnHome;
    }

    public void setIsShowOnHome(boolean showOnHome) {
        this.showOnHome = showOnHome;
    }

    public int getSceneCount() {
        return sceneCount;
    }

    public void setSceneCount(int sceneCount) {
        this.sceneCount = sceneCount;
    }

    public List<Integer> getRemoteAddressList() {
        return remoteAddressList;
    }

    public List<Integer> getOneGroupList() {
        return oneGroupList;
    }

    public void setOneGroupList(ArrayList<Integer> oneGroupList) {
        this.oneGroupList = oneGroupList;
    }

    public List<Integer> getTwoGroupList() {
        return twoGroupList;
    }

    public void setTwoGroupList(ArrayList<Integer> twoGroupList) {
        this.twoGroupList = twoGroupList;
    }

    public List<Integer> getAllGroupList() {
        return allGroupList;
    }

    public void setAllGroupList(ArrayList<Integer> allGroupList) {
        this.allGroupList = allGroupList;
    }

    public Map<Integer, AlarmEntity> getScene_time() {
        return scene_time;
    }

    /**
     * One alarm per scene id; putting the same id again replaces the earlier alarm.
     */
    public void putAlarm(int sceneId, AlarmEntity alarmEntity) {
        scene_time.put(sceneId, alarmEntity);
    }

    /**
     * All alarms of the device.
     */
    public List<AlarmEntity> getAlarmEntity() {
        // A new list on each call, so adding to it adds no alarm.
        return new ArrayList<>(scene_time.values());
    }

    /**
     * The numbers as text, the form the cloud stores them in.
     */
    public ArrayList<String> getStringGroupList(List<Integer> list) {
        // [1, 12] gives ["1", "12"].
        ArrayList<String> strings = new ArrayList<>();
        for (Integer i : list) {
            strings.add(String.valueOf(i));
        }
        return strings;
    }

    /**
     * True when the firmware image for this type (the same choice as the OTA screen makes) is
     * newer than the device's firmware.
     */
    public boolean isUpdate() {
        double latest;
        // This type list has to match the OTA screen's choice of image, or the update mark and the
        // image offered disagree.
        if (deviceType == 2 || deviceType == 5 || deviceType == 7 || deviceType == 241) {
            latest = MyApplication.getApp().getcSleepVersion();
        } else {
            latest = MyApplication.getApp().getcLifeVersion();
        }
        try {
            // "V2.1" and "v2.1" both read 2.1. Versions compare as decimals, so "2.10" reads 2.1
            // and ranks below 2.9. A null revision or text such as "2.1.3" ends in the catch and
            // counts as up to date.
            return Double.parseDouble(firmwareRevision.replace("V", "").replace("v", "")) < latest;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Name, status and type are ignored, so contains and remove find a device by its address
        // alone.
        return o instanceof Device && ((Device) o).meshAddress == meshAddress;
    }

    @Override
    public int hashCode() {
        // Matches equals: the address alone.
        return meshAddress;
    }
}
