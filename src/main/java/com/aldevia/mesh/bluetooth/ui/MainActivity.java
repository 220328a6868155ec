/*
 * Hosts four tab fragments switched by a radio group. From creation to destruction it listens to
 * light-service events on the application and keeps DeviceMange's login flag and each device's
 * connection status and brightness current. These changes show or hide the lost-connection bar and
 * are announced to the rest of the app by an in-process ACTION_NOTIFICATION broadcast. autoConnect
 * runs on every onStart and again when the light service connects, because it does nothing until
 * the service exists. When a cloud username is stored, pending home-share invitations are fetched
 * once at creation and offered in dialogs.
 */
package com.aldevia.mesh.bluetooth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.event.ServiceEvent;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LightAdapter;
import com.telink.bluetooth.light.OnlineStatusNotificationParser;
import com.telink.bluetooth.light.Parameters;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Share;
import com.aldevia.mesh.bluetooth.http.HttpAgent;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;
import com.aldevia.mesh.bluetooth.ui.home.HomeFragment;
import com.aldevia.mesh.bluetooth.ui.room.RoomListFragment;
import com.aldevia.mesh.bluetooth.ui.scene.SceneFragment;
import com.aldevia.mesh.bluetooth.ui.setting.SettingFragment;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

import java.util.List;

import org.apache.http.Header;

/**
 * Main screen with the home, rooms, scenes and settings tabs. While it exists it keeps the login
 * and online state of the lights in DeviceMange up to date from the light service's events.
 */
