package com.aldevia.mesh.bluetooth.ui.setting;

import android.view.View;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.IconManage;

/**
 * Control of the selected light: on/off, brightness, colour temperature and colour, all sent to
 * its mesh address.
 */
public class DeviceCtrlFragment extends CtrlBaseFragment {

    public DeviceCtrlFragment() {
        // The 3 is handed to the base class unchanged.
        super(R.layout.fragment_device_ctrl, 3);
    }

    @Override
    int[] addresses() {
        // A single target: the selected light's own mesh address.
        return new int[]{getAct().selectedDevice.getMeshAddress()};
    }

    /**
     * The light reports its new state, which comes back through deviceUpdateView.
     */
    @Override
    void switchOnOff() {
        CtrlDeviceHandler.switchLight(getAct().selectedDevice);
    }

    @Override
    public void deviceUpdateView() {
        // The base update runs first. Then the icon and brightness follow the state stored on the
        // selected device.
        super.deviceUpdateView();
        Device device = getAct().selectedDevice;
        lightImg.setImageResource(IconManage.getInstance().getDeviceStatusIcon(device));
        showBrightness(device.getBrightness());
    }

    /**
     * The gear opens the device settings (name, icon, room, delete).
     */
    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        getAct().openRenameFg();
    }
}
