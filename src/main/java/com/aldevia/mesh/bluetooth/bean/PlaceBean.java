/*
 * Turns cloud place records (JSON with bulbs, scenes, groups, owner and timestamps) into Device,
 * Scene and Room objects, and uploads the local state back. The SubscribeDevice parse adds the
 * home to PlaceManage and decides whether it is the selected home. It then loads the lists into
 * the scene, room and device managers, or saves them under the home's mac. Each run decrements
 * totalTask, and the listener fires when it drops below one. The deviceId parse refreshes only the
 * current home, and pushPlace stamps a new lastUseDate and sends everything. All of them share
 * lastUseDate, the date formatter and RECENT_UPDATE_TIME, which lets an admin skip cloud data that
 * is no newer than the local copy.
 */
package com.aldevia.mesh.bluetooth.bean;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.http.HttpAgent;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.manage.PlaceManage;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceBean implements Serializable {

    /**
     * Single instance, created on the first Instance() call. That call has no locking, and its
     * thread also decides which Looper mHandler uses.
     */
    private static PlaceBean placeBean;
    /**
     * Stays "Home" until a parse that passes the date check replaces it. A response without
     * placeName sets it to the empty string, because optString returns "" for a missing key.
     */
    private String placeName = "Home";
    /**
     * Null until a parse passes the date check; pushPlace sends whatever value it holds at that
     * moment.
     */
    private String createDate;
    /**
     * Seeded from the "lastUseDate" preference. Every parse then overwrites it with the cloud
     * value, even one that returns early later, and pushPlace overwrites it with the current time.
     */
    private String lastUseDate;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls Instance(). That thread must have a Looper or construction throws, and pushPlace
     * sends its HTTP request from there.
     */
    Handler mHandler = new Handler();
    /**
     * Used only by the SubscribeDevice parse. The callback runs on that parse's worker thread, not
     * on the main thread.
     */
    private ParseFinishListener listener;
    /**
     * Number of SubscribeDevice parses still expected in the current batch. Callers set it before
     * starting the parses. Each parse decrements it in its finally block while holding the
     * instance lock, so two decrements never interleave.
     */
    public int totalTask;

    /**
     * Gives lastUseDate a value from the stored preference before any parse or push has run.
     */
    private PlaceBean() {
        lastUseDate = SharedPreferencesUtil.queryValue("lastUseDate");
    }

    /**
     * Call this first on a thread that has a Looper, such as the main thread, because the Handler
     * field is created during construction.
     */
    public static PlaceBean Instance() {
        if (placeBean == null)
            placeBean = new PlaceBean();
        return placeBean;
    }

    /**
     * Shared by both parsers and pushPlace. Any lastUseDate or RECENT_UPDATE_TIME string must
     * match this pattern to be compared. It formats and parses in the device's default time zone
     * and locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getCreateDate() {
        return createDate;
    }

    public String getPlaceName() {
        return placeName;
    }

    /**
     * Keeps one listener and replaces any earlier one. Passing null turns off both the finish
     * callback and the ACTION_NOTIFICATION broadcast that goes with it.
     */
    public void setParserFinishListener(ParseFinishListener listener){
        this.listener = listener;
    }

    /*
     * Parse device property
     */
    public void parserDeviceProperty(final SubscribeDevice subscribeDevice, final String response) {
        // The parse runs on a new thread, so the caller returns at once. Because parseProperty is
        // synchronized, parallel responses are parsed one at a time, in whatever order their
        // threads get the lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseProperty(subscribeDevice, response);
            }
        }).start();


    }

    /**
     * Parses one subscribed home. It first decides admin status and selection, then, unless the
     * date check stops it, builds devices, scenes and rooms, stores them, and records the cloud
     * counters for admins. Any exception abandons the remaining steps, but the finally block still
     * counts the task down.
     */
    private synchronized void parseProperty(SubscribeDevice subscribeDevice, String response) {
        try {
            // isAdmin means the logged-in user owns this home. isSelectedHome means this home's
            // data goes into the live managers instead of the per-mac store.
            boolean isAdmin = false;
            boolean isSelectedHome = false;
            // An empty or null response skips all parsing but still reaches the finally block, so
            // totalTask is still counted down.
            if (!TextUtils.isEmpty(response)) {

                Log.e("PlaceParser", "sub parse = " + response);

                HomeEntity homeEntity = new HomeEntity();


                JSONObject jsonObject = new JSONObject(response);
                // Assigned before the date check, so even a skipped parse leaves the field holding
                // the cloud value.
                lastUseDate = jsonObject.optString("lastUseDate");

                JSONObject adminBean = jsonObject.optJSONObject("adminBean");
                if (adminBean != null) {
                    // Ownership is a case-insensitive match between the admin's emailAddress and
                    // the logged-in username.
                    if (adminBean.optString("emailAddress").equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                        isAdmin = true;
                        // Records this home's cloud id for pushPlace. With several owned homes,
                        // the one parsed last decides where uploads go.
                        SharedPreferencesUtil.keepShared(Constant.DEVICE_ID, subscribeDevice.getId() + "");
                    }
                    homeEntity.setOwner(adminBean.optString("emailAddress"));
                    homeEntity.setOwnerNickName(adminBean.optString("username"));
                    homeEntity.setMeshName(subscribeDevice.getMac());
                    homeEntity.setDeviceId(subscribeDevice.getId());
                    homeEntity.setMeshPassword(subscribeDevice.getAccess_key() + "");
                    // Owned homes are inserted at the front of the place list and all others at
                    // the end. With two owned homes, the one parsed later ends up first.
                    if (isAdmin) {
                        PlaceManage.getPlaceManage().addPlace(0, homeEntity);
                    } else {
                        PlaceManage.getPlaceManage().addPlace(homeEntity);
                    }
                } else {
                    // Without an adminBean, the home is marked selected at once and written as
                    // SELECTED_HOME, replacing any earlier choice.
                    isSelectedHome = true;
                    SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, subscribeDevice.getMac());
                    // Role 0 counts as ownership here. With any other role, no HomeEntity is added
                    // to PlaceManage for this response.
                    if (subscribeDevice.getRole() == 0) {
                        isAdmin = true;
                        SharedPreferencesUtil.keepShared(Constant.DEVICE_ID, subscribeDevice.getId() + "");
                        homeEntity.setOwner(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
                        homeEntity.setOwnerNickName(SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
                        homeEntity.setMeshName(subscribeDevice.getMac());
                        homeEntity.setDeviceId(subscribeDevice.getId());
                        homeEntity.setMeshPassword(subscribeDevice.getAccess_key() + "");
                        if (isAdmin) {
                            PlaceManage.getPlaceManage().addPlace(0, homeEntity);
                        } else {
                            PlaceManage.getPlaceManage().addPlace(homeEntity);
                        }
                    }

                }
                String selectedHome = SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME);
                // Applies only when the home is not already selected. With no stored selection,
                // the first owned home parsed becomes selected; with a stored selection, only the
                // home whose mac equals it does. Example: the selection is empty and an owned home
                // is parsed, so its mac and access key become the mesh credentials. A later owned
                // home then finds a non-empty selection with a different mac and is saved under
                // its own mac.
                if (!isSelectedHome && ((TextUtils.isEmpty(selectedHome) && isAdmin) || (!TextUtils.isEmpty(selectedHome) && TextUtils.equals(selectedHome, subscribeDevice.getMac())))) {
                    isSelectedHome = true;
                    SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, subscribeDevice.getMac());
                    SharedPreferencesUtil.keepShared(Constant.MESH_NAME, subscribeDevice.getMac());
                    SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, subscribeDevice.getAccess_key() + "");
                }


                // Compares the time this device last synced, written by pushPlace or an admin
                // parse, with the cloud's lastUseDate. A string that does not match the
                // formatter's pattern throws and abandons the parse.
                String localTemp = SharedPreferencesUtil.queryValue(Constant.RECENT_UPDATE_TIME);
                Date dateLocal = null, dateTemp = null;
                if (!TextUtils.isEmpty(localTemp)) {
                    dateLocal = simpleDateFormat.parse(localTemp);
                }
                if (!TextUtils.isEmpty(lastUseDate)) {
                    dateTemp = simpleDateFormat.parse(lastUseDate);
                }
                // Only admins with a stored local time can skip. They skip when the cloud time is
                // missing or not later than the local one: with local time T, a cloud time of T
                // returns here, while a later cloud time continues. Non-admins always take the
                // cloud data. The return still runs the finally block.
                if (isAdmin && dateLocal != null && (dateLocal == null || dateTemp == null || dateTemp.getTime() <= dateLocal.getTime())) {
                    return;
                }

                // Reached only past the date check, so when an admin skips, both fields keep their
                // previous values.
                placeName = jsonObject.optString("placeName");
                createDate = jsonObject.optString("createDate");

                JSONArray bulbsArray = jsonObject.optJSONArray("bulbsArray");
                int size = 0;
                if (bulbsArray != null)
                    size = bulbsArray.length();
                ArrayList<Device> cloudDevices = new ArrayList<Device>();
                // Indexes the parsed bulbs by mesh address. Scene timers and room ids found later
                // are attached through it to the same Device objects that go into cloudDevices.
                Map<Integer, Device> tempDevices = new HashMap<Integer, Device>();
                for (int i = 0; i < size; i++) {
                    JSONObject temp = bulbsArray.optJSONObject(i);
                    if (temp != null) {
                        Device d = new Device();
                        d.setIsShowOnHome(temp.optBoolean("showOnHome"));
                        d.setName(temp.optString("displayName"));
                        // getInt throws when deviceAddr is missing or not numeric, which ends the
                        // whole parse. The other fields fall back to defaults.
                        d.setMeshAddress(temp.getInt("deviceAddr"));
                        d.setDeviceType(temp.optInt("bulbType"));
                        // Cloud data carries no live link state, so every bulb from this parse
                        // starts offline.
                        d.setConnectionStatus(ConnectionStatus.OFFLINE);
                        d.setIconName(temp.optString("icon"));
                        d.setSceneCount(temp.optInt("senceCount"));
                        JSONArray remoteArry = temp.optJSONArray("remoteAddressList");
                        int reomoteCount = remoteArry == null ? 0 : remoteArry.length();
                        for (int j = 0; j < reomoteCount; j++) {
                            // Entries are read as strings and converted; a non-numeric entry
                            // throws and ends the whole parse.
                            d.remoteAddressList.add(Integer.valueOf(remoteArry.optString(j)));
                        }
                        int groupFirst = temp.optInt("remoteGroupOneID");
                        int groupSec = temp.optInt("remoteGroupTwoID");
                        int groupThree = temp.optInt("remoteGroupThreeID");
                        // Missing remote group ids default to 0. Example: ids 3 and 7 with the
                        // third missing give [3,7,0], stored as JSON under "bind_remote" plus the
                        // mesh address, for instance bind_remote12.
                        int[] groupMap = {groupFirst, groupSec, groupThree};
                        String remoteGroupId = new Gson().toJson(groupMap);
                        SharedPreferencesUtil.keepShared("bind_remote" + d.getMeshAddress(), remoteGroupId);
                        d.setGroupMap(groupMap);

                        JSONArray oneGroupJson = temp.optJSONArray("oneGroupList");
                        int oneGroupSize = oneGroupJson == null ? 0 : oneGroupJson.length();
                        ArrayList<Integer> oneGroupDevices = new ArrayList<Integer>();
                        for (int j = 0; j < oneGroupSize; j++) {
                            // Same string-to-int conversion as the remote list, so one bad entry
                            // ends the parse. The three group lists are built the same way and
                            // each is set as a new list.
                            oneGroupDevices.add(Integer.parseInt(oneGroupJson.optString(j)));
                        }
                        d.setOneGroupList(oneGroupDevices);

                        JSONArray twoGroupJson = temp.optJSONArray("twoGroupList");
                        int twoGroupSize = twoGroupJson == null ? 0 : twoGroupJson.length();
                        ArrayList<Integer> twoGroupDevices = new ArrayList<Integer>();
                        for (int j = 0; j < twoGroupSize; j++) {
                            twoGroupDevices.add(Integer.parseInt(twoGroupJson.optString(j)));
                        }
                        d.setTwoGroupList(twoGroupDevices);

                        JSONArray allGroupJson = temp.optJSONArray("allGroupList");
                        int allGroupSize = allGroupJson == null ? 0 : allGroupJson.length();
                        ArrayList<Integer> allGroupDevices = new ArrayList<Integer>();
                        for (int j = 0; j < allGroupSize; j++) {
                            allGroupDevices.add(Integer.parseInt(allGroupJson.optString(j)));
                        }
                        d.setAllGroupList(allGroupDevices);

                        JSONArray array = temp.optJSONArray("keyArray");
                        int count = array == null ? 0 : array.length();
                        for (int j = 0; j < count; j++) {
                            // optInt turns a non-numeric key entry into 0 instead of throwing,
                            // unlike the lists above.
                            d.keyMap.add(array.optInt(j));
                        }
                        try {
                            // Every capital V is removed before parsing, so "V1.25" is stored as
                            // "1.25". When parsing fails, for instance on a missing version or a
                            // lowercase v, the raw curVersion string is stored instead.
                            String s = temp.optString("curVersion");
                            s = s.replace("V", "");
                            double revision = Double.parseDouble(s);
                            if (d.firmwareRevision == null || revision > Double.parseDouble(d.firmwareRevision)) {
                                d.firmwareRevision = s;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            d.firmwareRevision = temp.optString("curVersion");
                        }
                        cloudDevices.add(d);
                        // A repeated mesh address adds a second Device to the list, while the
                        // index keeps only the later one.
                        tempDevices.put(d.getMeshAddress(), d);
                    }
                }

                ArrayList<Scene> listScene = new ArrayList<Scene>();
                JSONArray scenes = jsonObject.optJSONArray("sceneArray");
                int size1 = scenes == null ? 0 : scenes.length();
                for (int i = 0; i < size1; i++) {
                    JSONObject temp = scenes.optJSONObject(i);
                    if (temp != null) {
                        // The cloud sceneId is the Scene's identity; bulb timers and each device's
                        // alarm map are matched on it below.
                        Scene scene = new Scene(temp.optInt("sceneId"));
                        scene.setName(temp.optString("name"));
                        scene.setMinute(temp.optInt("hm_minutes"));
                        scene.setHour(temp.optInt("hm_hours"));
                        scene.setIsTimerScene(temp.optBoolean("isTimer"));
                        scene.setIsEnable(temp.optBoolean("state"));
                        // The cast keeps only the low 8 bits of cycle, so values above 127 become
                        // negative bytes.
                        scene.setWorkDay((byte) temp.optInt("cycle"));
                        scene.setIcon(IconManage.getInstance().getIconByName(temp.optString("iconName"), scene));
                        scene.setIsShowOnHome(temp.optBoolean("showOnHomeScreen"));
                        scene.setIsEnable(temp.optBoolean("state"));
                        JSONArray actionList = temp.optJSONArray("actionArray");
                        int sSize = actionList == null ? 0 : actionList.length();
                        // The device list starts empty so that it holds only the bulbs named in
                        // this scene's actions.
                        scene.getDeviceIdList().clear();
                        for (int j = 0; j < sSize; j++) {
                            JSONObject action = actionList.optJSONObject(j);
                            if (action != null) {
                                JSONObject bulb = action.optJSONObject("bulb");
                                if (bulb != null) {
                                    // Several actions for one bulb produce a single SceneDevice,
                                    // and later actions overwrite its brightness, on state and
                                    // color.
                                    SceneDevice sceneDevice = scene.isHadSceneDevice(bulb.optInt("deviceAddr"));
                                    if (sceneDevice == null) {
                                        sceneDevice = new SceneDevice();
                                        sceneDevice.setDeviceMeshId(bulb.optInt("deviceAddr"));
                                        // bright is scaled by 100 and truncated: 0.75 gives 75,
                                        // and 0.999 gives 99.
                                        sceneDevice.setBrightness(((int) (action.optDouble("bright") * 100)));
                                        sceneDevice.setIsOpenLight(action.optBoolean("bulbIsOn"));
                                        // Color.parseColor throws on a string it cannot read, and
                                        // that ends the whole parse.
                                        sceneDevice.setColor(Color.parseColor(action.optString("color")));
                                        JSONArray alarmList = bulb.optJSONArray("timerArray");
                                        // Timers are read only when the bulb first appears in this
                                        // scene; a repeated action for the same bulb does not
                                        // revisit them.
                                        if (alarmList != null && alarmList.length() > 0) {
                                            for (int k = 0; k < alarmList.length(); k++) {
                                                JSONObject object = alarmList.getJSONObject(k);
                                                // A bulb's timer list can cover other scenes. Only
                                                // entries with this scene's id are used, and only
                                                // for bulbs that are in this response's bulbsArray.
                                                if (object.optInt("sceneId") == scene.getSceneId()) {
                                                    Device dd = tempDevices.get(sceneDevice.getDeviceMeshId());
                                                    if (dd != null) {
                                                        // If the device already has an alarm for this scene,
                                                        // only the timer id is replaced. Otherwise a new
                                                        // alarm copies the scene's hour, minute and workday.
                                                        AlarmEntity alarmEntity = dd.getScene_time().get(scene.getSceneId());
                                                        if (alarmEntity != null) {
                                                            alarmEntity.alarmId = object.optInt("timerId");
                                                        } else {
                                                            alarmEntity = new AlarmEntity();
                                                            alarmEntity.alarmId = object.optInt("timerId");
                                                            alarmEntity.workHour = scene.getHour();
                                                            alarmEntity.workMinute = scene.getMinute();
                                                            alarmEntity.workTime = scene.getWorkDay();
                                                            dd.putAlarm(scene.getSceneId(), alarmEntity);
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                        // Added only when first seen; repeated actions update the
                                        // object already held by the scene.
                                        scene.addSceneDevice(sceneDevice);
                                    } else {//update
                                        sceneDevice.setBrightness(((int) (action.optDouble("bright") * 100)));
                                        sceneDevice.setIsOpenLight(action.optBoolean("bulbIsOn"));
                                        sceneDevice.setColor(Color.parseColor(action.optString("color")));
                                    }
                                }
                            }

                        }
                        listScene.add(scene);
                    }
                }

                ArrayList<Room> roomArrayList = new ArrayList<Room>();

                JSONArray groupsArray = jsonObject.optJSONArray("groupsArray");
                size1 = groupsArray == null ? 0 : groupsArray.length();
                for (int i = 0; i < size1; i++) {
                    JSONObject temp = groupsArray.optJSONObject(i);
                    if (temp != null) {
                        // Each cloud group becomes a Room with its id, name, icon, home-screen
                        // flag and list of member mesh addresses.
                        Room room = new Room();
                        room.setRoomId(temp.optInt("groupId"));
                        room.name = temp.optString("displayName");
                        room.icon = IconManage.getInstance().getIconByName(temp.optString("iconName"), room);
                        room.setIsShowOnHome(temp.optBoolean("showOnHomeScreen"));
                        JSONArray rBulbs = temp.optJSONArray("bulbsArray");
                        int rSize = rBulbs == null ? 0 : rBulbs.length();
                        List<Integer> ids = new ArrayList<Integer>();
                        for (int j = 0; j < rSize; j++) {
                            JSONObject bulb = rBulbs.optJSONObject(j);
                            // A room member without deviceAddr throws and ends the whole parse.
                            int id = bulb.getInt("deviceAddr");
                            ids.add(id);
                            Device dd = tempDevices.get(id);
                            if (dd != null) {
                                // Members also take this room id, so a bulb listed in two rooms
                                // keeps the id of the later one. An address that is not in
                                // bulbsArray stays in the room's id list but has no Device to
                                // update.
                                dd.setGroupId(room.roomId);
                            }
                        }
                        room.setDeviceListId(ids);

                        roomArrayList.add(room);
                    }
                }
                // The selected home's lists go into the live managers, and its mac and access key
                // become the global mesh name and password. Any other home is saved under its mac.
                if(isSelectedHome) {
                    SceneManage.getInstance().addScenes(listScene);
                    RoomManage.getInstance().addRooms(roomArrayList);
                    DeviceMange.getInstance().addDevices(cloudDevices);
                    Constant.name = subscribeDevice.getMac();
                    Constant.password = subscribeDevice.getAccess_key() + "";
                    SharedPreferencesUtil.keepShared(Constant.MESH_NAME, Constant.name);
                    SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, Constant.password);
                }else {
                    SceneManage.getInstance().saveScene(subscribeDevice.getMac(), listScene);
                    RoomManage.getInstance().saveRoom(subscribeDevice.getMac(), roomArrayList);
                    DeviceMange.getInstance().saveDevice(subscribeDevice.getMac(), cloudDevices);
                }
                // Only owners record the cloud timestamp and the id counters, so the next admin
                // parse compares against this cloud time. A missing deviceIdRecord stores 0, and a
                // missing maxGroupAddress stores 32768.
                if (isAdmin) {
                    SharedPreferencesUtil.keepShared(Constant.RECENT_UPDATE_TIME, lastUseDate);
                    int deviceIdRecord = jsonObject.optInt("deviceIdRecord", 0);
                    SharedPreferencesUtil.keepShared("DEVICE_ID_RECORD", deviceIdRecord);
                    int groupIdRecord = jsonObject.optInt("maxGroupAddress", 32768);
                    SharedPreferencesUtil.keepShared("GROUP_ID_RECORD", groupIdRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every outcome: empty response, the date-check return and exceptions.
            // Example: totalTask is set to 3 before three parses, and the third to finish brings
            // it to 0. That parse alone calls the listener with its own mac and sends
            // ACTION_NOTIFICATION. If totalTask was never set, the first parse drops it to -1 and
            // fires at once.
            totalTask--;
            if(listener != null && totalTask < 1){
                listener.parserFinish(subscribeDevice.getMac());
                LocalBroadcastManager.getInstance(MyApplication.getApp()).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
            }
        }
    }

    /**
     * Refreshes the current home from a cloud response identified by its device id. Unlike the
     * other overload, it leaves totalTask and the listener untouched.
     */
    public void parserDeviceProperty(final int deviceId, final String response) {
        // Because the Runnable is invoked with run(), the parse executes on the calling thread.
        // This method returns only after the parse finishes, and it first waits for any other
        // parse holding the instance lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseProperty(deviceId, response);
            }
        }).run();
    }

    /**
     * Same parsing as the SubscribeDevice version, with three differences. Ownership comes from
     * the current home, bulbs already known keep their live status and brightness, and the result
     * is kept only when deviceId matches the current home.
     */
    private synchronized void parseProperty(int deviceId, String response) {
        boolean isAdmin = false;
        boolean isSelectedHome = false;
        try {
        if (!TextUtils.isEmpty(response)) {

                Log.e("test", "parse = " + response);

                JSONObject jsonObject = new JSONObject(response);
                // Admin status is taken from the current home's owner, not from the response.
                if (MyApplication.getApp().getCurrentHome().getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                    isAdmin = true;
                }
                lastUseDate = jsonObject.optString("lastUseDate");
                String localTemp = SharedPreferencesUtil.queryValue(Constant.RECENT_UPDATE_TIME);
                Date dateLocal = null, dateTemp = null;
                if (!TextUtils.isEmpty(localTemp)) {
                    dateLocal = simpleDateFormat.parse(localTemp);
                }
                if (!TextUtils.isEmpty(lastUseDate)) {
                    dateTemp = simpleDateFormat.parse(lastUseDate);
                }
                // Same skip rule as the other parser. When it returns here, isSelectedHome is
                // still false, so the finally block sends no broadcast.
                if (isAdmin && dateLocal != null && (dateLocal == null || dateTemp == null || dateTemp.getTime() <= dateLocal.getTime())) {
                    return;
                }

                placeName = jsonObject.optString("placeName");
                createDate = jsonObject.optString("createDate");

                JSONArray bulbsArray = jsonObject.optJSONArray("bulbsArray");
                int size = 0;
                if (bulbsArray != null)
                    size = bulbsArray.length();
                ArrayList<Device> cloudDevices = new ArrayList<Device>();
                Map<Integer, Device> tempDevices = new HashMap<Integer, Device>();
                for (int i = 0; i < size; i++) {
                    JSONObject temp = bulbsArray.optJSONObject(i);
                    if (temp != null) {
                        Device d = new Device();
                        d.setIsShowOnHome(temp.optBoolean("showOnHome"));
                        d.setName(temp.optString("displayName"));
                        d.setMeshAddress(temp.getInt("deviceAddr"));
                        d.setDeviceType(temp.optInt("bulbType"));
                        // A bulb already known to DeviceMange keeps its live connection status and
                        // brightness, so a cloud refresh does not mark connected lights offline.
                        if(DeviceMange.getInstance().getDeviceByMesh(d.getMeshAddress()) != null) {
                            d.setConnectionStatus(DeviceMange.getInstance().getDeviceByMesh(d.getMeshAddress()).getConnectionStatus());
                            d.setBrightness(DeviceMange.getInstance().getDeviceByMesh(d.getMeshAddress()).getBrightness());
                        }else {
                            d.setConnectionStatus(ConnectionStatus.OFFLINE);
                        }
                        d.setIconName(temp.optString("icon"));
                        JSONArray remoteArry = temp.optJSONArray("remoteAddressList");
                        int reomoteCount = remoteArry == null ? 0 : remoteArry.length();
                        for (int j = 0; j < reomoteCount; j++) {
                            d.remoteAddressList.add(Integer.valueOf(remoteArry.optString(j)));
                        }
                        int groupFirst = temp.optInt("remoteGroupOneID");
                        int groupSec = temp.optInt("remoteGroupTwoID");
                        int groupThree = temp.optInt("remoteGroupThreeID");

                        int[] groupMap = {groupFirst, groupSec, groupThree};
                        String remoteGroupId = new Gson().toJson(groupMap);
                        SharedPreferencesUtil.keepShared("bind_remote" + d.getMeshAddress(), remoteGroupId);
                        d.setGroupMap(groupMap);
                        Log.e("PlaceParser", d.getMeshAddress() + "-----2------ groupFirst = " + groupFirst + "  groupSec = " + groupSec + "  groupThree = " + groupThree);

                        JSONArray oneGroupJson = temp.optJSONArray("oneGroupList");
                        int oneGroupSize = oneGroupJson == null ? 0 : oneGroupJson.length();
                        ArrayList<Integer> oneGroupDevices = new ArrayList<Integer>();
                        for (int j = 0; j < oneGroupSize; j++) {
                            oneGroupDevices.add(Integer.parseInt(oneGroupJson.optString(j)));
                        }
                        d.setOneGroupList(oneGroupDevices);

                        JSONArray twoGroupJson = temp.optJSONArray("twoGroupList");
                        int twoGroupSize = twoGroupJson == null ? 0 : twoGroupJson.length();
                        ArrayList<Integer> twoGroupDevices = new ArrayList<Integer>();
                        for (int j = 0; j < twoGroupSize; j++) {
                            twoGroupDevices.add(Integer.parseInt(twoGroupJson.optString(j)));
                        }
                        d.setTwoGroupList(twoGroupDevices);

                        JSONArray allGroupJson = temp.optJSONArray("allGroupList");
                        int allGroupSize = allGroupJson == null ? 0 : allGroupJson.length();
                        ArrayList<Integer> allGroupDevices = new ArrayList<Integer>();
                        for (int j = 0; j < allGroupSize; j++) {
                            allGroupDevices.add(Integer.parseInt(allGroupJson.optString(j)));
                        }
                        d.setAllGroupList(allGroupDevices);

                        JSONArray array = temp.optJSONArray("keyArray");
                        int count = array == null ? 0 : array.length();
                        for (int j = 0; j < count; j++) {
                            d.keyMap.add(array.optInt(j));
                        }
                        try {
                            String s = temp.optString("curVersion");
                            s = s.replace("V", "");
                            double revision = Double.parseDouble(s);
                            if (d.firmwareRevision == null || revision > Double.parseDouble(d.firmwareRevision)) {
                                d.firmwareRevision = s;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            d.firmwareRevision = temp.optString("curVersion");
                        }
                        cloudDevices.add(d);
                        tempDevices.put(d.getMeshAddress(), d);
                    }
                }

                ArrayList<Scene> listScene = new ArrayList<Scene>();
                JSONArray scenes = jsonObject.optJSONArray("sceneArray");
                int size1 = scenes == null ? 0 : scenes.length();
                for (int i = 0; i < size1; i++) {
                    JSONObject temp = scenes.optJSONObject(i);
                    if (temp != null) {
                        Scene scene = new Scene(temp.optInt("sceneId"));
                        scene.setName(temp.optString("name"));
                        scene.setMinute(temp.optInt("hm_minutes"));
                        scene.setHour(temp.optInt("hm_hours"));
                        scene.setIsTimerScene(temp.optBoolean("isTimer"));
                        scene.setIsEnable(temp.optBoolean("state"));
                        scene.setWorkDay((byte) temp.optInt("cycle"));
                        scene.setIcon(IconManage.getInstance().getIconByName(temp.optString("iconName"), scene));
                        scene.setIsShowOnHome(temp.optBoolean("showOnHomeScreen"));
                        scene.setIsEnable(temp.optBoolean("state"));
                        JSONArray actionList = temp.optJSONArray("actionArray");
                        int sSize = actionList == null ? 0 : actionList.length();
                        scene.getDeviceIdList().clear();
                        for (int j = 0; j < sSize; j++) {
                            JSONObject action = actionList.optJSONObject(j);
                            if (action != null) {
                                JSONObject bulb = action.optJSONObject("bulb");
                                if (bulb != null) {
                                    SceneDevice sceneDevice = scene.isHadSceneDevice(bulb.optInt("deviceAddr"));
                                    if (sceneDevice == null) {//Add new
                                        sceneDevice = new SceneDevice();
                                        sceneDevice.setDeviceMeshId(bulb.optInt("deviceAddr"));
                                        sceneDevice.setBrightness(((int) (action.optDouble("bright") * 100)));
                                        sceneDevice.setIsOpenLight(action.optBoolean("bulbIsOn"));
                                        sceneDevice.setColor(Color.parseColor(action.optString("color")));
                                        JSONArray alarmList = bulb.optJSONArray("timerArray");
                                        if (alarmList != null && alarmList.length() > 0) {
                                            for (int k = 0; k < alarmList.length(); k++) {
                                                JSONObject object = alarmList.getJSONObject(k);
                                                if (object.optInt("sceneId") == scene.getSceneId()) {
                                                    Device dd = tempDevices.get(sceneDevice.getDeviceMeshId());
                                                    if (dd != null) {
                                                        AlarmEntity alarmEntity = dd.getScene_time().get(scene.getSceneId());
                                                        if (alarmEntity != null) {
                                                            alarmEntity.alarmId = object.optInt("timerId");
                                                        } else {
                                                            alarmEntity = new AlarmEntity();
                                                            alarmEntity.alarmId = object.optInt("timerId");
                                                            alarmEntity.workHour = scene.getHour();
                                                            alarmEntity.workMinute = scene.getMinute();
                                                            alarmEntity.workTime = scene.getWorkDay();
                                                            dd.putAlarm(scene.getSceneId(), alarmEntity);
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                        scene.addSceneDevice(sceneDevice);
                                    } else {//update
                                        sceneDevice.setBrightness(((int) (action.optDouble("bright") * 100)));
                                        sceneDevice.setIsOpenLight(action.optBoolean("bulbIsOn"));
                                        sceneDevice.setColor(Color.parseColor(action.optString("color")));
                                    }
                                }
                            }

                        }
                        listScene.add(scene);
                    }
                }

                ArrayList<Room> roomArrayList = new ArrayList<Room>();

                JSONArray groupsArray = jsonObject.optJSONArray("groupsArray");
                size1 = groupsArray == null ? 0 : groupsArray.length();
                for (int i = 0; i < size1; i++) {
                    JSONObject temp = groupsArray.optJSONObject(i);
                    if (temp != null) {
                        Room room = new Room();
                        room.setRoomId(temp.optInt("groupId"));
                        room.name = temp.optString("displayName");
                        room.icon = IconManage.getInstance().getIconByName(temp.optString("iconName"), room);
                        room.setIsShowOnHome(temp.optBoolean("showOnHomeScreen"));
                        JSONArray rBulbs = temp.optJSONArray("bulbsArray");
                        int rSize = rBulbs == null ? 0 : rBulbs.length();
                        List<Integer> ids = new ArrayList<Integer>();
                        for (int j = 0; j < rSize; j++) {
                            JSONObject bulb = rBulbs.optJSONObject(j);
                            int id = bulb.getInt("deviceAddr");
                            ids.add(id);
                            Device dd = tempDevices.get(id);
                            if (dd != null) {
                                dd.setGroupId(room.roomId);
                            }
                        }
                        room.setDeviceListId(ids);

                        roomArrayList.add(room);
                    }
                }

                // The whole response is parsed before this check. If the current home differs, the
                // lists are dropped, although placeName, createDate and lastUseDate were already
                // overwritten.
                if(MyApplication.getApp().getCurrentHome().getDeviceId() != deviceId)
                    return;

                // Set only past the id check, so the broadcast goes out only when the managers are
                // being updated. An exception thrown after this point still broadcasts.
                isSelectedHome = true;

                SceneManage.getInstance().addScenes(listScene);
                RoomManage.getInstance().addRooms(roomArrayList);
                DeviceMange.getInstance().addDevices(cloudDevices);
                // As in the other parser, only owners move RECENT_UPDATE_TIME and the id counters
                // forward.
                if (isAdmin) {
                    SharedPreferencesUtil.keepShared(Constant.RECENT_UPDATE_TIME, lastUseDate);
                    int deviceIdRecord = jsonObject.optInt("deviceIdRecord", 0);
                    SharedPreferencesUtil.keepShared("DEVICE_ID_RECORD", deviceIdRecord);
                    int groupIdRecord = jsonObject.optInt("maxGroupAddress", 32768);
                    SharedPreferencesUtil.keepShared("GROUP_ID_RECORD", groupIdRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(isSelectedHome) {
                LocalBroadcastManager.getInstance(MyApplication.getApp()).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
            }
        }

    }

    /**
     * Uploads the current home's devices, groups, scenes, owner and counters to the cloud record
     * stored under DEVICE_ID, after stamping the current time as lastUseDate.
     */
    public void pushPlace() {
        // Nothing is stamped or sent when the stored login username is the empty string.
        if (TextUtils.equals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Map<String, Object> map = new HashMap<String, Object>();
                    // Under the parse methods' lock, as they share the formatter and the field.
                    synchronized (PlaceBean.this) {
                        // Stamping RECENT_UPDATE_TIME with the pushed time means a later admin
                        // parse of this same record finds the cloud time equal to the local one
                        // and skips it. The upload is therefore not parsed back over local state.
                        lastUseDate = simpleDateFormat.format(Calendar.getInstance().getTime());
                        SharedPreferencesUtil.keepShared(Constant.RECENT_UPDATE_TIME, lastUseDate);
                        // The device list is read while holding the instance lock, so it is never
                        // built while a parse is adding devices. The groups and scenes below are
                        // read outside the lock.
                        map.put("bulbsArray", DeviceMange.getInstance().getCloudDevices());
                        map.put("lastUseDate", lastUseDate);
                    }
                    map.put("groupsArray", RoomManage.getInstance().getCloudRoom());
                    map.put("placeName", getPlaceName());
                    map.put("createDate", getCreateDate());
                    map.put("sceneArray", SceneManage.getInstance().getCloudScene());
                    map.put("adminBean", AdminBean.getAdminBean());
                    // Sends back whatever counters are currently stored, such as those written by
                    // the last admin parse.
                    map.put("deviceIdRecord", SharedPreferencesUtil.queryIntValue("DEVICE_ID_RECORD"));
                    map.put("maxGroupAddress", SharedPreferencesUtil.queryIntValue("GROUP_ID_RECORD"));
                    Log.e("PlacePush", " map = " + map);
                    // Written by the parsers for owned homes. When no id is stored, the map is
                    // built but nothing is sent, although RECENT_UPDATE_TIME has already moved
                    // forward.
                    final String deviceId = SharedPreferencesUtil.queryValue(Constant.DEVICE_ID);
                    Log.e("--->>>---", "--->>>--" + "lastUseDate-" + lastUseDate);
                    if (!TextUtils.isEmpty(deviceId)) {
                        // The request is posted to mHandler's thread, the one that first created
                        // this instance, instead of being sent from this worker thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                HttpAgent.Instance().setDeviceProperty(deviceId, map, new HttpAgent.ResultCallback<String>() {
                                    @Override
                                    public void onError(Header[] headers, HttpAgent.Error error) {
                                        // Only error code 4031003 opens the login dialog. Other
                                        // errors are ignored, and the local timestamp stays as set
                                        // above.
                                        if (error != null && error.getCode() == 4031003) {
                                            MyApplication.getApp().showNeedLoginDialog();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int code, String response) {
                                        // Nothing is updated on success; the local timestamp was
                                        // already set before the request.
                                        System.out.println();
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Called once per batch of SubscribeDevice parses, with the mac of the parse that brought
     * totalTask below one.
     */
    public interface ParseFinishListener{
        void parserFinish(String deviceMac);
    }

}
