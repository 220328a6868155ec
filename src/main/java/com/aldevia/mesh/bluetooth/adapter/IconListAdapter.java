/*
 * Feeds a list of Icon objects into a grid, one inflated icon_list cell per entry showing the
 * icon's "on" image, and passes taps and long taps to a single ClickListener. Each handler reads
 * the listener field when the touch happens, so the listener can be set or replaced after the
 * cells are built.
 */
package com.aldevia.mesh.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Icon;
import com.aldevia.mesh.bluetooth.listener.ClickListener;

import java.util.List;

/**
 * Grid of icons to pick from; a click or long click reports the icon's position.
 */
public class IconListAdapter extends BaseAdapter {
    private Context context;
    private List<Icon> icons;
    private ClickListener listener;

    public IconListAdapter(Context context, List<Icon> icons) {
        this.context = context;
        // The list passed in is kept as it is, not copied, so later changes to it show once the
        // grid is told the data changed.
        this.icons = icons;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Icon getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id names the same icon only while the list keeps
        // its order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when the grid supplies one; inflating without attaching lets
        // the grid add the cell itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.icon_list, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.icon_image)).setImageResource(getItem(position).getStatusOn());
        // The handlers are set again on every call because a recycled cell may have shown another
        // position before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(v, position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener the long press is reported as not handled.
                return listener != null && listener.onLongClicked(v, position);
            }
        });
        return convertView;
    }
}
