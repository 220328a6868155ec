/*
 * Hosts the scene editor around one Scene object in the public scene field, which its fragments
 * read and change directly. It swaps four fragments into one container: the main view, a per-light
 * action editor, a light picker and a time picker. Each fragment is created on first use and
 * reused afterwards. Every open method sets the title and the visibility of the Save button before
 * replacing the visible fragment. The back key, the back button and Save are all forwarded to the
 * current fragment (currentViewFr), which decides which view comes next or whether the activity
 * finishes.
 */
package com.aldevia.mesh.bluetooth.ui.scene;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.BaseFragmentActivity;

/**
 * Creates a scene (no extra) or edits the scene of the "EXTRA_DATA" extra. The fragments it
 * hosts all work on {@link #scene}; the main view stores it.
 */
public class AddSceneActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The same instance is shared by all hosted fragments, so changes made in one view are still
     * there when another view is opened.
     */
    public Scene scene;
    private TextView titleView;
    private TextView rightTextBtn;
    private AddSceneFragment addSceneFragment;
    private EditActionFragment editActionFragment;
    private SceneRoomDeviceFragment roomDeviceFragment;
    private SelectSceneTimeFragment timeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);
        findViewById(R.id.controller_tabbar).setVisibility(View.GONE);
        findViewById(R.id.setting).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
        rightTextBtn = (TextView) findViewById(R.id.done);
        rightTextBtn.setText(R.string.save);
        rightTextBtn.setOnClickListener(this);
        scene = (Scene) getIntent().getSerializableExtra("EXTRA_DATA");
        if (scene == null) {
            // A new scene takes its id from SceneManage. Whether a scene counts as new is later
            // judged by whether SceneManage already stores that id.
            scene = new Scene(SceneManage.getInstance().getSceneId());
        }
        openAddSceneFg();
    }

    /**
     * Main view: name, icon, actions and time of the scene.
     */
    public void openAddSceneFg() {
        // Fragments are kept after first use, so their fields and views persist between openings.
        if (addSceneFragment == null) {
            addSceneFragment = new AddSceneFragment();
        }
        // Shows "edit" only when SceneManage already holds a scene with this id; an unsaved new
        // scene shows "create".
        titleView.setText(SceneManage.getInstance().getSceneById(scene.getSceneId()) == null
                ? R.string.create_scene : R.string.edit_scene);
        rightTextBtn.setVisibility(View.VISIBLE);
        replaceViewFragment(addSceneFragment, "AddSceneFragment");
    }

    /**
     * Edits what the scene does to one light; sceneDevice is its existing action when isEdit.
     */
    public void openEditActionFg(Device device, SceneDevice sceneDevice, boolean isEdit) {
        if (editActionFragment == null) {
            editActionFragment = new EditActionFragment();
        }
        editActionFragment.device = device;
        // For a new action the field is cleared, so an action from an earlier edit is not reused;
        // on save EditActionFragment then adds a fresh SceneDevice to the scene.
        editActionFragment.action = isEdit ? sceneDevice : null;
        // device must not be null; AddSceneFragment checks this before calling.
        titleView.setText(device.getName());
        rightTextBtn.setVisibility(View.VISIBLE);
        replaceViewFragment(editActionFragment, "EditActionFragment");
    }

    /**
     * Picks the lights of the scene, room by room; back commits the choice.
     */
    void openSceneRoomDeviceFg() {
        if (roomDeviceFragment == null) {
            roomDeviceFragment = new SceneRoomDeviceFragment();
        }
        titleView.setText(R.string.select_device);
        // Hidden because the picker commits its choice on back rather than on Save.
        rightTextBtn.setVisibility(View.GONE);
        replaceViewFragment(roomDeviceFragment, "SceneRoomDeviceFragment");
    }

    /**
     * Sets when the scene runs; "save" commits.
     */
    void openSelectTimeFg() {
        if (timeFragment == null) {
            timeFragment = new SelectSceneTimeFragment();
        }
        titleView.setText(R.string.time);
        rightTextBtn.setVisibility(View.VISIBLE);
        replaceViewFragment(timeFragment, "SelectSceneTimeFragment");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((BaseFragment) currentViewFr).back();
            // The key is consumed, so the system never finishes the activity by itself; the
            // current fragment's back() decides what happens.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only the back and Save views register this listener, so any other id here is Save.
        if (v.getId() == R.id.back) {
            ((BaseFragment) currentViewFr).back();
        } else {
            ((BaseFragment) currentViewFr).doneClick(v);
        }
    }
}
