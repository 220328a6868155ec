/*
 * Edits the name, icon, enabled flag and time of the activity's shared scene, lists its per-light
 * actions and opens the other editor views. initData snapshots the scene's actions so that a later
 * save can tell which lights were taken out. Save sends a scene delete to each dropped light and
 * addScene for each current action. It then adds, updates or removes a per-light alarm depending
 * on whether the scene is timed, and persists the devices and the scene. Delete clears every light
 * in the snapshot. Both save and delete end in close, which broadcasts "ACTION_NOTIFICATION" and
 * finishes the activity.
 */
package com.aldevia.mesh.bluetooth.ui.scene;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.SceneActionAdapter;
import com.aldevia.mesh.bluetooth.bean.AlarmEntity;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

import java.util.ArrayList;

/**
 * Main view of AddSceneActivity: name, icon (s1..s6, a tap moves to the next one), enable
 * switch, the actions and the time of the scene. "Save" stores the scene on the lights and in
 * SceneManage; "delete" removes it from both.
 */
public class AddSceneFragment extends BaseFragment implements View.OnClickListener {
    private EditText nameEdit;
    private ImageView iconView;
    private CheckBox enableBox;
    private TextView timeText;
    private SceneActionAdapter adapter;
    /**
     * Number 1..6 of the current "s" icon; stays 1 when the scene's icon name matches none of
     * them.
     */
    private int iconNo = 1;
    /**
     * Kept in a field so that the confirm button's listener can dismiss it.
     */
    private Dialog dialog;
    /**
     * Actions the lights stored when the screen opened.
     */
    private ArrayList<SceneDevice> oldActions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_scene, container, false);
    }

    @Override
    protected void initView(View view) {
        nameEdit = (EditText) findViewById(R.id.scene_edit_name);
        iconView = (ImageView) findViewById(R.id.scene_icon);
        iconView.setOnClickListener(this);
        enableBox = (CheckBox) findViewById(R.id.scene_switch);
        timeText = (TextView) findViewById(R.id.action_time);
        findViewById(R.id.select_scene_time).setOnClickListener(this);
        findViewById(R.id.delete_scene).setOnClickListener(this);
        // The adapter is given the scene's own action list, so actions added by other views appear
        // after notifyDataSetChanged.
        adapter = new SceneActionAdapter(getActivity(), getAct().scene.getDeviceIdList());
        ListView listView = (ListView) findViewById(R.id.list_action);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row after the actions is the "add" row.
                if (position < getAct().scene.getDeviceIdList().size()) {
                    SceneDevice action = getAct().scene.getDeviceIdList().get(position);
                    // An action whose light DeviceMange no longer knows cannot be opened; the tap
                    // is ignored.
                    Device device = DeviceMange.getInstance().getDeviceByMesh(action.getDeviceMeshId());
                    if (device != null) {
                        getAct().openEditActionFg(device, action, true);
                    }
                } else {
                    getAct().openSceneRoomDeviceFg();
                }
            }
        });
    }

    @Override
    protected void initData() {
        Scene scene = getAct().scene;
        // A separate list, so later adds and removes on the scene's list leave the snapshot
        // unchanged. onHiddenChanged does not retake it.
        oldActions = new ArrayList<>(scene.getDeviceIdList());
        nameEdit.setText(scene.getName());
        enableBox.setChecked(scene.isEnable());
        // Finds the icon among s1..s6; for example, an icon named "s4" sets iconNo to 4.
        for (int i = 1; i <= 6; i++) {
            if (("s" + i).equals(scene.getIcon().getName())) {
                iconNo = i;
            }
        }
        // Delete is offered only for a scene that SceneManage already stores.
        findViewById(R.id.delete_scene).setVisibility(
                SceneManage.getInstance().getSceneById(scene.getSceneId()) == null ? View.GONE : View.VISIBLE);
        updateView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Other views may have changed the actions, time or icon, so the view is refreshed when it
        // is shown again.
        if (!hidden) {
            updateView();
        }
    }

    private void updateView() {
        Scene scene = getAct().scene;
        adapter.notifyDataSetChanged();
        iconView.setImageResource(scene.getIcon().getStatusOn());
        // For example, hour 7 and minute 5 show as "07:05".
        timeText.setText(scene.isTimerScene()
                ? String.format("%02d:%02d", scene.getHour(), scene.getMinute()) : getString(R.string.scene_anytime));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_icon:
                // Cycles through 1..6; from 6 it gives 6 % 6 + 1 = 1.
                iconNo = iconNo % 6 + 1;
                getAct().scene.setIcon(IconManage.getInstance().getIconByName("s" + iconNo, getAct().scene));
                updateView();
                break;
            case R.id.select_scene_time:
                getAct().openSelectTimeFg();
                break;
            case R.id.delete_scene:
                // Cancel has no listener and only closes the dialog; confirm runs delete.
                dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.tips),
                        getString(R.string.scene_delete_c), getString(R.string.canel_text), null,
                        getString(R.string.definite_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                delete();
                            }
                        });
                dialog.show();
                break;
        }
    }

    /**
     * Saves the scene: lights taken out forget it, every action is stored on its light, and a
     * timed scene sets an alarm on each light (a scene no longer timed drops them).
     */
    @Override
    public void doneClick(View v) {
        Scene scene = getAct().scene;
        String name = nameEdit.getText().toString().trim();
        // An empty or whitespace-only name stops the save with a tip before anything is sent to
        // the lights.
        if (TextUtils.isEmpty(name)) {
            XlinkUtils.shortTips(getString(R.string.scene_name_tip));
            return;
        }
        scene.setName(name);
        scene.setIsEnable(enableBox.isChecked());
        int sceneId = scene.getSceneId();
        for (SceneDevice action : oldActions) {
            // A light in the snapshot but missing from the current actions was taken out, so it
            // forgets the scene and its alarm.
            if (scene.isHadSceneDevice(action.getDeviceMeshId()) == null) {
                clearLight(action.getDeviceMeshId(), sceneId);
            }
        }
        for (SceneDevice action : scene.getDeviceIdList()) {
            int mesh = action.getDeviceMeshId();
            // Sent for every current action, both unchanged and new, and even when the light is
            // unknown locally.
            CtrlDeviceHandler.addScene(mesh, sceneId, action);
            Device device = DeviceMange.getInstance().getDeviceByMesh(mesh);
            // Without a Device object there is nowhere to keep the alarm, so alarm handling is
            // skipped for this light.
            if (device == null) {
                continue;
            }
            AlarmEntity alarm = device.getScene_time().get(sceneId);
            if (scene.isTimerScene()) {
                if (alarm == null) {
                    // The light's next free alarm id.
                    alarm = new AlarmEntity();
                    alarm.meshId = mesh;
                    alarm.alarmId = 1;
                    // Picks one more than the highest alarm id on the light, at least 1; for
                    // example, existing ids 1 and 3 give 4.
                    for (AlarmEntity other : device.getAlarmEntity()) {
                        alarm.alarmId = Math.max(alarm.alarmId, other.alarmId + 1);
                    }
                }
                alarm.workHour = scene.getHour();
                alarm.workMinute = scene.getMinute();
                alarm.workTime = scene.getWorkDay();
                // Kept on the device under the scene id, so a later save updates the same alarm id
                // instead of taking a new one.
                device.putAlarm(sceneId, alarm);
                CtrlDeviceHandler.addAlarm(mesh, alarm.alarmId, scene);
            } else if (alarm != null) {
                device.getScene_time().remove(sceneId);
                CtrlDeviceHandler.deleteAlarm(mesh, alarm.alarmId);
            }
        }
        // Devices are persisted once, after all alarm changes.
        DeviceMange.getInstance().saveDevices(null);
        SceneManage.getInstance().add(scene, true);
        close();
    }

    private void delete() {
        // Uses the snapshot rather than the current list: actions added in this session were never
        // sent to the lights, so only the stored ones need clearing.
        for (SceneDevice action : oldActions) {
            clearLight(action.getDeviceMeshId(), getAct().scene.getSceneId());
        }
        DeviceMange.getInstance().saveDevices(null);
        SceneManage.getInstance().remove(getAct().scene);
        close();
    }

    /**
     * Removes the scene and its alarm from one light.
     */
    private void clearLight(int mesh, int sceneId) {
        // Sent even when the light is unknown locally.
        CtrlDeviceHandler.deleteScene(mesh, sceneId);
        Device device = DeviceMange.getInstance().getDeviceByMesh(mesh);
        // Taking the alarm out of the scene map both drops it locally and yields its id for the
        // delete command; null means the light had no alarm for this scene.
        AlarmEntity alarm = device == null ? null : device.getScene_time().remove(sceneId);
        if (alarm != null) {
            CtrlDeviceHandler.deleteAlarm(mesh, alarm.alarmId);
        }
    }

    private void close() {
        // Sent before finish(), while getActivity() is still attached.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
        getActivity().finish();
    }

    @Override
    public boolean back() {
        // Leaves without sending or storing anything, so unsaved changes to the scene are lost.
        getActivity().finish();
        return true;
    }

    private AddSceneActivity getAct() {
        // Valid only while the fragment is hosted by AddSceneActivity.
        return (AddSceneActivity) getActivity();
    }
}
