package com.aldevia.mesh.bluetooth.utils;

import android.content.Context;
import android.widget.Toast;

import com.aldevia.mesh.bluetooth.MyApplication;

/**
 * Short toasts.
 */
public class ToastHelper {

    /**
     * Shows the text.
     */
    public static void makeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A toast of the text on the app context, not shown yet.
     */
    public static Toast makeText(String text) {
        // The app context lets it be built without an activity. The caller decides when to show
        // it.
        return Toast.makeText(MyApplication.getApp(), text, Toast.LENGTH_SHORT);
    }
}
