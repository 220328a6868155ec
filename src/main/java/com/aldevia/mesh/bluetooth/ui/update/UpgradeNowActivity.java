/*
 * Upgrades light firmware one mesh address at a time. next() picks the current light and starts a
 * 10-second scan. The scan listener connects when the light's address is seen, and onStatus turns
 * status codes into a version read, an OTA start, progress, success or failure. Success and
 * failure go through the handler, which counts them and calls next() again. The index, found,
 * isRemoveOTAProg and the queued handler messages are shared by the listener and the handler.
 * After the last light the loading animation stops and the button that leaves the screen appears;
 * onDestroy drops the listeners, idles the service and reconnects.
 */
package com.aldevia.mesh.bluetooth.ui.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.LeScanEvent;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LeOtaParameters;
import com.telink.bluetooth.light.LeScanParameters;
import com.telink.bluetooth.light.OtaDeviceInfo;
import com.telink.bluetooth.light.Parameters;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;
import com.aldevia.mesh.bluetooth.ui.MainActivity;

import java.util.ArrayList;

/**
 * Upgrades the firmware of one light ("Light_MeshAddress" int) or of several ("EXTRA_DATA" true,
 * "Light_MeshAddress" ArrayList) one after the other, as UpdateBulbsActivity does for one: scan
 * for the light, connect, read its firmware version, then OTA.
 */
public class UpgradeNowActivity extends BaseActivity {
    /**
     * These are the message codes posted to the handler by the scan and status callbacks.
     */
    private final int FAIL = 1;
    private final int SUCCESS = 2;
    private final int PROGRESS = 3;
    private final int TIMEOUT = 4;
    private ArrayList<Integer> meshList;
    /**
     * Starts at -1 so that the first next() moves it to 0.
     */
    private int index = -1;
    private int succeed;
    private Device device;
    /**
     * The current light was seen by the scan.
     */
    private boolean found;
    /**
     * Progress arrived, so the connect timeout no longer counts.
     */
    private boolean isRemoveOTAProg;
    private TextView nameText, countText, progressText, succeedText;
    private View loadingView;

    /**
     * Created with the activity, so its messages run on the main thread, where the text views may
     * be updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS) {
                progressText.setText(msg.arg1 + "%");
            } else if (msg.what != TIMEOUT || !isRemoveOTAProg) {
                if (msg.what == SUCCESS) {
                    succeed++;
                }
                next();
            }
        }
    };

    private EventListener<String> telinkEventListener = new EventListener<String>() {
        @Override
        public void performed(Event<String> event) {
            switch (event.getType()) {
                case LeScanEvent.LE_SCAN:
                    DeviceInfo info = ((LeScanEvent) event).getArgs();
                    // Only the low byte of the scanned mesh address is compared: 0x0105 & 0xFF
                    // gives 5, which matches a device at address 5. The found flag keeps repeated
                    // scan results from connecting twice.
                    if (!found && (info.meshAddress & 0xFF) == device.getMeshAddress()) {
                        found = true;
                        device.setMacAddress(info.macAddress);
                        TelinkLightService.Instance().idleMode(true);
                        // If the connect cannot start, the light fails at once. Otherwise the
                        // light gets 15 seconds before TIMEOUT moves on.
                        if (TelinkLightService.Instance().connect(info.macAddress, 10)) {
                            handler.sendEmptyMessageDelayed(TIMEOUT, 15000);
                        } else {
                            handler.sendEmptyMessage(FAIL);
                        }
                    }
                    break;
                case LeScanEvent.LE_SCAN_TIMEOUT:
                    // A scan timeout counts as a failure only if the light was never seen.
                    if (!found) {
                        handler.sendEmptyMessage(FAIL);
                    }
                    break;
                case DeviceEvent.STATUS_CHANGED:
                    onStatus(((DeviceEvent) event).getArgs());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_now);
        MyApplication.getApp().addEventListener(DeviceEvent.STATUS_CHANGED, telinkEventListener);
        MyApplication.getApp().addEventListener(LeScanEvent.LE_SCAN, telinkEventListener);
        MyApplication.getApp().addEventListener(LeScanEvent.LE_SCAN_TIMEOUT, telinkEventListener);
        // With EXTRA_DATA true the addresses come from an ArrayList extra; otherwise one int extra
        // is read, with -1 when it is missing.
        if (getIntent().getBooleanExtra("EXTRA_DATA", false)) {
            meshList = getIntent().getIntegerArrayListExtra(UpdateBulbsActivity.MeshAddress);
        } else {
            meshList = new ArrayList<>();
            meshList.add(getIntent().getIntExtra(UpdateBulbsActivity.MeshAddress, -1));
        }
        initWidget();
        // Scanning and connecting take over the mesh link.
        DeviceMange.getInstance().setIsLogin(false);
        next();
    }

    @Override
    public void initWidget() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.update_now_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.upgrade_device);
        nameText = (TextView) findViewById(R.id.tv_update_hint);
        countText = (TextView) findViewById(R.id.tv_updateing_count);
        progressText = (TextView) findViewById(R.id.upgrade_progress);
        succeedText = (TextView) findViewById(R.id.succeed_count);
        loadingView = findViewById(R.id.upgrade_loading);
        loadingView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_anim));
    }

    /**
     * Both the back button and the button shown at the end close the screen.
     */
    @Override
    public void onClickListener(View v) {
        finish();
    }

