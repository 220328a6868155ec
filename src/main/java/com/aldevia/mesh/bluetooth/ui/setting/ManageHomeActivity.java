/*
 * Lists the scenes, rooms and devices marked to appear on the home page and lets the user remove
 * each one from it. A removal clears the item's home flag, saves it back through its manager and
 * rebuilds the whole list from the managers. Device and room removals set a flag that makes the
 * activity call pushPlace once when it is destroyed. Scene removals are saved with
 * SceneManage.add(scene, true) and do not set that flag.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.ManageAddShortcutAdapter;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 类   名：管理首页快捷方式
 */
public class ManageHomeActivity extends BaseActivity {

    private ListView shortcut_listView;// 快捷栏-列表
    private ManageAddShortcutAdapter mSelectedAdapter;// 快捷-列表-数据源
    private ArrayList<Device> deviceArrayList;// 保存的设备信息
    /**
     * This is a raw list mixing Scene, Room and Device objects, in that order, and the same
     * instance is cleared and refilled on every rebuild.
     */
    private ArrayList shortcut;// 保存的快捷信息
    private View emptyView;// 空布局
    /**
     * Set only by device or room removals and checked in onDestroy, so any number of removals
     * leads to at most one push.
     */
    private boolean isNeedSYNC;// 是否需要同步

    private ManageAddShortcutAdapter.AddShortcutListener listener = new ManageAddShortcutAdapter.AddShortcutListener() {
        @Override
        public void addShortcut(Object o) {
            // 取消快捷方式
            if (o instanceof Device) {
                Device device = (Device) o;
                device.setIsShowOnHome(false);
                DeviceMange.getInstance().addDevice(device);
                isNeedSYNC = true;
            } else if (o instanceof Scene) {
                Scene scene = (Scene) o;
                scene.setIsShowOnHome(false);
                SceneManage.getInstance().add(scene, true);
            } else if (o instanceof Room) {
                Room room = (Room) o;
                /** 房间列表中原先remove掉.设置新的属性值以后再重新添加 **/
                RoomManage.getInstance().remove(room);
                room.setIsShowOnHome(false);
                RoomManage.getInstance().add(room);
                isNeedSYNC = true;
            }
            // Rebuilding from the managers drops the removed item, because its home flag is now
            // false.
            initData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_home);
        shortcut_listView = (ListView) findViewById(R.id.shortcut_listView);
        findViewById(R.id.back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.my_homepage_title);
        emptyView = findViewById(R.id.empty_view);

        initData();
    }

    /**
     * 初始化列表数据
     */
    private void initData() {
        // 快捷信息列表
        if (shortcut == null) {
            shortcut = new ArrayList();
        }
        shortcut.clear();

        // 所有场景信息
        for (int i = 0; i < SceneManage.getInstance().size(); i++) {
            if (SceneManage.getInstance().get(i).isShowOnHome()) {
                shortcut.add(SceneManage.getInstance().get(i));
            }
        }

        // 所有房间信息
        for (int i = 0; i < RoomManage.getInstance().get().size(); i++) {
            if (RoomManage.getInstance().get().get(i).isShowOnHome()) {
                shortcut.add(RoomManage.getInstance().get().get(i));
            }
        }

        // 所有设备信息
        deviceArrayList = DeviceMange.getInstance().getAllDevices();
        for (int i = 0; i < deviceArrayList.size(); i++) {
            if (deviceArrayList.get(i).isShowOnHome()) {
                shortcut.add(deviceArrayList.get(i));
            }
        }
        /** 加载数据到列表 */
        if (mSelectedAdapter == null) {
            mSelectedAdapter = new ManageAddShortcutAdapter(ManageHomeActivity.this, shortcut, true);
            shortcut_listView.setEmptyView(emptyView);
            shortcut_listView.setAdapter(mSelectedAdapter);
            mSelectedAdapter.setAddShortcutListener(listener);
        } else {
            mSelectedAdapter.setData(shortcut);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pushing here batches all device and room changes made on this screen into one pushPlace
        // call.
        if(isNeedSYNC){
            PlaceBean.Instance().pushPlace();
        }
    }

    @Override
    public void onClickListener(View v) {
        // Only the back view is registered with this listener in onCreate.
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
