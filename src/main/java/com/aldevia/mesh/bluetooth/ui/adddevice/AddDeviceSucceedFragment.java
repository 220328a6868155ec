/*
 * Final add-device screen whose one button puts the light service into idle mode and starts
 * automatic connection, then leaves according to the host: from AddDeviceActivity it opens
 * MainActivity and finishes, from DeviceCtrlActivity it returns to the device list.
 */
package com.aldevia.mesh.bluetooth.ui.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.ui.setting.DeviceCtrlActivity;

/**
 * 添加设备成功
 *
 */
public class AddDeviceSucceedFragment extends BaseFragment implements View.OnClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_device_succ, null);
	}

	@Override
	protected void initView(View view) {
		findViewById(R.id.add_device_complete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.add_device_complete:
			// The service instance can be null, so idle mode is requested only when it exists,
			// while autoConnect runs either way.
			if (TelinkLightService.Instance() != null) {
				TelinkLightService.Instance().idleMode(true);
			}
			MainActivity.autoConnect();
			// Under any other host the click only idles and reconnects, with no navigation.
			if(getActivity() instanceof AddDeviceActivity){
				getActivity().startActivity(new Intent(getActivity(),MainActivity.class));
				getActivity().finish();
			}else if(getActivity() instanceof DeviceCtrlActivity ){
				((DeviceCtrlActivity)getActivity()).openDeviceListFg();
			}
			break;
		}
		
	}

	@Override
	protected void initData() {
		
	}

}
