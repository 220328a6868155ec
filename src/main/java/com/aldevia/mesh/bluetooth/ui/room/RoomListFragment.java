/*
 * Shows the home's rooms from the RoomManage singleton in a grid through RoomListAdapter. Each
 * cell's position maps either to a room, which opens RoomActivity, or, one past the last room, to
 * the add-room screen. The grid is reloaded from RoomManage on every resume. While the fragment is
 * resumed it is also reloaded whenever a local "ACTION_NOTIFICATION" broadcast arrives, which the
 * scene editor sends when it closes.
 */
package com.aldevia.mesh.bluetooth.ui.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.RoomListAdapter;
import com.aldevia.mesh.bluetooth.listener.ClickListener;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;

/**
 * Rooms tab: a grid of the current home's rooms. A room opens its screen; the trailing cell, shown
 * to the home's owner, adds a room.
 */
public class RoomListFragment extends BaseFragment {
    /**
     * Created in initView; the receiver and onResume both dereference it, so they rely on initView
     * having run first.
     */
    private RoomListAdapter adapter;
    /**
     * Same action string that AddSceneFragment.close broadcasts.
     */
    private IntentFilter intentFilter = new IntentFilter("ACTION_NOTIFICATION");
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A local broadcast is delivered on the main thread, so the adapter can be updated
            // here directly.
            adapter.setRooms(RoomManage.getInstance());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_list, container, false);
    }

    @Override
    protected void initView(View view) {
        adapter = new RoomListAdapter(getActivity(), RoomManage.getInstance(), true);
        ((GridView) findViewById(R.id.list_room)).setAdapter(adapter);
        adapter.setClickListener(new ClickListener() {
            @Override
            public void onClicked(View view, int position) {
                // The cell after the last room is the add cell.
                if (position == RoomManage.getInstance().size()) {
                    startActivity(new Intent(getActivity(), AddRoomActivity.class));
                } else {
                    Bundle bundle = new Bundle();
                    // The room travels to RoomActivity as a Serializable extra under "EXTRA_DATA".
                    bundle.putSerializable("EXTRA_DATA", RoomManage.getInstance().get(position));
                    openActivity(RoomActivity.class, bundle);
                }
            }

            @Override
            public boolean onLongClicked(View view, int position) {
                // Long presses are ignored.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rooms added or edited on other screens show up on return.
        adapter.setRooms(RoomManage.getInstance());
        // Registered on each resume and unregistered on each pause, so the receiver is registered
        // at most once and does not refresh the grid of a paused fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
