/*
 * Application object that acts as the process-wide hub for the mesh lighting app. On startup it
 * starts the light service, reads three bundled firmware images and their versions, sets up crash
 * handling, notifications and the XlinkAgent cloud SDK, and logs in to that agent when stored
 * credentials exist. It holds the session values (appid, authKey, access token, uid), falling back
 * to SharedPreferences when they are empty, and tracks the current activity along with every
 * activity registered through setCurrentActivity. getAppId runs the HTTP login, stores the
 * returned credentials, starts token refreshing, then fetches the user info and the subscription
 * list. getSubscribe brings the local place list into line with the subscribed devices. As the SDK
 * listener, the class reacts to disconnect code 3 and to event notifications by showing re-login
 * dialogs or fetching data again.
 */
package com.aldevia.mesh.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.TelinkApplication;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.SubscribeDevice;
import com.aldevia.mesh.bluetooth.http.HttpAgent;
import com.aldevia.mesh.bluetooth.http.RefreshTokenService;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.NotifyManage;
import com.aldevia.mesh.bluetooth.manage.PlaceManage;
import com.aldevia.mesh.bluetooth.manage.RemoteManage;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.aldevia.mesh.bluetooth.ui.musicbulb.MusicLoader;
import com.aldevia.mesh.bluetooth.utils.CrashHandler;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends TelinkApplication implements XlinkNetListener {
    //所有Activity对象
    private static ArrayList<Activity> listActivity = new ArrayList<Activity>();
    /**
     * Assigned in onCreate, so getApp returns null until the application has been created.
     */
    private static MyApplication instance;
    /**
     * Created in onCreate on the main thread; postToMainThread can be used only after that.
     */
    public static Handler mainHandler = null;
    public static SharedPreferences sharedPreferences;
    private String accessToken;
    private String uid;
    private int appid;
    private String authKey;
    /**
     * Built while the Application is constructed on the main thread, so runnables from both
     * postTask overloads run on the main looper.
     */
    private Handler handler = new Handler();
    private Activity currentActivity;
    /**
     * Each dialog is kept in a field so that a visible one can be dismissed before a new one
     * replaces it: the loading dialog, the disconnect-code-3 dialog and the showNeedLoginDialog
     * dialog.
     */
    private Dialog dialog, needReLogin, dialogNeedLogin;
    /**
     * Cache for getCurrentHome; it keeps its last value between calls.
     */
    private HomeEntity selectedHome;
    public boolean isInitService;
    /**
     * Versions parsed from the bundled firmware images in getFirmwareVersion; each is 99 when its
     * bytes do not parse as a number.
     */
    private double cLifeVersion;
    private double cSleepVersion;
    /**
     * Full contents of each bundled firmware file, as read in getFirmwareVersion.
     */
    private byte[] cSleepFirmware;
    private byte[] cUpdateFirmware;
    private byte[] cLifeFirmware;
    private double cUpdateVersion;
    /** Told how getAppId ends: the token arrived, or the retries are used up (the login screen). */
    public HttpAgent.ResultCallback<Map<String, String>> loginCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts the light service before any other setup; instance is assigned only after this
        // call returns.
        doInit();
        instance = this;
        mainHandler = new Handler();
        // Firmware reading and SDK setup come after the handler and preferences are in place.
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE);
        this.getFirmwareVersion();
        //这是程序在崩溃前会回调这个类
        CrashHandler.init(this);
        NotifyManage.getIns().init();
        // The agent must be initialised before the server is set, the listener is added and login
        // is attempted.
        XlinkAgent.init(this);
        //设置云端地址
        XlinkAgent.setCMServer("cm2.xlink.cn", 23778);
        XlinkAgent.getInstance().addXlinkListener(this);
        // appid and authKey are loaded from preferences here; they are written by getAppId and
        // cleared by removeUser.
        appid = SharedPreferencesUtil.queryIntValue("appid");
        authKey = SharedPreferencesUtil.queryValue("appkey", "");
        if (hasStoredLogin()) {
            XlinkAgent.getInstance().login(appid, authKey);
        }
        RemoteManage.getInstance().initGroupNumb();

    }

    /**
     * All four values must be present. For example, after removeUser sets appid to 0, this returns
     * false, and the next onCreate skips the automatic agent login.
     */
    public boolean hasStoredLogin() {
        return appid > 0 && !TextUtils.isEmpty(authKey)
                && !TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))
                && !TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
    }

    @Override
    public void doInit() {
        super.doInit();
        //初始化灯的service
        this.startLightService(TelinkLightService.class);
        isInitService = true;

    }

    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainThread(Runnable runnable, int delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static MyApplication getApp() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Every call also records the activity for the bulk finish done by the login dialogs.
     */
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
        listActivity.add(currentActivity);
    }

    /**
     * Matches each place's mesh name against the SELECTED_HOME preference. When none matches, the
     * previously cached selectedHome is kept. Only when that cache is null is the first place
     * chosen. With no places and an empty cache, the method returns null.
     */
    public HomeEntity getCurrentHome() {
        for (int i = 0; i < PlaceManage.getPlaceManage().getPlaces().size(); i++) {
            HomeEntity homeEntity = PlaceManage.getPlaceManage().getPlaces().get(i);
            if (homeEntity.getMeshName().equals(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME))) {
                selectedHome = homeEntity;
                break;
            }
        }
        if (selectedHome == null) {
            if (PlaceManage.getPlaceManage().getPlaces().size() > 0) {
                selectedHome = PlaceManage.getPlaceManage().getPlaces().get(0);
            }
        }
        return selectedHome;
    }

    /**
     * Uses currentActivity as the dialog owner, so setCurrentActivity must have been called first;
     * hideConnectDialog dismisses what this shows.
     */
    public void showConnectDialog() {
        dialog = CustomDialog.createStandardDialog2(currentActivity, R.layout.dialog_stand_loading);
        ImageView loadImg = (ImageView) dialog.findViewById(R.id.stands_loading_img);
        Animation AniClockWise = AnimationUtils.loadAnimation(currentActivity, R.anim.loading_anim);
        loadImg.startAnimation(AniClockWise);
        TextView loadTxt = (TextView) dialog.findViewById(R.id.stands_loading_txt);
        loadTxt.setText("正在连接设备...");
        dialog.show();
    }

    public void hideConnectDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * app语言判断修改
     */
    private void setLanguage() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Log.e("Myapp", "setLanguage: " + configuration.locale);
        if (configuration.locale.equals(Locale.CHINESE) || configuration.locale.equals(Locale.CHINA) || configuration.locale.equals(Locale.TAIWAN)
                || configuration.locale.equals(Locale.FRENCH) || configuration.locale.equals(Locale.CANADA_FRENCH) || configuration.locale.equals(Locale.FRANCE)) {
            /*選用原始語系*/
        } else {
            configuration.locale = Locale.ENGLISH;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @Override
    public void doDestroy() {
        isInitService = false;
        super.doDestroy();
    }

    /**
     * The three queries for one device are spaced 500 ms apart: the group query at 500 ms, the
     * alarm query at 1000 ms and the scene query at 1500 ms. They are therefore sent one after
     * another in that order, not all at once.
     */
    public void postTask(final Device device) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CtrlDeviceHandler.querySceneOfDevice(device.getMeshAddress(), 0);
            }
        }, 1500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CtrlDeviceHandler.getAlarm(device.getMeshAddress(), 0);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CtrlDeviceHandler.queryDeviceGroup(device);
            }
        }, 500);
    }

    public void postTask(Runnable runnable, int delay) {
        handler.postDelayed(runnable, delay);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * When the field is empty, the token saved by getAppId under "access_token" is used and
     * cached.
     */
    public String getAccessToken() {
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = SharedPreferencesUtil.queryValue("access_token");
        }
        return accessToken;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setAuth(String authKey) {
        this.authKey = authKey;
    }

    public String getAuth() {
        return authKey;
    }

    public int getAppid() {
        return appid;
    }

    /**
     * Falls back to LOGIN_USER_NICK_NAME. getAppId first writes the login name there, and
     * getUserInfo later overwrites it with the server nickname.
     */
    public String getUid() {
        if (TextUtils.isEmpty(uid)) {
            uid = SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME);
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    /**
     * Clears appid and key both in preferences and in memory, so hasStoredLogin becomes false.
     * LoginActivity is started from the activity that was just told to finish.
     */
    public void removeUser(Activity act) {
        act.finish();
        SharedPreferencesUtil.keepShared("appid", 0);
        SharedPreferencesUtil.keepShared("appkey", "");
        appid = 0;
        authKey = "";
        act.startActivity(new Intent(act, LoginActivity.class));
    }

    /**
     * 获取所有活动对象
     */
    public static ArrayList<Activity> getAllActivity() {
        return listActivity;
    }

    /*
    * 获取固件版本
    * */
    private void getFirmwareVersion() {
        InputStream inputStream;
        try {
            byte[] version = new byte[3];
            inputStream = this.getResources().getAssets().open("light_8267_DIM_V2.0.bin");
            // The buffer is sized from available() and filled by a single read call.
            cLifeFirmware = new byte[inputStream.available()];
            inputStream.read(cLifeFirmware);
            inputStream.close();
            System.arraycopy(cLifeFirmware, 0x02, version, 0, 3);
            String versionStrCLife = new String(version);
            String versionStr = XlinkUtils.reverse(versionStrCLife);
            try {
                cLifeVersion = Double.parseDouble(versionStr);
            } catch (NumberFormatException e) {
                // Text that is not a number, such as text containing letters, gives version 99
                // instead of an exception.
                cLifeVersion = 99;
            }
            Log.e("cLifeVersion:", "" + cLifeVersion);
            inputStream = this.getResources().getAssets().open("Light_CCT_BLE_TLSR8267_NPA_LDS_NK_B2DM_F1_SVN29_V2.1.bin");
            cSleepFirmware = new byte[inputStream.available()];
            inputStream.read(cSleepFirmware);
            inputStream.close();
            System.arraycopy(cSleepFirmware, 0x02, version, 0, 3);
            String versionStrCSleep = new String(version);
            versionStr = XlinkUtils.reverse(versionStrCSleep);
            try {
                cSleepVersion = Double.parseDouble(versionStr);
            } catch (NumberFormatException e) {
                cSleepVersion = 99;
            }
            Log.e("cSleepVersion:", "" + cSleepVersion);
            inputStream = this.getResources().getAssets().open("RM_CCT_BLE_TSLR8267_NPA_LDS_NK_B10A8_F1_SVN40_V2.1.bin");
            cUpdateFirmware = new byte[inputStream.available()];
            inputStream.read(cUpdateFirmware);
            inputStream.close();
            System.arraycopy(cUpdateFirmware, 0x02, version, 0, 3);
            String versionStrCUpdate = new String(version);
            versionStr = XlinkUtils.reverse(versionStrCUpdate);
            try {
                cUpdateVersion = Double.parseDouble(versionStr);
            } catch (NumberFormatException e) {
                cUpdateVersion = 99;
            }
            Log.e("cSleepVersion:", "" + cUpdateVersion);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public byte[] getcSleepFirmware() {
        return cSleepFirmware;
    }

    public double getcLifeVersion() {
        return cLifeVersion;
    }

    public double getcSleepVersion() {
        return cSleepVersion;
    }

    public byte[] getcLifeFirmware() {
        return cLifeFirmware;
    }

    /**
     * The Runnable's run() is called directly, so MusicLoader.instance() runs on the calling
     * thread and no new thread is started.
     */
    private void loadLocalMusic(){
        new Runnable(){
            @Override
            public void run() {
                MusicLoader.instance();
            }
        }.run();
    }

    /**
     * On success, the user id, authorize key and access token are saved to preferences and memory,
     * and the refresh-token service is started. User info and subscriptions are then fetched, and
     * loginCallback is told last. On error, count goes up by one each time; while it is below 6
     * the same credentials are sent again, and once it reaches 6 the error is passed to
     * loginCallback.
     */
    public void getAppId(final String user, final String pwd) {
        HttpAgent.Instance().login(user, pwd, new HttpAgent.ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> responseMap) {
                // Resetting count gives a later login the full set of retries.
                count = 1;
                // user_id must be numeric; Integer.parseInt throws on any other value.
                int appid = Integer.parseInt(responseMap.get("user_id"));
                String authKey = responseMap.get("authorize");
                String access_token = responseMap.get("access_token");
                SharedPreferencesUtil.keepShared("access_token", access_token);
                SharedPreferencesUtil.keepShared("appid", appid);
                SharedPreferencesUtil.keepShared("appkey", authKey);
                SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, user);
                setAccessToken(access_token);
                if(MainActivity.instance!=null){
                	MainActivity.instance.getShareList();
                }
                String refresh_token = responseMap.get("refresh_token");
                // The refresh token is placed in the service's static field before the service is
                // started.
                RefreshTokenService.refreshToken = refresh_token;
                MyApplication.this.startService(new Intent(MyApplication.instance, RefreshTokenService.class));
                setAppid(appid);
                setAuth(authKey);
                getUserInfo(appid);
                getSubscribe();
                if (loginCallback != null) loginCallback.onSuccess(statusCode, responseMap);

            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                if (count < 6)
                    getAppId(user, pwd);
                else if (loginCallback != null)
                    loginCallback.onError(headers, error);
                count++;
            }
        });
    }

    /**
     * Replaces the stored LOGIN_USER_NICK_NAME with the "nickname" field, or with an empty string
     * when the field is missing. Request errors and bad JSON leave the stored value as it was.
     */
    public void getUserInfo(int appid) {
        HttpAgent.Instance().getUserInfo(appid, new HttpAgent.ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        String loginUserNickName = jsonObject.optString("nickname");
                        SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, loginUserNickName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }
        });
    }

    /**
     * Used by onEventNotify to refresh the properties of one device id into PlaceBean.
     */
    private void getDeviceProperty(final int deviceID) {
        HttpAgent.Instance().getDeviceProperty(deviceID + "", new HttpAgent.ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                PlaceBean.Instance().parserDeviceProperty(deviceID, response);
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
            }
        });
    }

    /**
     * Retry counter for getAppId, shared by every call to it.
     */
    private int count = 1;

    /**
     * Runs on each successful login and on event type 3. Each subscribed device gets a property
     * request, and totalTask records how many were issued. A place is removed when its mesh name
     * is not among the subscribed MACs. For example, places A and B with subscriptions [A] leave
     * only A. A null list changes nothing.
     */
    public void getSubscribe() {
        HttpAgent.Instance().getSubscribeList(getApp().getAppid(), new HttpAgent.ResultCallback<List<SubscribeDevice>>() {
            @Override
            public void onSuccess(int statusCode, List<SubscribeDevice> subscribeDevices) {
                if (subscribeDevices != null) {
                    SubscribeDevice subscribeDevice = null;
                    ArrayList<String> subscribedMacs = new ArrayList<String>();
                    for (int i = 0; i < subscribeDevices.size(); i++) {
                        subscribeDevice = subscribeDevices.get(i);
                        getDeviceProperty(subscribeDevice);
                        subscribedMacs.add(subscribeDevice.getMac());
                    }
                    Log.e("subscribe"," subscribeDevice = "+subscribeDevice);
                    PlaceBean.Instance().totalTask = subscribeDevices.size();
                    ArrayList<HomeEntity> places = PlaceManage.getPlaceManage().getPlaces();
                    ArrayList<String> removedMeshNames = new ArrayList<>();
                    ArrayList<HomeEntity> delete = new ArrayList<>();
                    for (int i = 0; i < places.size(); i++) {
                        if (!subscribedMacs.contains(places.get(i).getMeshName())) {
                            removedMeshNames.add(places.get(i).getMeshName());
                            delete.add(places.get(i));
                        }
                    }
                    PlaceManage.getPlaceManage().removePlaces(delete);
                    // If the selected home was just removed, selection falls back to the first
                    // remaining place; with none left (another account logged in) nothing is
                    // selected, so that account's own home is selected when it is parsed.
                    for (int i = 0; i < removedMeshNames.size(); i++) {
                        if (SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME).equals(removedMeshNames.get(i))) {
                            if (PlaceManage.getPlaceManage().getPlaces().isEmpty()) {
                                SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, "");
                                break;
                            }
                            HomeEntity homeEntity = PlaceManage.getPlaceManage().getPlaces().get(0);
                            SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, homeEntity.getMeshName());
                            // Switching home: the mesh credentials are updated and the light
                            // service is put in idle mode before they are saved. autoConnect then
                            // runs, and device, room and scene data are reloaded for the new home.
                            Constant.name = homeEntity.getMeshName();
                            Constant.password = homeEntity.getMeshPassword();
                            TelinkLightService.Instance().idleMode(true);
                            SharedPreferencesUtil.keepShared(Constant.MESH_NAME,Constant.name);
                            SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, Constant.password);
                            SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, Constant.name);
                            MainActivity.autoConnect();
                            DeviceMange.getInstance().reloadLocalData();
                            RoomManage.getInstance().reloadLocalData();
                            SceneManage.getInstance().reloadLocalData();
                        }
                    }
                    // Sent after every non-null result, whether or not any place was removed.
                    Intent intent = new Intent("ACTION_NOTIFICATION");
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MyApplication.getApp());
                    manager.sendBroadcast(intent);
                }

            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
            }
        });
    }

    /**
     * Parses the response against the full SubscribeDevice, not just its id.
     */
    private void getDeviceProperty(final SubscribeDevice subscribeDevice){
        HttpAgent.Instance().getDeviceProperty(subscribeDevice.getId()+"", new HttpAgent.ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                PlaceBean.Instance().parserDeviceProperty(subscribeDevice, response);
            }
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }
        });
    }

    /**
     * Dismisses an earlier instance, stops the cloud agent and the refresh service, and idles the
     * light service. The dialog only offers confirmation. On confirm it clears the stored
     * password, so hasStoredLogin is false on the next start, finishes every recorded activity and
     * opens LoginActivity.
     */
    public void showNeedLoginDialog(){
        if (dialogNeedLogin != null && dialogNeedLogin.getOwnerActivity() != null
                && !dialogNeedLogin.getOwnerActivity().isFinishing()
                && dialogNeedLogin.isShowing()) {
            dialogNeedLogin.dismiss();
        }
        XlinkAgent.getInstance().stop();
        stopService(new Intent(MyApplication.instance,RefreshTokenService.class));
        TelinkLightService.Instance().idleMode(true);
        dialogNeedLogin = CustomDialog.createLoginNeedDialog(getCurrentActivity(), R.string.need_login, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNeedLogin.dismiss();
                SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
                ArrayList<Activity> list = getAllActivity();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).finish();
                }
                getApp().getCurrentActivity().startActivity(new Intent(getApp().getCurrentActivity(), LoginActivity.class));
            }
        }, R.string.definite_text);
        dialogNeedLogin.show();
    }

    //SDK 回调________________________________________________________________________________________________
    public void login(){
        XlinkAgent.getInstance().login(appid, authKey);
    }
    @Override
    public void onStart(int i) {
    }

    @Override
    public void onLogin(int code) {
        Log.e("onLogin", "onLogin code : " + code);
    }

    @Override
    public void onLocalDisconnect(int i) {
    }

    /**
     * Only code 0x03 is acted on: the stored password is cleared and, if the current activity is
     * not finishing, a re-login dialog is shown. Unlike showNeedLoginDialog, this path leaves
     * RefreshTokenService running.
     */
    @Override
    public void onDisconnect(int code) {
        Log.e("onDisconnect", "onDisconnect code : " + code);
        if (code == 0x03) {
            SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
            if (needReLogin != null && needReLogin.getOwnerActivity() != null
                    && !needReLogin.getOwnerActivity().isFinishing()
                    && needReLogin.isShowing()) {
                needReLogin.dismiss();
            }
            if (!getCurrentActivity().isFinishing()) {
                XlinkAgent.getInstance().stop();
                TelinkLightService.Instance().idleMode(true);
                needReLogin = CustomDialog.createLoginNeedDialog(getCurrentActivity(), R.string.where_login, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        needReLogin.dismiss();
                        ArrayList<Activity> list = getAllActivity();
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).finish();
                        }
                        getCurrentActivity().startActivity(new Intent(getCurrentActivity(), LoginActivity.class));
                    }
                }, R.string.definite_text);
                needReLogin.show();
            }
        }

    }

    @Override
    public void onRecvPipeData(short i, XDevice xDevice, byte[] bytes) {
    }

    @Override
    public void onRecvPipeSyncData(short i, XDevice xDevice, byte[] bytes) {
    }

    @Override
    public void onDeviceStateChanged(XDevice xDevice, int i) {
    }

    @Override
    public void onDataPointUpdate(XDevice xDevice, List<DataPoint> list, int i) {

    }
    @Override
    public void onEventNotify(EventNotify eventNotify) {
        // Type 3 reloads the subscription list through getSubscribe.
        if(eventNotify.messageType == 3) {
            getSubscribe();
        }
        if(eventNotify.messageType == 5) {
            Log.e("devprop","设备扩展属性改变"+eventNotify.notifyData);
            String notifyData = null;
            try {
                notifyData = new String(eventNotify.notifyData,"utf-8");
                // Bytes before the first '{' are dropped so that JSON parsing starts at the
                // object. For example, "xx{"device_id":7}" becomes {"device_id":7}.
                notifyData = notifyData.substring(notifyData.indexOf("{"),notifyData.length());
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(notifyData);
                // A missing device_id gives -1, and nothing more is done.
                int deviceId = jsonObject.optInt("device_id", -1);
                if(deviceId != -1) {
                    HomeEntity currentHome = getCurrentHome();
                    // Properties are refetched only when the current home's owner differs from the
                    // logged-in user name, ignoring case, and its device id matches the notified
                    // id.
                    if(currentHome!=null && !currentHome.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                        if(currentHome!=null&&currentHome.getDeviceId() == deviceId) {
                            getDeviceProperty(deviceId);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
