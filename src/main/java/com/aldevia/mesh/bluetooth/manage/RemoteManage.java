package com.aldevia.mesh.bluetooth.manage;

import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.GroupNumb;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the group addresses of remotes: three per remote, from 0x8080 to 0x80FE (room groups
 * count up from 0x8000). They are kept in the "FIRST_GROUP"/"SECOND_GROUP"/"THIRD_GROUP" + mesh
 * address preferences.
 */
public class RemoteManage {
    private static final int FIRST_ADDRESS = 0x8080;
    /**
     * 0x8080..0x80FE holds 127 addresses, enough for 42 remotes with three groups each.
     */
    private static final int LAST_ADDRESS = 0x80FE;
    private static final String[] KEYS = {"FIRST_GROUP", "SECOND_GROUP", "THIRD_GROUP"};

    private static RemoteManage instance;
    /**
     * Groups by remote mesh address.
     */
    private Map<Integer, int[]> groups = new HashMap<>();

    public static RemoteManage getInstance() {
        if (instance == null) {
            instance = new RemoteManage();
        }
        return instance;
    }

    /**
     * Reads the groups of the remotes of the selected home.
     */
    public void initGroupNumb() {
        groups.clear();
        for (Device remote : DeviceMange.getInstance().getRemoteControls()) {
            int[] remoteGroups = new int[KEYS.length];
            for (int i = 0; i < KEYS.length; i++) {
                remoteGroups[i] = SharedPreferencesUtil.queryIntValue(KEYS[i] + remote.getMeshAddress());
            }
            groups.put(remote.getMeshAddress(), remoteGroups);
        }
    }

    /**
     * Gives the remote three free groups; null when there are not three free.
     */
    public GroupNumb addRemote(Device remote) {
        // Drops the remote's own groups first, so re-adding it can hand back the same addresses.
        groups.remove(remote.getMeshAddress());
        int[] remoteGroups = new int[KEYS.length];
        int found = 0;
        // Takes the lowest free addresses and stops after three.
        for (int address = FIRST_ADDRESS; address <= LAST_ADDRESS && found < remoteGroups.length; address++) {
            if (isFree(address)) {
                remoteGroups[found++] = address;
            }
        }
        // On failure the old groups stay out of memory until initGroupNumb, while preferences
        // still hold them.
        if (found < remoteGroups.length) {
            return null;
        }
        groups.put(remote.getMeshAddress(), remoteGroups);
        for (int i = 0; i < KEYS.length; i++) {
            SharedPreferencesUtil.keepShared(KEYS[i] + remote.getMeshAddress(), remoteGroups[i]);
        }
        return new GroupNumb(remoteGroups);
    }

    private boolean isFree(int address) {
        // Only remotes in memory count as users: those read by initGroupNumb or added since.
        for (int[] used : groups.values()) {
            for (int group : used) {
                if (group == address) {
                    return false;
                }
            }
        }
        return true;
    }
}
