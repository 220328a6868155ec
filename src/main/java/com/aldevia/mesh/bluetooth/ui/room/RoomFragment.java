/*
 * Shows the lights of one room in a grid whose first cell is a master switch for the whole room,
 * and sends on/off, remote-group and delete commands for them through CtrlDeviceHandler. onResume
 * rebuilds deviceList from the global device list and hands it to the adapter and the room. A
 * local broadcast receiver and a GET_GROUP event listener are registered there and removed in
 * onPause. Deleting the room runs as a chain of Handler messages that removes the room group from
 * one device at a time, advanced either by a timeout or by a GET_GROUP report from that device,
 * and ends by clearing group ids, saving and closing the activity.
 */
package com.aldevia.mesh.bluetooth.ui.room;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.RoomAdapter;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.setting.DeviceCtrlActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间中的灯列表
 */
public class RoomFragment extends BaseFragment implements EventListener<String> {


    /**
     * Room being shown, taken from the EXTRA_DATA argument and replaced by a fresh RoomManage
     * lookup in onResume and on each notification broadcast; a null lookup result means the room
     * no longer exists.
     */
    private Room room;
    private GridView gdRoomDevice;
    private RoomAdapter adapter;
    /**
     * Backing list for the adapter, which receives this same list object; grid position p maps to
     * index p - 1 because cell 0 is the room switch.
     */
    private List<Device> deviceList = new ArrayList<>();
    private Dialog dialog;
    private Dialog alertDialog;
    private View tvNoData;
    private View view = null;
    /**
     * Time of the last master-switch tap, used to collapse rapid taps into one online-status
     * query.
     */
    private long lastClickTime;
    /**
     * Handler message codes: status query, delete one device's group, finish the deletion, and
     * retry timeout.
     */
    private final int STATUS_ONLINE_ID = 1234;
    private final int DELETE_ROOM = 1235;
    private final int DELETE_FINISH = 1236;
    private final int DELETE_TIME_OUT = 1237;
    /**
     * Device whose group removal is being awaited; performed compares incoming GET_GROUP reports
     * against its mesh address.
     */
    private Device currentDevice;
    /**
     * Index of the device that has had its first delete attempt; -1 before any, and reset in
     * showDeleteDlg so index 0 counts as a first attempt.
     */
    private int currentDeleteIndex = -1;

    private Dialog progressDialog;

