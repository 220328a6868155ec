package com.aldevia.mesh.bluetooth.utils.ota;

import com.android.volley.Response;

/**
 * Gets the body of a request, or its error.
 */
public interface VolleyListener extends Response.Listener<String>, Response.ErrorListener {
}
