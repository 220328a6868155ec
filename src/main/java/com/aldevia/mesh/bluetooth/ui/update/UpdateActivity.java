/*
 * Sorts every device for which isUpdate returns true into two lists. Offline devices go to the
 * non-upgradable list, except type 241, which stays upgradable even when offline. onResume
 * rebuilds both lists each time, switches between the latest-firmware notice and the list views,
 * and feeds the lists to two UpdateAdapter instances. An upgrade starts either for one device,
 * from a row's right-hand button, or for all upgradable devices at once. Both paths open
 * UpgradeNowActivity with mesh addresses in a Bundle under UpdateBulbsActivity.MeshAddress, and a
 * confirmation dialog sits between the tap and the launch when a remote type is involved.
 */
package com.aldevia.mesh.bluetooth.ui.update;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.UpdateAdapter;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.ui.BaseFragmentActivity;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/*
设备升级管理界面
* */
public class UpdateActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Both lists are created once, then cleared and refilled by setListData; the adapters receive
     * these same list objects through setData.
     */
    private List<Device> availableBulbs = new ArrayList<>();//可升级的设备
    private List<Device> unavailableBulbs = new ArrayList<>();//不可以升级的设备
    private ListView mAvailableListView;
    private ListView mUnAvailableListView;
    private View fgt_update_list_bg;//升级界面背景视图
    private View upgrade_layout;//可升级设备显示布局
    private View un_upgrade_layout;//不可升级设备显示布局
    private View layout_is_lastest;//最新固件提示界面
    private Button act_account_button;   //开始升级按钮

    private UpdateAdapter availableAdapter;
    private UpdateAdapter unavailableAdapter;
    /**
     * Holds the most recently created tips dialog so its confirm handler can dismiss it; each new
     * dialog replaces the reference.
     */
    private CustomDialog remoteTipsDlg;

    /**
     * 界面初始
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_firm);
        initWeight();
    }

    private void initWeight(){
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.act_account_button).setOnClickListener(this);

        ((TextView)findViewById(R.id.title)).setText(R.string.upgrade_device);
        mAvailableListView = (ListView) findViewById(R.id.available_bulbs_list);
        mUnAvailableListView = (ListView) findViewById(R.id.unavailable_bulbs_list);
        fgt_update_list_bg = findViewById(R.id.fgt_update_list_bg);
        upgrade_layout = findViewById(R.id.upgrade_layout);
        un_upgrade_layout = findViewById(R.id.un_upgrade_layout);
        layout_is_lastest = findViewById(R.id.layout_is_lastest);
        act_account_button = (Button)findViewById(R.id.act_account_button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate lets the lists reflect device changes made while
        // another screen was on top.
        setListData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.act_account_button:
                //一键升级
                boolean isRemote = false;
                ArrayList<Integer> ids = new ArrayList<Integer>();
                // Collects every upgradable device's mesh address in list order. If any of them
                // has type 241 or 242, the whole batch waits on the tips dialog; for example,
                // types [5, 241] give two addresses and the dialog.
                for (int i = 0; i < availableBulbs.size(); i++) {
                    if(availableBulbs.get(i).getDeviceType() == 241 || availableBulbs.get(i).getDeviceType() == 242){
                        isRemote = true;
                    }
                    ids.add(availableBulbs.get(i).getMeshAddress());
                }
                if(isRemote){//有遥控器，弹出提示对话框
                    showAppUpgradeDialog(ids);
                }else{
                    // The batch Bundle carries an Integer list plus EXTRA_DATA true. The
                    // single-device path puts one int under the same key and no EXTRA_DATA.
                    Bundle paramBundle = new Bundle();
                    paramBundle.putIntegerArrayList(UpdateBulbsActivity.MeshAddress,ids);
                    paramBundle.putBoolean("EXTRA_DATA", true);
                    openActivity(UpgradeNowActivity.class, paramBundle);
                }
                break;
        }
    }


    private void setListData() {
        // Clearing first keeps repeated onResume calls from duplicating rows.
        availableBulbs.clear();
        unavailableBulbs.clear();
        for (Device light : DeviceMange.getInstance().getAllDevices()) {
            //放入升级对应列表中
            if(light.isUpdate()){
                // An offline device of type 241 still lands in the upgradable list; any status
                // other than OFFLINE counts as reachable.
                if(light.getConnectionStatus() == ConnectionStatus.OFFLINE && light.getDeviceType() != 241){

                    unavailableBulbs.add(light);
                }else {
                    availableBulbs.add(light);
                }
            }
        }

        //布局数据更新
        if(unavailableBulbs.isEmpty() && availableBulbs.isEmpty()){//无固件更新
            // With nothing to update, only the latest-firmware notice shows.
            fgt_update_list_bg.setVisibility(View.GONE);
            layout_is_lastest.setVisibility(View.VISIBLE);
        }else{
            fgt_update_list_bg.setVisibility(View.VISIBLE);
            layout_is_lastest.setVisibility(View.GONE);
            if(unavailableBulbs.isEmpty()){//无不能升级
                un_upgrade_layout.setVisibility(View.GONE);
            }else{
                un_upgrade_layout.setVisibility(View.VISIBLE);
            }
            // For example, with no upgradable devices but two offline ones, the list background
            // and the non-upgradable section show, while the upgradable section and the
            // upgrade-all button are hidden.
            if(availableBulbs.isEmpty()){
                upgrade_layout.setVisibility(View.GONE);
                act_account_button.setVisibility(View.GONE);
            }else{
                upgrade_layout.setVisibility(View.VISIBLE);
                act_account_button.setVisibility(View.VISIBLE);
            }

        }


        //数据显示列表更新
        if (availableAdapter == null) {
            // Adapters are built and attached on the first pass only; later passes just hand them
            // the refilled lists. Only the upgradable adapter gets the right-click listener.
            availableAdapter = new UpdateAdapter(this, true);
            availableAdapter.setData(availableBulbs);
            mAvailableListView.setAdapter(availableAdapter);
            availableAdapter.setOnRightClickListener(onRightClickListener);
        } else {
            availableAdapter.setData(availableBulbs);
        }

        if (unavailableAdapter == null) {
            unavailableAdapter = new UpdateAdapter(this, false);
            unavailableAdapter.setData(unavailableBulbs);
            mUnAvailableListView.setAdapter(unavailableAdapter);
        } else {
            unavailableAdapter.setData(unavailableBulbs);
        }
        // Runs after both adapters hold the new data, so both lists are sized from the current
        // rows.
        XlinkUtils.setListViewHeightBasedOnChildren2(mAvailableListView);
        XlinkUtils.setListViewHeightBasedOnChildren2(mUnAvailableListView);
    }

    private UpdateAdapter.OnRightClickListener onRightClickListener = new UpdateAdapter.OnRightClickListener() {
        /**
         * 升级列表中设备需要升级时点击右侧进行固件升级处理
         */
        @Override
        public void onRightClick(View view, int position, Device mLight) {
            // The device is re-read from the adapter by position rather than taken from the mLight
            // argument. Only type 241 prompts here; type 242 goes straight to the upgrade screen.
            Device light = availableAdapter.getItem(position);
            if(light.getDeviceType() == 241){//如果是遥控器，弹出提示对话框
                showAppUpgradeDialog(position);
            }else{//不是遥控器，跳转到升级页面
                Bundle paramBundle = new Bundle();
                paramBundle.putInt(UpdateBulbsActivity.MeshAddress, light.getMeshAddress());
                openActivity(UpgradeNowActivity.class, paramBundle);
            }
        }
    };


    /**
     * Captures only the position. The device is looked up again when confirm is pressed, so it is
     * whatever the adapter holds at that moment.
     */
    private void showAppUpgradeDialog(final int position) {
        remoteTipsDlg = CustomDialog.createErrorDialog(this,
                getString(R.string.tips),getString(R.string.remote_tips),
                getString(R.string.ota_remote_tips),
                getString(R.string.canel_text),
                null,
                getString(R.string.definite_text),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Device light = availableAdapter.getItem(position);

                        Bundle paramBundle = new Bundle();
                        paramBundle.putInt(UpdateBulbsActivity.MeshAddress, light.getMeshAddress());
                        openActivity(UpgradeNowActivity.class, paramBundle);
                        remoteTipsDlg.dismiss();
                    }
                });
        remoteTipsDlg.show();
    }

    //////////一键升级
    private void showAppUpgradeDialog(final ArrayList<Integer> ids){
        // Batch variant of the dialog: on confirm it sends the same Bundle as the direct batch
        // path, the address list with EXTRA_DATA true.
        remoteTipsDlg = CustomDialog.createErrorDialog(this,
                getString(R.string.tips),getString(R.string.remote_tips),
                getString(R.string.ota_remote_tips),
                getString(R.string.canel_text),
                null,
                getString(R.string.definite_text),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle paramBundle = new Bundle();
                        paramBundle.putIntegerArrayList(UpdateBulbsActivity.MeshAddress,ids);
                        paramBundle.putBoolean("EXTRA_DATA", true);
                        openActivity(UpgradeNowActivity.class, paramBundle);
                        remoteTipsDlg.dismiss();
                    }
                });
        remoteTipsDlg.show();
    }


    /**
     * 根据ListView的所有子项的高度设置其高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Sizes a ListView so every row fits without scrolling inside the list. It returns without
        // change when the list or its adapter is null.
        if (listView == null) {
            return;
        }
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each row reports its
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; three rows of 60px with a 2px divider give
        // 180 + 2×2 = 184px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
