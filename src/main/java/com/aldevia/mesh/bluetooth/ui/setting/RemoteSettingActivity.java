/*
 * Shows a remote's two key groups as tabs and lists the names of the lights bound to the chosen
 * tab. onCreate finds the remote by the mesh address in its intent, wires the back button and both
 * tabs to onClick, and opens on the first group. Each tab click rebuilds the list through
 * showGroup.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.ui.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * Key groups of a remote (extra "device-mesh"): a tab per group and the names of the lights
 * bound to it.
 */
public class RemoteSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Device remote;
    private TextView firstTab, secTab;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_setting);
        // The address defaults to 0 when the extra is absent; the next line reads the remote's
        // name, so the extra must name a device known to DeviceMange.
        remote = DeviceMange.getInstance().getDeviceByMesh(getIntent().getIntExtra("device-mesh", 0));
        ((TextView) findViewById(R.id.title)).setText(remote.getName());
        findViewById(R.id.back).setOnClickListener(this);
        firstTab = (TextView) findViewById(R.id.remote_group_first);
        secTab = (TextView) findViewById(R.id.remote_group_sec);
        firstTab.setOnClickListener(this);
        secTab.setOnClickListener(this);
        list = (ListView) findViewById(R.id.remote_group1_setting_list);
        // Opens on the first group, so the first tab starts highlighted and its lights are listed.
        showGroup(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.remote_group_first:
                showGroup(true);
                break;
            case R.id.remote_group_sec:
                showGroup(false);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the tab and lists the lights of the first or the second key group.
     */
    private void showGroup(boolean first) {
        // Exactly one tab is selected and the other cleared, so the tab backgrounds show which
        // group is listed.
        firstTab.setSelected(first);
        secTab.setSelected(!first);
        ArrayList<String> names = new ArrayList<>();
        // The remote keeps a separate list of light mesh addresses for each group.
        for (int mesh : first ? remote.getOneGroupList() : remote.getTwoGroupList()) {
            Device light = DeviceMange.getInstance().getDeviceByMesh(mesh);
            // Addresses with no known device are skipped rather than listed as blank rows.
            if (light != null) {
                names.add(light.getName());
            }
        }
        // A new adapter replaces the previous group's rows; an empty group shows an empty list.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
