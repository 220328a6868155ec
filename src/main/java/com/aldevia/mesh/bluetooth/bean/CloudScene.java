/*
 * Plain data holder for one scene: name, cycle, setup step, id, type, a timer flag with hour and
 * minute, a list of CloudAction steps, an on/off state, icon and home-screen flags, and a default
 * brightness and color. Values are stored as given, with no range checks.
 */
package com.aldevia.mesh.bluetooth.bean;

import java.util.ArrayList;

public class CloudScene {
    private boolean isTimer;
    /**
     * The timer's hour and minute are both 0 until set, and nothing keeps them within clock
     * ranges.
     */
    private int hm_hours;
    private int hm_minutes;
    private String name;
    private int cycle;
    private int sceneSetupStep;
    private int sceneId;//场景id
    private int sceneType;
    /**
     * Null until setActionArray runs, unlike CloudDevice's lists, which start empty.
     */
    private ArrayList<CloudAction> actionArray;
    private boolean state;
    private String iconName;  //自定义icon
    private boolean firstStart = true; //是否是第一次开启场景

    private boolean showOnHomeScreen;//示在首页
    /**
     * The only numeric field that does not start at 0.
     */
    private int sceneDefaultBright = 10; //默认亮度

    private int sceneDefaultColor;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getCycle() {
        return cycle;
    }

    /**
     * Stored as a raw int with no decoding here.
     */
    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getSceneSetupStep() {
        return sceneSetupStep;
    }

    public void setSceneSetupStep(int sceneSetupStep) {
        this.sceneSetupStep = sceneSetupStep;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }




    public boolean isFirstStart() {
        return firstStart;
    }

    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
    }



    public int getHm_hours() {
        return hm_hours;
    }

    public void setHm_hours(int hm_hours) {
        this.hm_hours = hm_hours;
    }

    public int getHm_minutes() {
        return hm_minutes;
    }

    public void setHm_minutes(int hm_minutes) {
        this.hm_minutes = hm_minutes;
    }

    public boolean isTimer() {
        return isTimer;
    }

    public void setIsTimer(boolean isTimer) {
        this.isTimer = isTimer;
    }



    public int getSceneDefaultBright() {
        return sceneDefaultBright;
    }

    /**
     * Any int is accepted, including values below 0.
     */
    public void setSceneDefaultBright(int sceneDefaultBright) {
        this.sceneDefaultBright = sceneDefaultBright;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getSceneDefaultColor() {
        return sceneDefaultColor;
    }

    public void setSceneDefaultColor(int sceneDefaultColor) {
        this.sceneDefaultColor = sceneDefaultColor;
    }

    public boolean isShowOnHomeScreen() {
        return showOnHomeScreen;
    }

    public void setShowOnHomeScreen(boolean showOnHomeScreen) {
        this.showOnHomeScreen = showOnHomeScreen;
    }

    /**
     * Returns the live list or null, so callers must check for null before iterating.
     */
    public ArrayList<CloudAction> getActionArray() {
        return actionArray;
    }

    public void setActionArray(ArrayList<CloudAction> actionArray) {
        this.actionArray = actionArray;
    }


    /**
     * The scene's on/off flag, which is false until set.
     */
    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }



}
