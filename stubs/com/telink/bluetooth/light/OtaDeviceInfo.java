/** Stand-in for the Telink light SDK's OtaDeviceInfo (not the real SDK). */
package com.telink.bluetooth.light;

public class OtaDeviceInfo extends DeviceInfo {

    /** Firmware image to write. */
    public byte[] firmware;
    /** Percent written so far. */
    public int progress;
}
