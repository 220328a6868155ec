/*
 * Fills the home grid with a mix of Device, Room and Scene tiles, plus an optional add tile after
 * the last item. getCount decides whether the add tile exists from the current home and the stored
 * login name, and getView treats index datas.size() as that tile. Each icon's tag holds its
 * position, so the shared click and long-press handlers can tell a ClickListener which tile was
 * hit. Icons come from IconManage and switch between on, off and offline images according to each
 * item's state.
 */
package com.aldevia.mesh.bluetooth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.bean.Icon;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.listener.ClickListener;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class HomeListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    /**
     * Raw list whose entries are bound as Device, Room or Scene tiles.
     */
    private ArrayList datas;
    private ClickListener listener;
    /**
     * Scratch slot for the icon looked up by the latest bind; it is only read within the same
     * getView call.
     */
    private Icon icon;

    public HomeListAdapter(Context context, ArrayList datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Swaps the list reference and redraws.
     */
    public void setData(ArrayList datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;

        // One extra tile is allowed when the current home's owner matches the stored login name,
        // ignoring case, or when there is no current home and no login name (guest). A home owned
        // by someone else gets none.
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        if (null != homeEntity) {
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) { //是我的家
                count = 1;
            }
        } else if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) { //访客模式
            count = 1;
        }

        // Example: your own home with 3 items gives a count of 4, with the add tile at position 3.
        if (this.datas != null)
            count += datas.size();
        return count;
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
            // Handlers are attached once, at inflation.
            View v = XlinkUtils.getAdapterView(convertView, R.id.item_device_image);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }
        ImageView iconImg = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_device_image);
        // Position tag read back by onClick and onLongClick; it is refreshed on every bind for
        // reused tiles.
        iconImg.setTag(position);
        TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_device_name);

        // The add tile sits at index datas.size(), one past the last item (or alone with no list);
        // getCount must allow it before this position is reached.
        if (datas == null || position == datas.size()) {
            iconImg.setImageResource(R.mipmap.room_add);
            // Position 0 here means the list is empty or null, so the lone add tile gets a label;
            // after other items it stays unlabeled.
            if (position == 0) {
                name.setText(R.string.add_shortcut);
            } else {
                name.setText("");
            }
        } else if (datas.get(position) instanceof Device) {
            Device item = (Device) this.datas.get(position);

            // Remotes 0xF1 and 0xF2 follow the group-status flag stored for their mesh address.
            if (item.getDeviceType() == 0xF1 || item.getDeviceType() == 0xF2) {

                //表示此设备是非蓝牙遥控（不开灯响应群组状态），判断此设备所属群组的灯是否在线、不在离线
                if (item.getConnectionStatus() != ConnectionStatus.ON && SharedPreferencesUtil.queryBooleanValue("remote_third_group_status"+ item.getMeshAddress()))
                {
                    // Both branches here set an off-looking icon: the generic offline light when
                    // not connected, else the icon's off image.
                    if (item.getConnectionStatus() != ConnectionStatus.OFF)
                    {
                        iconImg.setImageResource(R.mipmap.light_offline);
                    }else {
                        iconImg.setImageResource(IconManage.getInstance().getIconHomeByName(item.getIconName(), item).getStatusOff());
                    }
                }else {
                    // A remote that is ON, or whose flag is not true, shows the on image.
                    iconImg.setImageResource(IconManage.getInstance().getIconHomeByName(item.getIconName(), item).getStatusOn());
                }

            } else {
                // Other devices: OFF uses the off image, ON the on image, and any other status the
                // generic offline light.
                icon = IconManage.getInstance().getIconHomeByName(item.getIconName(), item);
                if (item.getConnectionStatus() == ConnectionStatus.OFF) {
                    iconImg.setImageResource(icon.getStatusOff());
                } else if (item.getConnectionStatus() == ConnectionStatus.ON) {
                    iconImg.setImageResource(icon.getStatusOn());
                } else {
                    iconImg.setImageResource(R.mipmap.light_offline);
                }
            }

            name.setText(item.getName());

        } else if (datas.get(position) instanceof Room) {
            Room item = (Room) this.datas.get(position);
            icon = IconManage.getInstance().getIconHomeByName(item.icon.getName(), item);

            // A room's state is a single open flag: open shows on, otherwise off.
            if (item.isOpen()) {
                iconImg.setImageResource(icon.getStatusOn());
            } else {
                iconImg.setImageResource(icon.getStatusOff());
            }
            name.setText(item.name);
        } else if (datas.get(position) instanceof Scene) {
            Scene item = (Scene) this.datas.get(position);
            icon = IconManage.getInstance().getIconHomeByName(item.getIcon().getName(), item);
            // Enabled scenes show the on image, disabled ones the off image.
            iconImg.setImageResource(item.isEnable() ? icon.getStatusOn() : icon.getStatusOff());
            name.setText(item.getName());
        }

        return convertView;
    }

    public void setClickListener(ClickListener listener) {
        // May be null; taps are then ignored.
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();

        if (tag != null && listener != null) {
            // Unboxes the Integer position tag set in getView.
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
