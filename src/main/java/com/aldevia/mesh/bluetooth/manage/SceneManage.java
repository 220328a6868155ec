/*
 * Keeps the scenes of the currently selected home in memory and stores them in a local SQLite
 * table as one Java-serialized list per home, keyed by the value saved in shared preferences under
 * Constant.SELECTED_HOME. The singleton loads that home's list on first use. add, addScenes and
 * remove edit the cached list and then rewrite the whole stored list, and add or remove may also
 * push the place through PlaceBean. getCloudScene turns the cache into cloud beans, and
 * reloadLocalData re-reads the cache after the selected home changes.
 */
package com.aldevia.mesh.bluetooth.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.bean.CloudAction;
import com.aldevia.mesh.bluetooth.bean.CloudScene;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneManage {
    /**
     * Used only by the create and delete-all statements; the select, update and insert queries
     * spell scene_list and 'scenes' out literally.
     */
    private final String TABLE_NAME = "scene_list";
    private final String TABLE_VALUE = "scene_data";
    private final String MAC_ADDRESS = "mac_address";
    private final String TYPE = "scenes";
    private static SceneManage instance;
    private SceneDBHelper dbHelper;
    /**
     * Holds the selected home's scenes only; getScene clears and refills this same instance, so
     * references to it stay current.
     */
    private List<Scene> listScene;

    private SceneManage() {
        dbHelper = new SceneDBHelper(MyApplication.getApp());
        listScene = new ArrayList<Scene>();
        getScene();
    }

    /**
     * The first call opens the database helper with MyApplication's context and loads the scenes,
     * so the application object must already exist.
     */
    public static SceneManage getInstance() {
        if (instance == null) {
            instance = new SceneManage();
        }
        return instance;
    }

    /**
     * Returns the lowest free id, assuming the ids are distinct and positive: after sorting, a
     * value above its position plus one marks a gap. For [1, 2, 4], position 2 holds 4 and 2 < 3,
     * so 3 is returned. For [1, 2, 3] no gap exists, and the last position gives size + 1 = 4. For
     * [2, 3], position 0 already gives 1.
     */
    public int getSceneId() {
        if (listScene.size() != 0) {
            ArrayList<Integer> listIds = new ArrayList<>();
            for (int i = 0; i < listScene.size(); i++) {
                listIds.add(listScene.get(i).getSceneId());
            }
            Collections.sort(listIds);
            for (int i = 0; i < listIds.size(); i++) {
                if (i < listIds.get(i) - 1) {
                    return i + 1;
                } else {
                    if (i == listIds.size() - 1) {
                        return listIds.size() + 1;
                    }
                }
            }
        } else {
            return 1;
        }
        return 1;
    }

    /**
     * Linear search that returns the first scene with this id, or null when none matches.
     */
    public Scene getSceneById(int sceneId) {
        for (int i = 0; i < listScene.size(); i++) {
            if (sceneId == listScene.get(i).getSceneId()) {
                return listScene.get(i);
            }
        }
        return null;
    }

    public int size() {
        return listScene.size();
    }

    /**
     * Returns null for an index at or past the end; a negative index still reaches ArrayList.get,
     * which throws IndexOutOfBoundsException.
     */
    public Scene get(int index) {
        if (index < size()) {
            return listScene.get(index);
        } else {
            return null;
        }
    }

    /**
     * Scene equality decides between update and append: a scene equal to a cached one replaces it
     * at the same position. The whole list is then rewritten under the selected home. The cloud
     * push runs only when push is true; the light service's setScene passes false for scenes
     * reported by the mesh.
     */
    public void add(Scene scene, boolean push) {
        if (listScene.contains(scene)) {
            listScene.set(listScene.indexOf(scene), scene);
        } else {
            listScene.add(scene);
        }
        saveLocalScene(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), listScene);
        if (push) {
            PlaceBean.Instance().pushPlace();
        }
    }

    /**
     * Replaces the whole cache. Within the input, a later scene equal to an earlier one overwrites
     * it at the earlier position. A null argument leaves both cache and database untouched, and
     * nothing is pushed.
     */
    public void addScenes(ArrayList<Scene> scenes) {
        if (scenes != null) {
            listScene.clear();
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = scenes.get(i);
                if (listScene.contains(scene)) {
                    listScene.set(listScene.indexOf(scene), scene);
                } else {
                    listScene.add(scene);
                }
            }
            saveLocalScene(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), listScene);
        }
    }

    /**
     * 清空所有的数据
     */
    public void clear() {
        // deleteAllFromDb removes the stored lists of every home, not just the selected one, and
        // no cloud push follows.
        listScene.clear();
        deleteAllFromDb();
    }

    /**
     * 清空数据库表
     */
    private void deleteAllFromDb() {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.execSQL("delete from " + TABLE_NAME);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Removes the first equal scene, if there is one, then saves and pushes the place even when
     * nothing was removed.
     */
    public void remove(Scene scene) {
        listScene.remove(scene);
        saveLocalScene(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), listScene);
        PlaceBean.Instance().pushPlace();
    }

    /**
     * Builds one cloud bean per cached scene with first start always true; the default colour
     * comes from the scene's first device, so a scene without devices leaves it unset here.
     */
    public ArrayList<CloudScene> getCloudScene() {
        ArrayList<CloudScene> scenes = new ArrayList<>();
        for (int i = 0; i < listScene.size(); i++) {
            CloudScene cloudScene = new CloudScene();
            Scene scene = listScene.get(i);
            cloudScene.setIconName(scene.getIcon().getName());
            cloudScene.setName(scene.getName());
            cloudScene.setShowOnHomeScreen(scene.isShowOnHome());
            cloudScene.setCycle(scene.getWorkDay());
            cloudScene.setHm_hours(scene.getHour());
            cloudScene.setHm_minutes(scene.getMinute());
            cloudScene.setIsTimer(scene.isTimerScene());
            cloudScene.setSceneId(scene.getSceneId());
            cloudScene.setFirstStart(true);
            cloudScene.setState(scene.isEnable());

            ArrayList<CloudAction> actionList = new ArrayList<>();
            for (int j = 0; j < scene.getDeviceIdList().size(); j++) {
                if (j == 0) {
                    cloudScene.setSceneDefaultColor(scene.getDeviceIdList().get(j).getColor());
                }
                CloudAction action = new CloudAction();
                // Brightness is scaled to a fraction, so 75 becomes 0.75.
                action.setBright(scene.getDeviceIdList().get(j).getBrightness() / 100.0);
                action.setBulbIsOn(scene.getDeviceIdList().get(j).isOpenLight());
                // Only the RGB channels are written and alpha is dropped: red 255, green 128 and
                // blue 0 give "#FF8000".
                int color = scene.getDeviceIdList().get(j).getColor();
                int pr = Color.red(color);
                int pg = Color.green(color);
                int pb = Color.blue(color);
                action.setColor("#" + String.format("%02X", pr) +
                        String.format("%02X", pg) +
                        String.format("%02X", pb));
                action.setBulb(DeviceMange.getInstance().getCloudDevice(scene.getDeviceIdList().get(j).getDeviceMeshId()));
                actionList.add(action);
            }
            cloudScene.setActionArray(actionList);
            scenes.add(cloudScene);
        }
        return scenes;
    }

    /**
     * Replaces the cache with what is stored for the home selected now, discarding any unsaved
     * in-memory changes.
     */
    public void reloadLocalData() {
        getScene();
    }

    public void saveScene(){
        saveLocalScene(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), listScene);
    }

    /**
     * Stores the given list under the given home without touching the cached list.
     */
    public void saveScene(String macAddress, ArrayList<Scene> scenes){
        saveLocalScene(macAddress, scenes);

    }

    /**
     * Uses Java object serialization, so Scene and everything it holds must be Serializable. Any
     * exception is printed and swallowed, and no row is written.
     */
    private void saveLocalScene(String macAddress, List<Scene> listScene) {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            //将列表对象转化成字节码并转化为byte[]形式以存储到本地数据库中去
            ObjectOutputStream os = new ObjectOutputStream(arrayOutputStream);
            os.writeObject(listScene);
            os.flush();
            byte[] data = arrayOutputStream.toByteArray();
            os.close();
            arrayOutputStream.close();

            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            // The query uses String.valueOf(macAddress), so a null home is stored and found under
            // the text "null".
            boolean isExist = false;
            //检查数据库中是否已经有相关的MAC地址和type等于scenes的Scene数据,有加载修改,没有则执行插入操作
            Cursor cursor = sqLiteDatabase
                    .rawQuery("select * from scene_list where type='scenes' and mac_address = ?", new String[]{String.valueOf(macAddress)});
            if (cursor != null) {
                // Column 0 is the autoincrement _id, which starts at 1, so any matching row sets
                // isExist; with several rows the last one decides.
                while (cursor.moveToNext()) {
                    int rowId = cursor.getInt(0);
                    if (rowId > 0) {
                        isExist = true;
                    } else {
                        isExist = false;
                    }
                }
            }
            cursor.close();
            if (isExist) {
                //更新数据
                sqLiteDatabase.execSQL("UPDATE  scene_list SET scene_data=?" + " WHERE type='scenes' and mac_address = ?", new Object[]{data, String.valueOf(macAddress)});
                sqLiteDatabase.close();
            } else {
                //插入数据
                sqLiteDatabase.execSQL("insert into scene_list (scene_data,mac_address,type) values(?,?,'scenes')", new Object[]{data, String.valueOf(macAddress)});
                sqLiteDatabase.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row matching the selected home is deserialized in turn, and the last one wins. A read
     * error stops the loop and keeps whatever was read before it, so with no readable row the
     * cache ends up empty. The cache is always cleared and refilled, and the same list instance is
     * returned.
     */
    private List<Scene> getScene() {
        String macAddress = SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME);
        List<Scene> storedScenes = null;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase
                .rawQuery("select * from scene_list where type='scenes' and mac_address = ?", new String[]{String.valueOf(macAddress)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    //获得字节码流并读出
                    byte[] data = cursor.getBlob(cursor.getColumnIndex(TABLE_VALUE));
                    ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(data);
                    ObjectInputStream inputStream = new ObjectInputStream(arrayInputStream);
                    storedScenes = (List<Scene>) inputStream.readObject();
                    inputStream.close();
                    arrayInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        listScene.clear();
        if (storedScenes != null) {
            listScene.addAll(storedScenes);
        }
        return listScene;
    }

    /**
     * Opens scene_list.db at version 1; each constructor ends in the four-argument one with a null
     * cursor factory.
     */
    private class SceneDBHelper extends SQLiteOpenHelper {
        private static final String name = "scene_list.db";
        private static final int VERSION = 1;
        private Context context;

        public SceneDBHelper(Context context) {
            this(context, name, VERSION);
        }

        public SceneDBHelper(Context context, String name) {
            this(context, name, VERSION);
        }

        public SceneDBHelper(Context context, String name, int version) {
            this(context, name, null, VERSION);
        }

        public SceneDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql_class_table =
                    "create table if not exists " + TABLE_NAME + "(_id integer primary key autoincrement," + TABLE_VALUE + " text," + MAC_ADDRESS + " varchar," + "type" + " varchar(100))";
            db.execSQL(sql_class_table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
