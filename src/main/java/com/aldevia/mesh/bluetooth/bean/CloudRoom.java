/*
 * Holds one room as the cloud stores it: its group id, display name, icon name and home-screen
 * flag, set through setters, and the devices in it.
 */
package com.aldevia.mesh.bluetooth.bean;

import java.util.ArrayList;

/**
 * Cloud-side record of one room ("groupsArray" entry).
 */
public class CloudRoom {
    private int groupId;
    private String displayName;
    private String iconName;
    private boolean showOnHomeScreen;
    /**
     * Starts empty and is handed out as the live list, so callers add devices through
     * getBulbsArray.
     */
    private ArrayList<CloudDevice> bulbsArray = new ArrayList<>();

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setShowOnHomeScreen(boolean showOnHomeScreen) {
        this.showOnHomeScreen = showOnHomeScreen;
    }

    public ArrayList<CloudDevice> getBulbsArray() {
        return bulbsArray;
    }
}
