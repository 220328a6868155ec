/** Stand-in for the Telink light SDK's LeOtaParameters (not the real SDK). */
package com.telink.bluetooth.light;

public final class LeOtaParameters extends Parameters {

    public void setMeshName(String name) {
        set(PARAM_MESH_NAME, name);
    }

    public void setPassword(String password) {
        set(PARAM_MESH_PASSWORD, password);
    }

    public void setLeScanTimeoutSeconds(int seconds) {
        set(PARAM_TIMEOUT_SECONDS, seconds);
    }

    public void setDeviceInfo(OtaDeviceInfo deviceInfo) {
        set(PARAM_DEVICE_INFO, deviceInfo);
    }
}
