/*
 * Lists rooms, scenes and devices as rows, each with a name, a type image and a right-hand button,
 * and hands the row's item to an AddShortcutListener when that button is tapped. The constructor
 * flag picks the mode: true shows a delete image on the button and false an add image, but the
 * same addShortcut callback fires in both. The button's tag carries the row position, refreshed on
 * each bind, and onClick uses it to look the item up in the current list.
 */
package com.aldevia.mesh.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class ManageAddShortcutAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private ArrayList<?> datas;
    /**
     * Fixed per adapter: set only by the three-argument constructor, and false otherwise.
     */
    private boolean isSettingManageShortcut;

    public ManageAddShortcutAdapter(Context context, ArrayList<?> mlist) {
        mContext = context;
        datas = mlist;
    }

    public ManageAddShortcutAdapter(Context context, ArrayList<?> mlist, boolean isSettingManageShortcut) {
        mContext = context;
        datas = mlist;
        this.isSettingManageShortcut = isSettingManageShortcut;
    }

    /**
     * Swaps the list; onClick reads from whichever list is current.
     */
    public void setData(ArrayList<?> mlist) {
        datas = mlist;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.manage_shortcut_item, null);
            // The handler and button image are set only at inflation, which holds because the mode
            // never changes after construction.
            convertView.findViewById(R.id.manage_shortcut_rightviwe).setOnClickListener(this);
            ImageView addView = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_rightviwe);
            if (isSettingManageShortcut) {
                addView.setImageResource(R.mipmap.item_delete);
            } else {
                addView.setImageResource(R.mipmap.item_add);
            }
        }

        // The last row hides its divider, and INVISIBLE keeps the divider's space; with 4 items
        // that is position 3.
        if (position == datas.size() - 1) {
            convertView.findViewById(R.id.manage_shortcut_line).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.manage_shortcut_line).setVisibility(View.VISIBLE);
        }

        Object obj = datas.get(position);
        TextView manage_shortcut_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_name);
        ImageView leftImageView = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img);

        if (obj instanceof Room) {
            manage_shortcut_name.setText(((Room) obj).name);
            // Outside manage mode, rooms and scenes get no visible type image.
            if (!isSettingManageShortcut) {
                leftImageView.setVisibility(View.GONE);
            }
            ((ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img)).setImageResource(R.mipmap.short_cut_room);
        } else if (obj instanceof Scene) {
            manage_shortcut_name.setText(((Scene) obj).getName());
            if (!isSettingManageShortcut) {
                leftImageView.setVisibility(View.GONE);
            }
            ((ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img)).setImageResource(R.mipmap.scene_icon_select);
        } else if (obj instanceof Device) {

            // Devices always show their type image, which also undoes a GONE left by a recycled
            // room or scene row.
            leftImageView.setVisibility(View.VISIBLE);
            Device device = (Device) obj;
            // 241 and 242 equal 0xF1 and 0xF2, the remote types used in the other adapters; 0xA0
            // and 0xA1 get a socket image, and everything else a light.
            if (device.getDeviceType() == 241 || device.getDeviceType() == 242) {
                leftImageView.setImageResource(R.mipmap.remote_icon);
            } else if (device.getDeviceType() == 0xA0 || device.getDeviceType() == 0xA1) {
                leftImageView.setImageResource(R.mipmap.socket_icon);
            } else {
                leftImageView.setImageResource(R.mipmap.device_list_light);
            }
            manage_shortcut_name.setText(((Device) obj).getName());
        }

        // Position for onClick, refreshed on each bind so reused rows report the current item.
        convertView.findViewById(R.id.manage_shortcut_rightviwe).setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Unboxes the tag and takes the item from the current datas.
            int pos = (Integer) v.getTag();
            listener.addShortcut(datas.get(pos));
        }
    }

    /**
     * Null until a non-null listener is set; taps before then do nothing.
     */
    private AddShortcutListener listener = null;

    public interface AddShortcutListener {
        void addShortcut(Object object);
    }

    public void setAddShortcutListener(AddShortcutListener l) {
        // Null is ignored, so an installed listener cannot be cleared.
        if (l != null) {
            listener = l;
        }
    }

}
