/*
 * Plain data holder for one bulb device: ids, addresses, version, icon, display name, home-screen
 * and follow-the-sun flags, group lists, remote group ids, a timer list and a key list. Getters
 * return the live list objects, so changes made through them change the device itself. Setters
 * replace the list reference, null included. No setter checks the values it stores.
 */
package com.aldevia.mesh.bluetooth.bean;

import java.util.ArrayList;

public class CloudDevice {
    private int meshId;
    private String curVersion;
    private String icon;
    private int deviceAddr;
    private int productUUID;
    private int bulbType;
    private boolean showOnHome;
    /**
     * Kept as an int, not as text.
     */
    private int macAddres;
    private String displayName;
    private boolean followTheSun;
    /**
     * Starts as an empty list, as keyArray and the three group lists do, so callers can add to it
     * right away without a setter call.
     */
    private ArrayList<CloudAlarmEntity> timerArray = new ArrayList<>();
    private ArrayList<Integer> keyArray = new ArrayList<>();
    /**
     * The one list field that starts null; getRemoteAddressList returns null until
     * setRemoteAddressList runs.
     */
    private ArrayList<String> remoteAddressList;
    private ArrayList<String> oneGroupList = new ArrayList<>();
    private ArrayList<String> twoGroupList = new ArrayList<>();
    private ArrayList<String> allGroupList = new ArrayList<>();
    /**
     * The three remote group ids stay 0 until set, and no range is checked on them.
     */
    private int remoteGroupOneID;
    private int remoteGroupTwoID;
    private int remoteGroupThreeID;
    /**
     * Starts at 0 and is not tied to the length of any list here.
     */
    private int senceCount;

    /**
     * Callers must check for null before iterating.
     */
    public ArrayList<String> getRemoteAddressList() {
        return remoteAddressList;
    }

    public void setRemoteAddressList(ArrayList<String> remoteAddressList) {
        this.remoteAddressList = remoteAddressList;
    }

    /**
     * Returns the same list object each time, so adding to it changes this device's state.
     */
    public ArrayList<String> getOneGroupList() {
        return oneGroupList;
    }

    public void setOneGroupList(ArrayList<String> oneGroupList) {
        this.oneGroupList = oneGroupList;
    }

    public ArrayList<String> getTwoGroupList() {
        return twoGroupList;
    }

    public void setTwoGroupList(ArrayList<String> twoGroupList) {
        this.twoGroupList = twoGroupList;
    }

    public ArrayList<String> getAllGroupList() {
        return allGroupList;
    }

    public void setAllGroupList(ArrayList<String> allGroupList) {
        this.allGroupList = allGroupList;
    }

    public int getSenceCount() {
        return senceCount;
    }

    public void setSenceCount(int senceCount) {
        this.senceCount = senceCount;
    }

    public int getRemoteGroupOneID() {
        return remoteGroupOneID;
    }

    public int getRemoteGroupTwoID() {
        return remoteGroupTwoID;
    }

    public int getRemoteGroupThreeID() {
        return remoteGroupThreeID;
    }

    public void setRemoteGroupOneID(int remoteGroupOneID) {
        this.remoteGroupOneID = remoteGroupOneID;
    }

    public void setRemoteGroupTwoID(int remoteGroupTwoID) {
        this.remoteGroupTwoID = remoteGroupTwoID;
    }

    public void setRemoteGroupThreeID(int remoteGroupThreeID) {
        this.remoteGroupThreeID = remoteGroupThreeID;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(int deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public boolean isShowOnHome() {
        return showOnHome;
    }

    public void setShowOnHome(boolean showOnHome) {
        this.showOnHome = showOnHome;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public boolean isFollowTheSun() {
        return followTheSun;
    }

    public void setFollowTheSun(boolean followTheSun) {
        this.followTheSun = followTheSun;
    }

    public int getProductUUID() {
        return productUUID;
    }

    public void setProductUUID(int productUUID) {
        this.productUUID = productUUID;
    }

    public int getBulbType() {
        return bulbType;
    }

    public void setBulbType(int bulbType) {
        this.bulbType = bulbType;
    }

    public int getMacAddres() {
        return macAddres;
    }

    public void setMacAddres(int macAddres) {
        this.macAddres = macAddres;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the live timer list; a caller that clears it clears this device's timers.
     */
    public ArrayList<CloudAlarmEntity> getTimerArray() {
        return timerArray;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    /**
     * Stores the given reference; passing null makes getTimerArray return null.
     */
    public void setTimerArray(ArrayList<CloudAlarmEntity> timerArray) {
        this.timerArray = timerArray;
    }

    /**
     * Follows the same live-list rule as the timer list.
     */
    public ArrayList<Integer> getKeyArray() {
        return keyArray;
    }

    public void setKeyArray(ArrayList<Integer> keyArray) {
        this.keyArray = keyArray;
    }
}
