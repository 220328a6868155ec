/** Stand-in for the Telink light SDK's LeScanEvent (not the real SDK). */
package com.telink.bluetooth.event;

import com.telink.bluetooth.light.DeviceInfo;

public class LeScanEvent extends DataEvent<DeviceInfo> {

    public static final String LE_SCAN = "com.telink.bluetooth.light.EVENT_LE_SCAN";
    public static final String LE_SCAN_TIMEOUT = "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT";
    public static final String LE_SCAN_COMPLETED = "com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED";

    public LeScanEvent(String type, DeviceInfo args) {
        super(type, args);
    }
}
