/*
 * Stores notification messages in SQLite, keyed by their time. Message bodies are saved as JSON in
 * the value column. The single instance loads every stored message on creation and drops those
 * more than 7 days older than nowDate. init() then groups the messages into one TreeNode per day
 * for today and the six days before it, newest first. The constructor does not build these groups,
 * so getTreeNodes stays empty until init or addNotifyMsg runs. Each change sends the
 * "broadcast_notify_update" broadcast so listeners can refresh.
 */
package com.aldevia.mesh.bluetooth.manage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.NotifyMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyManage {
    private static NotifyManage notifyManage;

    /**
     * Created lazily on first call. Construction opens the database and loads and prunes messages.
     */
    public static NotifyManage getIns() {
        if (notifyManage == null) {
            notifyManage = new NotifyManage();
        }
        return notifyManage;
    }

    //type,  1 验证消息
    //type,  2 定时
    public static String TYPE_HANDLERS_AUTH = "1";

    /**
     * This shares the value "1" with TYPE_HANDLERS_AUTH.
     */
    public static String TYPE_MSG_NONE_SCENE = "1";
    public static String TYPE_MSG_TIMER_SCENE = "2";

    /**
     * A flat list of every loaded or added message, whatever its day. The treeNodes groups are
     * built from it.
     */
    private ArrayList<NotifyMsg> notifyMsgs = new ArrayList<>();
    /**
     * One node per day that has messages. Index 0 is the most recent day, because init walks from
     * today backwards.
     */
    private ArrayList<TreeNode> treeNodes = new ArrayList<>();

    /**
     * The reference "today" for grouping, pruning and the Today/Yesterday labels. It is set at
     * construction and again in init, so it can fall behind the real date until init runs.
     */
    private Calendar nowDate;
    private NotifyManage() {

        nowDate = Calendar.getInstance();
        nowDate.setTimeInMillis(System.currentTimeMillis());


        dbHelper = new DbHelper(MyApplication.getApp());
        loadProperties();
    }

    public ArrayList<TreeNode> getTreeNodes() {
        return treeNodes;
    }

    /**
     * Rebuilds the groups from notifyMsgs. For i = 0..6 it takes today minus i days, collects the
     * messages on that calendar day, sorts them and adds a node if there are any. For example,
     * messages from today and from 3 days ago give two nodes in that order. Messages older than 6
     * days are kept in notifyMsgs but shown in no node.
     */
    public void init() {
        treeNodes.clear();

        nowDate = Calendar.getInstance();
        nowDate.setTimeInMillis(System.currentTimeMillis());

        for (int i = 0; i < 7; i++) {
            Calendar temp = Calendar.getInstance();
            temp.setTimeInMillis(System.currentTimeMillis());
            temp.add(Calendar.DATE, -i);
            System.out.println(temp.get(Calendar.DATE));

            ArrayList<NotifyMsg> tempMsgs = new ArrayList<>();
            for (NotifyMsg msg : notifyMsgs) {
                if (isSameDate(temp, msg.getDate())) {
                    tempMsgs.add(msg);
                }
            }
            if (tempMsgs.size() > 0) {
                TreeNode treeNode = new TreeNode();
                treeNode.calendar = temp;
                // Sorting uses NotifyMsg's natural ordering.
                Collections.sort(tempMsgs);
                treeNode.msgs = tempMsgs;
                treeNodes.add(treeNode);
            }
        }

        notifyUpdate();
    }


    /**
     * The fast path adds straight into today's node (the first one) only while the clock is still
     * on the same day as nowDate and that node exists. A new day or no node for today triggers a
     * full init().
     */
    public void addNotifyMsg(NotifyMsg msg) {

        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(System.currentTimeMillis());

        // Added before a possible init() below, so a rebuild already includes this message.
        notifyMsgs.add(msg);

        if (isSameDate(temp, nowDate) && treeNodes.size() != 0 && isSameDate(treeNodes.get(0).calendar, nowDate)) {
            // Each day appears in at most one node, so only the node for nowDate receives the
            // message.
            for (TreeNode treeNode : treeNodes) {
                if (isSameDate(treeNode.calendar, nowDate)) {
                    treeNode.msgs.add(msg);
                    Collections.sort(treeNode.msgs);
                }
            }
        } else {
            // init() broadcasts too, so this path sends the update broadcast twice.
            init();
        }

        // The time column is the primary key. A second message with the same time value is
        // therefore not stored, though it stays in memory.
        insert(msg.getTime() + "", msgToJson(msg).toString());

        notifyUpdate();
    }

    public void notifyUpdate() {
        Intent intent = new Intent("broadcast_notify_update");
        MyApplication.getApp().sendBroadcast(intent);
    }

    /**
     * Each row's JSON is handed to NotifyMsg, and the time text is parsed as a long. Text that is
     * not a number makes parseLong throw a NumberFormatException.
     */
    private void loadProperties() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor rs;
        rs = db.query(TABLE, new String[]{NAME, VALUE}, null, null, null, null, null);
        while (rs.moveToNext()) {
            String time = rs.getString(rs.getColumnIndex(NAME));
            String value = rs.getString(rs.getColumnIndex(VALUE));
            NotifyMsg notifyMsg = new NotifyMsg(value);
            if (notifyMsg != null) {
                notifyMsg.setTime(Long.parseLong(time));
            }
            notifyMsgs.add(notifyMsg);
        }
        rs.close();

        db.close();

        //删除超过7天的消息
        for (int i = 0; i < notifyMsgs.size(); i++) {
            NotifyMsg notifyMsg = notifyMsgs.get(i);
            if (getBetweenDay(notifyMsg.getDate(), nowDate) > 7) {
                delete(notifyMsg.getTime() + "");
                notifyMsgs.remove(notifyMsg);
                i--;
            }
        }
    }

    /**
     * Clears memory and the table but sends no broadcast.
     */
    public void deleteAll(){
        treeNodes.clear();
        notifyMsgs.clear();
        deleteAllFromDb();
    }

    public void deleteDatabase(){
        treeNodes.clear();
        deleteAll();

        // A new helper is made only if the file was removed, so later calls open a freshly created
        // database.
        if (dbHelper.deleteDb()) {
            dbHelper = new DbHelper(MyApplication.getApp());
        }
        notifyUpdate();
    }


    private DbHelper dbHelper;
    private final static String TABLE = "notify"; //本地数据库的表名
    /**
     * Holds the message time in milliseconds as text, which is also the lookup key for delete and
     * update.
     */
    private final static String NAME = "time";
    private final static String VALUE = "value";

    /**
     * Exceptions are printed and the database is closed, and the caller gets no failure signal.
     */
    private void insert(String name, String value) {
        SQLiteDatabase db = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put(NAME, name);
            cv.put(VALUE, value);
            db = dbHelper.getWritableDatabase();
            db.insert(TABLE, null, cv);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    private void delete(String name) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(TABLE, NAME + "=?", new String[]{name});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    //清空数据表的数据
    private void deleteAllFromDb() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from " + TABLE);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Replaces the JSON value of the row whose time text equals name.
     */
    private void update(String name, String value) {
        SQLiteDatabase db = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put(VALUE, value);
            db = dbHelper.getWritableDatabase();
            db.update(TABLE, cv, NAME + "=?", new String[]{name});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * type and id are always written. handlers, msg, name and image are written only when
     * non-null, and homeName only when non-empty. The time is left out because it has its own
     * column. If a JSONException occurs, the partly filled object is still returned.
     */
    private JSONObject msgToJson(NotifyMsg msg) {
        JSONObject jsonObjectRoot = null;
        try {
            jsonObjectRoot = new JSONObject();
            jsonObjectRoot.put("type", msg.getType());
            if (msg.getHandlers() != null) {
                jsonObjectRoot.put("handlers", msg.getHandlers());
            }
            if (msg.getMsg() != null) {
                jsonObjectRoot.put("msg", msg.getMsg());
            }
            jsonObjectRoot.put("id", msg.getId());
            if (msg.getName() != null) {
                jsonObjectRoot.put("name", msg.getName());
            }
            if (msg.getImage() != null) {
                jsonObjectRoot.put("image", msg.getImage());
            }

            if (!TextUtils.isEmpty(msg.getHomeName())) {
                jsonObjectRoot.put("homeName", msg.getHomeName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectRoot;
    }

    /**
     * Compares only the year, month and day fields, so the time of day does not matter.
     */
    private static boolean isSameDate(Calendar date1, Calendar date2) {
        boolean isSameYear = date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH);
        return isSameMonth && date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH);
    }

    //d2 相对 d1 相差的天数
    public static int getBetweenDay(Calendar d1, Calendar d2) {
        // A clone, so the year-by-year advance below does not change the caller's Calendar.
        d1 = (Calendar) d1.clone();

        int betweenDays = 0;
        betweenDays = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
        System.out.println("days=" + betweenDays);

        int y2 = d2.get(Calendar.YEAR);

        if (d1.get(Calendar.YEAR) != y2) {
            do {
                betweenDays += d1.getActualMaximum(Calendar.DAY_OF_YEAR);//得到当年的实际天数
                d1.add(Calendar.YEAR, 1);
            } while (d1.get(Calendar.YEAR) != y2);
        }
        return betweenDays;
    }

    public static class TreeNode {
        public Calendar calendar;

        public ArrayList<NotifyMsg> msgs;


        /**
         * Returns the "today" string when the day equals nowDate, the "yesterday" string when it
         * is one day before, and otherwise the date formatted as yyyy.MM.dd.
         */
        public String getName() {
            if (isSameDate(calendar, getIns().nowDate)) {
                return MyApplication.getApp().getResources().getString(R.string.msg_notify_today);
            } else if (getBetweenDay(calendar, getIns().nowDate) == 1) {
                return MyApplication.getApp().getResources().getString(R.string.msg_notify_yesterday);
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                return simpleDateFormat.format(calendar.getTime());
            }
        }
    }


    public class DbHelper extends SQLiteOpenHelper {

        private static final String TAG = "SQLiteHelper";

        private static final String name = "notify.db"; //数据库名称

        private static final int VERSION = 1; //数据库版本

        private Context context;

        public DbHelper(Context context) {
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name) {
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DbHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The user column is created but not filled by insert.
            String sql_class_table = "CREATE TABLE " + TABLE + "(" +
                    NAME + " varchar(100) primary key, " + //time
                    VALUE + " TEXT, " + //value
                    "user varchar)";

            db.execSQL(sql_class_table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "properties's db onUpgrade!");
        }

        public boolean deleteDb() {
            return context.deleteDatabase(name);
        }
    }
}
