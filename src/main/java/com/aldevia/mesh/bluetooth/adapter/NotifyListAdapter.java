/*
 * Feeds an expandable list in which each group is a NotifyManage.TreeNode titled by its name, and
 * each child is one NotifyMsg from that node's msgs list. Group and child lookups index straight
 * into treeNodes and msgs, so positions must fall within the current lists. setData replaces the
 * whole tree and refreshes. All ids are 0 and hasStableIds is false, so the list works by
 * position, not by id.
 */
package com.aldevia.mesh.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.NotifyMsg;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.manage.NotifyManage;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class NotifyListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<NotifyManage.TreeNode> treeNodes;

    public NotifyListAdapter(Context mContext, ArrayList<NotifyManage.TreeNode> datas) {
        this.mContext = mContext;
        this.treeNodes = datas;
    }

    public void setData(ArrayList<NotifyManage.TreeNode> datas){
        this.treeNodes = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null tree shows no groups.
        return treeNodes == null ? 0 : treeNodes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null node counts as a group with zero children.
        return treeNodes.get(groupPosition) == null ? 0 : treeNodes.get(groupPosition).msgs.size();
    }

    @Override
    public NotifyManage.TreeNode getGroup(int groupPosition) {
        return treeNodes.get(groupPosition);
    }

    @Override
    public NotifyMsg getChild(int groupPosition, int childPosition) {
        return treeNodes.get(groupPosition).msgs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notify_group, null);
        }
        // A recycled group view keeps its date_text view, and only the text is rewritten on each
        // bind.
        TextView textView = convertView.findViewById(R.id.date_text);
        textView.setText(treeNodes.get(groupPosition).getName());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notify_children, null);
        }
        TextView notify_text = (TextView) XlinkUtils.getAdapterView(convertView, R.id.notify_text);
        TextView notify_time = (TextView) XlinkUtils.getAdapterView(convertView, R.id.notify_time);
        TextView notify_user = (TextView) XlinkUtils.getAdapterView(convertView, R.id.notify_user);
        ImageView notify_icon = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.notify_icon);
        TextView notify_home = (TextView) XlinkUtils.getAdapterView(convertView, R.id.notify_user_home);

        NotifyMsg notifyMsg = treeNodes.get(groupPosition).msgs.get(childPosition);

        // setText first clears any text left in a recycled view, then append adds a space and the
        // message: name "Lamp" with msg "on" shows "Lamp on".
        notify_text.setText(notifyMsg.getName());
        notify_text.append(" "+notifyMsg.getMsg());
        notify_time.setText(notifyMsg.getStringDate());
        notify_user.setText(notifyMsg.getHandlers());
        notify_home.setText(notifyMsg.getHomeName());

        // The icon is looked up by the message's image name with no device context, and the
        // on-state resource is always used.
        notify_icon.setImageResource(IconManage.getInstance().getIconByName(notifyMsg.getImage(), null).getStatusOn());

        return convertView;    }

}
