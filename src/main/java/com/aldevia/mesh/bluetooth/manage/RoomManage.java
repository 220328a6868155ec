/*
 * Holds the rooms of the selected home in the inherited data list. It stores that list as one
 * Java-serialized blob per home in a local SQLite table, keyed by the Constant.SELECTED_HOME
 * preference value. The constructor loads the row of the home selected at that moment, so after
 * the selection changes, reloadLocalData must be called to swap the list. add, remove and addRooms
 * each write the whole list back through saveRooms. Edits made to a Room object itself are only
 * stored by the next save.
 */
package com.aldevia.mesh.bluetooth.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.bean.CloudDevice;
import com.aldevia.mesh.bluetooth.bean.CloudRoom;
import com.aldevia.mesh.bluetooth.bean.DataStorageImpl;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rooms of the selected home in memory, and persisted as one serialized list per home
 * (keyed by its mesh name) in a local SQLite table. Adding and removing a room saves the list.
 */
public class RoomManage extends DataStorageImpl<Room> {
    /**
     * RoomDBHelper creates this table; each row holds one room blob and its home key in
     * mac_address.
     */
    private static final String TABLE_NAME = "room_list";
    private static RoomManage instance;
    private RoomDBHelper dbHelper;

    private RoomManage() {
        dbHelper = new RoomDBHelper(MyApplication.getApp());
        reloadLocalData();
    }

    public static RoomManage getInstance() {
        if (instance == null) {
            instance = new RoomManage();
        }
        return instance;
    }

    @Override
    public void add(Room room) {
        super.add(room);
        // Saving after every change keeps the stored row equal to the in-memory list.
        saveRooms();
    }

    @Override
    public void remove(Room room) {
        super.remove(room);
        saveRooms();
    }

    /**
     * Replaces all rooms of the selected home and saves them.
     */
    public void addRooms(ArrayList<Room> rooms) {
        // Clearing first makes this a replacement, not a merge: rooms missing from the argument
        // also leave storage once saveRooms runs.
        data.clear();
        data.addAll(rooms);
        saveRooms();
    }

    /**
     * The room with that id, or null.
     */
    public Room getRoomById(int roomId) {
        for (Room room : data) {
            // Ids are compared with ==, and the first room in list order with that id is returned.
            if (room.roomId == roomId) {
                return room;
            }
        }
        return null;
    }

    /**
     * The room with that id and name, or null.
     */
    public Room getRoomByIdAndName(int roomId, String name) {
        Room room = getRoomById(roomId);
        // TextUtils.equals treats two nulls as equal, so a room with no name matches a null name.
        return room != null && TextUtils.equals(room.name, name) ? room : null;
    }

    public int indexOf(Room room) {
        return data.indexOf(room);
    }

    /**
     * Saves the rooms of the selected home.
     */
    public void saveRooms() {
        saveRoom(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), data);
    }

    /**
     * Saves the rooms of the home with that mesh name.
     */
    public void saveRoom(String mac, List<Room> rooms) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copying into an ArrayList makes the stored object an ArrayList whatever List was
            // passed, and that is the type reloadLocalData casts back to. Every Room must be
            // Serializable or writeObject throws.
            out.writeObject(new ArrayList<>(rooms));
            out.close();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Deleting before inserting keeps at most one row per home key, which is the row
            // reloadLocalData reads.
            db.execSQL("delete from " + TABLE_NAME + " where mac_address = ?", new Object[]{mac});
            db.execSQL("insert into " + TABLE_NAME + " (room_data, mac_address) values(?, ?)", new Object[]{bytes.toByteArray(), mac});
            db.close();
        } catch (Exception e) {
            // Errors are printed and not rethrown, so callers cannot tell whether the save took
            // place.
            e.printStackTrace();
        }
    }

    /**
     * Loads the rooms of the selected home.
     */
    @SuppressWarnings("unchecked")
    public void reloadLocalData() {
        // The list is cleared first, so it stays empty when the home has no stored row or the blob
        // cannot be read.
        data.clear();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select room_data from " + TABLE_NAME + " where mac_address = ?",
                new String[]{SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME)});
        try {
            // Only the first matching row is read, and saveRoom keeps just one per home.
            if (cursor.moveToNext()) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                data.addAll((List<Room>) in.readObject());
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * The rooms in their cloud form.
     */
    public ArrayList<CloudRoom> getCloudRoom() {
        ArrayList<CloudRoom> cloudRooms = new ArrayList<>();
        for (Room room : data) {
            CloudRoom cloudRoom = new CloudRoom();
            cloudRoom.setGroupId(room.roomId);
            cloudRoom.setDisplayName(room.name);
            // Each room needs a non-null icon here.
            cloudRoom.setIconName(room.icon.getName());
            cloudRoom.setShowOnHomeScreen(room.isShowOnHome());
            for (Device device : room.getDeviceList()) {
                CloudDevice cloudDevice = DeviceMange.getInstance().getCloudDevice(device.getMeshAddress());
                // An unknown device comes back empty; it still needs its address.
                cloudDevice.setDeviceAddr(device.getMeshAddress());
                cloudRoom.getBulbsArray().add(cloudDevice);
            }
            cloudRooms.add(cloudRoom);
        }
        return cloudRooms;
    }

    private class RoomDBHelper extends SQLiteOpenHelper {

        RoomDBHelper(Context context) {
            // Opens the database file room_list.db at schema version 1. onUpgrade does nothing, so
            // raising the version leaves the existing table as it is.
            super(context, "room_list.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists " + TABLE_NAME
                    + "(_id integer primary key autoincrement, room_data blob, mac_address varchar)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
