/*
 * Describes what one device does in a scene: whether it is switched on, and its brightness, colour
 * and colour temperature. Identity rests on the mesh id alone, so two entries for the same device
 * compare equal whatever their settings, and lookups by equals find an entry by device only.
 */
package com.aldevia.mesh.bluetooth.bean;

import java.io.Serializable;

/**
 * What one device does in a scene. Equal when it is for the same device.
 */
public class SceneDevice implements Serializable {
    /**
     * A fixed value keeps entries that were serialized earlier readable after compatible changes
     * to the fields.
     */
    private static final long serialVersionUID = -1606413535428486321L;
    private int deviceMeshId;
    private String name;
    /**
     * 0-100.
     */
    private int brightness;
    /**
     * RGB.
     */
    private int color;
    /**
     * Colour temperature.
     */
    private int temp;
    /**
     * A new entry switches its device on unless it is set otherwise.
     */
    private boolean isOpenLight = true;

    public int getDeviceMeshId() {
        return deviceMeshId;
    }

    public void setDeviceMeshId(int deviceMeshId) {
        this.deviceMeshId = deviceMeshId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setColor(int color) {
        this.color = color;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public boolean isOpenLight() {
        return isOpenLight;
    }

    public void setIsOpenLight(boolean isOpenLight) {
        this.isOpenLight = isOpenLight;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SceneDevice && ((SceneDevice) o).deviceMeshId == deviceMeshId;
    }

    @Override
    public int hashCode() {
        // The mesh id alone is the hash, in line with equals.
        return deviceMeshId;
    }
}
