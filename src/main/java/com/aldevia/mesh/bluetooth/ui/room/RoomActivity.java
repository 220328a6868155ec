/*
 * Hosts two fragments in one view: the room's light list and, on demand, a control for all of the
 * room's lights, both built from the same intent extras. The back key and the back button ask the
 * current fragment first; if it declines, the list comes back. The top right button is shown only
 * over the list and passes its clicks on to the current fragment.
 */
package com.aldevia.mesh.bluetooth.ui.room;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.BaseFragmentActivity;

/**
 * One room: its lights (RoomFragment) and the room-wide colour/brightness control
 * (RoomLightsCtrlFragment). Both get the room of the intent's "EXTRA_DATA" as arguments.
 */
public class RoomActivity extends BaseFragmentActivity implements View.OnClickListener {
    public TextView titleView;
    private ImageView rightBtn;
    private RoomFragment roomFragment;
    private RoomLightsCtrlFragment ctrlFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);
        // The shared layout's tab bar and done button are not used here.
        findViewById(R.id.controller_tabbar).setVisibility(View.GONE);
        findViewById(R.id.done).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
        rightBtn = (ImageView) findViewById(R.id.setting);
        rightBtn.setImageResource(R.mipmap.more);
        rightBtn.setOnClickListener(this);
        roomFragment = new RoomFragment();
        roomFragment.setArguments(getIntent().getExtras());
        showRoomFg();
    }

    private void showRoomFg() {
        rightBtn.setVisibility(View.VISIBLE);
        replaceViewFragment(roomFragment, "RoomFragment");
    }

    /**
     * Shows the control of all the room's lights at once.
     */
    public void showCtrlRoomFg() {
        // Built once and reused, so later visits show the same fragment.
        if (ctrlFragment == null) {
            ctrlFragment = new RoomLightsCtrlFragment();
            ctrlFragment.setArguments(getIntent().getExtras());
        }
        rightBtn.setVisibility(View.GONE);
        replaceViewFragment(ctrlFragment, "RoomLightsCtrlFragment");
    }

    @Override
    public void setTitle(CharSequence title) {
        // Fragments set the title through the activity, which writes it to the layout's own title
        // view.
        titleView.setText(title);
    }

    /**
     * The current fragment handles back; one that does not (the control view) returns to the list.
     */
    private void back() {
        // A false answer from the fragment brings back the list and its top right button.
        if (!((BaseFragment) currentViewFr).back()) {
            showRoomFg();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // The back key is always consumed here, so the default handling never closes the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only back and the top right button have listeners here, so any other click is that
        // button, handled by the current fragment's doneClick.
        if (v.getId() == R.id.back) {
            back();
        } else {
            ((BaseFragment) currentViewFr).doneClick(v);
        }
    }
}
