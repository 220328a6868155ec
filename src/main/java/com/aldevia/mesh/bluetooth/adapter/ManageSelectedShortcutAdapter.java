/*
 * Renders the selected shortcuts list, whose entries may be a Room, a Scene or a Device, in either
 * a view mode or an edit mode. In edit mode each row shows a delete image tagged with its
 * position, and tapping it passes that entry to the DeleteShortcutListener. In view mode the image
 * is a device-type icon, or hidden for rooms and scenes. getCount sets the isEnptyData flag that
 * getView reads, so a null or empty list renders one no_device placeholder row.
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

/**
 * description:已选快捷方式adapter
 */
public class ManageSelectedShortcutAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Holds mixed entry types, and the row name is chosen by runtime type; an entry of any other
     * type leaves the name text a recycled row already had.
     */
    private ArrayList<?> datas;//房间、设备、场景
    private Context mContext;

    private boolean isEditable;//是否为可编辑状态
    /**
     * Written only by getCount and read by getView, so it reflects the list as it was at the last
     * count.
     */
    private boolean isEnptyData;

    private DeleteShortcutListener listener;

    /**
     * isEditable is a boxed Boolean that is unboxed into the field, so passing null throws.
     */
    public ManageSelectedShortcutAdapter(Context context, ArrayList<?> datas, Boolean isEditable) {
        this.mContext = context;
        this.datas = datas;
        this.isEditable = isEditable;
    }

    /**
     * update data
     *
     * @param datas      new data
     * @param isEditable 是否编辑
     */
    public void setData(ArrayList<?> datas, Boolean isEditable) {
        this.datas = datas;
        this.isEditable = isEditable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count;
        // An empty or null list still reports one row so the placeholder can be drawn: an empty
        // list gives count 1 with isEnptyData true.
        if (datas == null || datas.size() == 0) {
            count = 1;
            isEnptyData = true;
        } else {
            isEnptyData = false;
            if (datas != null)
                count = datas.size();
            else
                count = 0;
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
            // The click listener and the hidden right view are set once per inflated view;
            // recycled views keep both, and onClick reads the row from the tag set later.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.manage_shortcut_item, null);
            convertView.findViewById(R.id.manage_shortcut_left_img).setOnClickListener(this);
            convertView.findViewById(R.id.manage_shortcut_rightviwe).setVisibility(View.GONE);
        }

        // Hides the divider under the last entry; with three entries only position 2 loses its
        // line.
        if (datas == null || position == datas.size() - 1) {
            convertView.findViewById(R.id.manage_shortcut_line).setVisibility(View.INVISIBLE);
        } else
            convertView.findViewById(R.id.manage_shortcut_line).setVisibility(View.VISIBLE);

        if (isEnptyData) {
            ImageView manage_shortcut_left_img = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img);
            manage_shortcut_left_img.setVisibility(View.GONE);
            TextView manage_shortcut_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_name);
            manage_shortcut_name.setText(R.string.no_device);
            convertView.findViewById(R.id.manage_shortcut_line).setVisibility(View.INVISIBLE);
        } else {
            Object obj = datas.get(position);
            // The tag is reset on every bind so a recycled image reports the row it now shows.
            if (isEditable) {
                ImageView manage_shortcut_left_img = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img);
                manage_shortcut_left_img.setVisibility(View.VISIBLE);
                manage_shortcut_left_img.setTag(position);
                manage_shortcut_left_img.setImageResource(R.mipmap.item_delete);
            } else {
                if (obj instanceof Device) {//设备图标
                    ImageView mangrShortcutLeftImg = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img);
                    mangrShortcutLeftImg.setVisibility(View.VISIBLE);
                    // Type codes 241 and 242 get the remote icon, 160 and 161 the socket icon, and
                    // any other device type the light icon.
                    if (((Device) obj).getDeviceType() == 241 || ((Device) obj).getDeviceType() == 242) {
                        mangrShortcutLeftImg.setImageResource(R.mipmap.remote_icon);
                    } else if (((Device) obj).getDeviceType() == 160 || ((Device) obj).getDeviceType() == 161) {
                        mangrShortcutLeftImg.setImageResource(R.mipmap.socket_icon);
                    } else {
                        mangrShortcutLeftImg.setImageResource(R.mipmap.device_list_light);
                    }

                } else {
                    ImageView mangrShortcutLeftImg = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img);
                    mangrShortcutLeftImg.setVisibility(View.GONE);
                }
            }
            TextView manage_shortcut_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_name);
            if (obj instanceof Room)
                manage_shortcut_name.setText(((Room) obj).name);
            else if (obj instanceof Scene)
                manage_shortcut_name.setText(((Scene) obj).getName());
            else if (obj instanceof Device)
                manage_shortcut_name.setText(((Device) obj).getName());
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        //删除快捷方式
        if (isEditable && listener != null) {
            // The tag is the Integer stored in edit mode, and the isEditable guard keeps taps
            // outside edit mode from reading it.
            int pos = (Integer) v.getTag();
            listener.onDeleted(datas.get(pos));
        }
    }

    public interface DeleteShortcutListener {
        void onDeleted(Object obj);
    }

    /**
     * A null argument is ignored, so once a listener is set it can be replaced but not cleared.
     */
    public void setDeleteShortcutListener(DeleteShortcutListener l) {
        if (l != null)
            this.listener = l;
    }
}
