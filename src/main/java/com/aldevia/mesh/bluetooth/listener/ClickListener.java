/*
 * Callback interface for a click or a long click on the item at a given position.
 */
package com.aldevia.mesh.bluetooth.listener;

import android.view.View;

public interface ClickListener {
    void onClicked(View view, int position);
    boolean onLongClicked(View view, int position);
}
