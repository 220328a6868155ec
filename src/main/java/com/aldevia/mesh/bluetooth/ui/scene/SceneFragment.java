/*
 * Shows the home's scenes in a grid, runs a scene when its cell is tapped, and opens
 * AddSceneActivity to create a scene or, for an admin user, to edit one. The grid's adapter reads
 * the SceneManage singleton, and the cell whose position equals the scene count acts as the add
 * cell. onResume refreshes the adapter, sets isAdmin (which the long-click handler reads), and
 * chooses between the empty-state prompt and the grid. A local broadcast receiver is registered in
 * onResume and removed in onPause, so notification-driven redraws happen only while the fragment
 * is resumed.
 */
package com.aldevia.mesh.bluetooth.ui.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.SceneListAdapter;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.bean.NotifyMsg;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.listener.ClickListener;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.NotifyManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.ToastHelper;

public class SceneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached root view, reused across onCreateView calls so the grid and its adapter survive view
     * recreation.
     */
    private View view;
    private GridView gridView;
    private View add_scene_layout;
    private SceneListAdapter sceneListAdapter;
    private boolean isAdmin;
    /**
     * Matches the single action the receiver checks before redrawing the grid.
     */
    private IntentFilter intentFilter = new IntentFilter("ACTION_NOTIFICATION");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view = inflater.inflate(R.layout.fragment_home_scene, container, false);
        }
        // A cached view may still be attached to its old container, and adding a view that has a
        // parent throws IllegalStateException, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if(viewGroup != null){
            viewGroup.removeView(view);
        }
        return view;
    }

    @Override
    protected void initView(View view) {
        add_scene_layout = findViewById(R.id.add_scene_layout);
        findViewById(R.id.no_scene_close).setOnClickListener(this);
        findViewById(R.id.scene_tips_next).setOnClickListener(this);
        gridView = (GridView)findViewById(R.id.list_scene);
        sceneListAdapter = new SceneListAdapter(getActivity(), SceneManage.getInstance(), true);
        gridView.setAdapter(sceneListAdapter);
        findViewById(R.id.add_room_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddSceneActivity.class));
            }
        });
        sceneListAdapter.setClickListener(new ClickListener() {
            @Override
            public void onClicked(View v, int position) {
                // The position one past the last scene is the add cell; with 3 scenes, position 3
                // opens AddSceneActivity instead of reading a scene.
                if(position == SceneManage.getInstance().size()) {
                    startActivity(new Intent(getActivity(), AddSceneActivity.class));
                }else{
                    Scene scene = SceneManage.getInstance().get(position);
                    // A scene runs only when it is enabled and has at least one device; otherwise
                    // a toast explains why. A run goes through CtrlDeviceHandler and also logs a
                    // NotifyMsg with the icon name, current time and scene name.
                    if (scene.isEnable()) {
                        if(scene.getDeviceIdList().isEmpty()) {
                            ToastHelper.makeText(getActivity(), getString(R.string.execute_no_action));
                        }else {
                            ToastHelper.makeText(getActivity(), getString(R.string.scene_executed, scene.getName()));
                            CtrlDeviceHandler.executeScene(scene);
                            NotifyMsg notifyMsg = new NotifyMsg();
                            notifyMsg.setImage(scene.getIcon().getName());
                            notifyMsg.setTime(System.currentTimeMillis());
                            notifyMsg.setName(scene.getName());
                            notifyMsg.setMsg(getString(R.string.execute));
                            NotifyManage.getIns().addNotifyMsg(notifyMsg);
                        }
                    } else {
                        ToastHelper.makeText(getActivity(), getString(R.string.execute_enable));
                    }
                }
            }

            @Override
            public boolean onLongClicked(View v, int position) {
                // Long press does nothing for non-admins. On the add cell it repeats the tap;
                // otherwise the scene goes to AddSceneActivity under "EXTRA_DATA". Returning false
                // leaves the event unconsumed.
                if (isAdmin) {
                    if(position == SceneManage.getInstance().size()) {
                        onClicked(v, position);
                    }else{
                        startActivity(new Intent(getActivity(), AddSceneActivity.class).putExtra("EXTRA_DATA", SceneManage.getInstance().get(position)));
                    }
                }

                return false;
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        sceneListAdapter.setScenes(SceneManage.getInstance());
        HomeEntity home = MyApplication.getApp().getCurrentHome();
        // The owner is compared with the stored login username, ignoring case. With no current
        // home, isAdmin becomes true only when no username is stored; otherwise it keeps its
        // earlier value.
        if (home != null) {
            if (home.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                isAdmin = true;
            } else {
                isAdmin = false;
            }
        } else {
            if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                isAdmin = true;
            }
        }
        // An admin whose adapter reports exactly one cell sees the add prompt in place of the
        // grid; all other cases show the grid.
        if (isAdmin && sceneListAdapter.getCount() == 1) {
            add_scene_layout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            add_scene_layout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        // Each resume registers the receiver once, paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_tips_next:
                startActivity(new Intent(getActivity(), AddSceneActivity.class));
                break;
            case R.id.no_scene_close:
                // Closing the prompt leaves the grid with its add cell.
                add_scene_layout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                break;
        }
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ACTION_NOTIFICATION")) {
                // Only the grid is redrawn; the scene source is not reloaded here.
                sceneListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onPause() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
