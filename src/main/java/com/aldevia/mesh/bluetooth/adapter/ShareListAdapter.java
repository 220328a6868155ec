/*
 * Lists share records and adds one trailing add row, so there is one more row than shares, and a
 * single row when the list is null. The last position switches the row to its add view. Every
 * other position shows the share's recipient and a state label, with one text and color for the
 * "accept" state and another for any other state.
 */
package com.aldevia.mesh.bluetooth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Share;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class ShareListAdapter extends BaseAdapter {
    private ArrayList<Share> listShare;
    private Context context;

    public ShareListAdapter(Context context, ArrayList<Share> shares) {
        this.listShare = shares;
        this.context = context;
    }

    public void setData(ArrayList<Share> shares) {
        this.listShare = shares;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 3 shares give 4 rows, with position 3 as the add row; a null list gives just
        // the add row.
        return listShare == null ? 1 : listShare.size() + 1;
    }

    @Override
    public Share getItem(int position) {
        // Positions past the shares, such as the add row, give null instead of throwing.
        return listShare != null && position < listShare.size() ? listShare.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_list, null);
        }
        // Both child views get their visibility set on every bind because a reused row may have
        // been the add row or a share row before.
        if (i == getCount() - 1) {
            convertView.findViewById(R.id.shared_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.add_share_view).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.shared_view).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.add_share_view).setVisibility(View.GONE);
            Share item = getItem(i);
            if (item != null) {
                TextView username = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_share_username);
                TextView shareState = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_share_state);
                // TextUtils.equals handles a null state, which then shows as shared.
                if (TextUtils.equals("accept", item.getState())) {
                    shareState.setText(context.getResources().getString(R.string.accept_text));
                    shareState.setTextColor(0xff4fa2e6);
                } else {
                    shareState.setText(context.getResources().getString(R.string.shared_text));
                    shareState.setTextColor(0xffc0c0c0);
                }
                username.setText(item.getTo_user());
            }
        }
        return convertView;
    }
}
