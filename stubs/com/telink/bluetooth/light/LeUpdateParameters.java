/** Stand-in for the Telink light SDK's LeUpdateParameters (not the real SDK). */
package com.telink.bluetooth.light;

public final class LeUpdateParameters extends Parameters {

    public void setOldMeshName(String name) {
        set(PARAM_MESH_NAME, name);
    }

    public void setOldPassword(String password) {
        set(PARAM_MESH_PASSWORD, password);
    }

    public void setNewMeshName(String name) {
        set(PARAM_NEW_MESH_NAME, name);
    }

    public void setNewPassword(String password) {
        set(PARAM_NEW_PASSWORD, password);
    }

    /**
     * The light to move, with the mesh address it gets.
     */
    public void setUpdateDeviceList(DeviceInfo deviceInfo) {
        set(PARAM_DEVICE_LIST, deviceInfo);
    }
}
