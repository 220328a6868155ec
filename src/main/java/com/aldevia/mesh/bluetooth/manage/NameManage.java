/*
 * Keeps an in-memory list of named entries (type, name, id, icon id) that mirrors one SQLite
 * table, so names and icons stay stored between app runs. The single instance reads every row when
 * it is created. After that, updatePlace-style calls change the list and the table together.
 * updateNamePair either updates the matching row or inserts a new one, and removeNamePair deletes
 * a device's row by its mesh address. The inner DBHelper creates the table and owns the database
 * file.
 */
package com.aldevia.mesh.bluetooth.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.NameIdPair;

import java.util.ArrayList;

/**
 * @ClassName NameManage
 * @Description 名称管理类
 */
@Deprecated
public class NameManage {

    /**
     * Created on the first getInstance call. Every later call returns this same object.
     */
    private static NameManage ourInstance;

    /**
     * The getAllNamePair result is this same list rather than a copy, so callers see later updates
     * and removals.
     */
    private ArrayList<NameIdPair> listName = new ArrayList<NameIdPair>();
    private DBHelper dbHelper;
    private final static String TABLE = "name_type"; //本地数据库的表名
    private final static String TYPE = "type";//用来区分名称的值
    private final static String NAME = "title";//名称
    /**
     * The "_id" column holds the pair's own id, such as a device mesh address. The table's row key
     * is the separate roomId column.
     */
    private final static String VALUE = "_id";
    private final static String ICON_ID = "icon_id";//图标

    public static NameManage getInstance() {
        if (ourInstance == null) {
            ourInstance = new NameManage();
        }
        return ourInstance;
    }

    /**
     * Building the helper and loading all rows here means the first getInstance call reads the
     * database on the calling thread.
     */
    private NameManage() {
        this.dbHelper = new DBHelper(MyApplication.getApp());

        loadDataFromDb();
    }

    public ArrayList<NameIdPair> getAllNamePair() {
        return listName;

    }

    /**
     * Scans the list in order and returns the first pair whose type string equals the enum's
     * toString and whose id matches, or null if none does.
     */
    public NameIdPair getNamePair(NameIdPair.NameType type, int id) {
        for (NameIdPair pair : listName) {
            if (pair.getType().equals(type.toString()) && pair.getId() == id) {
                return pair;
            }
        }
        return null;
    }

    /**
     * Membership uses NameIdPair's equals. A matching pair is taken out and its row updated;
     * otherwise a new row is inserted. Either way the given object is appended at the end, so an
     * updated pair moves to the back of the list.
     */
    public void updateNamePair(NameIdPair nameIdPair) {
        if (listName.contains(nameIdPair)) {
            listName.remove(nameIdPair);
            update(nameIdPair);
        } else {
            insertNamePair(nameIdPair);
        }
        listName.add(nameIdPair);
    }

    /**
     * Device names are looked up by mesh address. If no DEVICE pair has that id, nothing changes.
     */
    public void removeNamePair(Device device) {
        NameIdPair nameIdPair = getInstance().getNamePair(NameIdPair.NameType.DEVICE, device.getMeshAddress());
        if (nameIdPair != null) {
            listName.remove(nameIdPair);
            delete(nameIdPair);
        }
    }

    /**
     * A null pair does nothing. Any exception is caught, the database is closed, and the method
     * returns without reporting it.
     */
    private void insertNamePair(NameIdPair nameIdPair) {
        SQLiteDatabase db = null;
        try {
            if (nameIdPair != null) {
                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(TYPE, nameIdPair.getType());
                cv.put(NAME, nameIdPair.getName());
                cv.put(VALUE, nameIdPair.getId());
                cv.put(ICON_ID, nameIdPair.getIconId());
                db.insert(TABLE, null, cv);
                db.close();
            }
        } catch (Exception e) {
            if (db != null) {
                db.close();
            }
            return;
        }

    }

