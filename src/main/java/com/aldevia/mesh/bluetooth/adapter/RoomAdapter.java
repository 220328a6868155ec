/*
 * Shows a room's devices as icon-and-name tiles, with an extra first tile labelled all on or all
 * off. Position 0 is that tile, drawn from isAllOpen, and position n maps to devices.get(n - 1),
 * which is why getCount adds one. Each bind attaches fresh click and long-click listeners tied to
 * the row position, and these forward to the ClickListener set by the caller. setData and
 * setIsAllOpen both redraw the list.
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
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * 房间listAdapter
 */
public class RoomAdapter extends BaseAdapter {
    private Context context;
    private List<Device> devices;
    private ClickListener listener;
    /**
     * Chooses the first tile's label and image; setIsAllOpen changes it and redraws.
     */
    private boolean isAllOpen;

    public RoomAdapter(Context context, List<Device> devices) {
        super();
        this.context = context;
        this.devices = devices;
    }

    public void setData(List<Device> devices) {
        this.devices = devices;
        // A null or empty list invalidates the adapter instead of notifying a change, though an
        // empty list still yields one row, the toggle tile.
        if (this.devices == null || devices.size() == 0) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    public boolean isAllOpen() {
        return isAllOpen;
    }

    public void setIsAllOpen(boolean flag) {
        isAllOpen = flag;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Three devices give four rows: position 0 is the toggle and positions 1 to 3 are the
        // devices. A null list gives no rows.
        return devices != null ? devices.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The ViewHolder kept in the view tag spares findViewById on recycled views, and this
        // non-null tag is also what the click handlers check.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_device_image);
            holder.text_name = (TextView) convertView.findViewById(R.id.item_device_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (devices != null && (devices.size() > 0 || devices.size() == 0)) {
            if (position == 0) {
                // While all are open the tile shows all_off with the open image; otherwise it
                // shows all_on with the closed image.
                if (isAllOpen) {
                    holder.text_name.setText(R.string.all_off);
                    holder.image.setImageResource(R.mipmap.room_all_open);
                } else {
                    holder.text_name.setText(R.string.all_on);
                    holder.image.setImageResource(R.mipmap.room_all_close);
                }
            } else {
                Device device = devices.get(position - 1);
                // For types 241 and 242, a device that is not ON and whose stored flag
                // "remote_third_group_status" plus its mesh address is true shows the offline
                // image, or the icon's off state when its status is OFF; in every other case it
                // shows the on state.
                if (device.getDeviceType() == 241 || device.getDeviceType() == 242) {
                    if (device.getConnectionStatus() != ConnectionStatus.ON
                            && SharedPreferencesUtil.queryBooleanValue("remote_third_group_status" + device.getMeshAddress())) {
                        if (device.getConnectionStatus() != ConnectionStatus.OFF) {
                            holder.image.setImageResource(R.mipmap.light_offline);
                        } else {
                            holder.image.setImageResource(IconManage.getInstance().getIconByName(device.getIconName(), device).getStatusOff());
                        }
                    } else {
                        holder.image.setImageResource(IconManage.getInstance().getIconByName(device.getIconName(), device).getStatusOn());
                    }
                } else
                    holder.image.setImageResource(IconManage.getInstance().getDeviceStatusIcon(device));
                holder.text_name.setText(device.getName());
            }
        } else {
            holder.text_name.setText("");
            holder.image.setImageResource(R.mipmap.room_add);
        }

        // Rebuilt on each bind so the captured position matches the row a recycled view now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && v.getTag() != null) {
                    listener.onClicked(v, position);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns the listener's answer, so the caller decides whether the long press is
                // consumed; with no listener it returns false and the event passes on.
                return listener != null && v.getTag() != null && listener.onLongClicked(v, position);
            }
        });
        return convertView;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * 点击事件接口
     */
    public interface ClickListener {
        void onClicked(View v, int position);

        boolean onLongClicked(View v, int position);
    }

    public final class ViewHolder {
        public ImageView image;
        public TextView text_name;
    }
}
