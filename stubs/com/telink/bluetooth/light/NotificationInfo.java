/** Stand-in for the Telink light SDK's NotificationInfo: a light's reply (not the real SDK). */
package com.telink.bluetooth.light;

public final class NotificationInfo {

    /** Mesh address of the replying light. */
    public int src;
    public byte[] params;
}
