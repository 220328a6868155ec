/*
 * Backs an expandable list of groups whose children are found by looking up each group's id in the
 * childs map. Group rows show a check box and a chosen/total count of their children; child rows
 * show the device name, an online or offline icon and a check box. Check box clicks update the
 * choosed flags on the model and report to the CheckInterface, which must be set with
 * setCheckInterface before any box is clicked. An accepted child change also calls
 * PlaceBean.Instance().pushPlace(). Rows are inflated fresh on every call rather than reused.
 */
package com.aldevia.mesh.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.CheckInterface;
import com.aldevia.mesh.bluetooth.bean.ChildInfo;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.GroupInfo;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.ui.scene.AddSceneActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SceneRoomAdapter extends BaseExpandableListAdapter {
    private ArrayList<GroupInfo> groups;
    /**
     * Every group id must have an entry here, since counts, lookups and the group label call
     * size() or get() on the mapped list directly.
     */
    private Map<String, ArrayList<ChildInfo>> childs;
    private List<SceneDevice> data;
    private Context context;
    /**
     * Asked on every group and child check box click; it must be set before the list can be
     * clicked.
     */
    private CheckInterface checkInterface;//接口定义

    public SceneRoomAdapter(ArrayList<GroupInfo> groups, Map<String, ArrayList<ChildInfo>> childs, Context context) {
        this.groups = groups;
        this.childs = childs;
        this.context = context;
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: a group whose id maps to a list of 4 ChildInfo shows 4 children.
        return childs.get(groups.get(groupPosition).getId()).size();
    }

    @Override
    public GroupInfo getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ChildInfo getChild(int groupPosition, int childPosition) {
        // Uses the same id-keyed lookup as getChildrenCount, so positions index that group's list
        // directly.
        return childs.get(groups.get(groupPosition).getId()).get(childPosition);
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
        // Every group and child id is 0, so the ids are not stable.
        return false;
    }

    //显示组元素
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is ignored, so the listener and
        // checked state below are always bound to a fresh view.
        convertView = LayoutInflater.from(context).inflate(R.layout.edit_scense_device_list_item, null);
        TextView room_for_scense_text = convertView.findViewById(R.id.room_for_scense_text);
        CheckBox room_for_scense_check = convertView.findViewById(R.id.room_for_scense_check);
        TextView device_count = convertView.findViewById(R.id.device_count);
        room_for_scense_text.setText(groups.get(groupPosition).getName());
        final GroupInfo groupInfo = getGroup(groupPosition);
        if (groupInfo != null) {
            room_for_scense_check.setChecked(groupInfo.isChoosed());
            room_for_scense_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group's own flag changes first, then CheckGroup is told the new state;
                    // this method does not itself change any child's flag.
                    groupInfo.setChoosed(((CheckBox) v).isChecked());
                    checkInterface.CheckGroup(groupPosition, ((CheckBox) v).isChecked());
                }
            });
            room_for_scense_check.setChecked(groupInfo.isChoosed());
        }
        // Counts chosen children for the label; e.g. 2 of 5 chosen shows (2/5). The label only
        // changes when the group view is redrawn.
        int checkCount = 0;
        Iterator<ChildInfo> it = childs.get(groupInfo.getId()).iterator();
        while (it.hasNext()) {
            ChildInfo cc = it.next();
            if (cc.isChoosed())
                checkCount++;
        }
        device_count.setText("(" + checkCount + "/" + childs.get(groupInfo.getId()).size() + ")");
        return convertView;
    }

    //显示子元素
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        convertView = LayoutInflater.from(context).inflate(R.layout.device_child_sce_layout, null);
        final CheckBox child_room_for_scense_check = convertView.findViewById(R.id.child_room_for_scense_check_sec);
        TextView child_room_for_scense_text = convertView.findViewById(R.id.child_room_for_scense_text_sec);
        child_room_for_scense_text.setText(childs.get(groups.get(groupPosition).getId()).get(childPosition).getName());
        ImageView child_room_for_scense_img = convertView.findViewById(R.id.child_room_for_scense_img_icon);
        ImageView arrowImage = convertView.findViewById(R.id.arrow_img);
        // The arrow is shown only when the hosting context is an AddSceneActivity.
        if (context instanceof AddSceneActivity)
            arrowImage.setVisibility(View.VISIBLE);
        else
            arrowImage.setVisibility(View.GONE);
        final ChildInfo childInfo = getChild(groupPosition, childPosition);
        // A null child leaves the row with its name set but no icon and no check box listener.
        if (childInfo == null)
            return convertView;

        // getDeviceByMesh is given the child's mesh address; a null result throws on the status
        // read below.
        Device light = DeviceMange.getInstance().getDeviceByMesh(childInfo.getMeshAddress());
        // Offline devices get the offline icon; any other connection status gets the normal icon.
        if (light.getConnectionStatus() == ConnectionStatus.OFFLINE) {
            child_room_for_scense_img.setImageResource(R.mipmap.group_offline_light);
        } else {
            child_room_for_scense_img.setImageResource(R.mipmap.group_light);
        }

        child_room_for_scense_check.setChecked(childInfo.isChoosed());
        child_room_for_scense_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device is looked up again at click time, so one that went offline after
                // binding is refused: the box is forced back to unchecked and neither the model
                // nor CheckInterface is touched.
                if (DeviceMange.getInstance().getDeviceByMesh(childInfo.getMeshAddress()).getConnectionStatus() == ConnectionStatus.OFFLINE) {
                    child_room_for_scense_check.setChecked(false);
                } else {
                    // The child's chosen state and the place data change only when CheckChild
                    // accepts; on a refusal the model and the box stay as they were.
                    if (checkInterface.CheckChild(groupPosition, childPosition, ((CheckBox) view).isChecked())) {
                        childInfo.setChoosed(((CheckBox) view).isChecked());
                        child_room_for_scense_check.setChecked(((CheckBox) view).isChecked());
                        PlaceBean.Instance().pushPlace();
                    } else {
                        child_room_for_scense_check.setChecked(childInfo.isChoosed());
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list's child click handling fire for every child row.
        return true;
    }

}
