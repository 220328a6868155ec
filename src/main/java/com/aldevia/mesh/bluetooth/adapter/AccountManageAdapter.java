/*
 * Fills a fixed three-row account settings list from saved login preferences, not from the list
 * passed in. Row 0 shows the login user name read-only, row 1 the nickname with an arrow, and row
 * 2 a change-password entry. setData only asks the list to redraw, and the rows then re-read the
 * preferences.
 */
package com.aldevia.mesh.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class AccountManageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<?> data;

    public AccountManageAdapter(Context context, ArrayList<?> mlist) {
        this.mContext = context;
        this.data = mlist;
    }

    /**
     * Takes no list; notifying is enough because getView re-reads the stored user name and
     * nickname on every bind.
     */
    public void setData(){
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is fixed at three whatever the list holds, matching the three position
        // branches in getView.
        return 3;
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
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_account_manage, null);
        }

        TextView leftTxtview = (TextView) XlinkUtils.getAdapterView(convertView, R.id.manage_account_left_text);
        TextView rightTxtview = (TextView) XlinkUtils.getAdapterView(convertView, R.id.manage_account_right_text);
        View arrowView = XlinkUtils.getAdapterView(convertView, R.id.manage_account_rightview);
        View divView = XlinkUtils.getAdapterView(convertView, R.id.manage_account_line);

        // Every branch sets both arrow and divider visibility because a recycled row may still
        // carry another row's settings.
        if (position == 0) {
            arrowView.setVisibility(View.GONE);
            divView.setVisibility(View.VISIBLE);
            leftTxtview.setText(R.string.account_account);
            rightTxtview.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
            // Colours are opaque ARGB ints (alpha ff), setting the read-only account value apart
            // from the editable nickname.
            rightTxtview.setTextColor(0xffc0c0c0);
        } else if (position == 1) {
            arrowView.setVisibility(View.VISIBLE);
            divView.setVisibility(View.VISIBLE);
            leftTxtview.setText(R.string.account_name);
            rightTxtview.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
            rightTxtview.setTextColor(0xff4fa2e6);
        } else if (position == 2) {
            arrowView.setVisibility(View.VISIBLE);
            // The last row drops its divider.
            divView.setVisibility(View.GONE);
            // Clears any value text left behind by a recycled row.
            rightTxtview.setText("");
            leftTxtview.setText(R.string.account_change_password);
        }
        return convertView;
    }
}
