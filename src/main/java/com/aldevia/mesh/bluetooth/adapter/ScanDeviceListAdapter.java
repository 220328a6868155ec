/*
 * Lists devices found by a scan, each row with a name, a type icon and an optional selection mark.
 * The mark is driven by a Boolean list kept parallel to devices by index and supplied through the
 * two-argument setData. The one-argument setData replaces only the devices and keeps the earlier
 * selection list. Tapping a row's icon hands that row's device to the OnCtrlDeviceListener.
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
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description：扫描设备列表adapter
 */
public class ScanDeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<Device> devices;
    /**
     * Index i marks devices.get(i) as selected, so the list must hold at least as many entries as
     * there are devices.
     */
    private ArrayList<Boolean> selectList;//复选选中标识集合
    private OnCtrlDeviceListener listener;

    public ScanDeviceListAdapter(Context context, List<Device> deviceList) {
        super();
        this.context = context;
        devices = deviceList;
    }

    public void setData(List<Device> deviceList, ArrayList<Boolean> selectList) {
        this.devices = deviceList;
        this.selectList = selectList;
        notifyDataSetChanged();
    }

    public void setData(List<Device> deviceList) {
        this.devices = deviceList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scandevice_list, null);
        }
        ImageView deviceImg = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_device_image);
        // A new listener is attached on each bind to capture the current position, and it reads
        // devices at tap time, so that index must still exist then.
        deviceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCtrl(devices.get(position));
                }
            }
        });

        TextView deviceName = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_device_name);
        deviceName.setText(devices.get(position).getName());

        // Type codes 241 and 242 use the remote icon; every other type uses the light icon.
        if (devices.get(position).getDeviceType() == 241 || devices.get(position).getDeviceType() == 242) {
            deviceImg.setImageResource(R.mipmap.remote_icon);
        } else {
            deviceImg.setImageResource(R.mipmap.device_list_light);
        }
        // With no selection list, the mark's visibility is left as it was, including on recycled
        // rows.
        if (selectList != null) {
            if (selectList.get(position)) {
                convertView.findViewById(R.id.item_device_selected).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.item_device_selected).setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    public interface OnCtrlDeviceListener {
        void onCtrl(Device device);
    }

    public void setOnCtrlDeviceListener(OnCtrlDeviceListener listener) {
        this.listener = listener;
    }
}