    /**
     * Each device index gets DELETE_ROOM twice: the first time it sends deleteGroup, records the
     * index and arms a 500 ms DELETE_TIME_OUT; if no report cancels that, the timeout resends
     * DELETE_ROOM for the same index, which sends deleteGroup again and moves on. With 3 devices
     * and no reports the order is 0, 0, 1, 1, 2, 2, then DELETE_FINISH 100 ms later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == STATUS_ONLINE_ID) {
                CtrlDeviceHandler.onlineStatus(1, 1000);
            } else if (msg.what == DELETE_ROOM) {
                // currentDevice is set before the command goes out so that a report from this
                // device can be matched in performed.
                currentDevice = room.getDeviceList().get(msg.arg1);
                CtrlDeviceHandler.deleteGroup(room.getDeviceList().get(msg.arg1),room);
                // Second attempt for this index: advance without waiting for a report, to the next
                // index after 500 ms or, after the last index, to DELETE_FINISH after 100 ms.
                if (currentDeleteIndex == msg.arg1) {
                    if (room.getDeviceList().size() - 1 <= currentDeleteIndex) {
                        handler.sendEmptyMessageDelayed(DELETE_FINISH, 100);
                    } else {
                        Message message = new Message();
                        message.what = DELETE_ROOM;
                        message.arg1 = msg.arg1 + 1;
                        handler.sendMessageDelayed(message, 500);
                    }
                } else {
                    Log.e("--->>--", "--->>---" + msg.arg1);
                    // First attempt: record the index and schedule the retry; performed removes
                    // this retry if the device reports that it left the room's group.
                    currentDeleteIndex = msg.arg1;
                    Message message = new Message();
                    message.what = DELETE_TIME_OUT;
                    message.arg1 = currentDeleteIndex;
                    handler.sendMessageDelayed(message, 500);
                }
            } else if (msg.what == DELETE_FINISH) {
                // The room's lights are left without a room, as the room edit screen does.
                for (Device device : deviceList) {
                    device.setGroupId(0);
                }
                // Saves the devices after their group ids are cleared; the menu dialog dismissed
                // next is the one opened by doneClick, the path through which deletion is started.
                DeviceMange.getInstance().saveDevices(null);
                dialog.dismiss();
                PlaceBean.Instance().pushPlace();
                progressDialog.dismiss();
                getAct().finish();
            } else if (msg.what == DELETE_TIME_OUT) {
                // Retry: requeues DELETE_ROOM with the same index, which the branch above treats
                // as the second attempt because currentDeleteIndex already equals it.
                Message message = new Message();
                message.what = DELETE_ROOM;
                message.arg1 = msg.arg1;
                handler.sendMessageDelayed(message, 0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls and detached from any earlier parent before it is
        // returned, since a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_room, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        room = (Room) getArguments().get("EXTRA_DATA");
        return view;
    }

    @Override
    protected void initView(View view) {
        gdRoomDevice = (GridView) findViewById(R.id.list_device);
        tvNoData = findViewById(R.id.tv_no_data);
        // Cleared before the adapter is built because the adapter is handed this same list object.
        deviceList.clear();
        //创建设备列表适配器
        adapter = new RoomAdapter(getAct(), deviceList);
        gdRoomDevice.setAdapter(adapter);
        adapter.setClickListener(new RoomAdapter.ClickListener() {
            @Override
            public void onClicked(View v, int position) {
                if (position == 0) {
                    //第一项为房间总开关
                    if (adapter.isAllOpen()) {
                        //如果状态是开，则关闭所有的灯
                        CtrlDeviceHandler.groupOff(room.getRoomId());
                    } else {
                        //如果状态是关闭，则开启所有的灯
                        CtrlDeviceHandler.groupOn(room.getRoomId());
                    }
                    //将图标状态取反
                    adapter.setIsAllOpen(!adapter.isAllOpen());
                    // Taps less than 1000 ms apart drop the pending query, so one onlineStatus
                    // call runs 1000 ms after the last tap; taps at 0 and 600 ms give a single
                    // query at 1600 ms.
                    if (System.currentTimeMillis() - lastClickTime > 1000) {
                    } else {
                        handler.removeMessages(STATUS_ONLINE_ID);
                    }
                    lastClickTime = System.currentTimeMillis();
                    handler.sendEmptyMessageDelayed(STATUS_ONLINE_ID, 1000);
                } else {
                    Device device = deviceList.get(position - 1);
                    if (device.getDeviceType() == 241 || device.getDeviceType() == 242) {
                        //遥控器类设备：切换其绑定的第三组
                        getRemoteGroupId(device);
                        // The toggle needs a stored bind map with at least three entries and
                        // switches entry 2. The connection status serves as the toggle state, and
                        // the three saved flags are written false when switching on and true when
                        // switching off.
                        if (device.getGroupMap()!=null){
                            if (device.getConnectionStatus()==ConnectionStatus.OFF){
                                CtrlDeviceHandler.remoteGroupOn(device.getGroupMap()[2]);
                                device.setConnectionStatus(ConnectionStatus.ON);
                                SharedPreferencesUtil.keepShared("remote_third_group_status" + device.getMeshAddress(),false);
                                SharedPreferencesUtil.keepShared("remote_first_group_status" + device.getMeshAddress(), false);
                                SharedPreferencesUtil.keepShared("remote_second_group_status" + device.getMeshAddress(), false);
                            }else {
                                CtrlDeviceHandler.remoteGroupOff(device.getGroupMap()[2]);
                                device.setConnectionStatus(ConnectionStatus.OFF);
                                SharedPreferencesUtil.keepShared("remote_third_group_status" + device.getMeshAddress(),true);
                                SharedPreferencesUtil.keepShared("remote_first_group_status" + device.getMeshAddress(), true);
                                SharedPreferencesUtil.keepShared("remote_second_group_status" + device.getMeshAddress(), true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        CtrlDeviceHandler.switchLight(deviceList.get(position - 1));
                    }
                }
            }

            @Override
            public boolean onLongClicked(View v, int position) {
                if (position > 0) {
                    Intent intent = new Intent(getActivity(), DeviceCtrlActivity.class);
                    intent.putExtra("EXTRA_DATA", true);
                    intent.putExtra("EXTRA_POJO", deviceList.get(position - 1));
                    getActivity().startActivity(intent);
                } else {
                    //显示房间控制界面
                    getAct().showCtrlRoomFg();
                }
                return false;
            }
        });
    }

    /**
     * Parses the JSON int array saved under bind_remote plus the mesh address and stores it on the
     * device; if parsing throws, the device keeps its previous map and only a log line is written.
     */
    public void getRemoteGroupId(Device device) {
        int meshAddress = device.getMeshAddress();
        String remoteGroup = SharedPreferencesUtil.queryValue("bind_remote" + meshAddress );
        Type objectType = new TypeToken<int[]>() {
        }.getType();
        try {
            int[] groupMap = new Gson().fromJson(remoteGroup, objectType);
            device.setGroupMap(groupMap);
            Log.e("读取:Remote_GroupId", "" + groupMap);
        } catch (Exception e) {
            Log.e("读取:Remote_GroupId", "组信息为空");
        }
    }

