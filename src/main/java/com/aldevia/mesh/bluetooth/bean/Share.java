package com.aldevia.mesh.bluetooth.bean;

/**
 * A home-sharing invitation from one account to another.
 */
public class Share {
    /**
     * The code acceptShare, denyShare and cancelShare take. Field names are the cloud's JSON keys,
     * which Gson fills by name.
     */
    private String invite_code;
    private String from_user;
    private String to_user;
    private int device_id;
    /**
     * "pending", "accept", "deny" or "cancel".
     */
    private String state;

    public String getInvite_code() {
        return invite_code;
    }

    public String getFrom_user() {
        return from_user;
    }

    public String getTo_user() {
        return to_user;
    }

    public int getDevice_id() {
        return device_id;
    }

    public String getState() {
        return state;
    }
}
