/** Stand-in for the Telink light SDK's LightService: drives the simulated mesh of SimulatedMesh (not the real SDK). */
package com.telink.bluetooth.light;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telink.TelinkApplication;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.LeScanEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.util.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class LightService extends Service {

    protected IBinder mBinder;
    protected LightAdapter mAdapter;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Tags the pending scan events, which idleMode cancels. */
    private final Object scanToken = new Object();
    private int mode = LightAdapter.MODE_IDLE;
    /** The light the phone is connected to and the mesh it was in then; null when disconnected. */
    private SimulatedMesh.Light link;
    private String linkMesh;
    /** Per mesh name, the addresses of the lights it has had while connected. */
    private final Map<String, Set<Integer>> seen = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Turns a light's reply into the NotificationEvent of its opcode.
     */
    public void onNotify(LightPeripheral peripheral, int mode, int opcode, int src, byte[] params) {
        String type = opcode == 0xDC ? NotificationEvent.ONLINE_STATUS : opcode == 0xD4 ? NotificationEvent.GET_GROUP
                : opcode == 0xE7 ? NotificationEvent.GET_ALARM : NotificationEvent.GET_SCENE;
        NotificationInfo info = new NotificationInfo();
        info.src = src;
        info.params = params;
        TelinkApplication.getInstance().dispatchEvent(new NotificationEvent(type, info));
    }

    public int getMode() {
        return mode;
    }

    public void idleMode(boolean disconnect) {
        handler.removeCallbacksAndMessages(scanToken);
        mode = LightAdapter.MODE_IDLE;
        if (disconnect) {
            link = null;
            linkMesh = null;
        }
    }

    /**
     * Reports the lights whose mesh name matches (and those in factory state for scan mode), then the timeout and the scan's end.
     */
    public void startScan(Parameters params) {
        idleMode(true);
        String meshName = params.getString(Parameters.PARAM_MESH_NAME);
        boolean factory = Boolean.TRUE.equals(params.get(Parameters.PARAM_SCAN_MODE));
        long delay = 0;
        for (SimulatedMesh.Light light : SimulatedMesh.lights) {
            if (light.meshName == null ? factory : light.meshName.equals(meshName)) {
                send(new LeScanEvent(LeScanEvent.LE_SCAN, light.info(new DeviceInfo(), 0)), delay += 100, scanToken);
            }
        }
        send(new LeScanEvent(LeScanEvent.LE_SCAN_TIMEOUT, null), (Integer) params.get(Parameters.PARAM_TIMEOUT_SECONDS) * 1000L, scanToken);
        send(new LeScanEvent(LeScanEvent.LE_SCAN_COMPLETED, null), (Integer) params.get(Parameters.PARAM_TIMEOUT_SECONDS) * 1000L, scanToken);
    }

    /**
     * Moves the light into the new mesh at the requested address: status 10, or 12 when its old name or password differ.
     */
    public void updateMesh(Parameters params) {
        DeviceInfo info = (DeviceInfo) params.get(Parameters.PARAM_DEVICE_LIST);
        SimulatedMesh.Light light = SimulatedMesh.findByMac(info.macAddress);
        if (light != null && (light.meshName == null || light.meshName.equals(params.getString(Parameters.PARAM_MESH_NAME))
                && light.password.equals(params.getString(Parameters.PARAM_MESH_PASSWORD)))) {
            light.meshName = params.getString(Parameters.PARAM_NEW_MESH_NAME);
            light.password = params.getString(Parameters.PARAM_NEW_PASSWORD);
            light.meshAddress = info.meshAddress;
            connectTo(light);
            light.info(info, 10);
        } else {
            info.status = 12;
        }
        send(new DeviceEvent(DeviceEvent.STATUS_CHANGED, info), 100, null);
        send(new MeshEvent(MeshEvent.UPDATE_COMPLETED), 100, null);
    }

    /**
     * Status 1 once connected; false when no light has that address.
     */
    public boolean connect(String mac, int timeoutSeconds) {
        SimulatedMesh.Light light = SimulatedMesh.findByMac(mac);
        if (light == null) {
            return false;
        }
        connectTo(light);
        send(new DeviceEvent(DeviceEvent.STATUS_CHANGED, light.info(new DeviceInfo(), 1)), 100, null);
        return true;
    }

    /**
     * Status 60 with the connected light's firmware, 61 when not connected.
     */
    public boolean getFirmwareVersion() {
        DeviceInfo info = new DeviceInfo();
        info.status = 61;
        if (link != null) {
            link.info(info, 60);
        }
        send(new DeviceEvent(DeviceEvent.STATUS_CHANGED, info), 100, null);
        return link != null;
    }

    /**
     * Logs in to the light with the mesh name and password, then progress (52) and completion (50); the light's
     * firmware becomes the image's version, bytes 2..4 reversed. Failure (51) when the login fails or the light
     * leaves the range on the way.
     */
    public void startOta(Parameters params) {
        final OtaDeviceInfo ota = (OtaDeviceInfo) params.get(Parameters.PARAM_DEVICE_INFO);
        final SimulatedMesh.Light light = SimulatedMesh.findByMac(ota.macAddress);
        if (light == null || !String.valueOf(light.meshName).equals(params.getString(Parameters.PARAM_MESH_NAME))
                || !String.valueOf(light.password).equals(params.getString(Parameters.PARAM_MESH_PASSWORD))) {
            ota.status = 51;
            send(new DeviceEvent(DeviceEvent.STATUS_CHANGED, ota), 100, null);
            return;
        }
        for (int progress = 20; progress <= 120; progress += 20) {
            final OtaDeviceInfo info = new OtaDeviceInfo();
            info.progress = progress;
            handler.postDelayed(() -> {
                if (!SimulatedMesh.lights.contains(light)) {
                    handler.removeCallbacksAndMessages(ota);
                    TelinkApplication.getInstance().dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, light.info(info, 51)));
                } else if (info.progress <= 100) {
                    TelinkApplication.getInstance().dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, light.info(info, 52)));
                } else {
                    light.firmware = "V" + new StringBuilder(new String(ota.firmware, 2, 3)).reverse();
                    TelinkApplication.getInstance().dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, light.info(new DeviceInfo(), 50)));
                }
            }, ota, progress * 5);
        }
    }

    /**
     * Logs in when a light of that mesh name and password is in range, then reports the mesh's lights.
     */
    public void autoConnect(Parameters params) {
        mode = LightAdapter.MODE_AUTO_CONNECT_MESH;
        List<SimulatedMesh.Light> lights = SimulatedMesh.inMesh(params.getString(Parameters.PARAM_MESH_NAME));
        if (lights.isEmpty() || !lights.get(0).password.equals(params.getString(Parameters.PARAM_MESH_PASSWORD))) {
            DeviceInfo info = new DeviceInfo();
            info.status = LightAdapter.STATUS_LOGOUT;
            send(new DeviceEvent(DeviceEvent.STATUS_CHANGED, info), 100, null);
            send(new MeshEvent(MeshEvent.OFFLINE), 100, null);
            return;
        }
        connectTo(lights.get(0));
        send(new DeviceEvent(DeviceEvent.STATUS_CHANGED, link.info(new DeviceInfo(), LightAdapter.STATUS_LOGIN)), 100, null);
        reportStatus(lights);
    }

    /**
     * While logged in, the simulated lights report their states now and then repeat times more, delay ms apart.
     */
    public void autoRefreshNotify(boolean enable, Parameters params) {
        Object repeat = params.get(Parameters.PARAM_AUTO_REFRESH_NOTIFICATION_REPEAT), delay = params.get(Parameters.PARAM_AUTO_REFRESH_NOTIFICATION_DELAY);
        for (int i = 0; enable && linkMesh != null && i <= (repeat == null ? 0 : (Integer) repeat); i++) {
            handler.postDelayed(() -> {
                if (linkMesh != null) {
                    reportStatus(SimulatedMesh.inMesh(linkMesh));
                }
            }, i * (delay == null ? 0L : (Integer) delay));
        }
    }

    /**
     * Applies a command to the lights of the connected mesh at that address (device, group 0x8000 | n, or 0xFFFF all).
     */
    public void sendCommandNoResponse(byte opcode, int address, byte[] params) {
        if (linkMesh == null) {
            return;
        }
        List<SimulatedMesh.Light> changed = new ArrayList<>();
        for (SimulatedMesh.Light light : SimulatedMesh.inMesh(linkMesh)) {
            if ((address == 0xFFFF || address == light.meshAddress || light.groups.contains(address))
                    && command(light, opcode & 0xFF, params)) {
                changed.add(light);
            }
        }
        if (!changed.isEmpty()) {
            reportStatus(changed);
        }
    }

    /**
     * Returns true when the light's on/off, brightness, colour or membership changed.
     */
    private boolean command(SimulatedMesh.Light light, int opcode, byte[] params) {
        switch (opcode) {
            case 0xD0:
                light.on = params[0] == 1;
                return true;
            case 0xD2:
                setBrightness(light, params[0]);
                return true;
            case 0xE2:
                if (params[0] == 0x04) {
                    light.color = (params[1] & 0xFF) << 16 | (params[2] & 0xFF) << 8 | params[3] & 0xFF;
                } else {
                    light.temp = params[1];
                }
                return true;
            case 0xD7:
                Integer group = (params[1] & 0xFF) | (params[2] & 0xFF) << 8;
                light.groups.remove(group);
                if (params[0] == 0x01) {
                    light.groups.add(group);
                }
                return false;
            case 0xDD:
                byte[] reply = new byte[16];
                Arrays.fill(reply, (byte) 0xFF);
                for (int i = 0; i < light.groups.size() && i < 8; i++) {
                    reply[2 * i] = (byte) (int) light.groups.get(i);
                    reply[2 * i + 1] = (byte) (light.groups.get(i) >> 8);
                }
                notifyLater(0xD4, light.meshAddress, reply);
                return false;
            case 0xE5:
                if (params[0] == 0x00) {
                    light.alarms.put(params[1] & 0xFF, unsigned(params, 0, 9));
                } else {
                    light.alarms.remove(params[1] & 0xFF);
                }
                return false;
            case 0xE6:
                reply(light, 0xE7, light.alarms, params[1] & 0xFF);
                return false;
            case 0xEE:
                if (params[0] == 0x01) {
                    light.scenes.put(params[1] & 0xFF, unsigned(params, 1, 7));
                } else {
                    light.scenes.remove(params[1] & 0xFF);
                }
                return false;
            case 0xC0:
                reply(light, 0xC1, light.scenes, params[1] & 0xFF);
                return false;
            case 0xEF:
                int[] scene = light.scenes.get(params[0] & 0xFF);
                if (scene == null) {
                    return false;
                }
                setBrightness(light, scene[1]);
                light.temp = scene[2];
                light.color = scene[3] << 16 | scene[4] << 8 | scene[5];
                return true;
            case 0xE3:
                // Back to factory state: out of the mesh, so reported offline.
                light.meshName = null;
                light.password = null;
                light.groups.clear();
                light.scenes.clear();
                light.alarms.clear();
                return true;
        }
        return false;
    }

    /**
     * Brightness 0 turns the light off and keeps its last brightness.
     */
    private void setBrightness(SimulatedMesh.Light light, int percent) {
        light.on = percent > 0;
        if (light.on) {
            light.brightness = percent;
        }
    }

    /**
     * One reply per stored entry; id 0 means all.
     */
    private void reply(SimulatedMesh.Light light, int opcode, Map<Integer, int[]> entries, int id) {
        for (Map.Entry<Integer, int[]> entry : entries.entrySet()) {
            if (id == 0 || entry.getKey() == id) {
                byte[] data = new byte[entry.getValue().length];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) entry.getValue()[i];
                }
                notifyLater(opcode, light.meshAddress, data);
            }
        }
    }

    private static int[] unsigned(byte[] p, int from, int to) {
        int[] values = new int[to - from];
        for (int i = from; i < to; i++) {
            values[i - from] = p[i] & 0xFF;
        }
        return values;
    }

    /**
     * Online status: four bytes per light (mesh address, 0 when out of the mesh, brightness or 0 when off, reserve),
     * then status 0 for the lights this mesh reported before that have left it or gone out of range.
     */
    private void reportStatus(List<SimulatedMesh.Light> lights) {
        Set<Integer> known = seen.computeIfAbsent(linkMesh, mesh -> new TreeSet<>());
        Set<Integer> lost = new TreeSet<>(known);
        for (SimulatedMesh.Light light : SimulatedMesh.inMesh(linkMesh)) {
            lost.remove(light.meshAddress);
            known.add(light.meshAddress);
        }
        for (SimulatedMesh.Light light : lights) {
            lost.remove(light.meshAddress);
        }
        byte[] data = new byte[(lights.size() + lost.size()) * 4];
        for (int i = 0; i < lights.size(); i++) {
            SimulatedMesh.Light light = lights.get(i);
            data[4 * i] = (byte) light.meshAddress;
            data[4 * i + 1] = (byte) (light.meshName == null ? 0 : 1);
            data[4 * i + 2] = (byte) (light.on ? light.brightness : 0);
        }
        int i = lights.size();
        for (int address : lost) {
            data[4 * i++] = (byte) address;
        }
        notifyLater(0xDC, 0, data);
    }

    private void connectTo(SimulatedMesh.Light light) {
        link = light;
        linkMesh = light.meshName;
    }

    private void notifyLater(final int opcode, final int src, final byte[] params) {
        handler.postDelayed(() -> onNotify(null, 0, opcode, src, params), 100);
    }

    private void send(final Event<String> event, long delay, Object token) {
        handler.postDelayed(() -> TelinkApplication.getInstance().dispatchEvent(event), token, delay);
    }
}
