/*
 * Feeds a list of HomeEntity rows into a list view, building each row from the item_zone_share
 * layout. getView labels each row in one of two ways: as the logged-in user's own home, with a
 * user count, or as another owner's home, using values read from stored preferences. It shows the
 * selected icon on the row whose mesh name matches the stored selected home. setData swaps the
 * whole backing list and asks the view to redraw.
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
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class ZoneListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; a null list reads as an empty adapter through getCount and getItem.
     */
    private ArrayList<HomeEntity> data;

    public ZoneListAdapter(Context context, ArrayList<HomeEntity> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged so the view re-reads getCount and rebinds
     * its rows; without that call the old rows stay on screen.
     */
    public void setData(ArrayList<HomeEntity> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public HomeEntity getItem(int position) {
        // Returns null past the end instead of throwing, and getView then leaves that row's views
        // as they were.
        if (data != null && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent only when no recycled row is offered; otherwise the recycled
            // row is rebound below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zone_share, null);
        }
        HomeEntity homeEntity = getItem(position);

        if (homeEntity != null) {
            TextView home_name = XlinkUtils.getAdapterView(convertView, R.id.item_zone_share_name);
            ImageView select_home = XlinkUtils.getAdapterView(convertView, R.id.item_zone_share_img);
            TextView count = XlinkUtils.getAdapterView(convertView, R.id.item_zone_share_users);

            // The owner is matched to the stored login name ignoring case, so "ABC" matches "abc";
            // getOwner() must not be null here.
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                home_name.setText(R.string.my_family);
                // An empty families value clears the count, so a reused row keeps no older count.
                if (!TextUtils.isEmpty(homeEntity.getFamilies())) {
                    count.setText(context.getString(R.string.user_count, homeEntity.getFamilies()));
                } else {
                    count.setText("");
                }
            } else {
                // For another owner, a stored value keyed by the owner name picks the label: when
                // the lookup gives null, the formatted other_family text is used, otherwise the
                // nickname, or the owner name when there is no nickname.
                String phone = SharedPreferencesUtil.queryValue(homeEntity.getOwner());
                if (phone == null) {
                    home_name.setText(context.getResources().getString(R.string.other_family, homeEntity.getOwner()));
                } else {
                    String name = homeEntity.getNickName();
                    if (name != null)
                        home_name.setText(name);
                    else
                        home_name.setText(homeEntity.getOwner());
                }
                count.setText("");
            }

            // getMeshName() must not be null; both branches set an image so a reused row shows no
            // stale selection.
            if (homeEntity.getMeshName().equals(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME))) {
                select_home.setImageResource(R.mipmap.select_home);
            } else {
                select_home.setImageResource(R.mipmap.unselect_home);
            }
        }

        return convertView;
    }
}
