/*
 * Queries the MediaStore once, on first access through instance(), and keeps the file path of
 * every audio entry flagged as music, sorted by title, in the list held by the single cached
 * instance.
 */
package com.aldevia.mesh.bluetooth.ui.musicbulb;

import android.database.Cursor;
import android.provider.MediaStore;

import com.aldevia.mesh.bluetooth.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the paths of the music on the phone (MediaStore), once.
 */
public class MusicLoader {
    private static MusicLoader instance;
    private List<String> musicPaths = new ArrayList<>();

    private MusicLoader() {
        Cursor cursor = MyApplication.getApp().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                musicPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    public static MusicLoader instance() {
        // Later calls return the same object, so music added after the first query is not picked
        // up.
        if (instance == null) {
            instance = new MusicLoader();
        }
        return instance;
    }
}
