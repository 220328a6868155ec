/*
 * Offers three kinds of shortcut to add: room, scene or device. Each one opens
 * ManageShortcutActivity with an int "EXTRA_DATA" of 1, 2 or 3 to say which kind, and the back
 * button just closes the screen.
 */
package com.aldevia.mesh.bluetooth.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;

/*===============================================================
*  File: 添加快捷方式
==================================================================*/
public class AddShortCutActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_shortcut_layout);
        initWidget();
    }

    @Override
    public void initWidget() {
        // The back button and the three add buttons all register this activity as their click
        // listener.
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.add_shortcut_room).setOnClickListener(this);
        findViewById(R.id.add_shortcut_scene).setOnClickListener(this);
        findViewById(R.id.add_shortcut_device).setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        // This stays null for back and for any id not listed, so only the three add buttons start
        // a screen.
        Intent intent = null;
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.add_shortcut_room:
                intent = new Intent(this, ManageShortcutActivity.class);
                // The kind is passed as an int, not a string: 1 for room, 2 for scene, 3 for
                // device.
                intent.putExtra("EXTRA_DATA", 1);
                break;
            case R.id.add_shortcut_scene:
                intent = new Intent(this, ManageShortcutActivity.class);
                intent.putExtra("EXTRA_DATA", 2);
                break;
            case R.id.add_shortcut_device:
                intent = new Intent(this, ManageShortcutActivity.class);
                intent.putExtra("EXTRA_DATA", 3);
                break;
        }
        // After finish() the intent is still null, so nothing is started for back.
        if(intent != null){
            startActivity(intent);
        }
    }
}
