/** Stand-in for the xlink SDK's EventNotify (not the real SDK): a cloud notice handed to XlinkNetListener.onEventNotify. */
package io.xlink.wifi.sdk.bean;

import java.io.Serializable;

public class EventNotify implements Serializable {
    public int formId;
    public int messageId;
    /** 3 = subscriptions changed, 5 = a device property changed. */
    public int messageType;
    /** UTF-8 JSON payload. */
    public byte[] notifyData;
    public byte notyfyFlags;
}
