package com.aldevia.mesh.bluetooth.manage;

import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.Parameters;

/**
 * Light commands. Each is sent to a device mesh address, a group address (0x8000 | n) or 0xFFFF
 * (all); nothing is sent while the light service is not running.
 */
public class CtrlDeviceHandler {
    private static final byte OPCODE_ON_OFF = (byte) 0xD0;
    private static final byte OPCODE_BRIGHTNESS = (byte) 0xD2;
    private static final byte OPCODE_COLOR = (byte) 0xE2;
    private static final byte OPCODE_GROUP = (byte) 0xD7;
    private static final byte OPCODE_GET_GROUP = (byte) 0xDD;
    private static final byte OPCODE_ALARM = (byte) 0xE5;
    private static final byte OPCODE_GET_ALARM = (byte) 0xE6;
    private static final byte OPCODE_SCENE = (byte) 0xEE;
    private static final byte OPCODE_LOAD_SCENE = (byte) 0xEF;
    private static final byte OPCODE_GET_SCENE = (byte) 0xC0;
    private static final byte OPCODE_KICK_OUT = (byte) 0xE3;
    private static final int ALL = 0xFFFF;

    /**
     * Nothing is sent and no error is raised while the light service is not running.
     */
    private static void send(byte opcode, int address, int... params) {
        TelinkLightService service = TelinkLightService.Instance();
        if (service == null) {
            return;
        }
        byte[] bytes = new byte[params.length];
        for (int i = 0; i < params.length; i++) {
            // The cast keeps only the low 8 bits, so callers split wider values themselves. For
            // example, 0x8001 alone would send 0x01.
            bytes[i] = (byte) params[i];
        }
        service.sendCommandNoResponse(opcode, address, bytes);
    }

    public static void lightOn(int address) {
        send(OPCODE_ON_OFF, address, 1, 0, 0);
    }

    public static void lightOff(int address) {
        send(OPCODE_ON_OFF, address, 0, 0, 0);
    }

    /**
     * Turns the device off when it is on, otherwise on.
     */
    public static void switchLight(Device device) {
        // Uses the last reported status, so an offline device is sent "on".
        if (device.getConnectionStatus() == ConnectionStatus.ON) {
            lightOff(device.getMeshAddress());
        } else {
            lightOn(device.getMeshAddress());
        }
    }

    public static void groupOn(int groupAddress) {
        lightOn(groupAddress);
    }

    public static void groupOff(int groupAddress) {
        lightOff(groupAddress);
    }

    /**
     * Turns on the lights of a remote's group.
     */
    public static void remoteGroupOn(int groupAddress) {
        lightOn(groupAddress);
    }

    public static void remoteGroupOff(int groupAddress) {
        lightOff(groupAddress);
    }

    /**
     * Brightness in percent; a light set above 0 is on.
     */
    public static void changeBrightness(int address, int percent) {
        // Sent as one byte; 256 would wrap to 0.
        send(OPCODE_BRIGHTNESS, address, percent);
    }

    public static void changeBrightness(Device device, int percent) {
        changeBrightness(device.getMeshAddress(), percent);
    }

    public static void changeColor(int address, int rgb) {
        // The colour goes out as red, green, blue. For example, 0xFF8040 sends 0x04, 0xFF, 0x80,
        // 0x40.
        send(OPCODE_COLOR, address, 0x04, rgb >> 16, rgb >> 8, rgb);
    }

    /**
     * Colour temperature in percent.
     */
    public static void changeTemp(int address, int percent) {
        send(OPCODE_COLOR, address, 0x05, percent);
    }

    public static void addGroup(int meshAddress, int groupAddress) {
        // The group address goes out low byte first: 0x8001 sends 0x01, then 0x80.
        send(OPCODE_GROUP, meshAddress, 0x01, groupAddress, groupAddress >> 8);
    }

    public static void deleteGroup(int meshAddress, int groupAddress) {
        send(OPCODE_GROUP, meshAddress, 0x00, groupAddress, groupAddress >> 8);
    }

