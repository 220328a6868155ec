package com.aldevia.mesh.bluetooth.ui.setting;

import android.view.View;

import com.google.gson.Gson;
import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

/**
 * Control of the lights the selected remote drives. As is, it drives all three groups of the
 * remote at once (on/off and brightness); the key group screens extend it with one group index
 * (0 first key group, 1 second, 2 both).
 */
public class RemoteCtrlFragment extends CtrlBaseFragment {

    /**
     * Indexed by the group index: 0..2 are the key group screens and 3 is the all-groups screen.
     */
    private static final int[] LAYOUTS = {R.layout.fragment_remote_ctrl_first, R.layout.fragment_remote_ctrl_sec,
            R.layout.fragment_remote_ctrl_third, R.layout.fragment_remote_ctrl};
    /**
     * Preference key (plus the mesh address) of each group's on/off flag, true = off, as the device
     * list and rooms keep it.
     */
    private static final String[] STATUS_KEYS = {"remote_first_group_status", "remote_second_group_status",
            "remote_third_group_status"};
    /**
     * 0..2: one group of the group map; 3: all three.
     */
    private final int index;

    public RemoteCtrlFragment() {
        // Index 3 drives every entry of the group map at once.
        this(3);
    }

    RemoteCtrlFragment(int index) {
        super(LAYOUTS[index], index);
        this.index = index;
    }

    /**
     * Reloads the remote's group map from the "bind_remote" preference (JSON int[3]) and returns it;
     * null when the remote has none.
     */
    static int[] groupMap(Device remote) {
        // When the preference yields no map, the map already set on the device is kept.
        int[] map = new Gson().fromJson(SharedPreferencesUtil.queryValue("bind_remote" + remote.getMeshAddress()), int[].class);
        if (map != null) {
            remote.setGroupMap(map);
        }
        return remote.getGroupMap();
    }

    @Override
    int[] addresses() {
        int[] map = getAct().selectedDevice.getGroupMap();
        if (map == null) {
            return new int[0];
        }
        // Index 3 returns the whole map. Indexes 0..2 send to that one group only.
        return index == 3 ? map : new int[]{map[index]};
    }

    private boolean isOff() {
        // Index 3 reads the third flag, which the both-keys switch writes along with the others.
        return SharedPreferencesUtil.queryBooleanValue(STATUS_KEYS[Math.min(index, 2)] + getAct().selectedDevice.getMeshAddress());
    }

    @Override
    void switchOnOff() {
        Device remote = getAct().selectedDevice;
        // A stored true means off, so an off group is switched on and an on group off.
        boolean turnOn = isOff();
        for (int group : addresses()) {
            if (turnOn) {
                CtrlDeviceHandler.remoteGroupOn(group);
            } else {
                CtrlDeviceHandler.remoteGroupOff(group);
            }
        }
        // Indexes 0 and 1 touch only their own flag. Indexes 2 and 3 set every flag and the
        // remote's status.
        if (index < 2) {
            SharedPreferencesUtil.keepShared(STATUS_KEYS[index] + remote.getMeshAddress(), !turnOn);
        } else {
            // The both-keys group holds every bound light, so every flag and the remote follow it.
            for (String key : STATUS_KEYS) {
                SharedPreferencesUtil.keepShared(key + remote.getMeshAddress(), !turnOn);
            }
            remote.setConnectionStatus(turnOn ? ConnectionStatus.ON : ConnectionStatus.OFF);
        }
        // Redraws from the flags just written.
        deviceUpdateView();
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // Reloading the map before each redraw lets addresses() use the latest binding.
        groupMap(getAct().selectedDevice);
        lightImg.setImageResource(isOff() ? R.mipmap.light_off : R.mipmap.light_on);
    }

    /**
     * The gear opens the remote settings.
     */
    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        getAct().openRemoteSettingFg();
    }
}
