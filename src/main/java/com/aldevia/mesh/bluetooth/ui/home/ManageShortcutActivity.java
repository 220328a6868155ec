/*
 * Hosts one shortcut-management screen, chosen by the int extra EXTRA_DATA: 1 (also the default
 * when the extra is missing) shows rooms, 2 shows scenes and 3 shows devices, each added through
 * replaceViewFragment under its own tag.
 */
package com.aldevia.mesh.bluetooth.ui.home;

import android.os.Bundle;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.ui.BaseFragmentActivity;

public class ManageShortcutActivity extends BaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_shortcut);

        final int type = getIntent().getIntExtra("EXTRA_DATA", 1);

        // Values outside 1 to 3 match no case, so no fragment is added and the layout stays empty.
        switch (type) {
            case 1:
                openRoomShortcutFg();
                break;
            case 2:
                openSceneShortcutFg();
                break;
            case 3:
                openDeviceShortcutFg();
                break;
        }
    }

    private void openRoomShortcutFg() {
        RoomShortcutFragment roomShortcutFragment = new RoomShortcutFragment();
        replaceViewFragment(roomShortcutFragment, "roomShortcutFragment");
    }

    private void openSceneShortcutFg() {
        SceneShortFragment sceneShortFragment = new SceneShortFragment();
        replaceViewFragment(sceneShortFragment, "sceneShortFragment");
    }

    private void openDeviceShortcutFg() {
        DeviceShortcutFragment deviceShortcutFragment = new DeviceShortcutFragment();
        replaceViewFragment(deviceShortcutFragment, "deviceShortcutFragment");
    }


}