public class MainActivity extends BaseFragmentActivity implements EventListener<String> {
    /**
     * The main screen while it exists, else null.
     */
    public static MainActivity instance;
    /**
     * Set when devices are being added.
     */
    public static boolean isScanDevice;
    /**
     * This array runs parallel to tabs: the radio button at index i shows the fragment at index i.
     */
    private final int[] tabIds = {R.id.tab_home, R.id.tab_room, R.id.tab_scene, R.id.tab_setting};
    /**
     * The fragments are created with the screen and reused, so switching tabs keeps each
     * fragment's state.
     */
    private final Fragment[] tabs = {new HomeFragment(), new RoomListFragment(), new SceneFragment(), new SettingFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Static callers reach this screen through instance until onDestroy clears it.
        instance = this;
        MyApplication app = MyApplication.getApp();
        // onDestroy undoes all four registrations with removeEventListener, and performed only
        // handles these four types.
        app.addEventListener(DeviceEvent.STATUS_CHANGED, this);
        app.addEventListener(NotificationEvent.ONLINE_STATUS, this);
        app.addEventListener(MeshEvent.OFFLINE, this);
        app.addEventListener(ServiceEvent.SERVICE_CONNECTED, this);
        // The bar starts from the last known login state until an event updates it.
        setLostConnectLayoutVisible(!DeviceMange.getInstance().isLogin);
        findViewById(R.id.notify_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NotifyActivity.class));
            }
        });
        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < tabIds.length; i++) {
                    if (tabIds[i] == checkedId) {
                        // The fragment's class name serves as its tag, and each tab uses a
                        // different class.
                        replaceViewFragment(tabs[i], tabs[i].getClass().getName());
                    }
                }
            }
        });
        // Checking the home tab fires the listener set above, which adds HomeFragment, so this
        // must come after setOnCheckedChangeListener.
        tabGroup.check(R.id.tab_home);
        // Offline use has no cloud account to receive shares.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
            getShareList();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, so the mesh login is resumed after
        // coming back.
        autoConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getApp().removeEventListener(this);
        // A newer MainActivity may already have replaced instance, so only this screen's own
        // reference is cleared.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Logs in to the selected home's mesh unless already doing so, and asks the lights to report
     * their online status.
     */
    public static void autoConnect() {
        if (TelinkLightService.Instance() != null) {
            // Skipped when already in auto-connect mode, so a repeated call leaves a running login
            // alone. The mesh name and password come from Constant, and the timeout is passed as 0
            // seconds.
            if (TelinkLightService.Instance().getMode() != LightAdapter.MODE_AUTO_CONNECT_MESH) {
                Parameters params = Parameters.newInstance();
                params.set(Parameters.PARAM_MESH_NAME, Constant.name);
                params.set(Parameters.PARAM_MESH_PASSWORD, Constant.password);
                params.set(Parameters.PARAM_TIMEOUT_SECONDS, 0);
                TelinkLightService.Instance().autoConnect(params);
            }
            // The status request goes out on every call, whether or not a login was started: five
            // times, 2000 ms apart.
            Parameters params = Parameters.newInstance();
            params.set(Parameters.PARAM_AUTO_REFRESH_NOTIFICATION_REPEAT, 5);
            params.set(Parameters.PARAM_AUTO_REFRESH_NOTIFICATION_DELAY, 2000);
            TelinkLightService.Instance().autoRefreshNotify(true, params);
        }
    }

    /**
     * Offers each pending invitation to this user's account to join a shared home.
     */
    public void getShareList() {
        HttpAgent.Instance().getShareList(new HttpAgent.ResultCallback<List<Share>>() {
            @Override
            public void onSuccess(int statusCode, List<Share> shares) {
                // Read when the answer arrives, so shares are matched against the account stored
                // at that moment.
                String user = SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME);
                for (Share share : shares) {
                    // Only pending invitations addressed to this account, compared without regard
                    // to case, are offered, and each match opens its own dialog.
                    if ("pending".equals(share.getState()) && user.equalsIgnoreCase(share.getTo_user())) {
                        showShareDialog(share);
                    }
                }
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
            }
        });
    }

    /**
     * Accepting subscribes the account to the home, so the homes are reloaded from the cloud.
     */
    private void showShareDialog(final Share share) {
        final CustomDialog dialog = CustomDialog.createStandardDialog2(this, R.layout.dialog_accept_layout);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(getString(R.string.received_share, share.getFrom_user()));
        dialog.findViewById(R.id.dialog_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent and does not wait for the answer.
                dialog.dismiss();
                HttpAgent.Instance().acceptShare(share.getInvite_code(), new HttpAgent.ResultCallback<String>() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        MyApplication.getApp().getSubscribe();
                    }

                    @Override
                    public void onError(Header[] headers, HttpAgent.Error error) {
                        // A failed accept only shows the server's error message; nothing is
                        // retried.
                        Toast.makeText(MainActivity.this, error.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        dialog.findViewById(R.id.dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The outcome of a denial is ignored in both callbacks.
                HttpAgent.Instance().denyShare(share.getInvite_code(), new HttpAgent.ResultCallback<String>() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                    }

                    @Override
                    public void onError(Header[] headers, HttpAgent.Error error) {
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case DeviceEvent.STATUS_CHANGED:
                // Other statuses belong to adding or updating devices and leave the login state.
                int status = ((DeviceEvent) event).getArgs().status;
                // For example, STATUS_LOGIN sets isLogin to true and hides the bar, while
                // STATUS_LOGOUT or STATUS_CONNECTING sets it to false and shows the bar.
                if (status == LightAdapter.STATUS_LOGIN || status == LightAdapter.STATUS_LOGOUT
                        || status == LightAdapter.STATUS_CONNECTING) {
                    DeviceMange.getInstance().setIsLogin(status == LightAdapter.STATUS_LOGIN);
                    setLostConnectLayoutVisible(status != LightAdapter.STATUS_LOGIN);
                }
                break;
            case NotificationEvent.ONLINE_STATUS:
                // Only a logged-in mesh reports, so the lights are connected.
                DeviceMange.getInstance().setIsLogin(true);
                setLostConnectLayoutVisible(false);
                // The cast expects an ONLINE_STATUS notification to parse into this list type.
                List<OnlineStatusNotificationParser.DeviceNotificationInfo> infos =
                        (List<OnlineStatusNotificationParser.DeviceNotificationInfo>) ((NotificationEvent) event).parse();
                for (OnlineStatusNotificationParser.DeviceNotificationInfo info : infos) {
                    Device device = DeviceMange.getInstance().getDeviceByMesh(info.meshAddress);
                    // Reports for mesh addresses unknown to DeviceMange are skipped.
                    if (device != null) {
                        // A light coming online is asked for its groups, alarms and scenes.
                        if (device.getConnectionStatus() == ConnectionStatus.OFFLINE
                                && info.connectionStatus != ConnectionStatus.OFFLINE) {
                            MyApplication.getApp().postTask(device);
                        }
                        // The status is stored after the check above, which needs the old value.
                        // For example, a device stored as OFFLINE and reported ON gets postTask
                        // once, and the next report finds it ON and does not post again.
                        device.setConnectionStatus(info.connectionStatus);
                        device.setBrightness(info.brightness);
                    }
                }
                // One broadcast goes out per notification, even when no reported device matched.
                notifyChanged();
                break;
            case MeshEvent.OFFLINE:
                // Every device is marked offline, but the login flag and the bar stay as they were
                // until the next status event sets them.
                for (Device device : DeviceMange.getInstance().getAllDevices()) {
                    device.setConnectionStatus(ConnectionStatus.OFFLINE);
                }
                notifyChanged();
                break;
            case ServiceEvent.SERVICE_CONNECTED:
                // autoConnect does nothing while the service is missing, so it runs again here
                // once the service is up.
                autoConnect();
                break;
        }
    }

    private void notifyChanged() {
        // LocalBroadcastManager delivers the broadcast only to receivers inside this app's
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
    }
}