    /**
     * Takes the device out of the room's group, then asks it for its groups.
     */
    public static void deleteGroup(Device device, Room room) {
        // The room id serves as the group address.
        deleteGroup(device.getMeshAddress(), room.getRoomId());
        queryDeviceGroup(device);
    }

    /**
     * Asks the device for its groups (answered by a group notification).
     */
    public static void queryDeviceGroup(Device device) {
        send(OPCODE_GET_GROUP, device.getMeshAddress(), 0x08, 0x01);
    }

    /**
     * Gives a remote its three groups and remembers them ("bind_remote" + mesh address). Negative
     * addresses mean no group.
     */
    public static void assignGroupIdToRemote(Device remote, int group1, int group2, int group3) {
        int[] groups = {group1, group2, group3};
        remote.setGroupMap(groups);
        // All three slots are stored, unused ones included, so the remembered map always has three
        // entries.
        SharedPreferencesUtil.keepShared("bind_remote" + remote.getMeshAddress(), new Gson().toJson(groups));
        for (int group : groups) {
            // Zero and negative slots are skipped, so no group command goes out for them.
            if (group > 0) {
                addGroup(remote.getMeshAddress(), group);
            }
        }
    }

    /**
     * Stores a scene on a light: what the light does when the scene runs.
     */
    public static void addScene(int meshAddress, int sceneId, SceneDevice action) {
        int color = action.getColor();
        // A scene that leaves the light off stores brightness 0.
        send(OPCODE_SCENE, meshAddress, 0x01, sceneId, action.isOpenLight() ? action.getBrightness() : 0,
                action.getTemp(), color >> 16, color >> 8, color);
    }

    public static void deleteScene(int meshAddress, int sceneId) {
        send(OPCODE_SCENE, meshAddress, 0x00, sceneId);
    }

    /**
     * Runs the scene on every light that stores it.
     */
    public static void executeScene(Scene scene) {
        // Sent to 0xFFFF, so every light that stores this scene id runs it and the others ignore
        // it.
        send(OPCODE_LOAD_SCENE, ALL, scene.getSceneId());
    }

    /**
     * Asks a light for a stored scene (0 = all).
     */
    public static void querySceneOfDevice(int meshAddress, int sceneId) {
        send(OPCODE_GET_SCENE, meshAddress, 0x10, sceneId);
    }

    /**
     * Sets an alarm on a light that runs the scene at its time and week days.
     */
    public static void addAlarm(int meshAddress, int alarmId, Scene scene) {
        // Week days, hour and minute come from the scene, and the scene id is the last byte.
        send(OPCODE_ALARM, meshAddress, 0x00, alarmId, 0, 0, scene.getWorkDay(), scene.getHour(),
                scene.getMinute(), 0, scene.getSceneId());
    }

    public static void deleteAlarm(int meshAddress, int alarmId) {
        send(OPCODE_ALARM, meshAddress, 0x01, alarmId);
    }

    /**
     * Asks a light for an alarm (0 = all).
     */
    public static void getAlarm(int meshAddress, int alarmId) {
        send(OPCODE_GET_ALARM, meshAddress, 0x10, alarmId);
    }

    /**
     * Makes the device leave the mesh (back to factory state).
     */
    public static void kickOut(Device device) {
        send(OPCODE_KICK_OUT, device.getMeshAddress(), 0x01);
    }

    /**
     * Has the lights report their status the given number of times, delay ms apart.
     */
    public static void onlineStatus(int repeat, int delay) {
        TelinkLightService service = TelinkLightService.Instance();
        if (service == null) {
            return;
        }
        Parameters params = Parameters.newInstance();
        params.set(Parameters.PARAM_AUTO_REFRESH_NOTIFICATION_REPEAT, repeat);
        params.set(Parameters.PARAM_AUTO_REFRESH_NOTIFICATION_DELAY, delay);
        // Same request as in MainActivity.autoConnect, but with the caller's repeat count and
        // delay.
        service.autoRefreshNotify(true, params);
    }
}
