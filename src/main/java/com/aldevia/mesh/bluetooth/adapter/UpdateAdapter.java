/*
 * Lists Device objects, each row with an icon, a name and an update button. Each row looks the
 * device up again in DeviceMange by mesh address and falls back to the listed device when there is
 * no match. The icon depends on device type 241 and offline status. The button shows only when the
 * adapter was built with isUpdate and the device reports isUpdate(). Button taps go to the
 * OnRightClickListener with the position and the listed device.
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
import com.aldevia.mesh.bluetooth.manage.DeviceMange;

import java.util.List;

public class UpdateAdapter extends BaseAdapter {
    private Context mContext;
    private OnRightClickListener rightClickListener;
    private List<Device> bulbs;
    /**
     * Fixed at construction; false hides the update button on every row.
     */
    private boolean isUpdate;

    public UpdateAdapter(Context context, boolean isUpdate) {
        mContext = context;
        this.isUpdate = isUpdate;
    }

    public void setData(List<Device> bulbs) {
        this.bulbs = bulbs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData is called there are no rows.
        return bulbs == null ? 0 : bulbs.size();
    }

    @Override
    public Device getItem(int position) {
        return bulbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_update_bulbs_item, null);
            viewHolder.leftImage = convertView.findViewById(R.id.view_groups_item_left_image);
            viewHolder.textView = convertView.findViewById(R.id.view_groups_item_text);
            viewHolder.textUpdate = convertView.findViewById(R.id.act_update_button);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // The device is looked up again by mesh address so the name, status and update flag are
        // current; with no match the listed device itself is shown.
        Device light = DeviceMange.getInstance().getDeviceByMesh(bulbs.get(position).getMeshAddress());
        if (light == null) light = bulbs.get(position);
        if (light != null) {
            // Re-set on each bind so a reused row reports its current position; it passes the
            // listed device from bulbs, not the looked-up one.
            viewHolder.textUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightClickListener != null) rightClickListener.onRightClick(v, position, bulbs.get(position));
                }
            });
            viewHolder.textView.setText(light.getName());
            // 241: 遥控器类型
            if (light.getConnectionStatus() == ConnectionStatus.OFFLINE && light.getDeviceType() != 241) {
                viewHolder.leftImage.setImageResource(R.mipmap.light_icon_offline);
            } else if (light.getDeviceType() == 241) {
                viewHolder.leftImage.setImageResource(R.mipmap.remote_icon);
            } else {
                viewHolder.leftImage.setImageResource(R.mipmap.light_icon);
            }
            // The net result is that the button is visible only when isUpdate is set and
            // light.isUpdate() is true; e.g. isUpdate true with a device not needing an update
            // hides it.
            if (isUpdate) {
                viewHolder.textUpdate.setVisibility(View.VISIBLE);
                if (!light.isUpdate())
                    viewHolder.textUpdate.setVisibility(View.GONE);
                else
                    viewHolder.textUpdate.setVisibility(View.VISIBLE);
            } else
                viewHolder.textUpdate.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * While no listener is set, button taps are ignored.
     */
    public void setOnRightClickListener(OnRightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    private class ViewHolder {
        ImageView leftImage;
        TextView textView;
        TextView textUpdate;
    }

    public interface OnRightClickListener {
        /**
         * Receives the tapped view, the row position and the device from the adapter's list at
         * that position.
         */
        void onRightClick(View view, int position, Device device);
    }
}
