/*
 * Shows the home screen's shortcut grid: setListData gathers scenes, rooms and devices marked to
 * show on home from their managers into one list. A tap acts on the item directly: it toggles a
 * light, a room group or a remote's bound group, or it runs a scene. A long press opens the item's
 * detail or edit screen. onResume refreshes the title and the list, and it registers a local
 * receiver that reloads the list on notification broadcasts until onPause. With several homes,
 * tapping the title opens a popup; choosing another home switches the mesh credentials,
 * reconnects, reloads the managers and fetches that home's properties, and when parsing finishes
 * onResume runs again.
 */
package com.aldevia.mesh.bluetooth.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.HomeListAdapter;
import com.aldevia.mesh.bluetooth.adapter.SelectHomeAdapter;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.bean.NotifyMsg;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.bean.SubscribeDevice;
import com.aldevia.mesh.bluetooth.http.HttpAgent;
import com.aldevia.mesh.bluetooth.listener.ClickListener;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.NotifyManage;
import com.aldevia.mesh.bluetooth.manage.PlaceManage;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.service.TelinkLightService;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.ui.room.RoomActivity;
import com.aldevia.mesh.bluetooth.ui.scene.AddSceneActivity;
import com.aldevia.mesh.bluetooth.ui.setting.DeviceCtrlActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.ToastHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Keeps one inflated view and one grid adapter for its lifetime; the shortcut list is refilled in
 * place, and the click handlers read the shortcut field at tap time.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private View add_home_layout;
    private GridView shortcut_gridView;
    private HomeListAdapter adapter;
    private ArrayList<Device> deviceArrayList;
    /**
     * Mixed list of Scene, Room and Device objects, created by the first setListData call and
     * afterwards cleared and refilled.
     */
    private ArrayList shortcut;
    private TextView title_home;
    private PopupWindow popupWindow;
    private SelectHomeAdapter selectHomeAdapter;
    private ListView select_home_listView;
    /**
     * Set by setListData: true when no user is logged in, or when the current home's owner matches
     * the login name ignoring case; it gates the empty-state add layout and scene editing on long
     * press.
     */
    private boolean isAdmin;//判断当前展示的家庭是否为自己的

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls return the same view with its state intact.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_home, container, false);
        }
        // A reused view may still be attached to the previous container, and a view can have only
        // one parent, so it is detached before it is returned to be added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null){
            parent.removeView(view);
        }
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The dropdown arrow beside the title is shown only when more than one place exists, the
        // same check onClick uses before opening the home picker.
        if (PlaceManage.getPlaceManage().getPlaces().size() > 1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.arrow_down);
            // setCompoundDrawables draws nothing without bounds, so they are set from the
            // drawable's own minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title_home.setCompoundDrawables(null, null, drawable, null);
                    setListData();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title_home.setCompoundDrawables(null, null, null, null);
                    setListData();
                }
            });
        }
        // Activity.runOnUiThread runs the action at once on the main thread and otherwise queues
        // it after the two earlier actions, so in both cases setListData has refilled shortcut and
        // set isAdmin before this check reads them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The add-shortcut placeholder replaces the grid only for an admin with no
                // shortcuts; other users see the grid even when it is empty.
                if (isAdmin && shortcut.size() == 0){
                    shortcut_gridView.setVisibility(View.GONE);
                    add_home_layout.setVisibility(View.VISIBLE);
                }else {
                    add_home_layout.setVisibility(View.GONE);
                    shortcut_gridView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Registered here and unregistered in onPause, so broadcast-driven refreshes happen only
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, intentFilter);
    }

    /**
     * Gets its single action in initData.
     */
    private IntentFilter intentFilter = new IntentFilter();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            // Only the notification action triggers a reload of the shortcut list.
            if (action.equals("ACTION_NOTIFICATION")) {
                setListData();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    protected void initView(View view) {
        add_home_layout = findViewById(R.id.add_home_layout);
        shortcut_gridView = (GridView) findViewById(R.id.shortcut_gridView);
        findViewById(R.id.add_room_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddShortCutActivity.class));
            }
        });
        deviceArrayList = new ArrayList<>();
        title_home = (TextView) findViewById(R.id.title_home);
        title_home.setOnClickListener(this);
    }


    /**
     * Loads the remote's bound group addresses from the preference key "bind_remote" plus its mesh
     * address (address 5 reads "bind_remote5"), parsed as a JSON int array into the device's group
     * map. Malformed JSON is caught and only logged, which leaves the previous map in place.
     */
    public void getRemoteGroupId(Device light) {
        int meshAddress = light.getMeshAddress();
        String remoteGroupId = SharedPreferencesUtil.queryValue("bind_remote" + meshAddress);
        Type type = new TypeToken<int[]>() {
        }.getType();
        try {
            int[] intGroup = new Gson().fromJson(remoteGroupId, type);
            light.setGroupMap(intGroup);
            Log.e("读取:Remote_GroupId", intGroup + "");
        } catch (Exception e) {
            Log.e("读取:Remote_GroupId", "组信息为空");
        }
    }


    /**
     * Called from onResume, from the notification receiver and after a home switch; it rebuilds
     * the title and the shortcut list from the managers' current contents.
     */
    private void setListData() {
        // With no stored login name, the user is treated as the owner and the title is left blank.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
            if (PlaceManage.getPlaceManage().getPlaces().size() > 1){
                title_home.setVisibility(View.VISIBLE);
            }else{
                title_home.setVisibility(View.GONE);
            }
            HomeEntity currentHome = MyApplication.getApp().getCurrentHome();
            // A home the user does not own shows its nickname, or the other-family string with the
            // owner's name when no nickname is set.
            if (currentHome != null && currentHome.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                title_home.setText(R.string.my_family);
                isAdmin = true;
            } else {
                if (currentHome != null){
                    String nickName = currentHome.getNickName();
                    if (nickName == null){
                        title_home.setText(getString(R.string.other_family,currentHome.getOwner()));
                    }else {
                        title_home.setText(currentHome.getNickName());
                    }
                }
                isAdmin = false;
            }
        } else {
            isAdmin = true;
            title_home.setText("");
        }

        deviceArrayList = DeviceMange.getInstance().getAllDevices();

        if (shortcut == null) {
            shortcut = new ArrayList();
        }
        // Grid order is scenes, then rooms, then devices, each in manager order and filtered by
        // isShowOnHome. For example, with 2 shown scenes, 1 room and 3 devices, positions 0 to 1
        // are scenes, 2 is the room and 3 to 5 are devices.
        shortcut.clear();
        int sceneCount = SceneManage.getInstance().size();
        for (int i = 0; i < sceneCount; i++) {
            if (SceneManage.getInstance().get(i).isShowOnHome()) {
                shortcut.add(SceneManage.getInstance().get(i));
            }
        }

        int roomCount = RoomManage.getInstance().get().size();
        for (int i = 0; i < roomCount; i++) {
            if (RoomManage.getInstance().get().get(i).isShowOnHome()) {
                shortcut.add(RoomManage.getInstance().get().get(i));
            }
        }

        for (int i = 0; i < deviceArrayList.size(); i++) {
            if (deviceArrayList.get(i).isShowOnHome()) {
                shortcut.add(deviceArrayList.get(i));
            }
        }
        // The adapter and its listener are created once; later calls pass the same refilled list
        // to setData.
        if (adapter == null) {
            adapter = new HomeListAdapter(getActivity(), shortcut);
            shortcut_gridView.setAdapter(adapter);
            adapter.setClickListener(new ClickListener() {
                @Override
                public void onClicked(View view, int position) {
                    // A position equal to the list size is the cell after the last shortcut, and
                    // it opens the add screen; with 6 shortcuts, that is position 6.
                    if (position == shortcut.size()) {
                        startActivity(new Intent(getActivity(), AddShortCutActivity.class));
                    } else if (shortcut.get(position) instanceof Device) {
                        Device device = (Device) shortcut.get(position);
                        // remotes toggle the third of their bound groups instead of switching themselves
                        if (device.getDeviceType() == 0xf1 || device.getDeviceType() == 0xf2) {
                            // The group map is reloaded from preferences on every tap, and nothing
                            // is sent when the map is null.
                            getRemoteGroupId(device);
                            if (device.getGroupMap() != null) {
                                // The remote's connection status serves as its on/off state. When
                                // it is OFF, the tap sends group on to element 2 and marks the
                                // remote ON; otherwise it sends group off and marks it OFF. The
                                // three stored group status flags are written false after on and
                                // true after off.
                                if (device.getConnectionStatus() == ConnectionStatus.OFF) {
                                    CtrlDeviceHandler.remoteGroupOn(device.getGroupMap()[2]);
                                    device.setConnectionStatus(ConnectionStatus.ON);
                                    SharedPreferencesUtil.keepShared("remote_third_group_status" + device.getMeshAddress(), false);
                                    SharedPreferencesUtil.keepShared("remote_first_group_status" + device.getMeshAddress(), false);
                                    SharedPreferencesUtil.keepShared("remote_second_group_status" + device.getMeshAddress(), false);
                                } else {
                                    CtrlDeviceHandler.remoteGroupOff(device.getGroupMap()[2]);
                                    device.setConnectionStatus(ConnectionStatus.OFF);
                                    SharedPreferencesUtil.keepShared("remote_third_group_status" + device.getMeshAddress(), true);
                                    SharedPreferencesUtil.keepShared("remote_first_group_status" + device.getMeshAddress(), true);
                                    SharedPreferencesUtil.keepShared("remote_second_group_status" + device.getMeshAddress(), true);
                                }
                                // Redraws the grid so that the remote's new status shows.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            CtrlDeviceHandler.switchLight(device);
                        }
                    } else if (shortcut.get(position) instanceof Room) {
                        Room room = (Room) shortcut.get(position);
                        // Each room follows its own lights: a room with a light on is switched
                        // off, otherwise on.
                        if (!room.isOpen())
                            CtrlDeviceHandler.groupOn(room.getRoomId());
                        else
                            CtrlDeviceHandler.groupOff(room.getRoomId());
                    } else if (shortcut.get(position) instanceof Scene) {
                        Scene scene = (Scene) shortcut.get(position);
                        // A disabled scene only shows a toast; an enabled scene with no devices
                        // shows a no-action toast and is not run.
                        if (scene.isEnable()) {
                            if (scene.getDeviceIdList().isEmpty()) {
                                ToastHelper.makeText(getActivity(), getString(R.string.execute_no_action));
                            } else {
                                ToastHelper.makeText(getActivity(), getString(R.string.scene_executed, scene.getName()));
                                CtrlDeviceHandler.executeScene(scene);
                                // Each run is recorded as a notification with the scene's icon
                                // name, its name and the current time.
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
                public boolean onLongClicked(View view, int position) {
                    // Long press mirrors the tap targets: the extra cell opens the add screen, a
                    // device opens its control screen with EXTRA_DATA set to true, a room opens
                    // its room screen, and a scene opens its editor only for an admin.
                    if (position == shortcut.size()){
                        startActivity(new Intent(getActivity(), AddShortCutActivity.class));
                    }else if (shortcut.get(position) instanceof Device){
                        Intent intent = new Intent(getActivity(), DeviceCtrlActivity.class);
                        intent.putExtra("EXTRA_DATA",true);
                        intent.putExtra("EXTRA_POJO", (Device)shortcut.get(position));
                        getActivity().startActivity(intent);
                    }else if (shortcut.get(position) instanceof Room){
                        Bundle paramBundle = new Bundle();
                        paramBundle.putSerializable("EXTRA_DATA",(Room) shortcut.get(position));
                        openActivity(RoomActivity.class,paramBundle);
                    }else if (shortcut.get(position) instanceof Scene){
                        if (isAdmin){
                            startActivity(new Intent(getActivity(), AddSceneActivity.class)
                                    .putExtra("EXTRA_DATA", (Scene) shortcut.get(position)));
                        }
                    }
                    return false;
                }
            });
        } else {
            adapter.setData(shortcut);
        }
    }

    @Override
    protected void initData() {
        // hasAction prevents the action from being added twice if initData runs again.
        if (!intentFilter.hasAction("ACTION_NOTIFICATION")) {
            intentFilter.addAction("ACTION_NOTIFICATION");
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_home){
            if (PlaceManage.getPlaceManage().getPlaces().size() > 1){
                showPopupDialog(v);
            }
        }
    }
    private void showPopupDialog(View view){
        final ArrayList<HomeEntity> homeEntities = PlaceManage.getPlaceManage().getPlaces();
        // The adapter is kept and refreshed, but a new popup window and list view are built on
        // each open.
        if (selectHomeAdapter == null){
            selectHomeAdapter = new SelectHomeAdapter(getActivity(),homeEntities);
        }else {
            selectHomeAdapter.setData(homeEntities);
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_select_home,null);
         popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                 .LayoutParams.WRAP_CONTENT,true);
        select_home_listView = (ListView) contentView.findViewById(R.id.select_home_listView);
        select_home_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index maps straight into the place list captured when the popup opened.
                changeHome(homeEntities.get(position));
                popupWindow.dismiss();
            }
        });
        select_home_listView.setAdapter(selectHomeAdapter);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_select_home_bg));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity to 0.6 alpha while the popup is open; the dismiss listener restores
        // 1.0, including when the popup closes after a selection.
        lp.alpha = 0.6f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override

            public void onDismiss() {

                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();

                lp.alpha = 1.0f;

                getActivity().getWindow().setAttributes(lp);

            }
        });
        popupWindow.showAsDropDown(view);
    }

    private void changeHome(HomeEntity homeEntity){
        // Choosing the mesh that is already selected does nothing.
        if (!TextUtils.equals(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME),homeEntity.getMeshName())) {
            // The light service, when it exists, is put in idle mode before the credentials
            // change.
            if (TelinkLightService.Instance() != null) {
                TelinkLightService.Instance().idleMode(true);
            }
            Constant.name = homeEntity.getMeshName();
            Constant.password = homeEntity.getMeshPassword();
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                title_home.setText(R.string.my_family);
            } else {
                if (homeEntity != null)
                    title_home.setText(getString(R.string.other_family, homeEntity.getOwner()));
            }
            getSubscribe(homeEntity);
            // The new mesh name, password and selected home are stored before autoConnect and the
            // manager reloads that follow.
            SharedPreferencesUtil.keepShared(Constant.MESH_NAME, Constant.name);
            SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, Constant.password);
            SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME,Constant.name);
            MainActivity.autoConnect();
            DeviceMange.getInstance().reloadLocalData();
            RoomManage.getInstance().reloadLocalData();
            SceneManage.getInstance().reloadLocalData();
            // Rebuilds the grid from the reloaded managers.
            setListData();
        }
    }
    /**
     * Requests the app's subscribed devices and fetches properties for the first one whose MAC
     * equals the home's mesh name; a null list, no match or an error does nothing.
     */
    private void getSubscribe(final HomeEntity homeEntity){
        HttpAgent.Instance().getSubscribeList(MyApplication.getApp().getAppid(), new HttpAgent.ResultCallback<List<SubscribeDevice>>() {
            @Override
            public void onSuccess(int statusCode, List<SubscribeDevice> object) {
                if (object != null) {
                    for (int i = 0; i < object.size(); i++) {
                        SubscribeDevice subscribeDevice = object.get(i);
                        if (TextUtils.equals(subscribeDevice.getMac(), homeEntity.getMeshName())) {

                            getDeviceProperty(subscribeDevice);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
            }
        });
    }
    /**
     * Fetches properties by the subscription's id and hands them to PlaceBean for parsing. When
     * parsing reports finished and the fragment is still attached, onResume runs again to refresh
     * the title, the arrow and the list; the isAdded check keeps getActivity from being used after
     * the fragment is detached.
     */
    private void getDeviceProperty(final SubscribeDevice subscribeDevice){
        HttpAgent.Instance().getDeviceProperty(subscribeDevice.getId()+"", new HttpAgent.ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String object) {
                PlaceBean.Instance().parserDeviceProperty(subscribeDevice, object);
                PlaceBean.Instance().setParserFinishListener(new PlaceBean.ParseFinishListener() {
                    @Override
                    public void parserFinish(String mac) {
                        if (HomeFragment.this.isAdded()) {
                            onResume();
                        }
                    }
                });
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }
        });
    }
}
