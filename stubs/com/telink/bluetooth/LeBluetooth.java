/** Stand-in for the Telink light SDK's LeBluetooth: reports the simulated mesh's Bluetooth support (not the real SDK). */
package com.telink.bluetooth;

import android.content.Context;

import com.telink.bluetooth.light.SimulatedMesh;

public final class LeBluetooth {

    private static final LeBluetooth instance = new LeBluetooth();

    public static LeBluetooth getInstance() {
        return instance;
    }

    public boolean isSupport(Context context) {
        return SimulatedMesh.bluetoothSupported;
    }
}
