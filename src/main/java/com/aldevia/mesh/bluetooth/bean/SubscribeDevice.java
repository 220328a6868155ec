package com.aldevia.mesh.bluetooth.bean;

/**
 * A cloud device (the hub of a home) the user is subscribed to. Its MAC is the home's mesh name,
 * its access key the mesh password.
 */
public class SubscribeDevice {
    private int id;
    private String mac;
    /**
     * Field names are the cloud's JSON keys, which Gson fills by name; a renamed field stays 0.
     */
    private int access_key;
    /**
     * 0 owner, 1 shared.
     */
    private int role;

    public int getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public int getAccess_key() {
        return access_key;
    }

    public int getRole() {
        return role;
    }
}
