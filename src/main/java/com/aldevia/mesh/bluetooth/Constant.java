package com.aldevia.mesh.bluetooth;

/**
 * Preference keys and the mesh credentials of the selected home.
 */
public class Constant {
    /**
     * These are the keys the values are saved under, as AdminBean reads them; changing a key's
     * text leaves values saved under the old text unread.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";
    public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
    public static final String LOGIN_USER_NICK_NAME = "LOGIN_USER_NICK_NAME";
    public static final String MESH_NAME = "MESH_NAME";
    public static final String MESH_PASSWORD = "MESH_PASSWORD";
    public static final String RECENT_UPDATE_TIME = "RECENT_UPDATE_TIME";
    public static final String SELECTED_HOME = "SELECTED_HOME";

    /**
     * Mesh name of the selected home; the default is the local mesh used offline.
     */
    public static String name = "local_mesh";
    /**
     * Mesh password of the selected home; the default is the local mesh used offline.
     */
    public static String password = "123456";
}
