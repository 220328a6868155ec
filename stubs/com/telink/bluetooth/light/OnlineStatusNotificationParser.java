/** Stand-in for the Telink light SDK's OnlineStatusNotificationParser (not the real SDK). */
package com.telink.bluetooth.light;

import java.util.ArrayList;
import java.util.List;

public class OnlineStatusNotificationParser {

    public static class DeviceNotificationInfo {
        public int meshAddress;
        /** Percent, 0 when off. */
        public int brightness;
        public int reserve;
        public ConnectionStatus connectionStatus;
    }

    /**
     * Four bytes per light: mesh address, 0 when offline, brightness (0 = off), reserve.
     */
    public static List<DeviceNotificationInfo> parse(byte[] params) {
        List<DeviceNotificationInfo> list = new ArrayList<>();
        for (int i = 0; i < params.length; i += 4) {
            DeviceNotificationInfo info = new DeviceNotificationInfo();
            info.meshAddress = params[i] & 0xFF;
            info.brightness = params[i + 2];
            info.reserve = params[i + 3];
            info.connectionStatus = params[i + 1] == 0 ? ConnectionStatus.OFFLINE
                    : info.brightness == 0 ? ConnectionStatus.OFF : ConnectionStatus.ON;
            list.add(info);
        }
        return list;
    }
}
