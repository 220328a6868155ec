/*
 * Shows a grid of icons for the user to pick one, and hands the choice back through the static
 * listener rather than an activity result. The intent extra "EXTRA_DATA" chooses the set: "remote"
 * gives the remote icons from IconManage, and any other value or none gives the device icons. A
 * tap or long press passes the icon to the listener, if one is set, and closes the screen.
 */
package com.aldevia.mesh.bluetooth.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.IconListAdapter;
import com.aldevia.mesh.bluetooth.bean.Icon;
import com.aldevia.mesh.bluetooth.listener.ClickListener;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;

import java.util.ArrayList;

/*===============================================================
*  Description: 图标列表界面
==================================================================*/
public class IconActivity extends BaseActivity {

    private GridView gridView;
    private IconListAdapter adapter;
    /**
     * The same list instance is given to the adapter, so a grid position indexes straight into it.
     */
    private ArrayList<Icon> icons;

    public interface SelectedIconListener {
        void selected(Icon icon);
    }

    /**
     * Static, so it outlives the screen that opens the picker; that screen sets it first, and it is
     * let go once the picker closes. A null listener just closes the picker.
     */
    public static SelectedIconListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_layout);
        ((TextView) findViewById(R.id.title)).setText(R.string.select_icon);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView = (GridView) findViewById(R.id.icon_grid_view);
        // This must run after gridView is found, since initView sets its adapter.
        initView();
    }

    protected void initView() {
        String type = getIntent().getStringExtra("EXTRA_DATA");
        // Because the constant comes first, a missing extra (null) falls through to the device
        // icons.
        if ("remote".equals(type)) {
            icons = IconManage.getInstance().getRemoteIcons();
        } else {
            icons = IconManage.getInstance().getDeviceIcons();
        }
        adapter = new IconListAdapter(this, icons);
        gridView.setAdapter(adapter);
        adapter.setClickListener(new ClickListener() {
            @Override
            public void onClicked(View v, int position) {
                if (listener != null) {
                    listener.selected(icons.get(position));
                }
                finish();
            }

            @Override
            public boolean onLongClicked(View v, int position) {
                onClicked(v, position);
                // A long press does the same as a tap, and false is returned as the result.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener holds the screen that opened the picker, so it goes when the picker does.
        if (isFinishing()) {
            listener = null;
        }
    }

    @Override
    public void initWidget() {

    }

    @Override
    public void onClickListener(View v) {

    }

}
