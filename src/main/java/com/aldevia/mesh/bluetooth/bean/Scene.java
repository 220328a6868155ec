package com.aldevia.mesh.bluetooth.bean;

import com.aldevia.mesh.bluetooth.manage.IconManage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A scene: what each of its devices does, and an optional time and week days to run it. Equal
 * when the scene ids are equal.
 */
public class Scene implements Serializable {
    // Fixed, so that rows stored before a compatible change to the class still read.
    private static final long serialVersionUID = 2449069861922086569L;
    private int sceneId;
    private String name;
    private int hour;
    private int minute;
    /**
     * Week days: bit 0 Sunday to bit 6 Saturday.
     */
    private byte workDay;
    /**
     * New scenes are enabled.
     */
    private boolean isEnable = true;
    private boolean isShowOnHome;
    private boolean isTimerScene;
    private Icon icon;
    private ArrayList<SceneDevice> deviceIdList = new ArrayList<>();

    public Scene(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public byte getWorkDay() {
        return workDay;
    }

    public void setWorkDay(byte workDay) {
        this.workDay = workDay;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isShowOnHome() {
        return isShowOnHome;
    }

    public void setIsShowOnHome(boolean isShowOnHome) {
        this.isShowOnHome = isShowOnHome;
    }

    public boolean isTimerScene() {
        return isTimerScene;
    }

    public void setIsTimerScene(boolean isTimerScene) {
        this.isTimerScene = isTimerScene;
    }

    /**
     * The default scene icon when none was set.
     */
    public Icon getIcon() {
        if (icon == null) {
            // Stored in the field, so it is looked up once and saved with the scene afterwards.
            icon = IconManage.getInstance().getIconByName(null, this);
        }
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * The live list of device actions.
     */
    public ArrayList<SceneDevice> getDeviceIdList() {
        return deviceIdList;
    }

    public void addSceneDevice(SceneDevice sceneDevice) {
        // Adds without checking for the device; isHadSceneDevice then finds the first action for
        // it.
        deviceIdList.add(sceneDevice);
    }

    /**
     * The action for that device, or null.
     */
    public SceneDevice isHadSceneDevice(int meshId) {
        // The first action for that mesh address wins.
        for (SceneDevice sceneDevice : deviceIdList) {
            if (sceneDevice.getDeviceMeshId() == meshId) {
                return sceneDevice;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scene && ((Scene) o).sceneId == sceneId;
    }

    @Override
    public int hashCode() {
        return sceneId;
    }
}
