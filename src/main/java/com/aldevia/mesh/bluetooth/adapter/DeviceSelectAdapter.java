/*
 * Lists devices with a check mark and keeps a multi-selection that the user toggles by tapping
 * rows. The selection is a private copy seeded through setSelected and returned live by
 * getSelected. getView binds a click handler per row that edits the selection, updates the mark
 * directly and then notifies an optional ClickListener. Offline lights cannot be toggled, while
 * remote types 0xF1 and 0xF2 can be picked whatever their status.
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

import java.util.ArrayList;
import java.util.List;

public class DeviceSelectAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Starts empty so contains checks work before setSelected is called.
     */
    private ArrayList<Device> selected = new ArrayList<>();
    private ArrayList<Device> devices;
    private ClickListener listener;

    public DeviceSelectAdapter(Context context, ArrayList<Device> datas)
    {
        this.context = context;
        devices = datas;
    }

    /**
     * 为adpater赋值设备集合
     * @param data
     */
    public void setData(ArrayList<Device> data)
    {
        this.devices = data;
        // A non-empty list redraws; a null or empty list invalidates the view instead.
        if (this.devices != null && data.size() != 0)
        {
            notifyDataSetChanged();
        }else
        {
            notifyDataSetInvalidated();
        }
    }

    public void setSelected(ArrayList<Device> data)
    {
        // Shallow ArrayList copy: later taps change this copy and not the caller's list, though
        // both share the same Device objects. data must not be null.
        this.selected = (ArrayList<Device>) data.clone();
        // Same redraw rule as setData.
        if (this.devices != null && this.devices.size() != 0)
        {
            notifyDataSetChanged();
        }else
        {
            notifyDataSetInvalidated();
        }
    }

    /**
     * 返回已选设备
     * @return
     */
    public List<Device> getSelected()
    {
        // Returns the internal list itself, so later taps show up in what the caller holds.
        return selected;
    }

    @Override
    public int getCount()
    {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        if (convertView == null)
        {
            // The holder caches the three child views so reused rows skip findViewById.
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list_select,null);
            holder.image_select = (ImageView) convertView.findViewById(R.id.img_select);
            holder.image_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.text_name = (TextView) convertView.findViewById(R.id.tv_name);
            // The holder becomes the row's tag, which the click handler later tests for non-null.
            convertView.setTag(holder);
        }else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        if (devices != null && devices.size() > 0)
        {
            Device device = devices.get(position);
            if (device != null)
            {
                holder.text_name.setText(device.getName());
                // Membership uses Device equality, so the mark follows equal objects and not only
                // the same instance.
                if (selected.contains(device))
                {
                    holder.image_select.setVisibility(View.VISIBLE);
                }else
                {
                    holder.image_select.setVisibility(View.GONE);
                }
            }else
            {
                holder.image_select.setVisibility(View.GONE);
            }

            // Runs even when device is null, so a null entry makes this line throw.
            if (device.getDeviceType() == 0xF1 || device.getDeviceType() == 0xF2) {
                holder.image_icon.setImageResource(R.mipmap.remote_icon);
            } else {
                //根据连接状态设置灯图标
                if (device.getConnectionStatus() == ConnectionStatus.OFFLINE){
                    holder.image_icon.setImageResource(R.mipmap.group_offline_light);
                }else {
                    holder.image_icon.setImageResource(R.mipmap.group_light);
                }
            }
        }

        // A new handler is bound on every bind so it captures this call's position and holder.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Device device = devices.get(position);

                // Offline non-remote devices are ignored: the selection and mark stay as they are
                // and the listener is not told.
                if (device.getConnectionStatus() == ConnectionStatus.OFFLINE && device.getDeviceType() != 0xF1 && device.getDeviceType() != 0xF2){

                    return;
                }

                // Toggle: tapping a selected lamp removes it and hides the mark, and tapping again
                // adds it back. The mark is changed in place without notifying the adapter.
                if (selected.contains(device))
                {
                    selected.remove(device);
                    holder.image_select.setVisibility(View.GONE);
                }else
                {
                    selected.add(device);
                    holder.image_select.setVisibility(View.VISIBLE);
                }
                if (listener != null)
                {
                    // v is the row, whose tag is the holder set at inflation, so rows built here
                    // pass this check.
                    if (v.getTag() != null)
                    {
                        listener.onClicked(v, position);
                    }
                }
            }
        });

        return convertView;
    }

    public void setClickListener(ClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Fired after a tap has changed the selection, with the row's position.
     */
    public interface ClickListener {
        public void onClicked(View view, int pos);
    }

    public final class ViewHolder
    {
        public ImageView image_select,image_icon;
        public TextView text_name;
    }

}
