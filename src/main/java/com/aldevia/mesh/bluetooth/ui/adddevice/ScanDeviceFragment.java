/*
 * Scans for Bluetooth mesh lights and moves each one found into the app's mesh, listing the
 * devices added. startScanDevice registers for scan and status events on MyApplication, starts a
 * scan and arms a session timeout on mHandler. Each LE_SCAN result gets a new mesh address and an
 * updateMesh request; a status-10 event records the device in listDevice and DeviceMange, re-arms
 * the timeout and scans again. When the timeout fires, scanning idles, listeners go a second later
 * and results are shown, and the next button then finishes adding or rescans.
 */
package com.aldevia.mesh.bluetooth.ui.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;

import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.LeScanEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LeScanParameters;
import com.telink.bluetooth.light.LeUpdateParameters;
import com.telink.bluetooth.light.Parameters;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.ScanDeviceListAdapter;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.ui.setting.DeviceCtrlActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * 添加设备第二步
 *
 */
public class ScanDeviceFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
	private final String TAG = "ScanDeviceFragment";
	private View skip_button;
	private ListView listView;
	private View device_list_scan;
	private View scan_none_layout;
	private Button nextBtn;
	private View scan_layout;
	private View loading_small_img;
	private View scan_loading;
	private final int REMAIN_TIME = 1000;
	/**
	 * Session timeout in milliseconds; it is re-armed on each added device, so a session ends 15 s
	 * after the last addition.
	 */
	private final int TIMEOUT = 15000;//连接时长
	private int remainTime = 59;
	private int msgId = 1001;
	private int ctrlId = 1002;
	private MyApplication mApplication;
	/**
	 * Status-12 count for the MAC held in macAddress; once above 2, that device is skipped when it
	 * appears in a scan.
	 */
	private int failTime;
	private boolean isTimeOut;
	private String macAddress = "";

	public ScanDeviceFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scan_device, null);
	}

	@Override
	protected void initView(View view) {
		skip_button = findViewById(R.id.skip_button);
		skip_button.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.add_device_btn);
		nextBtn.setOnClickListener(this);
		scan_layout = findViewById(R.id.scan_layout);
		scan_loading = findViewById(R.id.scan_loading);
		loading_small_img = findViewById(R.id.loading_small_img);
		loading_small_img.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim));
		device_list_scan = findViewById(R.id.device_list_scan);
		listView = (ListView) findViewById(R.id.listView);
		scan_none_layout = findViewById(R.id.scan_none_layout);
		listDevice = new ArrayList<>();
		adapter = new ScanDeviceListAdapter(getActivity(), listDevice);

		listView.setAdapter(adapter);
		startScanDevice();
	}

	/**
	 * 添加事件监听器
	 */
	private void addListener() {
		// mApplication is assigned only here, so removeListener and onDestroy rely on initView
		// having started a scan.
		mApplication = (MyApplication) getActivity().getApplication();
		mApplication.addEventListener(LeScanEvent.LE_SCAN, this);
		mApplication.addEventListener(LeScanEvent.LE_SCAN_TIMEOUT, this);
		mApplication.addEventListener(DeviceEvent.STATUS_CHANGED, this);
		mApplication.addEventListener(MeshEvent.UPDATE_COMPLETED, this);
	}


	/**
	 * 删除事件监听器
	 */
	private void removeListener() {
		mApplication.removeEventListener(this);
	}


	private void setNextBtnState(boolean enable) {
		nextBtn.setEnabled(enable);
		// The label follows the list rather than the enable flag: with devices found the button
		// finishes, with none it rescans.
		if (listDevice.size() > 0) {
			nextBtn.setText(R.string.done_text1);
		} else
			nextBtn.setText(R.string.re_scan);
	}

	private void startScanDevice() {
		addListener();
		isTimeOut = false;

		// The scan itself starts 100 ms later on mHandler, after the state below has been reset.
		startScan(100);
		macAddress = "";
		failTime = 0;
		mHandler.sendEmptyMessageDelayed(msgId, TIMEOUT);
		setNextBtnState(false);
		listDevice.clear();
		device_list_scan.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		scan_none_layout.setVisibility(View.GONE);
		scan_layout.setVisibility(View.VISIBLE);
		scan_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim));

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mApplication.removeEventListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Hiding cancels the pending session timeout; showing the fragment again starts a
			// whole new scan session.
			mHandler.removeMessages(msgId);
		} else {
			startScanDevice();
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public boolean back() {
		// From DeviceCtrlActivity this calls setIsLogin(false), returns to the device list and
		// resumes automatic connection; from AddDeviceActivity it cancels the timeout and closes
		// the activity.
		if (getActivity() instanceof DeviceCtrlActivity) {
			//在设备控制界面
			DeviceMange.getInstance().setIsLogin(false);
			((DeviceCtrlActivity) getActivity()).openDeviceListFg();
			if (TelinkLightService.Instance() != null) {
				TelinkLightService.Instance().idleMode(true);
			}
			MainActivity.autoConnect();
		} else if (getActivity() instanceof AddDeviceActivity) {
			mHandler.removeMessages(msgId);
			getActivity().finish();
		}
		return super.back();
	}

	@Override
	public void doneClick(View v) {
		super.doneClick(v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.skip_button:
				mHandler.removeMessages(msgId);
				// pushPlace is called only when at least one device was added in this session.
				if (listDevice.size() > 0) {
					PlaceBean.Instance().pushPlace();
				}
				if (getActivity() instanceof DeviceCtrlActivity) {

					if (TelinkLightService.Instance() != null) {
						TelinkLightService.Instance().idleMode(true);
					}
					MainActivity.autoConnect();
					((DeviceCtrlActivity) getActivity()).openDeviceListFg();
				} else if (getActivity() instanceof AddDeviceActivity) {
					getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
					getActivity().finish();
				}

				break;
			case R.id.add_device_btn:
				// The session timeout is over either way: the devices are kept, or a new scan sets its own.
				mHandler.removeMessages(msgId);
				if (listDevice.size() > 0) {
					PlaceBean.Instance().pushPlace();
					if (TelinkLightService.Instance() != null) {
						TelinkLightService.Instance().idleMode(true);
					}
					MainActivity.autoConnect();
					if (getActivity() instanceof AddDeviceActivity) {
						((AddDeviceActivity) getActivity()).openAddSuccFg();
					} else if (getActivity() instanceof DeviceCtrlActivity) {
						((DeviceCtrlActivity) getActivity()).openDeviceListFg();
					}
				} else {
					startScanDevice();
				}
				break;

			default:
				break;
		}
	}


	private void startScan(int time) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked when the delayed task runs, so a scan queued before the fragment was
				// removed or hidden is dropped.
				if (!isAdded() || isHidden()) {
					return;
				}
				LeScanParameters params = Parameters.createScanParameters();
				params.setMeshName("leedarsonmesh");
				params.setOutOfMeshName("BLE MESH");
				params.setTimeoutSeconds(15);
				params.setScanMode(true);
				TelinkLightService.Instance().startScan(params);
			}
		}, time);
	}

	private void onLeScan(LeScanEvent event) {
		DeviceInfo deviceInfo = event.getArgs();


		// With failTime 3 and the same MAC, the device gets no update: the radio idles and a new
		// scan starts in 1 s, until a different MAC or an added device resets the count.
		if (failTime > 2 && TextUtils.equals(macAddress, deviceInfo.macAddress)) {
			TelinkLightService.Instance().idleMode(true);
			startScan(REMAIN_TIME);

		} else {
			if (!TextUtils.equals(macAddress, deviceInfo.macAddress)) {
				failTime = 0;
			}
			macAddress = deviceInfo.macAddress;
			// The last stored address plus one, wrapped to 1 past 63, is passed to getNextMeshId;
			// a stored 63 gives 64, which wraps to 1 before the lookup.
			int nextDeviceId = SharedPreferencesUtil.queryIntValue("DEVICE_ID_RECORD") + 1;
			Log.e("-->>--", "--->>---productUUID : " + deviceInfo.productUUID);
			if (nextDeviceId > 63) {
				nextDeviceId = 1;
			}
			nextDeviceId = DeviceMange.getInstance().getNextMeshId(nextDeviceId);
			SharedPreferencesUtil.keepShared("DEVICE_ID_RECORD", nextDeviceId);
			Log.e("-->>--", "--->>--- : " + nextDeviceId);
			// -1 or any value above 63 means no usable address, so only the limit tip is shown and
			// no update is sent.
			if (nextDeviceId == -1 || nextDeviceId > 63) {
				XlinkUtils.shortTips(getString(R.string.limit_cout));
			} else {
				LeUpdateParameters params = Parameters.createUpdateParameters();
			 	params.setOldMeshName("leedarsonmesh");
				params.setOldPassword("123");
				params.setNewMeshName(Constant.name);
				params.setNewPassword(Constant.password);
				// The address is written into deviceInfo before it joins the update list, so the
				// device takes it together with the name and password from Constant.
				deviceInfo.meshAddress = nextDeviceId;
				params.setUpdateDeviceList(deviceInfo);
				TelinkLightService.Instance().idleMode(true);
				TelinkLightService.Instance().updateMesh(params);
			}
		}

	}

	private void onLeScanTimeout(LeScanEvent event) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				device_list_scan.setVisibility(View.GONE);
				scan_layout.setVisibility(View.GONE);
				if (listDevice.size() > 0) {
					listView.setVisibility(View.VISIBLE);
				} else {
					scan_none_layout.setVisibility(View.VISIBLE);
				}
				adapter.setData(listDevice);
				TelinkLightService.Instance().idleMode(true);
				setNextBtnState(true);
			}
		});
	}

	private void onDeviceStatusChanged(DeviceEvent event) {
		DeviceInfo deviceInfo = event.getArgs();
		switch (deviceInfo.status) {
			case 10:

				// Only the low byte is kept: a meshAddress of 0x1A5 becomes 0xA5, that is 165; the
				// product UUID is masked the same way.
				int meshAddress = deviceInfo.meshAddress & 0xFF;
				Device device = new Device();
				device.setDeviceType(deviceInfo.productUUID & 0xFF);
				device.setMeshAddress(meshAddress);
				// contains relies on Device.equals, so a listed device is not added twice, though
				// it still reaches DeviceMange.
				if (!listDevice.contains(device))
					listDevice.add(device);
				try {
					// "V1.20" loses its V, parses to 1.2 and is stored as "1.2"; "1.2.3", a null
					// revision or any other parse failure stores "0".
					String revisionText = deviceInfo.firmwareRevision.replaceAll("v", "").replace("V", "");
					double revision = Double.parseDouble(revisionText);
					device.firmwareRevision = revision + "";
				} catch (Exception e) {
					device.firmwareRevision = "0";
				}
				device.setMacAddress(deviceInfo.macAddress);
				DeviceMange.getInstance().addDevice(device);

				updateViewOnUIThread();
				// While the session runs, each added device re-arms the 15 s timeout, clears the
				// failure count and scans again after 1 s.
				if (!isTimeOut) {
					mHandler.removeMessages(msgId);
					mHandler.sendEmptyMessageDelayed(msgId, TIMEOUT);
					failTime = 0;
					startScan(REMAIN_TIME);
				}

				break;
			case 12:
				// Status 12 counts against the device in macAddress and triggers another scan;
				// after three, onLeScan skips that MAC.
				failTime++;
				startScan(REMAIN_TIME);
				break;

		}
	}


	@Override
	public void performed(Event<String> event) {
		switch (event.getType()) {
			case LeScanEvent.LE_SCAN:
				this.onLeScan((LeScanEvent) event);
				break;
			case LeScanEvent.LE_SCAN_TIMEOUT:
				this.onLeScanTimeout((LeScanEvent) event);
				break;
			case DeviceEvent.STATUS_CHANGED:
				this.onDeviceStatusChanged((DeviceEvent) event);
				break;
		}
	}

	public void updateViewOnUIThread() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only the first added device switches from the scanning view to the list, since
				// scan_layout is visible only until then; later calls refresh the adapter and
				// button.
				if (listDevice.size() > 0) {
					if (scan_layout.getVisibility() == View.VISIBLE) {
						scan_layout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						device_list_scan.setVisibility(View.VISIBLE);
					}
					adapter.setData(listDevice);
					setNextBtnState(true);
				} else {
					scan_none_layout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private ScanDeviceListAdapter adapter;
	private ArrayList<Device> listDevice;

	/**
	 * Built without a looper argument, so it binds to the looper of the thread that constructs the
	 * fragment, where posted tasks and the timeout message run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == msgId) {
				Log.e("-->>--", "--->>--- : STOP");
				TelinkLightService.Instance().idleMode(true);
				// isTimeOut stops status events from re-arming the timer, and listeners stay for
				// REMAIN_TIME so events in that second are still handled.
				isTimeOut = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						removeListener();
					}
				}, REMAIN_TIME);
				device_list_scan.setVisibility(View.GONE);
				scan_layout.setVisibility(View.GONE);
				if (listDevice.size() > 0) {
					listView.setVisibility(View.VISIBLE);
				} else {
					scan_none_layout.setVisibility(View.VISIBLE);
				}
				adapter.setData(listDevice);
				setNextBtnState(true);
			} else if (msg.what == ctrlId) {

			}
			super.handleMessage(msg);
		}
	};

}
