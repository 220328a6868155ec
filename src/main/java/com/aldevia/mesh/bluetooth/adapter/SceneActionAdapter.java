/*
 * Lists a scene's device actions, each row showing a device name, an on or off action and an
 * online or offline icon. While the scene is under its limit, an add row follows the actions.
 * getCount sets isMaxCount, which getView reads to decide whether the last position is the add
 * row, so the count must be taken before rows are drawn. Device details are looked up in
 * DeviceMange by each action's mesh id.
 */
package com.aldevia.mesh.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.List;

/**
 * 场景 List Adapter
 */
public class SceneActionAdapter extends BaseAdapter {

    private Context context;
    private List<SceneDevice> data;
    /**
     * Set in getCount when the list holds 64 or more actions; while true the add row is hidden.
     */
    private boolean isMaxCount;//数量是否超过限制

    public SceneActionAdapter(Context context, List<SceneDevice> data) {
        super();
        this.context = context;
        this.data = data;
    }

    /**
     * Only swaps the list and triggers no refresh, so the caller must notify the adapter.
     */
    public void setData(List<SceneDevice> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        int count;
        if (data == null) {
            count = 1;
        } else {
            // Three actions give 4 rows with the add row at position 3. Sixty-four or more give
            // exactly 64 rows and no add row, so entries past index 63 are not shown. A null list
            // gives one row.
            if (data.size() >= 64) {
                isMaxCount = true;
            } else {
                isMaxCount = false;
            }
            if (isMaxCount) {
                count = 64;
            } else {
                count = data.size() + 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_action_device, null);
        }
        View scene_item_layout = XlinkUtils.getAdapterView(convertView, R.id.add_action_view);
        // The add row takes the last position only below the limit; every other position indexes
        // directly into data.
        if ((position == getCount() - 1) && !isMaxCount) {
            scene_item_layout.setVisibility(View.VISIBLE);
        } else {
            scene_item_layout.setVisibility(View.GONE);
            TextView tvName = (TextView) XlinkUtils.getAdapterView(convertView, R.id.tv_name);
            tvName.setText(getName(data.get(position)));

            TextView action = (TextView) XlinkUtils.getAdapterView(convertView, R.id.scene_action);
            action.setText(data.get(position).isOpenLight() ? R.string.turn_on1 : R.string.turn_off1);

            ImageView deviceImg = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.img_icon);
            Device device = DeviceMange.getInstance().getDeviceByMesh(data.get(position).getDeviceMeshId());
            // A device missing from DeviceMange is drawn the same as an offline one.
            if (device == null || device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
                deviceImg.setImageResource(R.mipmap.group_offline_light);
            } else {
                deviceImg.setImageResource(R.mipmap.group_light);
            }
        }
        return convertView;
    }

    /**
     * Prefers the live device's name, and falls back to the name stored with the scene action when
     * no device has that mesh id.
     */
    private String getName(SceneDevice sceneDevice) {
        Device device = DeviceMange.getInstance().getDeviceByMesh(sceneDevice.getDeviceMeshId());
        return device != null ? device.getName() : sceneDevice.getName();
    }

}