    /**
     * Moves on to the next light, or shows the result after the last one.
     */
    private void next() {
        // Clears any TIMEOUT or other message still queued for the previous light, so it cannot
        // skip the new one.
        handler.removeCallbacksAndMessages(null);
        index++;
        // The count is updated before the end check, so the final tally is shown once all lights
        // are done.
        succeedText.setText(getString(R.string.update_succeed_count, succeed, meshList.size()));
        if (index >= meshList.size()) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
            findViewById(R.id.update_now_btn).setVisibility(View.VISIBLE);
            return;
        }
        // Each address in the list must belong to a device known to DeviceMange.
        device = DeviceMange.getInstance().getDeviceByMesh(meshList.get(index));
        nameText.setText(device.getName());
        countText.setText((index + 1) + "/" + meshList.size());
        progressText.setText("");
        // Both flags are reset for each light, so a finding or progress from the previous one does
        // not carry over.
        found = false;
        isRemoveOTAProg = false;
        TelinkLightService.Instance().idleMode(true);
        LeScanParameters params = Parameters.createScanParameters();
        params.setMeshName(Constant.name);
        params.setTimeoutSeconds(10);
        TelinkLightService.Instance().startScan(params);
    }

    private void onStatus(DeviceInfo info) {
        // Status 1 reads the version, 60 starts the OTA, 52 reports progress, 50 is a success, and
        // 51 or 61 is a failure; other codes are ignored.
        switch (info.status) {
            case 1:
                // Connected: the firmware version is read before the OTA.
                TelinkLightService.Instance().getFirmwareVersion();
                break;
            case 60:
                startOta();
                break;
            case 52:
                isRemoveOTAProg = true;
                // The progress value travels as arg1 and is shown as a percentage.
                handler.obtainMessage(PROGRESS, ((OtaDeviceInfo) info).progress, 0).sendToTarget();
                break;
            case 50:
                // The stored revision comes from the same image choice that startOta made, then
                // the device is saved and pushed before success is counted.
                device.firmwareRevision = String.valueOf(isLife(device)
                        ? MyApplication.getApp().getcLifeVersion() : MyApplication.getApp().getcSleepVersion());
                DeviceMange.getInstance().saveDevices(device);
                PlaceBean.Instance().pushPlace();
                handler.sendEmptyMessage(SUCCESS);
                break;
            case 51:
            case 61:
                handler.sendEmptyMessage(FAIL);
                break;
        }
    }

    /**
     * Types 2, 5, 7 and 241 take the second firmware image, the others the first.
     */
    private boolean isLife(Device light) {
        int type = light.getDeviceType();
        return type != 2 && type != 5 && type != 7 && type != 241;
    }

    private void startOta() {
        LeOtaParameters params = Parameters.createOtaParameters();
        params.setMeshName(Constant.name);
        params.setPassword(Constant.password);
        OtaDeviceInfo deviceInfo = new OtaDeviceInfo();
        deviceInfo.macAddress = device.getMacAddress();
        // isLife picks the firmware image here, matching the version recorded on success.
        deviceInfo.firmware = isLife(device) ? MyApplication.getApp().getcLifeFirmware() : MyApplication.getApp().getcSleepFirmware();
        params.setDeviceInfo(deviceInfo);
        params.setLeScanTimeoutSeconds(10);
        TelinkLightService.Instance().startOta(params);
        // Clearing the flag again means a TIMEOUT still pending from the connect moves on, unless
        // progress arrives first.
        isRemoveOTAProg = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued messages so that next() cannot run on the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        MyApplication.getApp().removeEventListener(telinkEventListener);
        TelinkLightService.Instance().idleMode(true);
        // The service is idled before reconnecting, which ends any scan, connect or OTA this
        // screen left running.
        MainActivity.autoConnect();
    }
}
