package com.aldevia.mesh.bluetooth.utils.ota;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Plain HTTP requests through one Volley queue.
 */
public class HTTPUtils {
    private static RequestQueue queue;

    /**
     * GET; the listener gets the body as text.
     */
    public static void get(Context context, String url, VolleyListener listener) {
        // The queue is built on first use and then kept; it holds the application context, so the
        // static field never keeps a screen alive.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // The one listener gets both the body and any error.
        queue.add(new StringRequest(url, listener, listener));
    }
}
