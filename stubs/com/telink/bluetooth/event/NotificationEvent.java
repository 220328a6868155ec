/** Stand-in for the Telink light SDK's NotificationEvent: a reply the lights sent (not the real SDK). */
package com.telink.bluetooth.event;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.OnlineStatusNotificationParser;

public class NotificationEvent extends DataEvent<NotificationInfo> {

    public static final String ONLINE_STATUS = "com.telink.bluetooth.light.EVENT_ONLINE_STATUS";
    public static final String GET_GROUP = "com.telink.bluetooth.light.EVENT_GET_GROUP";
    public static final String GET_ALARM = "com.telink.bluetooth.light.EVENT_GET_ALARM";
    public static final String GET_SCENE = "com.telink.bluetooth.light.EVENT_GET_SCENE";

    public NotificationEvent(String type, NotificationInfo args) {
        super(type, args);
    }

    /**
     * For ONLINE_STATUS, the List of OnlineStatusNotificationParser.DeviceNotificationInfo; null otherwise.
     */
    public Object parse() {
        return ONLINE_STATUS.equals(type) ? OnlineStatusNotificationParser.parse(args.params) : null;
    }
}
