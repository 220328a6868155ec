/*
 * Shows devices as icon-and-name tiles and forwards taps and long presses on a tile's icon to a
 * ClickListener, along with the tile's position. Each bind stores the position as the icon's tag,
 * and the shared handlers read it back, so one handler pair serves every recycled tile. Remote
 * types 0xF1 and 0xF2 take their icon from a stored group-status flag, and other devices ask
 * IconManage for a status icon.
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
import com.aldevia.mesh.bluetooth.listener.ClickListener;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private List<Device> datas;
    private ClickListener listener;

    public DeviceListAdapter(Context context, List<Device> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the list reference and redraws; a null list gives an empty grid through getCount.
     */
    public void setData(List<Device> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_device_list, null);
            // Handlers are attached once, when the tile is inflated; only the tag changes on
            // reuse.
            View v = XlinkUtils.getAdapterView(convertView, R.id.item_device_image);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }
        Device item = this.datas.get(position);
        ImageView iconImg = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_device_image);
        // Boxed position read back by onClick and onLongClick; it is set on every bind so a reused
        // tile reports its current position.
        iconImg.setTag(position);
        TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_device_name);

        if (item.getDeviceType() == 0xF1 || item.getDeviceType() == 0xF2) {

            //表示此设备是非蓝牙遥控（不开灯响应群组状态），判断此设备所属群组的灯是否在线、不在离线
            if (item.getConnectionStatus() != ConnectionStatus.ON && SharedPreferencesUtil.queryBooleanValue("remote_third_group_status"+ item.getMeshAddress()))
            {
                // Either branch sets the icon's off image, so a remote that is not ON and has its
                // group flag set shows off.
                if (item.getConnectionStatus() != ConnectionStatus.OFF && !SharedPreferencesUtil.queryBooleanValue("remote_third_group_status"+ item.getMeshAddress()))
                {
                    iconImg.setImageResource(IconManage.getInstance().getIconByName(item.getIconName(), item).getStatusOff());
                }else {
                    iconImg.setImageResource(IconManage.getInstance().getIconByName(item.getIconName(), item).getStatusOff());
                }
            }else {
                // A remote that is ON, or whose group-status flag is not true, shows the on image.
                iconImg.setImageResource(IconManage.getInstance().getIconByName(item.getIconName(), item).getStatusOn());
            }

        } else {
            // Non-remote devices get whatever icon IconManage picks from the device's state.
            iconImg.setImageResource(IconManage.getInstance().getDeviceStatusIcon(item));
        }

        name.setText(item.getName());

        return convertView;
    }

    /**
     * May be null; the handlers then ignore taps.
     */
    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();

        if (tag != null && listener != null) {
            // Unboxes the Integer tag set in getView.
            listener.onClicked(view, (int) (Integer) tag);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Object tag = view.getTag();

        if (tag != null && listener != null) {
            listener.onLongClicked(view, (int) (Integer) tag);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
