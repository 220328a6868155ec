/** Stand-in for the Telink light SDK's DeviceEvent (not the real SDK). */
package com.telink.bluetooth.event;

import com.telink.bluetooth.light.DeviceInfo;

public class DeviceEvent extends DataEvent<DeviceInfo> {

    public static final String STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";

    public DeviceEvent(String type, DeviceInfo args) {
        super(type, args);
    }
}
