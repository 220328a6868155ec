package com.aldevia.mesh.bluetooth.bean;

import java.io.Serializable;

/**
 * A named icon with its "on" and "off" images (mipmap ids). The name is what gets stored.
 */
public class Icon implements Serializable {
    /**
     * Fixed because icons are serialised inside stored rooms and scenes; a new value would make
     * those rows unreadable.
     */
    private static final long serialVersionUID = 5643086462865726617L;
    private String name;
    private int statusOn;
    private int statusOff;

    /**
     * statusOn and statusOff are image resource ids, valid only in this build.
     */
    public Icon(String name, int statusOn, int statusOff) {
        this.name = name;
        this.statusOn = statusOn;
        this.statusOff = statusOff;
    }

    public String getName() {
        return name;
    }

    public int getStatusOn() {
        return statusOn;
    }

    public int getStatusOff() {
        return statusOff;
    }
}
