/** Stand-in for the Telink light SDK's LeScanParameters (not the real SDK). */
package com.telink.bluetooth.light;

public final class LeScanParameters extends Parameters {

    public void setMeshName(String name) {
        set(PARAM_MESH_NAME, name);
    }

    public void setOutOfMeshName(String name) {
        set(PARAM_OUT_OF_MESH, name);
    }

    public void setTimeoutSeconds(int seconds) {
        set(PARAM_TIMEOUT_SECONDS, seconds);
    }

    /**
     * True also finds the lights in factory state.
     */
    public void setScanMode(boolean includeFactory) {
        set(PARAM_SCAN_MODE, includeFactory);
    }
}
