/*
 * Searches for mesh devices that are not yet added and moves each one into the app's mesh.
 * startScanDevice registers event listeners, schedules a scan and arms a timeout message. Each
 * scanned device gets the next free mesh address and an update-mesh request carrying the new name
 * and password. A completed update records the device, gives remote-type devices group ids, and
 * restarts scanning with a fresh timeout. When the timeout message or a scan-timeout event
 * arrives, the service goes idle, the found list or an empty view is shown, and the button turns
 * into done or rescan.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
import com.aldevia.mesh.bluetooth.bean.GroupNumb;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.RemoteManage;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.ui.adddevice.AddDeviceActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.ToastHelper;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class AddDeviceFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    private ListView listView;
    private View loading_small_img;
    private View scan_loading;
    private View scan_none_layout;
    private View scan_layout;
    private View list_layout;
    private Button nextBtn;
    private TextView add_device_time_text2;
    /**
     * Counts consecutive failed updates for macAddress. It is reset when a different MAC is
     * scanned, when a device completes, or when a new search starts.
     */
    private int failTime;
    private final String TAG = "ScanDeviceFragment";
    private ScanDeviceListAdapter adapter;
    private ArrayList<Device> listDevice;
    private MyApplication mApplication;
    /**
     * Set once the overall timeout message has been handled; after that, a completed device no
     * longer restarts scanning.
     */
    private boolean isTimeOut;
    private int msgId = 1001;
    /**
     * 16000 ms in total. The timer is re-armed after each added device, so the search ends 16 s
     * after the last success.
     */
    private final int TIMEOUT = 4000 + 12000;
    /**
     * MAC of the device that most recently got an update request; failTime refers to this device.
     */
    private String macAddress = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_device, null);
    }

    @Override
    protected void initView(View view) {
        nextBtn = (Button) findViewById(R.id.add_device_btn);
        nextBtn.setOnClickListener(this);

        scan_layout = findViewById(R.id.scan_layout);
        scan_loading = findViewById(R.id.scan_loading);
        list_layout = findViewById(R.id.list_layout);
        add_device_time_text2 = (TextView) findViewById(R.id.add_device_time_text2);
        loading_small_img = findViewById(R.id.loading_small_img);
        listView = (ListView) findViewById(R.id.listView);
        scan_none_layout = findViewById(R.id.scan_none_layout);//没有搜到设备

        listDevice = new ArrayList<>();
        adapter = new ScanDeviceListAdapter(getActivity(), listDevice);
        listView.setAdapter(adapter);

        // 开始搜索
        startScanDevice();
    }

    @Override
    protected void initData() {
    }

    /**
     * Called on every new search. Listeners are removed when the fragment is hidden, detached, or
     * one second after the timeout.
     */
    private void addListener() {
        mApplication = (MyApplication) getActivity().getApplication();
        mApplication.addEventListener(LeScanEvent.LE_SCAN, this);
        mApplication.addEventListener(LeScanEvent.LE_SCAN_TIMEOUT, this);
        mApplication.addEventListener(DeviceEvent.STATUS_CHANGED, this);
        mApplication.addEventListener(MeshEvent.UPDATE_COMPLETED, this);
    }

    private void removeListener() {
        mApplication.removeEventListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Leaves the search by clearing the login flag, putting the light service into idle, and
     * letting MainActivity reconnect.
     */
    @Override
    public boolean back() {
        DeviceMange.getInstance().setIsLogin(false);

        if (getActivity() instanceof DeviceCtrlActivity) {
            ((DeviceCtrlActivity) getActivity()).openDeviceListFg();
        }
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().idleMode(true);
        }
        MainActivity.autoConnect();
        return super.back();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding drops the listeners and the pending timeout so a hidden fragment gets no events.
        // Showing the fragment again starts a fresh search.
        if (hidden) {
            removeListener();
            mHandler.removeMessages(msgId);
        } else {
            startScanDevice();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListener();
    }

    /**
     * The label follows the list size, and onClick branches on the same size: with devices the
     * button finishes, without them it rescans.
     */
    private void setNextBtnState(boolean isEnable) {
        nextBtn.setEnabled(isEnable);
        if (listDevice.size() > 0) {
            nextBtn.setText(R.string.done_text1);
        } else {
            nextBtn.setText(R.string.re_scan);
        }
    }

    private void startScanDevice() {
        MainActivity.isScanDevice = true;
        isTimeOut = false;
        // Listeners are added before the scan is posted, so the first scan events are not missed.
        // The 100 ms delay lets the views below be reset first.
        addListener();
        startScan(100);
        macAddress = "";
        failTime = 0;
        // This timeout ends the search even when no device-status event comes back; one left from
        // an earlier search is dropped first.
        mHandler.removeMessages(msgId);
        mHandler.sendEmptyMessageDelayed(msgId, TIMEOUT);//定时

        setNextBtnState(false);
        listDevice.clear();
        list_layout.setVisibility(View.GONE);
        add_device_time_text2.setText(R.string.searching_devices);
        scan_none_layout.setVisibility(View.GONE);
        scan_layout.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
        scan_loading.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
        loading_small_img.startAnimation(animation);
    }

    private void startScan(int time) {
        // The check runs when the delayed task executes, so a scan queued before the fragment was
        // hidden or removed never starts. The scan itself times out after 15 s, within TIMEOUT.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (isAdded() && !isHidden()) {
                    LeScanParameters params = Parameters.createScanParameters();
                    params.setMeshName("leedarsonmesh");
                    params.setOutOfMeshName("BLE MESH");
                    params.setTimeoutSeconds(15);
                    params.setScanMode(true);
                    TelinkLightService.Instance().startScan(params);
                }
            }
        }, time);
    }

    // 扫描事件
    @Override
    public void performed(Event<String> event) {
        // Events are dispatched by type. View updates from here are posted to mHandler so they run
        // on the thread that created the fragment.
        switch (event.getType()) {
            case LeScanEvent.LE_SCAN: // 扫描到设备
                this.onLeScan((LeScanEvent) event);
                break;

            case LeScanEvent.LE_SCAN_TIMEOUT: // 扫描超时,没有发现设备

                this.onLeScanTimeout((LeScanEvent) event);
                break;

            case DeviceEvent.STATUS_CHANGED: // 设备状态改变
                this.onDeviceStatusChanged((DeviceEvent) event);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_btn:
                // With devices found, the place data is pushed and the service idles before
                // leaving. An AddDeviceActivity host is replaced by MainActivity, and a
                // DeviceCtrlActivity host shows its success fragment.
                if (listDevice.size() > 0) {
                    PlaceBean.Instance().pushPlace();
                    if (TelinkLightService.Instance() != null) {
                        TelinkLightService.Instance().idleMode(true);
                    }
                    MainActivity.autoConnect();
                    if (getActivity() instanceof AddDeviceActivity) {
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                        getActivity().finish();
                    } else if (getActivity() instanceof DeviceCtrlActivity) {
                        ((DeviceCtrlActivity) getActivity()).openAddSuccFg();
                    }
                } else {
                    startScanDevice();
                }
                break;
        }
    }

    // 扫描到设备
    private void onLeScan(LeScanEvent event) {
        DeviceInfo deviceInfo = event.getArgs();
        // After more than two failures (failTime of 3 or more) for the same MAC, no update is
        // sent. The service idles and a new scan starts 1 s later.
        if (failTime > 2 && TextUtils.equals(macAddress, deviceInfo.macAddress)) {
            if (TelinkLightService.Instance() != null) {
                TelinkLightService.Instance().idleMode(true);
            }
            startScan(1000);
        } else {
            if (!TextUtils.equals(macAddress, deviceInfo.macAddress)) {
                failTime = 0;
            }
            macAddress = deviceInfo.macAddress;

            // The next address is the last saved one plus 1, wrapping to 1 above 0x3f (63); for
            // example, saved 63 gives 64, which becomes 1. getNextMeshId then picks from there,
            // and -1 or a value above 63 means no address is left.
            int deviceMeshId = SharedPreferencesUtil.queryIntValue("DEVICE_ID_RECORD");
            deviceMeshId += 1;
            Log.e("-->>--", "--->>---productUUID : " + deviceInfo.productUUID);
            if (deviceMeshId > 0x3f) {
                deviceMeshId = 1;
            }
            deviceMeshId = DeviceMange.getInstance().getNextMeshId(deviceMeshId);
            Log.e("-->>--", "--->>--- : " + deviceMeshId);
            if (deviceMeshId == -1 || deviceMeshId > 0x3f) {
                XlinkUtils.shortTips(getString(R.string.limit_cout));
            } else {
                // Moves the device from the scan mesh name to the app's Constant name and
                // password, using the chosen address. The service is put into idle before the
                // update is sent.
                LeUpdateParameters params = Parameters.createUpdateParameters();
                params.setOldMeshName("leedarsonmesh");
                params.setOldPassword("123");
                params.setNewMeshName(Constant.name);
                params.setNewPassword(Constant.password);
                deviceInfo.meshAddress = deviceMeshId;
                params.set(Parameters.PARAM_DEVICE_LIST, deviceInfo);
                TelinkLightService.Instance().idleMode(true);
                TelinkLightService.Instance().updateMesh(params);
            }
        }
    }

    // 扫描超时 , 没有发现新设备
    private void onLeScanTimeout(LeScanEvent event) {
        // Runs on mHandler's thread. It ends the search view in the same way as the timeout
        // message, but without setting isTimeOut or removing listeners.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scan_layout.setVisibility(View.GONE);
                if (listDevice.size() > 0) {
                    list_layout.setVisibility(View.VISIBLE);
                } else {
                    scan_none_layout.setVisibility(View.VISIBLE);
                }
                adapter.setData(listDevice);
                if (TelinkLightService.Instance() != null) {
                    TelinkLightService.Instance().idleMode(true);
                }
                setNextBtnState(true);
            }
        });
    }

    /**
     * Static, so the count carries across fragment instances. It increases for every remote-type
     * device, even when no groups are given.
     */
    private static int remoteCount = -1;

    /**
     * Only device types 241 and 242 go through RemoteManage; every other type returns true
     * untouched. A null result shows a limit toast, assigns fixed negative values and returns
     * false. Any -1 among the three group ids returns false without assigning anything.
     */
    private boolean assignGroupIdToRemote(Device light) {
        boolean assigned = true;
        if (light.getDeviceType() == 241
                || light.getDeviceType() == 242) {
            remoteCount++;
            GroupNumb groupNumb = RemoteManage.getInstance().addRemote(light);

            if (groupNumb == null) {
                ToastHelper.makeText(getString(R.string.remote_limit_reached)).show();
                CtrlDeviceHandler.assignGroupIdToRemote(light, -(10000 + 86), -(10000 + 86), -(10000 + 86));
                assigned = false;
            } else {
                int[] allGroups = groupNumb.getGroups();
                int remote_GroupId_first = allGroups[0];
                int remote_GroupId_sec = allGroups[1];
                int remote_GroupId_third = allGroups[2];
                if (remote_GroupId_first == -1 || remote_GroupId_sec == -1 || remote_GroupId_third == -1) {
                    assigned = false;
                } else {
                    CtrlDeviceHandler.assignGroupIdToRemote(light, remote_GroupId_first, remote_GroupId_sec, remote_GroupId_third);
                    Log.e("分配:Remote_GroupId", "" + (remote_GroupId_first + remote_GroupId_sec + remote_GroupId_third));
                }
            }
        }
        return assigned;
    }

    // 设备状态改变
    private void onDeviceStatusChanged(DeviceEvent event) {
        DeviceInfo deviceInfo = event.getArgs();
        switch (deviceInfo.status) {
            case 12: // 失败次数加一，重新扫描
                failTime++;
                startScan(1000);
                break;

            case 10: // 添加设备完成
                // Only the low byte is kept for the address and the type. For example, a
                // productUUID of 0x01F1 gives type 241.
                int meshAddress = deviceInfo.meshAddress & 0xff;
                Device light = new Device();
                light.setDeviceType(deviceInfo.productUUID & 0xff);
                light.setMeshAddress(meshAddress);
                boolean assigned = assignGroupIdToRemote(light);
                // Saving the address lets the next device start its search from the following
                // number; the device took it even when it gets no remote groups.
                SharedPreferencesUtil.keepShared("DEVICE_ID_RECORD", meshAddress);
                if (assigned) {
                    // Duplicate detection depends on Device.equals.
                    if (!listDevice.contains(light)) {
                        listDevice.add(light);
                    }
                    try {
                        // Strips v and V, then stores the parsed double as text: "v1.2" becomes
                        // "1.2" and "V2" becomes "2.0". A null or unparsable revision ends up as
                        // "0".
                        double version = Double.parseDouble(deviceInfo.firmwareRevision.replaceAll("v", "").replace("V", ""));
                        light.firmwareRevision = version + "";
                    } catch (Exception e) {
                        light.firmwareRevision = "0";
                    }
                    light.setMacAddress(deviceInfo.macAddress);
                    DeviceMange.getInstance().addDevice(light);

                    updateViewOnUIThread();
                }

                // While the overall timeout has not fired, each success re-arms it, clears
                // failures and scans again after 1 s.
                if (!isTimeOut) {
                    mHandler.removeMessages(msgId);
                    mHandler.sendEmptyMessageDelayed(msgId, TIMEOUT);
                    failTime = 0;
                    startScan(1000);
                }
                break;
        }
    }

    public void updateViewOnUIThread() {
        // Posted so the list and layouts change on the handler's thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (listDevice.size() > 0) {
                    if (scan_layout.getVisibility() == View.VISIBLE) {
                        scan_layout.setVisibility(View.GONE);
                        list_layout.setVisibility(View.VISIBLE);
                    }
                    adapter.setData(listDevice);
                    setNextBtnState(true);
                } else {
                    scan_none_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Created without an explicit looper, so it handles messages on the thread that built the
     * fragment. It processes the search timeout and the delayed tasks above.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgId) {
                if (listDevice.size() > 0) {
                    list_layout.setVisibility(View.VISIBLE);

                    // 显示扫描完成
                    add_device_time_text2.setText(R.string.scan_complete);
                    loading_small_img.clearAnimation();
                } else {
                    scan_layout.setVisibility(View.GONE);
                    scan_none_layout.setVisibility(View.VISIBLE);
                }
                adapter.setData(listDevice);
                if (TelinkLightService.Instance() != null) {
                    TelinkLightService.Instance().idleMode(true);
                }

                // Set before the delayed removal, so completions arriving in the next second still
                // add devices but do not rescan.
                isTimeOut = true;

                // Listeners stay for one more second, so late status events can still be recorded.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeListener();
                    }
                }, 1000);
                setNextBtnState(true);
            }
            super.handleMessage(msg);
        }
    };
}
