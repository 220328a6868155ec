/*
 * Keeps the user's list of homes in memory and saves the whole list as a single Gson JSON array in
 * a SQLite row whose type column is 'places'. The single instance loads that JSON once when
 * created. Each add, update or remove then changes the list and calls savePlaces, which writes the
 * full list again. getPlaces returns the live list, so changes made directly on it are not saved
 * until a later call here saves them.
 */
package com.aldevia.mesh.bluetooth.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaceManage {
    private static PlaceManage placeManage;
    /**
     * This list is the only copy in memory. The database holds its JSON form.
     */
    private ArrayList<HomeEntity> places = new ArrayList<>();

    private final String TABLE_NAME = "place_list";
    private final String TABLE_VALUE = "place_data";
    /**
     * The type-column value that marks the row holding the list.
     */
    private final String TYPE = "places";
    private PlaceManage.PlaceDBHelper dbHelper;

    public static PlaceManage getPlaceManage() {
        if (placeManage == null) {
            placeManage = new PlaceManage();
        }
        return placeManage;
    }

    private PlaceManage() {
        dbHelper = new PlaceDBHelper(MyApplication.getApp());
        loadPlaces();
    }

    public ArrayList<HomeEntity> getPlaces() {
        return places;
    }

    /**
     * Duplicates, judged by HomeEntity's equals, are ignored without saving.
     */
    public void addPlace(HomeEntity homeEntity) {
        if (!places.contains(homeEntity)) {
            places.add(homeEntity);
            savePlaces();
        }
    }

    /**
     * index must be between 0 and the list size, otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void addPlace(int index, HomeEntity homeEntity) {
        if (!places.contains(homeEntity)) {
            places.add(index, homeEntity);
            savePlaces();
        }
    }

    /**
     * Copies fields from the argument into the first stored home that is equal to it, then saves.
     * The owner nickname and selected flag are set from the stored home itself, so they keep their
     * stored values.
     */
    public void updatePlace(HomeEntity homeEntity) {
        for (HomeEntity home : places) {
            if (home.equals(homeEntity)) {
                home.setNickName(homeEntity.getNickName());
                home.setOwner(homeEntity.getOwner());
                home.setDeviceId(homeEntity.getDeviceId());
                home.setFamilies(homeEntity.getFamilies());
                home.setMeshName(homeEntity.getMeshName());
                home.setMeshPassword(homeEntity.getMeshPassword());
                home.setOwnerNickName(home.getOwnerNickName());
                home.setSelected(home.isSelected());
                savePlaces();
                break;
            }
        }
    }

    /**
     * Replaces the entire list. A null list changes nothing.
     */
    public void addPlaces(List<HomeEntity> list) {
        if (list != null) {
            places.clear();
            places.addAll(list);
            savePlaces();
        }
    }


    public void removePlace(HomeEntity homeEntity) {
        if (places.remove(homeEntity)) {
            savePlaces();
        }
    }

    /**
     * Saves even when null is passed and nothing was removed.
     */
    public void removePlaces(ArrayList<HomeEntity> homeEntity) {
        if (homeEntity != null) {
            places.removeAll(homeEntity);
        }
        savePlaces();
    }

    /**
     * Returns the first home whose owner equals the saved login username, or null when there is
     * none.
     */
    public HomeEntity getAdminHome() {
        if (places.size() > 0) {
            for (HomeEntity h : places) {
                if (h.getOwner().equals(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                    return h;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Each matching row's JSON replaces the list, so if there are several rows the last one read
     * wins. Parse errors are printed and leave the list as it was.
     */
    private void loadPlaces() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where type='" + TYPE + "'", null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String places = cursor.getString(cursor.getColumnIndex(TABLE_VALUE));
                    List<HomeEntity> tempPlaces = new Gson().fromJson(places, new TypeToken<List<HomeEntity>>() {
                    }.getType());
                    if (tempPlaces != null) {
                        this.places.clear();
                        this.places.addAll(tempPlaces);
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
     * Empties the list and deletes every row in the table, not only the 'places' row.
     */
    public void clear() {
        places.clear();
        deleteAllFromDb();
    }


    //清空数据表的数据
    private void deleteAllFromDb() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from " + TABLE_NAME);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Checks for an existing 'places' row by reading column 0 (_id) of the rows. isExists ends up
     * reflecting the last row read. It then updates every 'places' row or inserts one new row
     * holding the whole list as JSON.
     */
    private void savePlaces() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean isExists = false;
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where type='" + TYPE + "'", null);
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
            String data = new Gson().toJson(places);
            if (isExists) {
                // Sets the same JSON on every row of this type.
                db.execSQL("UPDATE  " + TABLE_NAME + " SET " + TABLE_VALUE + "=? WHERE type='" + TYPE + "'", new String[]{data});
                db.close();
            } else {
                db.execSQL("insert into " + TABLE_NAME + " (place_data,type) values(?,'" + TYPE + "')", new String[]{data});
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PlaceDBHelper extends SQLiteOpenHelper {
        private static final String name = "place_list.db";
        private static final int VERSION = 1; //数据库版本
        private Context context;

        public PlaceDBHelper(Context context) {
            this(context, name, null, VERSION);
        }

        public PlaceDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the row key, place_data holds the JSON text, and type holds the 'places'
            // marker.
            String sql_class_table = "create table if not exists " + TABLE_NAME + "(_id integer primary key autoincrement," + TABLE_VALUE + " text,type varchar(100))";
            db.execSQL(sql_class_table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
