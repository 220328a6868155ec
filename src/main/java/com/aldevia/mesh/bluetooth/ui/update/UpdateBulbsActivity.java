/*
 * Runs one over-the-air firmware upgrade for the device whose mesh address arrives in the intent.
 * Tapping start scans the mesh. A scan result whose low address byte matches triggers a connect,
 * the connected status asks for the firmware version, and receiving that version starts the OTA
 * with firmware picked by device type. Scan and device events come in through telinkEventListener,
 * and progress, success and failure are posted to the handler, which updates the progress text.
 * Listeners are added in onCreate and removed in onDestroy, which also drops pending messages and,
 * if a scan was started, idles the service and calls MainActivity.autoConnect.
 */
package com.aldevia.mesh.bluetooth.ui.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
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
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

/**
 * Ota升级连接设备页面
 */
public class UpdateBulbsActivity extends BaseActivity {

    /**
     * Message codes for the handler; FAIL is also posted with a delay as the connect watchdog.
     */
    private final int FAIL = 1;
    private final int SUCCESS = 2;
    private final int PROGRESS = 3;
    /**
     * Set by startScan; tells onDestroy to idle the service and reconnect.
     */
    private boolean isUpgrade;
    /**
     * Set to true once progress starts arriving; from then on FAIL messages, such as the 15s
     * connect timeout, are ignored, until the device itself reports failure.
     */
    private boolean isRemoveOTAProg;
    private View progressView;//升级项视图显示
    private TextView updateProgress;
    /**
     * Intent extra key for the target's mesh address; UpdateActivity uses the same key in the
     * Bundles it builds.
     */
    public static final String MeshAddress = "Light_MeshAddress";
    private TextView bulbName;//升级项名称
    private Device device;//升级设备
    /**
     * Created on the thread that builds the activity, so messages posted from event callbacks run
     * their view updates there. FAIL hides the spinner and shows the failure text unless progress
     * has started. SUCCESS shows a tip and closes the screen. PROGRESS shows arg1 as a percentage,
     * so 45 gives "45%".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == FAIL && !isRemoveOTAProg){//升级失败
                progressView.clearAnimation();
                progressView.setVisibility(View.GONE);
                updateProgress.setText(R.string.upgrade_fail);
            }else if(msg.what == SUCCESS){//升级成功
                progressView.clearAnimation();
                progressView.setVisibility(View.GONE);
                updateProgress.setText(R.string.upgrade_succ);
                XlinkUtils.shortTips(getString(R.string.upgrade_succ));
                finish();
            }else if(msg.what == PROGRESS){
                updateProgress.setText(msg.arg1+"%");
            }
        }
    };

    //消息监听
    private EventListener telinkEventListener = new EventListener() {

        // Registered for STATUS_CHANGED, LE_SCAN and LE_SCAN_COMPLETED; it dispatches by event
        // class.
        @Override
        public void performed(Event event) {
            if (event instanceof LeScanEvent) {
                onLeScanEvent((LeScanEvent) event);
            } else if (event instanceof DeviceEvent) {
                onDeviceEvent((DeviceEvent) event);
            }
        }
    };

    /**
     * 界面初始化
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_buib);

        // Listeners are registered before the device lookup, so even when finish() follows for an
        // unknown address, onDestroy still removes them.
        MyApplication.getApp().addEventListener(DeviceEvent.STATUS_CHANGED ,telinkEventListener);
        MyApplication.getApp().addEventListener(LeScanEvent.LE_SCAN ,telinkEventListener);
        MyApplication.getApp().addEventListener(LeScanEvent.LE_SCAN_COMPLETED ,telinkEventListener);

        // -1 is the fallback when the extra is missing. A lookup that finds no device closes the
        // screen before initWidget runs.
        int deviceMeshAddress = getIntent().getIntExtra(MeshAddress, -1);
        device = DeviceMange.getInstance().getDeviceByMesh(deviceMeshAddress);

        if (device == null) {
            finish();
        } else {
            initWidget();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getApp().removeEventListener(telinkEventListener);
        // Dropping queued messages, including a pending 15s FAIL, keeps the handler from touching
        // views after the screen closes.
        handler.removeCallbacksAndMessages(null);
        if (isUpgrade) {
            TelinkLightService.Instance().idleMode(true);
            MainActivity.autoConnect();
        }
    }

    @Override
    public void initWidget(){
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.bt_update_bulbs_cancel).setOnClickListener(this);
        findViewById(R.id.bt_update_bulbs).setOnClickListener(this);

        ((TextView)findViewById(R.id.title)).setText(R.string.upgrade_device);
        bulbName = (TextView) findViewById(R.id.tv_bulbs_name);
        bulbName.setText(device.getName());

        updateProgress = (TextView)findViewById(R.id.tv_update_progress);
        progressView = findViewById(R.id.update_progress);
        progressView.setVisibility(View.GONE); //初始不显示升级事件动画视图

    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.bt_update_bulbs_cancel://取消升级，关闭界面
                finish();
                break;
            case R.id.bt_update_bulbs://开始升级
                startScan();
                break;
        }
    }


    private void onDeviceEvent(DeviceEvent event) {
        switch (event.getType()) {
            case DeviceEvent.STATUS_CHANGED:
                int status = event.getArgs().status;
                if(status == 52){//升级进度
                    if(isRemoveOTAProg == false){//开始升级，关闭进度倒计时
                        isRemoveOTAProg = true;
                    }
                    // Progress events are cast to OtaDeviceInfo to read the percentage; status 52
                    // is the only case that casts.
                    OtaDeviceInfo deviceInfo = (OtaDeviceInfo) event.getArgs();
                    Log.e("ota progress","ota progress :"+deviceInfo.progress+"%");

                    Message msg = new Message();
                    msg.what = PROGRESS;
                    msg.arg1 = deviceInfo.progress;
                    // Posted through the handler so the text update happens on the handler's
                    // thread.
                    handler.sendMessageDelayed(msg, 0);
                }else if (status == 1){//连接完成
                    Log.e("ota progress","connected");
                    //连接设备后得到固件版本
                    Log.e("ota progress","get firmware");
                    // Asking for the firmware version leads to startOta, which runs when status 60
                    // arrives.
                    TelinkLightService.Instance().getFirmwareVersion();
                }else if (status == 50){//升级成功
                    Log.e("ota progress","ota success");
                    handler.sendEmptyMessageDelayed(SUCCESS,0);
                }else if(status == 51){//升级失败
                    Log.e("ota progress","ota fail 51");
                    // Reset before posting FAIL so the handler does not discard it.
                    isRemoveOTAProg = false;
                    handler.sendEmptyMessageDelayed(FAIL,0);
                }else if (status == 60){//成功得到固件版
                    DeviceInfo deviceInfo = event.getArgs();
                    Log.e("ota progress","firmware :"+deviceInfo.firmwareRevision);
                    // startOta runs only for status 60; a 61 ends the flow with FAIL instead.
                    if(device != null){//开始固件升级
                        startOta(device);
                    }
                }else if(status == 61){//得到固件版失败
                    Log.e("ota progress","get firmware fail");
                    Log.e("ota progress","ota fail 61");
                    handler.sendEmptyMessageDelayed(FAIL,0);
                }
                break;
        }
    }


    private void onLeScanEvent(LeScanEvent event) {
        switch (event.getType()) {
            case LeScanEvent.LE_SCAN:
                DeviceInfo deviceInfo = event.getArgs();
                // Only the low byte of the scanned address is compared; 0x0112 masks to 0x12 and
                // matches a device address of 18.
                if((deviceInfo.meshAddress & 0xFF) == device.getMeshAddress()){//找到升级设备，进行设备连接
                    device.setMacAddress(deviceInfo.macAddress); // lights taken from the cloud have no MAC for the OTA yet
                    TelinkLightService.Instance().idleMode(true);
                    // Connects with a 10s timeout. The delayed FAIL acts as a 15s watchdog and is
                    // cancelled in effect once progress sets isRemoveOTAProg; it is removed from
                    // the queue when the screen closes.
                    boolean isSuc = TelinkLightService.Instance().connect(deviceInfo.macAddress,10);
                    if(isSuc){//连接中
                        Log.e("ota connect","ota connect");
                        handler.sendEmptyMessageDelayed(FAIL, 15000);//超时时间知道为失败
                    }else {//连接失败
                        handler.sendEmptyMessageDelayed(FAIL, 0);
                    }
                }
                break;

            case LeScanEvent.LE_SCAN_COMPLETED:
                Log.e("ota progress","LE_SCAN_COMPLETED");
                // The end of the 10s scan posts FAIL at once; it shows only if no progress event
                // has arrived yet.
                handler.sendEmptyMessageDelayed(FAIL, 0);
                break;
        }
    }

    /**
     * 开始升级处理
     * @param light  升级设备
     */
    private void startOta(Device light) {
        // Mesh name and password come from Constant, the same values startScan uses.
        LeOtaParameters params = Parameters.createOtaParameters();
        params.setMeshName(Constant.name);
        params.setPassword(Constant.password);
        params.setLeScanTimeoutSeconds(10);

        OtaDeviceInfo deviceInfo = new OtaDeviceInfo();
        deviceInfo.macAddress = light.getMacAddress();
        //根据设备类型选择升级固件
        if(light.getDeviceType() != 2 && light.getDeviceType() != 5 &&  light.getDeviceType() != 7 && light.getDeviceType() != 241){
            deviceInfo.firmware = MyApplication.getApp().getcLifeFirmware();
        }else {
            deviceInfo.firmware = MyApplication.getApp().getcSleepFirmware();
        }

        params.setDeviceInfo(deviceInfo);
        params.setLeScanTimeoutSeconds(10);

        //开始升级
        TelinkLightService.Instance().startOta(params);
        // Cleared after the OTA request, so a failure posted before the first progress event is
        // still shown.
        isRemoveOTAProg = false;
    }

    /**
     * 开始扫描需要升级的设备
     */
    private void startScan() {
        // Clears old progress text and shows the spinner before scanning.
        updateProgress.setText("");
        progressView.setVisibility(View.VISIBLE);
        // Set before scanning, so onDestroy idles the service and calls autoConnect even if the
        // upgrade never finishes.
        isUpgrade = true;
        DeviceMange.getInstance().setIsLogin(false);
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.loading_anim);
        progressView.startAnimation(anim);
        LeScanParameters params = Parameters.createScanParameters();
        params.setMeshName(Constant.name);
        // The scan ends after 10 seconds, which fires LE_SCAN_COMPLETED and so a FAIL message.
        params.setTimeoutSeconds(10);
        TelinkLightService.Instance().startScan(params);

    }

}
