/*
 * Keeps a map from the low byte of each device's mesh address to its DeviceInfo, mirrored as one
 * Gson JSON row in its own SQLite database. The singleton constructor loads that row. addDevice
 * puts an entry and rewrites the whole row, and setHaveType copies a stored productUUID into a
 * Device as its type. removeData clears only the map in memory, so the next addDevice overwrites
 * the stored row with just the entries added since.
 */
package com.aldevia.mesh.bluetooth.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telink.bluetooth.light.DeviceInfo;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.bean.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理所有设备的类型，保存一份到app层
 * @deprecated
 */
@Deprecated
public class DeviceTypeManage {

    /**
     * each device
     */
    private Map<Integer,DeviceInfo> deviceInfoMap;

    /**
     * database Helper
     */
    private DeviceTypeDBHelper deviceTypeDBHelper;

    private final String TABLE_NAME = "device_type";
    private final String TABLE_VALUE = "device_data";
    private final String TYPE = "device_type";

    /**
     * Created on the first Instance call, which also reads the database.
     */
    private static DeviceTypeManage deviceTypeManage;

    private DeviceTypeManage() {
        // 创建数据库帮助类
        deviceTypeDBHelper = new DeviceTypeDBHelper(MyApplication.getApp());

        deviceInfoMap = new HashMap<>();

        // 加载本地数据
        loadDeviceType();
    }

    public static DeviceTypeManage Instance() {
        if(deviceTypeManage == null) {
            deviceTypeManage = new DeviceTypeManage();
        }
        return deviceTypeManage;
    }

    /**
     * 添加新的设备类型
     * @param deviceInfo
     */
    public void addDevice(DeviceInfo deviceInfo) {
        // mesh id： 00， 01，  02 （数据拿unsign（&0xff）的位）
        deviceInfoMap.put(deviceInfo.meshAddress & 0xff, deviceInfo);

        // 把 map  json 化
        String json = new Gson().toJson(deviceInfoMap);

        // 保存到本地数据库
        save(json);
    }

    public void removeData(){

        // Only memory is cleared; the stored JSON row is left as it is.
        deviceInfoMap.clear();
    }
    /**
     * 给Device设置类型
     * @param device
     */
    public void setHaveType(Device device) {

        // Keys are stored as the low byte of the mesh address, so the lookup masks it the same way.
        DeviceInfo deviceInfo = deviceInfoMap.get(device.getMeshAddress() & 0xff);
        // An unknown key leaves the device's type unchanged.
        if (deviceInfo != null)
            device.setDeviceType(deviceInfo.productUUID);
    }

    /**
     * 保存设备类型（json）到数据库
     * @param data
     */
    private void save(String data) {

        // 将json写入本地数据库
        SQLiteDatabase db = deviceTypeDBHelper.getWritableDatabase();

        // 判断是否有存在的数据，防止插入重复数据
        boolean isExists = false;

        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where type='" + TYPE + "'", null);

        // The cursor is closed once the loop has read every row.
        if (cursor != null) {
            // Column 0 is the autoincrement _id, at least 1 for any row, so a single stored row
            // makes isExists true.
            while (cursor.moveToNext()) {
                int rowId = cursor.getInt(0);
                if (rowId > 0) {
                    isExists = true;
                } else {
                    isExists = false;
                }
            }
            cursor.close();

            if (isExists) {
                // 更新
                db.execSQL("UPDATE  " + TABLE_NAME + " SET " + TABLE_VALUE + "=? WHERE type='" + TYPE + "'", new Object[]{data});
                db.close();
            } else {
                // 插入
                db.execSQL("insert into " + TABLE_NAME + " (" + TABLE_VALUE + "," + "type) values(?,'" + TYPE +"')", new Object[]{data});
                db.close();
            }

        }
    }



    /**
     *  从数据库中加载 json map数据
     */
    private void loadDeviceType(){
        SQLiteDatabase db = deviceTypeDBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where type='" + TYPE +"'", null);
        if (cursor != null)
            try {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndex(TABLE_VALUE));

                    if(!TextUtils.isEmpty(data)){
                        // Gson turns the JSON string keys back into Integer keys because of the
                        // declared type. If several rows exist, the last non-empty one wins.
                        deviceInfoMap = new Gson().fromJson(data,new TypeToken<Map<Integer,DeviceInfo>>(){}.getType());

                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        // When no row exists the map stays as the empty HashMap made in the constructor.
        db.close();
    }


    /**
     * Create Device Type database
     */
    private class DeviceTypeDBHelper extends SQLiteOpenHelper {

        private static final int VERSION = 1;
        private static final String name = "device_type.db";

        /**
         * Delegates to the four-argument constructor with the fixed file name and version 1.
         */
        public DeviceTypeDBHelper(Context context){
            this(context, name, null, VERSION);
            this.context = context;
        }

        Context context;

        /**
         * @param context 上下文
         * @param name 数据库名字
         * @param factory
         * @param version 版本
         */
        public DeviceTypeDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // _id is the first column, which the existence check in save reads with getInt(0).
            // This table has no key column, so one row serves all homes.
            String sql_class_table = "create table if not exists "
                    + TABLE_NAME + "(_id integer primary key autoincrement,"
                    + TABLE_VALUE +" text,"
                    + "type varchar(100)"
                    + ")";
            db.execSQL(sql_class_table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        }

    }
}