    private RoomActivity getAct() {
        return (RoomActivity) getActivity();
    }

    @Override
    protected void initData() {

    }

    /**
     * On each ACTION_NOTIFICATION, looks the room up again by id; if it is gone the user is told
     * and the activity closes, otherwise the title and grid are refreshed from the room's current
     * device list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_NOTIFICATION") && room != null) {
                room = RoomManage.getInstance().getRoomById(room.roomId);
                if (room == null) {
                    showRoomGoneDialog();
                } else {
                    room = RoomManage.getInstance().getRoomById(room.roomId);
                    if (room != null) {
                        getAct().titleView.setText(room.name);
                        adapter.setData(room.getDeviceList());
                    }
                }
            }
        }
    };

    /**
     * Not cancelable, so the user must confirm, and confirming finishes the activity because the
     * room no longer exists.
     */
    private void showRoomGoneDialog() {
        alertDialog = CustomDialog.createErrorDialog(getAct(),
                getString(R.string.tips),
                getString(R.string.had_deleted, getAct().titleView.getText().toString()),
                getString(R.string.definite_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        getAct().finish();
                    }
                }, getString(R.string.definite_text), null);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so group reports and broadcasts reach this
        // screen only while it is resumed.
        MyApplication.getApp().addEventListener(NotificationEvent.GET_GROUP, this);
        LocalBroadcastManager.getInstance(getAct()).registerReceiver(receiver, intentFilter);
        deviceList.clear();
        // Rebuilds the list in the order of the global device list. It matches by the room's
        // device list when there is one, otherwise by the device's group id. The list is then
        // written back to the room, which keeps a copy of it.
        if (room != null) {
            // Matches by both id and name; if none matches, the early return skips filling the
            // adapter.
            room = RoomManage.getInstance().getRoomByIdAndName(room.roomId, room.name);
            if (room == null) {
                showRoomGoneDialog();
                return;
            }
            getAct().setTitle(room.name);
            List<Device> devices = DeviceMange.getInstance().getAllDevices();
            if (room.getDeviceList() != null) {
                for (int i = 0; i < devices.size(); i++) {
                    if (room.getDeviceList().contains(devices.get(i))) {
                        deviceList.add(devices.get(i));
                    }
                }
            } else {
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).getGroupId() == room.getRoomId()) {
                        deviceList.add(devices.get(i));
                    }
                }
            }
            room.setDeviceList(deviceList);
        }
        adapter.setIsAllOpen(room.isOpen());
        adapter.setData(deviceList);
        tvNoData.setVisibility(View.GONE);
        gdRoomDevice.setVisibility(View.VISIBLE);
    }

    @Override
    public void doneClick(View v) {
        // Kept in a field because DELETE_FINISH dismisses it once a deletion completes.
        dialog = CustomDialog.createMenuDialog(getAct(), R.layout.dialog_room_more_layout);
        dialog.findViewById(R.id.dialog_edit_view).setOnClickListener(dialogClick);
        dialog.findViewById(R.id.dialog_delete_view).setOnClickListener(dialogClick);
        dialog.findViewById(R.id.dialog_cancel_view).setOnClickListener(dialogClick);
        dialog.show();
    }

    private View.OnClickListener dialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_delete_view:
                    showDeleteDlg();
                    break;
                case R.id.dialog_cancel_view:
                    dialog.dismiss();
                    break;
                case R.id.dialog_edit_view:
                    Intent intent = new Intent();
                    // Opens the room editor with this room; the list is rebuilt in onResume when
                    // the user comes back.
                    intent.setClass(getActivity(), AddRoomActivity.class);
                    intent.putExtra("EXTRA_DATA", room);
                    startActivity(intent);
                    dialog.dismiss();
                    break;
            }
        }
    };

    private void showDeleteDlg() {
        String alert = getString(R.string.sure_del_room);
        String title = getString(R.string.tips);
        // The first offline device found switches the title and message to the offline warning;
        // otherwise the plain confirmation is shown.
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            if (deviceList.get(i).getConnectionStatus() == ConnectionStatus.OFFLINE) {
                title = getString(R.string.had_offline_device);
                alert = getString(R.string.had_offline_device_content);
                break;
            }
        }
        currentDeleteIndex = -1;
        alertDialog = CustomDialog.createErrorDialog(getAct(), title, alert,
                getString(R.string.canel_text),
                null, getString(R.string.definite_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // This screen deletes the room itself: no "room gone" reload while it does.
                        LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(receiver);
                        // The room is removed from RoomManage before its devices are told, so the
                        // chain works from the room object held in this fragment.
                        RoomManage.getInstance().remove(room);
                        progressDialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // A room without devices skips the chain and goes straight to
                        // DELETE_FINISH.
                        int size = room.getDeviceList() != null ? room.getDeviceList().size() : 0;
                        if (size > 0) {
                            Message message = new Message();
                            message.what = DELETE_ROOM;
                            message.arg1 = 0;
                            handler.sendMessageDelayed(message, 0);
                        } else {
                            handler.sendEmptyMessage(DELETE_FINISH);
                        }
                    }
                });
        alertDialog.show();
    }

    @Override
    public boolean back() {
        // Back closes the whole activity and reports the event as handled.
        getAct().finish();
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        MyApplication.getApp().removeEventListener(this);
        LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(receiver);
    }

    @Override
    public void performed(Event<String> event) {
        if (event.getType().equals(NotificationEvent.GET_GROUP)) {
            int src = ((NotificationEvent) event).getArgs().src;
            // Negative source addresses are raised by 64 before they are compared with the mesh
            // address.
            if (src < 0) {
                src += 64;
            }
            List<Integer> groupList = XlinkUtils.getLightGroups(((NotificationEvent) event).getArgs().params);
            // Advances the delete chain as soon as the awaited device reports groups that no
            // longer include this room, instead of waiting for the 500 ms retry.
            if (currentDevice != null && src == currentDevice.getMeshAddress() && !groupList.contains(room.getRoomId())) {
                // Only the current device's report cancels its pending retry.
                handler.removeMessages(DELETE_TIME_OUT);
                // From the last index this finishes after 100 ms; otherwise the next index starts
                // at once, so with 3 devices a report for index 1 sends DELETE_ROOM for index 2
                // immediately.
                if (currentDeleteIndex >= room.getDeviceList().size() - 1) {
                    handler.sendEmptyMessageDelayed(DELETE_FINISH, 100);
                } else {
                    Message message = new Message();
                    message.what = DELETE_ROOM;
                    message.arg1 = currentDeleteIndex + 1;
                    handler.sendMessageDelayed(message, 0);
                }
            }
        }
    }

    /**
     * Matches only the ACTION_NOTIFICATION broadcast that receiver handles.
     */
    private IntentFilter intentFilter = new IntentFilter("ACTION_NOTIFICATION");
}
