/*
 * Lists rooms by name and shows a check mark only on the room whose id equals the held roomId.
 * roomId starts at -1 and is changed by setSelectRoomid, which redraws, as does setRoomData.
 * getRoomId reads the current choice back.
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
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomAdapter extends BaseAdapter {
    private List<Room> rooms;
    private Context context;
    /**
     * Id of the marked room; -1 until setSelectRoomid is called.
     */
    private int roomId = -1;

    public SelectRoomAdapter(Context context, List<Room> rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    public void setRoomData(ArrayList<Room> entities) {
        rooms = entities;
        notifyDataSetChanged();
    }

    public void setSelectRoomid(int id) {
        this.roomId = id;
        notifyDataSetChanged();
    }

    public int getRoomId() {
        return this.roomId;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return rooms == null ? 0 : rooms.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_room, viewGroup, false);

        Room room = rooms.get(i);
        TextView roomName = (TextView) XlinkUtils.getAdapterView(convertView, R.id.select_room_name);
        ImageView checkbox = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.select_room_checkbox);
        roomName.setText(room.name);
        // GONE rather than INVISIBLE, so an unmarked row keeps no space for the check mark.
        if (room.getRoomId() == roomId)
            checkbox.setVisibility(View.VISIBLE);
        else
            checkbox.setVisibility(View.GONE);
        return convertView;
    }
}
