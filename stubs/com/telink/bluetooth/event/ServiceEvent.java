/** Stand-in for the Telink light SDK's ServiceEvent (not the real SDK). */
package com.telink.bluetooth.event;

import com.telink.util.Event;

public class ServiceEvent extends Event<String> {

    public static final String SERVICE_CONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED";
    public static final String SERVICE_DISCONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED";

    public ServiceEvent(String type) {
        super(type);
    }
}
