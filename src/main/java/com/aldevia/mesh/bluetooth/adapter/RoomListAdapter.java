/*
 * Lists rooms as icon-and-name tiles, optionally followed by one add tile. getCount decides
 * whether the add tile exists, and getView treats position rooms.size() as that tile. Each room is
 * drawn with its icon's open or closed resource. Taps and long presses go to the shared
 * ClickListener with the row position.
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

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.listener.ClickListener;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

/**
 * 房间listAdapter
 */
public class RoomListAdapter extends BaseAdapter {
    private Context context;
    private RoomManage rooms;
    private ClickListener listener;
    /**
     * Fixed at construction; when false the add tile is never counted.
     */
    private boolean isAdd;

    public RoomListAdapter(Context context, RoomManage rooms, boolean isAdd) {
        super();
        this.context = context;
        this.rooms = rooms;
        this.isAdd = isAdd;
    }

    public void setRooms(RoomManage rooms) {
        this.rooms = rooms;
        // A null or empty set invalidates the adapter rather than notifying a change.
        if (this.rooms == null || rooms.size() == 0) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        if (isAdd) {
            int addSize = 0;
            HomeEntity entity = MyApplication.getApp().getCurrentHome();
            if (entity != null) {
                // The owner and the stored login name are compared ignoring case, so names that
                // differ only in letter case match, and two rooms then give three rows.
                if (entity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                    addSize = 1;
                }
            } else {
                // With no current home, the add tile is counted only while no login name is
                // stored.
                if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)))
                    addSize = 1;
            }
            return (rooms != null ? rooms.size() : 0) + addSize;
        } else {
            return rooms != null ? rooms.size() : 0;
        }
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

        // With no rooms, every counted row is drawn as the add tile.
        if (rooms != null && rooms.size() > 0) {
            if (position == rooms.size()) {
                holder.text_name.setText("");
                holder.image.setImageResource(R.mipmap.room_add);
            } else {
                // Uses the on resource of the room's icon when the room is open and the off
                // resource otherwise.
                Room room = rooms.get(position);
                if (room.isOpen()) {
                    holder.image.setImageResource(IconManage.getInstance().getIconByName(room.icon.getName(), room).getStatusOn());
                } else {
                    holder.image.setImageResource(IconManage.getInstance().getIconByName(room.icon.getName(), room).getStatusOff());
                }
                holder.text_name.setText(room.name);
            }
        } else {
            holder.text_name.setText("");
            holder.image.setImageResource(R.mipmap.room_add);
        }

        // Rebuilt on each bind so the captured position follows recycling; the holder tag set at
        // inflation makes the tag check pass for rows built here.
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
                return listener != null && v.getTag() != null && listener.onLongClicked(v, position);
            }
        });
        return convertView;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public final class ViewHolder {
        public ImageView image;
        public TextView text_name;
    }
}
