/*
 * Lets the user choose which devices appear as shortcuts on the home screen. getDevices splits all
 * devices from DeviceMange into those with isShowOnHome set and the rest. updateDataSet then loads
 * both lists into their adapters, and shows the empty view when both lists are empty. Adding or
 * removing a shortcut flips the device's flag, stores the device back with addDevice and rebuilds
 * both lists. A delayed handler message calls PlaceBean.pushPlace once the changes have paused for
 * a second, and the title-bar button toggles an edit mode on the selected list.
 */
package com.aldevia.mesh.bluetooth.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.ManageAddShortcutAdapter;
import com.aldevia.mesh.bluetooth.adapter.ManageSelectedShortcutAdapter;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class DeviceShortcutFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTitleBarRightView;
    /**
     * Edit mode for the shown list; the title-bar button flips it, and it is passed to that list's
     * adapter on each updateDataSet.
     */
    private boolean isEditAble = false;
    private ListView mSelectedListView, mUnselectedListView;
    private ManageSelectedShortcutAdapter mSelectedAdapter;
    private ManageAddShortcutAdapter mAddSelectedAdapter;
    /**
     * Devices not on the home screen, offered for adding.
     */
    private ArrayList<Device> listDevice = new ArrayList<Device>();
    /**
     * Devices shown on the home screen. getDevices clears and refills both lists in place, so the
     * adapters keep the same instances.
     */
    private ArrayList<Device> selectedShortCut = new ArrayList<Device>();
    private View emptyView, contentView;
    private ImageView manage_shortcut_empty_img;
    private TextView manage_shortcut_empty_text;
    /**
     * Message id for the delayed push; it is removed and re-sent on each change, so pending pushes
     * collapse into one.
     */
    private final int UPDATE_MSG = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shortcut_manage_layout, null);
    }


    @Override
    protected void initView(View view) {
        mTitleBarRightView = (TextView) view.findViewById(R.id.title_bar_right);
        mTitleBarRightView.setOnClickListener(this);
        view.findViewById(R.id.title_back).setOnClickListener(this);
        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.add_device);
        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        mUnselectedListView = (ListView) view.findViewById(R.id.manage_shortcut_unselect_listview1);
        emptyView = view.findViewById(R.id.manage_shortcut_empty);
        contentView = view.findViewById(R.id.manage_shortcut_scrollview);
        manage_shortcut_empty_img = (ImageView) view.findViewById(R.id.manage_shortcut_empty_img);
        manage_shortcut_empty_text = (TextView) view.findViewById(R.id.manage_shortcut_empty_text);

        mSelectedAdapter = new ManageSelectedShortcutAdapter(getActivity(), selectedShortCut, isEditAble);
        mSelectedAdapter.setDeleteShortcutListener(deleteShortcutListener);
        mSelectedListView.setAdapter(mSelectedAdapter);

        mAddSelectedAdapter = new ManageAddShortcutAdapter(getActivity(), listDevice);
        mAddSelectedAdapter.setAddShortcutListener(addListener);

        mUnselectedListView.setAdapter(mAddSelectedAdapter);

        // This runs last because updateDataSet needs both adapters and all the views set up above.
        getDevices();
    }

    @Override
    protected void initData() {

    }
    //不显示到桌面
    private ManageSelectedShortcutAdapter.DeleteShortcutListener deleteShortcutListener = new ManageSelectedShortcutAdapter.DeleteShortcutListener() {
        @Override
        public void onDeleted(Object object) {
            if(object instanceof Device){
                // Cancels any pending push and schedules a new one a second later. If three
                // devices are toggled half a second apart, there is a single push one second after
                // the last toggle.
                handler.removeMessages(UPDATE_MSG);
                handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);
                Device device = (Device)object;
                device.setIsShowOnHome(false);
                // Writes the changed flag back through DeviceMange before the lists are rebuilt
                // from it.
                DeviceMange.getInstance().addDevice(device);
                getDevices();
            }
        }
    };
    //显示到桌面
    private ManageAddShortcutAdapter.AddShortcutListener addListener = new ManageAddShortcutAdapter.AddShortcutListener() {
        @Override
        public void addShortcut(Object object) {
            if(object instanceof Device){
                handler.removeMessages(UPDATE_MSG);
                // Same debounce as removal: only the last change within a second triggers
                // pushPlace.
                handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);
                Device device = (Device)object;
                device.setIsShowOnHome(true);
                DeviceMange.getInstance().addDevice(device);
                getDevices();
            }
        }
    };

    /**
     * Created without a Looper argument, so it handles messages on the thread that built the
     * fragment.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == UPDATE_MSG){
                PlaceBean.Instance().pushPlace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                getActivity().finish();
                break;
            case R.id.title_bar_right:
                // With no shortcuts there is nothing to edit, so the button is hidden instead of
                // toggled.
                if (selectedShortCut.size() < 1) {//快捷方式没有设备时 隐藏编辑按钮
                    mTitleBarRightView.setVisibility(View.GONE);
                } else {
                    isEditAble = !isEditAble;
                    if (isEditAble) {
                        mTitleBarRightView.setText(R.string.my_homepage_ok);
                    } else {
                        mTitleBarRightView.setText(R.string.my_homepage_edit);
                    }
                    // Reloads the data so the selected adapter picks up the new edit flag.
                    updateDataSet();
                }
                break;
        }
    }

    private void getDevices() {
        selectedShortCut.clear();
        listDevice.clear();
        // Both lists keep the order of getAllDevices. With A shown and B, C hidden, adding C gives
        // shown [A, C] and the rest [B], whatever order the clicks came in.
        for(int i=0; i<DeviceMange.getInstance().getAllDevices().size();i++){
            if(DeviceMange.getInstance().getAllDevices().get(i).isShowOnHome()){
                selectedShortCut.add(DeviceMange.getInstance().getAllDevices().get(i));
            }else{
                listDevice.add(DeviceMange.getInstance().getAllDevices().get(i));
            }
        }

        updateDataSet();
    }

    private void updateDataSet() {
        mSelectedAdapter.setData(selectedShortCut, isEditAble);
        mAddSelectedAdapter.setData(listDevice);
        // Sizes each list from its rows so that both show in full inside contentView.
        XlinkUtils.setListViewHeightBasedOnChildren2(mSelectedListView);
        XlinkUtils.setListViewHeightBasedOnChildren2(mUnselectedListView);

        // The empty view appears only when there are no devices at all; if every device is on one
        // side, the content stays visible.
        if (selectedShortCut.size() < 1 && listDevice.size() < 1) {
            //数据为空
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            manage_shortcut_empty_img.setImageResource(R.mipmap.device_no_shortcut);
            manage_shortcut_empty_text.setText(R.string.no_device_info);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
