/*
 * Hosts the add-device flow by swapping one cached fragment at a time into the activity: the intro
 * step, the scan step and the success step, which call the open methods here to move forward. On
 * creation it shows the first step, checks Bluetooth LE support, stores the first-login flag as
 * true, and starts the XlinkAgent local connection or logs in to the cloud when either is down.
 */
package com.aldevia.mesh.bluetooth.ui.adddevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.telink.bluetooth.LeBluetooth;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.ui.BaseFragmentActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import io.xlink.wifi.sdk.XlinkAgent;

public class AddDeviceActivity extends BaseFragmentActivity {


	/**
	 * Each step fragment is created on first open and reused afterwards, so returning to a step
	 * keeps the same instance and its field values.
	 */
	private AddDeviceStep1Fragment addDeviceStep1Fragment;
	private ScanDeviceFragment scanDeviceFragment;
	private AddDeviceSucceedFragment addDeviceSucceedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		openAddDeviceStep1Fg();
		checkBluetooth(this);
		SharedPreferencesUtil.keepShared(Constant.IS_FIRST_LOGIN, true);
		if(!XlinkAgent.getInstance().isConnectedLocal()){
			XlinkAgent.getInstance().start();
		}
		if(!XlinkAgent.getInstance().isConnectedOuterNet()){
			MyApplication.getApp().login();
		}
	}
	

	/**
	 * Checks BLE support and asks the user to enable Bluetooth when it is off.
	 */
	private void checkBluetooth(Context context) {

		// A missing BLE feature only shows a toast; the method goes on to the LeBluetooth check,
		// which alone decides whether the adapter is queried.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, getString(R.string.bluetooth_unsupport), Toast.LENGTH_SHORT).show();
		} 
		if (!LeBluetooth.getInstance().isSupport(this)) {
			Toast.makeText(this, getString(R.string.device_bluetooth_unsupport), Toast.LENGTH_SHORT).show();
		} else {
			BluetoothManager bluetoothManager =
					(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter != null) {
				// Any state other than STATE_ON, including a radio that is still turning on, opens
				// the system enable dialog with request code 1.
				if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {

					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
    protected void onPause() {
        super.onPause();
    }

	public void openAddDeviceStep1Fg() {
		if (addDeviceStep1Fragment == null) {
			addDeviceStep1Fragment = new AddDeviceStep1Fragment();
		}
		// The class name serves as the fragment tag, so each step type always uses the same tag.
		replaceViewFragment(addDeviceStep1Fragment, addDeviceStep1Fragment.getClass().getName());
	}

	public void openScanDeviceFg() {
		if (scanDeviceFragment == null) {
			scanDeviceFragment = new ScanDeviceFragment();
		}
		replaceViewFragment(scanDeviceFragment, scanDeviceFragment.getClass().getName());
	}
	
	public void openAddSuccFg() {
		if (addDeviceSucceedFragment == null) {
		    addDeviceSucceedFragment = new AddDeviceSucceedFragment();
		}
		replaceViewFragment(addDeviceSucceedFragment, addDeviceSucceedFragment.getClass().getName());
	}
	
}
