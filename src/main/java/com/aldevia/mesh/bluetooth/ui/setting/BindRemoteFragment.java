package com.aldevia.mesh.bluetooth.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.DeviceSelectAdapter;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the keys of the selected remote to lights. Keys 1 and 2 drive the remote's first group,
 * keys 3 and 4 its second; every bound light also joins its third group, which both key groups
 * drive together.
 */
public class BindRemoteFragment extends BaseFragment implements View.OnClickListener {

    private static final int[] KEY_LAYOUTS = {R.id.key1_layout, R.id.key2_layout, R.id.key3_layout, R.id.key4_layout};
    private static final int[] KEY_IMGS = {R.id.key1_img, R.id.key2_img, R.id.key3_img, R.id.key4_img};
    private static final int[] BIND_IMGS = {R.id.bind1_img, R.id.bind2_img, R.id.bind3_img, R.id.bind4_img};

    private DeviceSelectAdapter adapter;
    private ArrayList<Device> lights;
    /**
     * Chosen key, 0..3; its group is key / 2.
     */
    private int key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bind_remote_fragment, container, false);
    }

    @Override
    protected void initView(View view) {
        for (int id : KEY_LAYOUTS) {
            findViewById(id).setOnClickListener(this);
        }
        // lights is still null here; updateDeviceView supplies it once the adapter exists.
        adapter = new DeviceSelectAdapter(getAct(), lights);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        updateDeviceView();
    }

    /**
     * Reloads the lights and shows the first key. DeviceCtrlActivity calls it before the view
     * exists, when it does nothing.
     */
    public void updateDeviceView() {
        if (adapter == null) {
            return;
        }
        lights = DeviceMange.getInstance().getAllDevicesDenyRemote();
        adapter.setData(lights);
        selectKey(0);
    }

    /**
     * Marks the chosen key and the bound ones, and ticks the lights of the chosen key's group.
     */
    private void selectKey(int k) {
        key = k;
        Device remote = getAct().selectedDevice;
        for (int i = 0; i < 4; i++) {
            findViewById(KEY_IMGS[i]).setVisibility(i == k ? View.VISIBLE : View.INVISIBLE);
            // Keys 0 and 1 share group 0, and keys 2 and 3 share group 1, so the bound marks come
            // in pairs.
            findViewById(BIND_IMGS[i]).setVisibility(groupList(remote, i / 2).isEmpty() ? View.INVISIBLE : View.VISIBLE);
        }
        ArrayList<Device> selected = new ArrayList<>();
        for (Device light : lights) {
            if (groupList(remote, k / 2).contains(light.getMeshAddress())) {
                selected.add(light);
            }
        }
        adapter.setSelected(selected);
    }

    private static List<Integer> groupList(Device remote, int group) {
        // Any group other than 0 reads the second list.
        return group == 0 ? remote.getOneGroupList() : remote.getTwoGroupList();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < 4; i++) {
            if (v.getId() == KEY_LAYOUTS[i]) {
                selectKey(i);
            }
        }
    }

    /**
     * Saves the chosen key's lights: they join (and the unticked ones leave) its group and the
     * third group, then the remote is stored, pushed and its control screen shown.
     */
    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        Device remote = getAct().selectedDevice;
        // Indexed by group: [0] and [1] are the key groups, [2] the third group all bound lights
        // join.
        int[] groups = RemoteCtrlFragment.groupMap(remote);
        int group = key / 2;
        ArrayList<Integer> chosen = new ArrayList<>();
        for (Device light : adapter.getSelected()) {
            chosen.add(light.getMeshAddress());
        }
        // Must run before the setter below, because regroup compares against the stored list.
        regroup(groupList(remote, group), chosen, groups[group]);
        if (group == 0) {
            remote.setOneGroupList(chosen);
        } else {
            remote.setTwoGroupList(chosen);
        }
        // Union of both key groups without duplicates. For example, {1,2} and {2,3} give {1,2,3}.
        ArrayList<Integer> all = new ArrayList<>(remote.getOneGroupList());
        for (int mesh : remote.getTwoGroupList()) {
            if (!all.contains(mesh)) {
                all.add(mesh);
            }
        }
        // Reads the old third-group list before setAllGroupList replaces it.
        regroup(remote.getAllGroupList(), all, groups[2]);
        remote.setAllGroupList(all);
        // Holds the numbers 1..4 of keys whose group has lights. For example, only the second
        // group bound gives [3,4].
        remote.keyMap.clear();
        for (int k = 1; k <= 4; k++) {
            if (!groupList(remote, (k - 1) / 2).isEmpty()) {
                remote.keyMap.add(k);
            }
        }
        // The group addresses are kept as JSON under "bind_remote" plus the remote's mesh address.
        SharedPreferencesUtil.keepShared("bind_remote" + remote.getMeshAddress(), new Gson().toJson(groups));
        DeviceMange.getInstance().addDevice(remote);
        PlaceBean.Instance().pushPlace();
        XlinkUtils.shortTips(getString(R.string.bind_2_key_succ));
        getAct().openCtrlDeviceFg();
    }

    /**
     * Lights in old but not in now leave the group; lights new in now join it.
     */
    private static void regroup(List<Integer> old, List<Integer> now, int group) {
        // Only differences are sent: lights in both lists get no command.
        for (int mesh : old) {
            if (!now.contains(mesh)) {
                CtrlDeviceHandler.deleteGroup(mesh, group);
            }
        }
        for (int mesh : now) {
            if (!old.contains(mesh)) {
                CtrlDeviceHandler.addGroup(mesh, group);
            }
        }
    }

    @Override
    public boolean back() {
        getAct().openRemoteSettingFg();
        return super.back();
    }

    private DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }
}
