/*
 * Singleton that listens to mesh events from the application object and keeps the device list and
 * login state in DeviceMange current. After it is registered through setService or autoConnect, it
 * receives device status, online-status notification, service-connected and mesh-offline events,
 * and performed dispatches each one by its type string. A service-connected event triggers
 * autoConnect, which starts automatic mesh login with the configured name and password and turns
 * on repeated notification refresh. Online-status notifications create or update Device entries,
 * status changes update the login flag, and an offline event marks every known device offline.
 */
package com.aldevia.mesh.bluetooth.manage;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.event.ServiceEvent;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LightAdapter;
import com.telink.bluetooth.light.OnlineStatusNotificationParser;
import com.telink.bluetooth.light.Parameters;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.telink.util.Strings;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CommandManage implements EventListener<String> {
    /**
     * Created eagerly once, and the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    private static CommandManage instance = new CommandManage();
    private static MyApplication mApplication;
    private final String TAG = "CommandManage";
    /**
     * Guards against adding the same listeners twice, and both removal methods clear it.
     */
    private boolean isRegister;
    private int connectMeshAddress;
    /**
     * True while not logged in, and onDeviceStatusChanged passes its negation to
     * DeviceMange.setIsLogin.
     */
    private boolean isLogging = false;




    private CommandManage(){

    }

    public static CommandManage getInstance(){
        // The application is refreshed on every getInstance call, so it is set before
        // registerReceiverFilter dereferences it.
        mApplication = MyApplication.getApp();
        return instance;
    }
    public void setService(Context context){
        registerReceiverFilter();
    }
    private void registerReceiverFilter() {
        if (!isRegister) {
            isRegister = true;
            mApplication.addEventListener(DeviceEvent.STATUS_CHANGED, this);

            mApplication.addEventListener(NotificationEvent.ONLINE_STATUS, this);

            mApplication.addEventListener(ServiceEvent.SERVICE_CONNECTED, this);

            mApplication.addEventListener(MeshEvent.OFFLINE, this);
        }
    }
    public void autoConnect() {
        registerReceiverFilter();
        // Without a running service, only the listeners are registered here, and
        // onServiceConnected calls this method again when the service-connected event is
        // delivered.
        if (TelinkLightService.Instance() != null){
            // Login parameters are built only when the adapter is not already in auto-connect
            // mode, so repeated calls do not issue a second autoConnect, and the name and password
            // are each encoded into 16 bytes.
            if (TelinkLightService.Instance().getMode() != LightAdapter.MODE_AUTO_CONNECT_MESH) {
                Parameters params = Parameters.newInstance();
                params.set(Parameters.PARAM_MESH_NAME, Strings.stringToBytes(Constant.name, 16));
                params.set(Parameters.PARAM_MESH_PASSWORD, Strings.stringToBytes(Constant.password, 16));
                params.set(Parameters.PARAM_TIMEOUT_SECONDS, 0);
                TelinkLightService.Instance().autoConnect(params);
            }
            // Notification refresh is enabled on every call, even when auto-connect was already
            // active, with a repeat count of 5 and a delay value of 2000.
            Parameters params = Parameters.newInstance();
            params.set(Parameters.PARAM_AUTO_REFRESH_NOTIFICATION_REPEAT, 5);
            params.set(Parameters.PARAM_AUTO_REFRESH_NOTIFICATION_DELAY, 2000);
            TelinkLightService.Instance().autoRefreshNotify(true, params);
        }
    }
    public void unregisterReceiverFilter(){
        if(isRegister){
            isRegister = false;
            mApplication.removeEventListener(this);
        }
    }
    public void unBindService(){
        // isRegister is cleared too, so a later registerReceiverFilter adds the listeners again.
        isRegister = false;
        mApplication.removeEventListener(this);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            isLogging = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
        }
    };

    @Override
    public void performed(Event<String> event) {
        String type = event.getType();

        // Event types that match none of these cases are ignored.
        switch (type) {
            case DeviceEvent.STATUS_CHANGED:
                this.onDeviceStatusChanged((DeviceEvent) event);
                break;
            case NotificationEvent.ONLINE_STATUS:
                this.onOnlineStatusNotify((NotificationEvent) event);
                break;
            case MeshEvent.OFFLINE:
                this.onMeshOffline((MeshEvent) event);
                break;
            case ServiceEvent.SERVICE_CONNECTED:
                this.onServiceConnected((ServiceEvent) event);
                break;
            case ServiceEvent.SERVICE_DISCONNECTED:
                this.onServiceDisconnected((ServiceEvent) event);
                break;
        }
    }
    /**
     * 设备在线状态通知
     * @param event
     */
    private void onOnlineStatusNotify(NotificationEvent event) {
        // The parsed payload is a list of per-device entries, each with a mesh address, brightness
        // and connection status.
        List<OnlineStatusNotificationParser.DeviceNotificationInfo> notificationInfoList = (List<OnlineStatusNotificationParser.DeviceNotificationInfo>) event.parse();
        for (OnlineStatusNotificationParser.DeviceNotificationInfo notificationInfo : notificationInfoList) {
            // 当前收到的设备数据

            int meshAddress = notificationInfo.meshAddress;
            int brightness = notificationInfo.brightness;
            int reserve = notificationInfo.reserve;

            Device device = DeviceMange.getInstance().getDeviceByMesh(meshAddress);
            // An unknown mesh address creates a new Device, while a known one is reused so that
            // only its address and connection status change.
            if (device == null) {
                device = new Device();
                device.setMeshAddress(meshAddress);

                // 新设备：亮度调整 5，超过 99 时改为减 5
                if(brightness+5> 99){
                    CtrlDeviceHandler.changeBrightness(device,brightness-5);
                }else {
                    CtrlDeviceHandler.changeBrightness(device,brightness+5);
                }
            }
            device.setMeshAddress(meshAddress);
            device.setConnectionStatus(notificationInfo.connectionStatus);
            // Both new and existing devices are passed back to DeviceMange after the update.
            DeviceMange.getInstance().addDevice(device);



        }
    }
    private void onDeviceStatusChanged(DeviceEvent event) {
        DeviceInfo deviceInfo = event.getArgs();
        // Statuses other than these three leave isLogging unchanged, but its current value is
        // still pushed to DeviceMange below.
        switch (deviceInfo.status) {
            case LightAdapter.STATUS_LOGOUT:
                isLogging = true;
                Toast.makeText(MyApplication.getApp(),"disconnect",Toast.LENGTH_SHORT).show();
                break;
            case LightAdapter.STATUS_LOGIN:
                isLogging = false;
                Toast.makeText(MyApplication.getApp(),"login success",Toast.LENGTH_SHORT).show();
                break;
            case LightAdapter.STATUS_CONNECTING:
                isLogging = true;
                Toast.makeText(MyApplication.getApp(),"login",Toast.LENGTH_SHORT).show();
                break;

        }
        DeviceMange.getInstance().setIsLogin(!isLogging);
    }

    private void onServiceConnected(ServiceEvent event) {
        // Registration is repeated harmlessly here because isRegister is already set.
        autoConnect();
    }

    private void onServiceDisconnected(ServiceEvent event) {

    }

    private void onMeshOffline(MeshEvent event) {
        ArrayList<Device> allDevices = DeviceMange.getInstance().getAllDevices();
        // Devices stay in the list and only their status changes, until a later online-status
        // notification sets it again.
        for (Device device:allDevices) {
            device.setConnectionStatus(ConnectionStatus.OFFLINE);
        }
    }

}
