/*
 * Callback for checkbox changes on group and child rows, by position.
 */
package com.aldevia.mesh.bluetooth.bean;

public interface CheckInterface {
    void CheckGroup(int groupPosition, boolean isChecked);
    boolean CheckChild(int groupPosition, int childPosition, boolean isChecked);
}
