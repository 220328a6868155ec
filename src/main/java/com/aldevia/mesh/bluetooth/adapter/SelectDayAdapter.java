/*
 * Shows eight rows of weekday choices driven by one byte of flag bits, each row with a tick image.
 * The first row is ticked only when the byte equals 127, the value with the seven low bits all
 * set; every other row i is ticked when XlinkUtils.readFlagsBit reports bit i % 7 set. setWeekData
 * replaces the byte and redraws; getSelected and getWorkDay both return it.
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
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

public class SelectDayAdapter extends BaseAdapter {
    private Context context;
    private String[] weekdays;
    private byte selected;

    public SelectDayAdapter(Context context, byte selected) {
        this.context = context;
        this.selected = selected;
        // The week_day array must hold at least 8 entries, since getView indexes it with positions
        // 0 to 7.
        weekdays = context.getResources().getStringArray(R.array.week_day);
    }

    @Override
    public int getCount() {
        return 8;
    }

    /**
     * 设置选中的星期
     *
     * @param selected 星期位标志
     */
    public void setWeekData(byte selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public byte getSelected() {
        return selected;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_day, null);

        TextView tv = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_select_day_name);
        tv.setText(weekdays[i]);
        ImageView selectV = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_select_day_selected);
        if (i == 0) {
            if (selected == 127)
                selectV.setVisibility(View.VISIBLE);
            else
                selectV.setVisibility(View.INVISIBLE);
        } else if (XlinkUtils.readFlagsBit(selected, i % 7)) {
            selectV.setVisibility(View.VISIBLE);
        } else
            selectV.setVisibility(View.INVISIBLE);

        return convertView;
    }

    public byte getWorkDay() {
        return selected;
    }
}
