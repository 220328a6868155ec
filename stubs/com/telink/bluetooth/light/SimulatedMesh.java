/** Stand-in only (not part of the real Telink light SDK): the simulated lights in range that the SDK stand-in talks to. */
package com.telink.bluetooth.light;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimulatedMesh {

    /** LeBluetooth.isSupport returns this. */
    public static boolean bluetoothSupported = true;
    /** The lights in range, filled by a test or the start. */
    public static final List<Light> lights = new ArrayList<>();

    public static class Light {
        public String mac;
        /** Null in factory state. */
        public String meshName;
        public String password;
        public int meshAddress;
        public int productUUID;
        /** "V2.0" style. */
        public String firmware;
        public boolean on = true;
        /** Percent. */
        public int brightness = 100;
        public int color = 0xFFFFFF;
        public int temp = 100;
        /** Group addresses (0x8000 | n). */
        public List<Integer> groups = new ArrayList<>();
        /** Scene id to {sceneId, brightness, temp, R, G, B}. */
        public Map<Integer, int[]> scenes = new HashMap<>();
        /** Alarm id to {0, alarmId, 0, 0, workDay, hour, minute, 0, sceneId}. */
        public Map<Integer, int[]> alarms = new HashMap<>();

        /**
         * Fills the given info with this light's identity and the status to report.
         */
        DeviceInfo info(DeviceInfo info, int status) {
            info.macAddress = mac;
            info.meshAddress = meshAddress;
            info.productUUID = productUUID;
            info.firmwareRevision = firmware;
            info.status = status;
            return info;
        }
    }

    public static Light addLight(String mac, String meshName, String password, int meshAddress, int productUUID, String firmware) {
        Light light = new Light();
        light.mac = mac;
        light.meshName = meshName;
        light.password = password;
        light.meshAddress = meshAddress;
        light.productUUID = productUUID;
        light.firmware = firmware;
        lights.add(light);
        return light;
    }

    public static Light addFactoryLight(String mac, int productUUID, String firmware) {
        return addLight(mac, null, null, 0, productUUID, firmware);
    }

    public static void clear() {
        lights.clear();
    }

    /**
     * The light of a mesh with that address; factory lights have none.
     */
    public static Light find(int meshAddress) {
        for (Light light : lights) {
            if (light.meshName != null && light.meshAddress == meshAddress) {
                return light;
            }
        }
        return null;
    }

    public static Light findByMac(String mac) {
        for (Light light : lights) {
            if (light.mac.equals(mac)) {
                return light;
            }
        }
        return null;
    }

    static List<Light> inMesh(String meshName) {
        List<Light> list = new ArrayList<>();
        for (Light light : lights) {
            if (meshName.equals(light.meshName)) {
                list.add(light);
            }
        }
        return list;
    }
}