    /**
     * Changes only the name and icon columns of rows matching both type and id, so a pair's type
     * and id act as its key.
     */
    private void update(NameIdPair nameIdPair) {
        SQLiteDatabase db = null;
        try {
            if (nameIdPair != null) {
                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(NAME, nameIdPair.getName());
                cv.put(ICON_ID, nameIdPair.getIconId());
                // The id is passed as text, for example id 5 becomes "5", because selection
                // arguments are strings.
                db.update(TABLE, cv, TYPE + "=? AND " + VALUE + "=?", new String[]{nameIdPair.getType(), nameIdPair.getId() + ""});
                db.close();
            }
        } catch (Exception e) {
            if (db != null) {
                db.close();
            }
            return;
        }
    }

    private void delete(NameIdPair nameIdPair) {
        SQLiteDatabase db = null;
        try {
            if (nameIdPair != null) {
                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(NAME, nameIdPair.getName());
                cv.put(ICON_ID, nameIdPair.getIconId());
                // Removes every row with this type and id, not just the first one.
                db.delete(TABLE, TYPE + "=? AND " + VALUE + "=?", new String[]{nameIdPair.getType(), nameIdPair.getId() + ""});
                db.close();
            }
        } catch (Exception e) {
            if (db != null) {
                db.close();
            }
            return;
        }
    }

    /**
     * 从本地数据库当中读取数据，初始化名称集合
     */
    private void loadDataFromDb() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor rs = db.query(TABLE, new String[]{TYPE, NAME, VALUE, ICON_ID}, null, null, null, null, null, null);
        while (rs.moveToNext()) {
            String type = rs.getString(rs.getColumnIndex(TYPE));
            String name = rs.getString(rs.getColumnIndex(NAME));
            int id = rs.getInt(rs.getColumnIndex(VALUE));
            int iconId = rs.getInt(rs.getColumnIndex(ICON_ID));
            NameIdPair nameIdPair = null;
            // Only the DEVICE, ROOM and SCENE type strings become pairs; rows of any other type
            // are skipped.
            if (type.equals(NameIdPair.NameType.DEVICE.toString())) {
                nameIdPair = new NameIdPair(NameIdPair.NameType.DEVICE);
            } else if (type.equals(NameIdPair.NameType.ROOM.toString())) {
                nameIdPair = new NameIdPair(NameIdPair.NameType.ROOM);
            } else if (type.equals(NameIdPair.NameType.SCENE.toString())) {
                nameIdPair = new NameIdPair(NameIdPair.NameType.SCENE);
            }
            if (nameIdPair != null) {
                nameIdPair.setName(name);
                nameIdPair.setId(id);
                nameIdPair.setIconId(iconId);
                listName.add(nameIdPair);
            }
        }
        rs.close();
        db.close();
    }

    /********
     * 数据库操作类
     ********/
    public class DBHelper extends SQLiteOpenHelper {
        private static final String TAG = "SQLiteHelper";

        private static final String name = "name.db"; //数据库名称

        private static final int VERSION = 1; //数据库版本

        private Context context;

        public DBHelper(Context context) {
            this(context, name, VERSION);
        }

        public DBHelper(Context context, String name) {
            this(context, name, VERSION);
        }

        public DBHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DBHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // roomId is an autoincrement key that the code never reads. Lookups go through the
            // type and _id columns instead.
            String sql_class_table =
                    "CREATE TABLE " + TABLE + "( roomId integer primary key autoincrement," +
                            TYPE + " varchar(100), " + //type
                            NAME + " varchar, " +  //name
                            VALUE + " INT, " + //value
                            ICON_ID + " INT)"; //icon_id
            db.execSQL(sql_class_table);
        }

        /**
         * Empty because only version 1 exists, so no schema change is applied.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Deletes the "name.db" file through the context that was passed at construction.
         */
        public boolean deleteDb() {
            return context.deleteDatabase(name);
        }
    }
}
