/*
 * Runs the Telink light service for the app and also feeds some mesh notifications into the app's
 * own managers. onCreate publishes the instance in a static field and starts the light adapter,
 * while onBind provides a LocalBinder for clients in the same process. Each notification goes to
 * the base class first. Scene reports then update SceneManage, timer reports store an alarm on the
 * device and retime the scene, and group reports set the device's group and attach the device to
 * the matching room.
 */
package com.aldevia.mesh.bluetooth.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.telink.bluetooth.light.LightAdapter;
import com.telink.bluetooth.light.LightPeripheral;
import com.telink.bluetooth.light.LightService;
import com.aldevia.mesh.bluetooth.bean.AlarmEntity;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.List;

public class TelinkLightService extends LightService {

    /**
     * Returns null until onCreate has run, and again once onDestroy has.
     */
    public static TelinkLightService Instance() {
        return mThis;
    }

    private static TelinkLightService mThis = null;

    public TelinkLightService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder goes into the inherited field once, before the base class finishes the bind.
        if (mBinder == null) {
            mBinder = new LocalBinder();
        }
        return super.onBind(intent);
    }

    @Override
    public void onNotify(LightPeripheral peripheral, int mode, int opcode, int src, byte[] params) {
        super.onNotify(peripheral, mode, opcode, src, params);
        // Only opcodes 0xC1, 0xE7 and 0xD4 get extra handling; all other notifications are left to
        // the base class.
        if (opcode == 0xC1) setScene(src, params);
        else if (opcode == 0xE7) parseTimer(src, params);
        else if (opcode == 0xD4) parseGroupId(src, params);
    }

    /**
     * Expects at least six bytes: scene id, brightness, temperature, then red, green and blue.
     * Bytes are signed, so an id of 0 or any byte from 0x80 upward reads below 1 and is ignored.
     * An unknown id makes a new scene, and an unknown device gets a new entry. The result is saved
     * locally through add without a cloud push.
     */
    private void setScene(int meshAddress, byte[] params) {
        int index = 0;
        int sceneId = params[index++];
        if (sceneId < 1) {
            return;
        }
        Scene scene = SceneManage.getInstance().getSceneById(sceneId);
        if (scene == null) {
            scene = new Scene(sceneId);
        }
        SceneDevice sceneDevice = scene.isHadSceneDevice(meshAddress);
        if (sceneDevice == null) {
            sceneDevice = new SceneDevice();
            sceneDevice.setDeviceMeshId(meshAddress);
            sceneDevice.setBrightness(params[index++]);
            sceneDevice.setTemp(params[index++]);
            // The three colour bytes fill the last three slots after a leading zero, and
            // XlinkUtils converts them.
            byte[] colorByte = new byte[4];
            colorByte[0] = 0;
            colorByte[1] = params[index++];
            colorByte[2] = params[index++];
            colorByte[3] = params[index++];
            sceneDevice.setColor(XlinkUtils.bytesToInt2(colorByte));
            scene.addSceneDevice(sceneDevice);
        } else {
            sceneDevice.setBrightness(params[index++]);
            sceneDevice.setTemp(params[index++]);
            byte[] colorByte = new byte[4];
            colorByte[0] = 0;
            colorByte[1] = params[index++];
            colorByte[2] = params[index++];
            colorByte[3] = params[index++];
            sceneDevice.setColor(XlinkUtils.bytesToInt2(colorByte));
        }
        SceneManage.getInstance().add(scene, false);
    }

    private void parseTimer(int meshAddress ,byte[] params) {
        // The lookup uses only the low byte of the source address, while the alarm keeps the full
        // address.
        Device device = DeviceMange.getInstance().getDeviceByMesh(meshAddress & 0xFF);
        if (device != null) {
            //更新定时器，保存本地
            int index = 0;
            AlarmEntity alarmEntity = new AlarmEntity();
            int sceneId;
            int alarmId;
            // bytes 0, 2, 3 and 7 are not used
            index++;
            // The fields sit at byte 1 (alarm id), 4 (work time), 5 (hour), 6 (minute) and 8
            // (scene id), so params needs at least nine bytes.
            alarmId = params[index++];
            index += 2;
            alarmEntity.alarmId = alarmId;
            alarmEntity.workTime = params[index++];
            alarmEntity.workHour = params[index++];
            alarmEntity.workMinute = params[index++];
            alarmEntity.meshId = meshAddress;
            index++;
            sceneId = params[index++];
            Scene scene;
            // A zero scene id or alarm id stores nothing. Otherwise the device keeps the alarm
            // under the scene id and is saved. A cached scene becomes a timer scene with the same
            // time, but that change stays in memory because no SceneManage save is called here.
            if (sceneId != 0 && alarmId != 0) {
                device.putAlarm(sceneId, alarmEntity);
                DeviceMange.getInstance().saveDevices(device);
                scene = SceneManage.getInstance().getSceneById(sceneId);
                if (scene != null) {
                    scene.setHour(alarmEntity.workHour);
                    scene.setWorkDay(alarmEntity.workTime);
                    scene.setMinute(alarmEntity.workMinute);
                    scene.setIsTimerScene(true);
                }
            }
        }
    }

    private void parseGroupId(int meshAddress ,byte[] params) {
        Device device = DeviceMange.getInstance().getDeviceByMesh(meshAddress);
        if (device != null) {
            int index = 0;
            int groupH;
            // Byte 0 is the low and byte 1 the high group byte; 0xFF in either reads as -1, and
            // the method then returns without changes.
            int groupL = params[index++];
            groupH = params[index++];
            if (groupH == -1 || groupL == -1) {
                return;
            }
            // Signed bytes sign-extend, so the low byte is masked and the final mask limits the
            // result to 16 bits. For example, high 0x80 and low 0x01 give 0x8001.
            int groupId = (((groupH << 8) | (groupL & 0xFF)) & 0xFFFF);
            device.setGroupId(groupId);
            // Only the first room whose id equals the group id receives the device, at most once,
            // and a room with no list gets a new one. The group id is set on the device even when
            // no room matches.
            for (int i = 0; i < RoomManage.getInstance().get().size(); i++) {
                if (groupId == RoomManage.getInstance().get().get(i).roomId) {
                    List<Device> deviceList = RoomManage.getInstance().get().get(i).getDeviceList();
                    if (deviceList != null) {
                        if (!deviceList.contains(device)) {
                            deviceList.add(device);
                        }
                    } else {
                        deviceList = new ArrayList<>();
                        deviceList.add(device);
                        RoomManage.getInstance().get().get(i).setDeviceList(deviceList);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mThis = this;

        // An adapter that is already set is kept; either way it is started with this service.
        if (mAdapter == null) {
            mAdapter = new LightAdapter();
        }

        mAdapter.start(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mThis = null;
    }

    public class LocalBinder extends Binder {
        public TelinkLightService getService() {
            return TelinkLightService.this;
        }
    }
}
