/** Stand-in for the Telink light SDK's MeshEvent (not the real SDK). */
package com.telink.bluetooth.event;

import com.telink.util.Event;

public class MeshEvent extends Event<String> {

    public static final String OFFLINE = "com.telink.bluetooth.light.EVENT_OFFLINE";
    public static final String UPDATE_COMPLETED = "com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED";

    public MeshEvent(String type) {
        super(type);
    }
}
