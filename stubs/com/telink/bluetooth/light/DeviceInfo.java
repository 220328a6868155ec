/** Stand-in for the Telink light SDK's DeviceInfo: what a light reports about itself (not the real SDK). */
package com.telink.bluetooth.light;

public class DeviceInfo {

    public String macAddress;
    public int meshAddress;
    public int productUUID;
    public int status;
    public String firmwareRevision;
}
