/*
 * Keeps the mesh devices in memory twice, as a list in insertion order and as a map keyed by mesh
 * address, and stores the whole list as one Gson JSON row in a SQLite table. Each row is keyed by
 * the current selected-home value read from shared preferences. The singleton's constructor loads
 * that row; addDevice, addDevices, removeDevice and saveDevices change memory and then rewrite the
 * row, while removeAllDevice empties the table. Lookups, type filters, free-address searches and
 * conversion to CloudDevice read only the in-memory state. A login flag, when cleared, marks every
 * device offline.
 */
package com.aldevia.mesh.bluetooth.manage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.bean.CloudAlarmEntity;
import com.aldevia.mesh.bluetooth.bean.CloudDevice;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceMange {

    /**
     * Created on the first getInstance call. Its constructor opens the database and loads the
     * list, so the first call does disk I/O.
     */
    private static DeviceMange deviceMange;

    /**
     * device map
     */
    private Map<Integer, Device> deviceMap = new HashMap<>();
    /**
     * device list
     */
    private ArrayList<Device> list = new ArrayList<>();

    /**
     * Rebuilt on each getCloudDevices call and searched first by getCloudDevice. getCloudDevice
     * therefore returns entries built on the last getCloudDevices call.
     */
    private ArrayList<CloudDevice> cloudDevices = new ArrayList<>();

    /**
     * 初始默认未登录
     */
    public boolean isLogin = false;

    /**
     * Database Helper
     */
    private DeviceDBHelper dbHelper;

    /**
     * tableName
     */
    private final String TABLE_NAME = "device_list";
    /**
     * table value name
     */
    private final String TABLE_VALUE = "device_data";

    /**
     * Holds the key each stored row is filed under. saveDevices and loadDevice fill it with the
     * selected-home preference value, not with a device's own address.
     */
    private final String MAC_ADDRESS = "mac_address";

    /**
     * data type, device type is devices
     */
    private final String TYPE = "devices";

    private DeviceMange() {
        // The helper must exist before loadDevice runs, because loading opens the database through
        // it.
        dbHelper = new DeviceDBHelper(MyApplication.getApp());
        // 加载设备列表
        loadDevice();
    }

    public static DeviceMange getInstance() {
        if (deviceMange == null) {
            deviceMange = new DeviceMange();
        }
        return deviceMange;
    }


    /**
     * 增加数据
     *
     * @param device
     */
    public void addDevice(Device device) {
        try {
            // A device with the same mesh address replaces the old map entry. The list check uses
            // Device.equals, so an equal device is overwritten in place and keeps its position.
            deviceMap.put(device.getMeshAddress(), device);
            if (!list.contains(device))
                list.add(device);
            else
                list.set(list.indexOf(device), device);
            // The whole list is written again, not just this device. Exceptions are printed and
            // swallowed, so the in-memory change stays even if saving throws.
            saveDevices(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), list);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 增加数据
     *
     * @param devices
     */
    public void addDevices(ArrayList<Device> devices) {
        // Same as addDevices(devices, true): replaces memory and persists.
        addDevices(devices, true);
    }

    /**
     * 增加数据
     *
     * @param devices
     */
    public void addDevices(ArrayList<Device> devices, boolean isNeedSave) {
        // A null argument leaves state untouched. A non-null one, even if empty, replaces every
        // device held, because both collections are cleared first.
        if (devices != null) {
            try {
                deviceMap.clear();
                list.clear();
                for (int i = 0; i < devices.size(); i++) {
                    Device device = devices.get(i);
                    deviceMap.put(device.getMeshAddress(), device);
                    // Equal devices inside the input collapse to one list entry. That entry sits
                    // at the first one's position and holds the later value.
                    if (!list.contains(device))
                        list.add(device);
                    else
                        list.set(list.indexOf(device), device);
                }
                // With isNeedSave false only memory changes, and the stored row keeps its old
                // contents until the next save.
                if (isNeedSave)
                    saveDevices(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), list);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 保存数据
     *
     * @param device
     */
    public void saveDevices(Device device) {
        // The argument is ignored; the whole current list is saved under the selected home.
        saveDevices(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), list);
    }

    /**
     * 获取所有设备
     *
     * @return
     */
    public ArrayList<Device> getAllDevices() {

        return list;
    }

    /**
     * 保存数据
     *
     * @param mac_address
     * @param devices
     */
    public void saveDevice(String mac_address, ArrayList<Device> devices) {
        // Writes the given list under the given key without touching the in-memory list or map.
        saveDevices(mac_address, devices);
    }

    /**
     * 获取除遥控以外的所有设备
     *
     * @return
     */
    public ArrayList<Device> getAllDevicesDenyRemote() {
        ArrayList<Device> tempList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Leaves out device types 241 and 242, which are exactly the ones getRemoteControls
            // returns.
            switch (list.get(i).getDeviceType()) {
                case 241:
                case 242:
                    break;
                default:
                    tempList.add(list.get(i));
                    break;
            }
        }
        return tempList;
    }

    /**
     * 通过mesh获取Device
     *
     * @param mesh
     * @return
     */
    public Device getDeviceByMesh(int mesh) {
        return deviceMap.get(mesh);
    }


    /**
     * Scratch buffer refilled on every call by both getNextMeshId overloads.
     */
    private ArrayList<Integer> meshAddresses = new ArrayList<>();

    /**
     * 获取最新的meshId
     */
    public int getNextMeshId() {
        // With no devices the first address handed out is 1.
        if (list.isEmpty()) {
            return 1;
        }

        // More than 63 devices returns -1. Exactly 63 still searches.
        int max = 63;
        if (list.size() > max) {
            return -1;
        }
        meshAddresses.clear();
        for (int j = 0; j < list.size(); j++) {
            meshAddresses.add(list.get(j).getMeshAddress());
        }
        Collections.sort(meshAddresses);
        // Returns the first gap in the sorted addresses. For example {1,2,4} fails at j=2 (4 != 3)
        // and returns 3. A stray 0, as in {0,5}, fails at j=0 and returns 1.
        for (int j = 0; j < meshAddresses.size(); j++) {
            if (meshAddresses.get(j) != j + 1) {
                return (j + 1);
            }
        }
        // No gap was found, so the next one after the run is used: {1,2,3} gives 4. When 63
        // devices fill 1..63 this gives 64.
        return meshAddresses.size() + 1;
    }

    /**
     * 获取最新的meshId
     */
    public int getNextMeshId(int startCount) {
        // Unlike the no-argument overload, an empty list is not special-cased: it falls through
        // and returns startCount if that is below 64.
        int max = 63;
        if (list.size() > max) {
            return -1;
        }
        meshAddresses.clear();
        for (int j = 0; j < list.size(); j++) {
            meshAddresses.add(list.get(j).getMeshAddress());
        }
        Collections.sort(meshAddresses);
        int count = startCount;
        // First unused address from startCount up to 63. With {5,6} in use and startCount 5, this
        // returns 7. A startCount of 64 or more skips this loop.
        for (; count < 64; count++) {
            if (!meshAddresses.contains(count)) {
                return count;
            }
        }
        // Wraps round to search 1..63 only while fewer than 63 addresses are in use. With
        // {60,61,62,63} and startCount 60, the first loop fails and this returns 1.
        if (meshAddresses.size() < max) {
            for (int j = 1; j < 64; j++) {
                if (!meshAddresses.contains(j)) {
                    return j;
                }
            }
        }
        // Reached when the search finds nothing free, for example 63 addresses in use, which gives
        // 64.
        return meshAddresses.size() + 1;
    }

    /**
     * 清空数据
     */
    public void removeAllDevice() {
        // deleteAllFromDb removes every row in the table, so the lists stored for other home keys
        // go as well, not only the selected one.
        deviceMap.clear();
        list.clear();
        deleteAllFromDb();
    }

    /**
     * 移除单个设备
     *
     * @param device
     */
    public void removeDevice(Device device) {
        // Removal from the map is by mesh address and from the list by Device.equals. The save
        // then rewrites the remaining list before the place data is pushed.
        deviceMap.remove(device.getMeshAddress());
        list.remove(device);
        saveDevices(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), list);
        PlaceBean.Instance().pushPlace();
    }

    /**
     * 清空数据库
     */
    private void deleteAllFromDb() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from " + TABLE_NAME);
            // The database is closed here on success, or in the catch block if a step throws.
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Rebuilds the shared cloudDevices list and returns that same object. deviceAddr, meshId and
     * macAddres all take the mesh address; bulbType and productUUID both take the device type;
     * followTheSun is always true.
     */
    public ArrayList<CloudDevice> getCloudDevices() {
        cloudDevices.clear();
        for (int i = 0; i < list.size(); i++) {
            CloudDevice cloudDevice = new CloudDevice();
            Device d = list.get(i);
            cloudDevice.setIcon(d.getIconName());
            cloudDevice.setBulbType(d.getDeviceType());
            cloudDevice.setDisplayName(d.getName());
            cloudDevice.setDeviceAddr(d.getMeshAddress());
            cloudDevice.setProductUUID(d.getDeviceType());
            cloudDevice.setFollowTheSun(true);
            cloudDevice.setShowOnHome(d.isShowOnHome());
            cloudDevice.setMeshId(d.getMeshAddress());
            cloudDevice.setMacAddres(d.getMeshAddress());
            Log.e("devtest", "---2---" + d.getGroupMap() + "   mesh = " + d.getMeshAddress());
            // The three group IDs are copied only when groupMap has at least three entries.
            // Otherwise the CloudDevice keeps its own defaults for them.
            if (d.getGroupMap() != null && d.getGroupMap().length >= 3) {
                Log.e("devtest", "---2----" + d.getName() + "  group1 = " + d.getGroupMap()[0] + "  group2 =" + d.getGroupMap()[1] + "  group3 = " + d.getGroupMap()[2]);
                cloudDevice.setRemoteGroupOneID(d.getGroupMap()[0]);
                cloudDevice.setRemoteGroupTwoID(d.getGroupMap()[1]);
                cloudDevice.setRemoteGroupThreeID(d.getGroupMap()[2]);
            }
            cloudDevice.setSenceCount(d.getSceneCount());
            cloudDevice.setRemoteAddressList(d.getStringGroupList(d.getRemoteAddressList()));
            cloudDevice.setOneGroupList(d.getStringGroupList(d.getOneGroupList()));
            cloudDevice.setTwoGroupList(d.getStringGroupList(d.getTwoGroupList()));
            cloudDevice.setAllGroupList(d.getStringGroupList(d.getAllGroupList()));
            cloudDevice.setCurVersion(d.firmwareRevision);

            // The timer array is cleared and then refilled with one entry per alarm, each carrying
            // only the alarm id.
            cloudDevice.getTimerArray().clear();
            for (int j = 0; j < d.getAlarmEntity().size(); j++) {
                CloudAlarmEntity entity = new CloudAlarmEntity();
                entity.setTimerId(d.getAlarmEntity().get(j).alarmId);
                cloudDevice.getTimerArray().add(entity);
            }
            cloudDevice.setKeyArray(d.keyMap);
            cloudDevices.add(cloudDevice);
        }
        return cloudDevices;
    }

    /**
     * A cached entry wins. Otherwise a fresh CloudDevice is built from deviceMap and not cached.
     * An unknown mesh address gives an empty CloudDevice, never null.
     */
    public CloudDevice getCloudDevice(int meshId) {
        for (int i = 0; i < cloudDevices.size(); i++) {
            if (cloudDevices.get(i).getMeshId() == meshId)
                return cloudDevices.get(i);
        }

        CloudDevice cloudDevice = new CloudDevice();
        Device d = getDeviceByMesh(meshId);
        if (d != null) {
            cloudDevice.setIcon(d.getIconName());
            cloudDevice.setBulbType(d.getDeviceType());
            cloudDevice.setDisplayName(d.getName());
            cloudDevice.setDeviceAddr(d.getMeshAddress());
            cloudDevice.setProductUUID(d.getDeviceType());
            cloudDevice.setFollowTheSun(true);
            cloudDevice.setShowOnHome(d.isShowOnHome());
            cloudDevice.setMeshId(d.getMeshAddress());
            cloudDevice.setMacAddres(d.getMeshAddress());
            Log.e("devtest", "---1---" + d.getGroupMap() + "   mesh = " + d.getMeshAddress());
            if (d.getGroupMap() != null && d.getGroupMap().length >= 3) {
                Log.e("devtest", "---1----" + d.getName() + "  group1 = " + d.getGroupMap()[0] + "  group2 =" + d.getGroupMap()[1] + "  group3 = " + d.getGroupMap()[2]);
                cloudDevice.setRemoteGroupOneID(d.getGroupMap()[0]);
                cloudDevice.setRemoteGroupTwoID(d.getGroupMap()[1]);
                cloudDevice.setRemoteGroupThreeID(d.getGroupMap()[2]);
            }
            cloudDevice.setSenceCount(d.getSceneCount());
            cloudDevice.setRemoteAddressList(d.getStringGroupList(d.getRemoteAddressList()));
            cloudDevice.setOneGroupList(d.getStringGroupList(d.getOneGroupList()));
            cloudDevice.setTwoGroupList(d.getStringGroupList(d.getTwoGroupList()));
            cloudDevice.setAllGroupList(d.getStringGroupList(d.getAllGroupList()));

            cloudDevice.getTimerArray().clear();
            for (int j = 0; j < d.getAlarmEntity().size(); j++) {
                CloudAlarmEntity entity = new CloudAlarmEntity();
                entity.setTimerId(d.getAlarmEntity().get(j).alarmId);
                cloudDevice.getTimerArray().add(entity);
            }
            cloudDevice.setKeyArray(d.keyMap);
        }

        return cloudDevice;
    }


    /**
     * Exact match on device type, kept in list order.
     */
    public ArrayList<Device> getDevicesByType(int typeDevice) {
        ArrayList<Device> devices = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDeviceType() == typeDevice) {
                devices.add(list.get(i));
            }
        }
        return devices;
    }


    public ArrayList<Device> getRemoteControls() {
        ArrayList<Device> devices = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDeviceType() == 241
                    || list.get(i).getDeviceType() == 242) {
                devices.add(list.get(i));
            }
        }
        return devices;
    }

    /**
     * 是否登录
     *
     * @return
     */
    public boolean isLogin() {
        return isLogin;
    }

    /**
     * 设置是否登录
     *
     * @param login
     */
    public void setIsLogin(boolean login) {
        // Only a false value does more than set the flag. Each device is marked OFFLINE, and one
        // local ACTION_NOTIFICATION broadcast goes out per device, so an empty list sends none.
        isLogin = login;
        if (!login) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setConnectionStatus(ConnectionStatus.OFFLINE);
                LocalBroadcastManager.getInstance(MyApplication.getApp())
                        .sendBroadcast(new Intent("ACTION_NOTIFICATION"));
            }
        }
    }


    /**
     * 重新加载本地数据库
     */
    public void reloadLocalData() {
        // Replaces memory with the row stored for whatever home is selected now, so call it after
        // the selected home changes.
        loadDevice();
    }

    /**
     * 保存设备列表
     *
     * @param devices
     */
    private void saveDevices(String mac_address, ArrayList<Device> devices) {
        // Upserts the JSON row for the given key. Column 0 is the autoincrement _id, which starts
        // at 1, so any matching row sets isExists; the loop leaves the value from the last row
        // read.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean isExists = false;
            // 去重逻辑
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where type='devices' and mac_address = ?", new String[]{String.valueOf(mac_address)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int rowId = cursor.getInt(0);
                    if (rowId > 0) {
                        isExists = true;
                    } else {
                        isExists = false;
                    }
                }
            }
            cursor.close();

            // 获取数据json对象
            String data = new Gson().toJson(devices);
            // 如果不存在该字段进行插入操作，如果存在进行更新
            if (isExists) {
                // Every row matching the key is overwritten with the same JSON.
                db.execSQL("UPDATE  " + TABLE_NAME + " SET " + TABLE_VALUE + "=? WHERE type='devices' and mac_address = ?", new String[]{data, String.valueOf(mac_address)});
                db.close();
            } else {
                db.execSQL("insert into " + TABLE_NAME + " (" + TABLE_VALUE + "," + MAC_ADDRESS + "," + "type) values(?,?," + "'devices')", new String[]{data, String.valueOf(mac_address)});
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 从数据库中加载设备数据
     */
    private void loadDevice() {
        // Memory is cleared before reading, so a failed load leaves an empty list.
        list.clear();
        deviceMap.clear();
        String mac_address = SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where type='devices' and mac_address = ?", new String[]{String.valueOf(mac_address)});
        if (cursor != null)
            try {
                // Every matching row is read and its devices appended, so several rows under one
                // key are merged into one list.
                while (cursor.moveToNext()) {
                    String devices = cursor.getString(cursor.getColumnIndex(TABLE_VALUE));
                    List<Device> tempDevices = new Gson().fromJson(devices, new TypeToken<List<Device>>() {
                    }.getType());
                    if (tempDevices != null) {
                        for (int i = 0; i < tempDevices.size(); i++) {
                            // Any stored connection status is overwritten with OFFLINE on every
                            // load.
                            tempDevices.get(i).setConnectionStatus(ConnectionStatus.OFFLINE);
                            list.add(tempDevices.get(i));
                            deviceMap.put(tempDevices.get(i).getMeshAddress(), tempDevices.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
    }

    /**
     * 刷新遥控状态
     */
    private void reLoadRemote() {
        ArrayList<Device> devices = new ArrayList<>();
        for (Device device : list) {
            if (device.getDeviceType() == 241 || device.getDeviceType() == 242) {
                devices.add(device);
                // The preference keys are built by appending the mesh address; address 5 reads
                // FIRST_GROUP5, SECOND_GROUP5 and THIRD_GROUP5.
                int meshAddress = device.getMeshAddress();
                //灯组相关，先不做
                int group1 = SharedPreferencesUtil.queryIntValue("FIRST_GROUP" + meshAddress);
                int group2 = SharedPreferencesUtil.queryIntValue("SECOND_GROUP" + meshAddress);
                int group3 = SharedPreferencesUtil.queryIntValue("THIRD_GROUP" + meshAddress);
            }
        }
    }

    /**
     * Create Database
     * 创建设备数据库（列表），及字段
     */
    private class DeviceDBHelper extends SQLiteOpenHelper {

        private static final int VERSION = 1;
        private Context context;
        private static final String name = "device_list.db";

        public DeviceDBHelper(Context context) {
            this(context, name, null, VERSION);
        }


        /**
         * @param context 上下文
         * @param name    数据库名字
         * @param factory
         * @param version 版本
         */
        public DeviceDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        /**
         * Runs only when the database file is first created. The if-not-exists clause makes the
         * statement harmless if the table already exists.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id comes first because saveDevices reads it with getInt(0). This helper is a
            // non-static inner class so it can use the outer class's table and column names.
            String sql_class_table = "create table if not exists " + TABLE_NAME + "(_id integer primary key autoincrement," + TABLE_VALUE + " text," + MAC_ADDRESS + " varchar," + "type varchar(100))";
            //插入数据表
            db.execSQL(sql_class_table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
