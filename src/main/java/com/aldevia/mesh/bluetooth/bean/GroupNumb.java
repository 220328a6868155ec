package com.aldevia.mesh.bluetooth.bean;

/**
 * The three group addresses given to a remote.
 */
public class GroupNumb {
    private int[] groups;

    public GroupNumb(int[] groups) {
        // The array is kept as given, so later writes to it show here.
        this.groups = groups;
    }

    public int[] getGroups() {
        return groups;
    }
}
