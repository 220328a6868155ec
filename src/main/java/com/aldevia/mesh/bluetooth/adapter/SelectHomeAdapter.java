/*
 * Lists homes, each row with a name and a selection icon. The name is the R.string.my_family text
 * when the home's owner matches the stored login name ignoring case; otherwise it is the nick name
 * or, if that is null, the owner. The row whose mesh name equals the stored selected-home value
 * gets the highlight color and a visible icon, and every other row gets the grey color and a
 * hidden icon.
 */
package com.aldevia.mesh.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class SelectHomeAdapter extends BaseAdapter {
    Context context;
    ArrayList<HomeEntity> homeEntities;

    public SelectHomeAdapter(Context context, ArrayList<HomeEntity> entities) {
        this.context = context;
        this.homeEntities = entities;
    }

    /**
     * Replaces the list reference and redraws; null gives an empty list.
     */
    public void setData(ArrayList<HomeEntity> entities) {
        homeEntities = entities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return homeEntities == null ? 0 : homeEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_home, null);

        TextView homeName = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_home_name);
        ImageView selectedStatus = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_home_icon);
        // Each home needs a non-null owner; a null stored login name never matches, so such homes
        // fall through to the nick name or owner.
        if (homeEntities.get(i).getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)))
            homeName.setText(R.string.my_family);
        else {
            String nickName = homeEntities.get(i).getNickName();
            if (nickName == null)
                homeName.setText(homeEntities.get(i).getOwner());
            else
                homeName.setText(homeEntities.get(i).getNickName());
        }
        // The mesh name is compared exactly, with case, unlike the owner check above.
        if (homeEntities.get(i).getMeshName().equals(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME))) {
            homeName.setTextColor(0xff43a4f4);
            selectedStatus.setVisibility(View.VISIBLE);
        } else {
            // Both branches set color and visibility because a reused row keeps whatever its
            // previous binding set.
            homeName.setTextColor(0xff9a9a9a);
            selectedStatus.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
