/** Stand-in for the Telink light SDK's LightAdapter: its mode and status numbers (not the real SDK). */
package com.telink.bluetooth.light;

import android.content.Context;

public class LightAdapter {

    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_LOGIN = 3;
    public static final int STATUS_LOGOUT = 4;

    public static final int MODE_IDLE = 1;
    public static final int MODE_AUTO_CONNECT_MESH = 8;

    /**
     * The simulated mesh needs no radio, so there is nothing to start.
     */
    public void start(Context context) {
    }
}
