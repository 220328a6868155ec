/*
 * Wraps a single timer id, as held in a CloudDevice's timer list.
 */
package com.aldevia.mesh.bluetooth.bean;

public class CloudAlarmEntity {
    private int timerId;

    public int getTimerId() {
        return timerId;
    }

    public void setTimerId(int timerId) {
        this.timerId = timerId;
    }
}
