/*
 * Lets the user choose which scenes appear on the home screen. Scenes from RoomManage are split by
 * their isShowOnHome flag into a selected list and an addable list, each shown by its own adapter.
 * The add and delete callbacks flip the flag, store the room back in RoomManage, rebuild both
 * lists and schedule a delayed PlaceBean push. The title-bar button toggles an edit mode that is
 * handed to the selected-list adapter. initView must create both adapters before getRooms runs,
 * because the refresh path uses them.
 */
package com.aldevia.mesh.bluetooth.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.ManageAddShortcutAdapter;
import com.aldevia.mesh.bluetooth.adapter.ManageSelectedShortcutAdapter;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class RoomShortcutFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Edit mode passed to the selected-list adapter on every refresh; only the title-bar button
     * flips it.
     */
    private boolean isEditAble = false;

    private ListView mSelectedListView, mUnselectedListView;
    private TextView mTitleBarRightView;

    /**
     * Rooms not shown on home. This same list instance is given to the add adapter and refilled in
     * place by getRooms.
     */
    private ArrayList<Room> listRooms = new ArrayList<>();
    /**
     * Rooms shown on home, backing the selected-list adapter in the same way.
     */
    private ArrayList<Room> selectedShortCut = new ArrayList<>();
    private ManageSelectedShortcutAdapter mSelectedAdapter;
    private ManageAddShortcutAdapter mAddSelectedAdapter;
    private View emptyView;
    private View contentView;

    private TextView manage_shortcut_empty_text;
    private ImageView manage_shortcut_empty_img;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached here and its layout params are
        // not resolved against the container.
        View rootView = inflater.inflate(R.layout.shortcut_manage_layout, null);
        return rootView;
    }

    @Override
    protected void initView(View view) {
        mTitleBarRightView = (TextView) view.findViewById(R.id.title_bar_right);
        mTitleBarRightView.setOnClickListener(this);
        view.findViewById(R.id.title_back).setOnClickListener(this);

        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        TextView titleText = (TextView)view.findViewById(R.id.title_text);
        titleText.setText(R.string.add_room);

        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        mUnselectedListView = (ListView) view.findViewById(R.id.manage_shortcut_unselect_listview1);
        emptyView = view.findViewById(R.id.manage_shortcut_empty);
        contentView = view.findViewById(R.id.manage_shortcut_scrollview);

        manage_shortcut_empty_img = (ImageView) view.findViewById(R.id.manage_shortcut_empty_img);
        manage_shortcut_empty_text = (TextView) view.findViewById(R.id.manage_shortcut_empty_text);

        // Both adapters start on the field lists, which are still empty at this point; getRooms
        // fills them at the end of this method.
        mSelectedAdapter = new ManageSelectedShortcutAdapter(getActivity(), selectedShortCut, isEditAble);
        mSelectedAdapter.setDeleteShortcutListener(deleteShortcutListener);
        mSelectedListView.setAdapter(mSelectedAdapter);


        mAddSelectedAdapter = new ManageAddShortcutAdapter(getActivity(), listRooms);
        mAddSelectedAdapter.setAddShortcutListener(addListener);
        mUnselectedListView.setAdapter(mAddSelectedAdapter);

        // Must stay after the adapter setup: getRooms ends in updateDataSet, which dereferences
        // both adapters.
        getRooms();
    }

    @Override
    protected void initData() {
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Its one job is the delayed PlaceBean push.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_MSG:
                    PlaceBean.Instance().pushPlace();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Called by the selected-list adapter when a room is taken off the home screen.
     */
    private ManageSelectedShortcutAdapter.DeleteShortcutListener deleteShortcutListener = new ManageSelectedShortcutAdapter.DeleteShortcutListener() {
        @Override
        public void onDeleted(Object object) {
            if (object instanceof Room) {
                Room room = ((Room) object);
                // The room is removed from RoomManage and added back once its flag has changed.
                // Both lists are then rebuilt from RoomManage.
                RoomManage.getInstance().remove(room);
                room.setIsShowOnHome(false);
                RoomManage.getInstance().add(room);
                getRooms();
                // Any pending push is cancelled and a new one is set 1000 ms out, so a burst of
                // changes leads to one push. For example, an add at 0 ms and a delete at 500 ms
                // give a single pushPlace at 1500 ms.
                handler.removeMessages(UPDATE_MSG);
                handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);
            }
        }
    };


    /**
     * Called by the add adapter when a room is put on home; it mirrors the delete path with the
     * flag set to true.
     */
    private ManageAddShortcutAdapter.AddShortcutListener addListener = new ManageAddShortcutAdapter.AddShortcutListener() {

        @Override
        public void addShortcut(Object object) {
            if (object instanceof Room) {
                Room room = ((Room) object);
                RoomManage.getInstance().remove(room);
                room.setIsShowOnHome(true);
                RoomManage.getInstance().add(room);
                getRooms();
                // There is a shortcut to edit again.
                mTitleBarRightView.setVisibility(View.VISIBLE);
                handler.removeMessages(UPDATE_MSG);
                handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);
            }
        }
    };

    /**
     * A compile-time constant, so it can serve as a case label and is usable by the handler
     * declared above it.
     */
    private final int UPDATE_MSG = 100;

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.title_back:
                getActivity().finish();
                break;
            case R.id.title_bar_right:
                // With no selected rooms there is nothing to edit, so the button hides itself
                // instead of toggling; addShortcut shows it again.
                if (selectedShortCut.size() < 1) {
                    mTitleBarRightView.setVisibility(View.GONE);
                    break;
                }
                // Flipping the flag alone does not reach the adapter; updateDataSet passes the new
                // value along.
                isEditAble = !isEditAble;
                if (isEditAble) {
                    mTitleBarRightView.setText(R.string.my_homepage_ok);
                } else {
                    mTitleBarRightView.setText(R.string.my_homepage_edit);
                }
                updateDataSet();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds both lists from RoomManage in its order, and each room lands in exactly one list
     * according to isShowOnHome. Clearing first keeps repeated calls from duplicating entries.
     * Example: rooms A (shown), B (hidden) and C (shown) give selected [A, C] and addable [B].
     */
    private void getRooms() {
        selectedShortCut.clear();
        listRooms.clear();

        for (int i = 0; i < RoomManage.getInstance().size(); i++) {
            if (RoomManage.getInstance().get(i).isShowOnHome()) {
                selectedShortCut.add(RoomManage.getInstance().get(i));
            } else {
                listRooms.add(RoomManage.getInstance().get(i));
            }
        }
        updateDataSet();
    }

    private void updateDataSet() {
        mSelectedAdapter.setData(selectedShortCut, isEditAble);

        mAddSelectedAdapter.setData(listRooms);

        // Runs only after both adapters have received their new data.
        XlinkUtils.setListViewHeightBasedOnChildren(mSelectedListView);
        XlinkUtils.setListViewHeightBasedOnChildren(mUnselectedListView);
        // The empty view appears only when both lists are empty, meaning RoomManage held no rooms;
        // a single room in either list keeps the content visible.
        if (selectedShortCut.size() < 1 && listRooms.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            manage_shortcut_empty_img.setImageResource(R.mipmap.room_no_shortcut);
            manage_shortcut_empty_text.setText(R.string.no_room_info);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
