/*
 * Serializable timer record for a mesh device; equals compares only meshId, so alarms with
 * different alarmId but the same meshId count as equal.
 */
package com.aldevia.mesh.bluetooth.bean;

import java.io.Serializable;

public class AlarmEntity implements Serializable {
    public int alarmId;
    public int meshId;
    //小时
    public int workHour;
    //分钟数
    public int workMinute;

    public byte workTime;

    public AlarmEntity() {

    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AlarmEntity) {
            return this.meshId == ((AlarmEntity) o).meshId;
        }

        return super.equals(o);
    }
}
