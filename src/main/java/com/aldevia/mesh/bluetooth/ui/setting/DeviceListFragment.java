/*
 * Shows all devices from the device manager in a grid and turns taps into control commands. Remote
 * controls toggle the third group they are bound to, and other devices have their light switched.
 * A remote's bound groups are a JSON int array kept in shared preferences and read by
 * getRemoteGroupId just before each toggle. A long press stores the device on the host
 * DeviceCtrlActivity and opens its control fragment. The grid is reloaded from the manager when
 * the fragment is shown again or devices change.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.DeviceListAdapter;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.listener.ClickListener;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.List;

public class DeviceListFragment extends BaseFragment {

    private DeviceListAdapter adapter;

    private GridView list_device;
    /**
     * This is the list the adapter was given, and the click handlers index into it by position, so
     * it is replaced together with adapter.setData to keep positions in step.
     */
    private List<Device> devices;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_list, container, false);
    }

    /**
     * get remote control bind group id
     * @param device remote control
     */
    public void getRemoteGroupId(Device device) {
        // For example, a remote at mesh address 5 is read from "bind_remote5". If nothing is
        // stored, Gson returns null and the group map becomes null, which the click handler treats
        // as unbound. Malformed JSON throws, is logged and leaves the previous group map
        // unchanged.
        int meshAddress = device.getMeshAddress();
        String bindGroupKey = "bind_remote" + meshAddress;
        String remoteGroup = SharedPreferencesUtil.queryValue(bindGroupKey);
        Type type = new TypeToken<int[]>() {}.getType();
        try {
            int[] groupMap = new Gson().fromJson(remoteGroup, type);
            device.setGroupMap(groupMap);
            Log.e("读取:Remote_GroupId", "" + groupMap);
        }catch (Exception e){
            Log.e("读取:Remote_GroupId", "组信息为空");
        }
    }


    @Override
    protected void initView(View view) {
        list_device = (GridView) findViewById(R.id.list_device);
        devices = DeviceMange.getInstance().getAllDevices();
        adapter = new DeviceListAdapter(getAct(), devices);
        list_device.setAdapter(adapter);
        adapter.setClickListener(new ClickListener() {
            @Override
            public void onClicked(View v, int position) {
                Device dev = devices.get(position);
                // 241 / 242: remote control device types
                if (dev.getDeviceType() == 241
                        || dev.getDeviceType() == 242
                ) {
                    getRemoteGroupId(dev);
                    // Without a bound group map the tap does nothing.
                    if(dev.getGroupMap() == null){return;}
                    if(dev.getConnectionStatus() == ConnectionStatus.OFF){
                        // Index 2 selects the third bound group, so the stored array must hold at
                        // least three entries. The displayed status is flipped here and the grid
                        // is redrawn.
                        CtrlDeviceHandler.remoteGroupOn(dev.getGroupMap()[2]);
                        dev.setConnectionStatus(ConnectionStatus.ON);
                        // Switching on stores false under all three per-remote group status keys,
                        // and switching off below stores true.
                        SharedPreferencesUtil.keepShared("remote_third_group_status" + dev.getMeshAddress(), false);
                        SharedPreferencesUtil.keepShared("remote_first_group_status" + dev.getMeshAddress(), false);
                        SharedPreferencesUtil.keepShared("remote_second_group_status" + dev.getMeshAddress(), false);
                        adapter.notifyDataSetChanged();
                    }else {
                        CtrlDeviceHandler.remoteGroupOff(dev.getGroupMap()[2]);
                        dev.setConnectionStatus(ConnectionStatus.OFF);
                        SharedPreferencesUtil.keepShared("remote_third_group_status" + dev.getMeshAddress() , true);
                        SharedPreferencesUtil.keepShared("remote_first_group_status" + dev.getMeshAddress(), true);
                        SharedPreferencesUtil.keepShared("remote_second_group_status" + dev.getMeshAddress(), true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    CtrlDeviceHandler.switchLight(devices.get(position));
                }
            }

            @Override
            public boolean onLongClicked(View v, int position) {
                // The device is stored on the activity before the control fragment is opened.
                getAct().selectedDevice = devices.get(position);
                getAct().openCtrlDeviceFg();
                return true;
            }
        });
    }

    /**
     * The cast means this fragment only works inside DeviceCtrlActivity; any other host throws
     * ClassCastException.
     */
    private DeviceCtrlActivity getAct() {
        return ((DeviceCtrlActivity) getActivity());
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads from the manager each time the fragment becomes visible again, so the grid
        // matches the manager's current device list.
        if (!hidden) {
            devices = DeviceMange.getInstance().getAllDevices();
            adapter.setData(devices);
        }
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        devices = DeviceMange.getInstance().getAllDevices();
        adapter.setData(devices);
    }

    @Override
    public boolean back() {
        // Back closes the whole host activity instead of returning to an earlier fragment.
        getAct().finish();
        return super.back();
    }

    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        // The done button switches the host to its scan fragment.
        getAct().openScanDeviceFg();
    }
}
