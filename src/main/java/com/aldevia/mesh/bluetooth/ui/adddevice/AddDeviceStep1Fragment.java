/*
 * First step of adding a device: the add button moves the hosting AddDeviceActivity on to the scan
 * step, while the skip button leaves the flow for MainActivity.
 */
package com.aldevia.mesh.bluetooth.ui.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.MainActivity;

/**
 * 添加设备第一步
 *
 */
public class AddDeviceStep1Fragment extends BaseFragment implements View.OnClickListener {


	private Button add_device_btn;
	private View skipBtn;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_device_fragment1, null);
	}

	@Override
	protected void initView(View view) {
		add_device_btn = (Button) findViewById(R.id.add_device_btn);
		skipBtn = findViewById (R.id.skip_button);
		add_device_btn.setOnClickListener(this);
		skipBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {


	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip_button:

			// Finishing the host after opening MainActivity keeps back navigation from returning
			// into the add flow.
			getAct().startActivity(new Intent (getAct (), MainActivity.class));
			getAct().finish ();

			break;
		case R.id.add_device_btn:
			getAct().openScanDeviceFg();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The cast requires an AddDeviceActivity host; any other host throws ClassCastException on the
	 * first click.
	 */
	private AddDeviceActivity getAct() {
		return (AddDeviceActivity)getActivity();
	}
}
