/*
 * Simulated upgrade screen inside DeviceCtrlActivity. Checking only reveals the tips area, hides
 * the check button and labels the version as the latest. Upgrading shows a success dialog for the
 * fixed version "2.0". Hiding the fragment resets the views to currentVer, and back returns the
 * host to the device control fragment.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

/**
 * 升级页面
 */
public class UpgradeFragment extends BaseFragment implements OnClickListener {
    private View check_upgrade_btn;

    /**
     * Holds the most recent success dialog so the confirm click can dismiss it.
     */
    private Dialog dialog;

    private TextView upgrade_tips;
    private TextView current_version_txt;
    private TextView version_what;

    private View upgrade_tips_layout;


    /**
     * Version text shown when onHiddenChanged resets the screen.
     */
    private String currentVer = "1.0";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_upgrade, null);

        return view;
    }

    @Override
    protected void initView(View view) {
        check_upgrade_btn = findViewById(R.id.check_upgrade_btn);
        check_upgrade_btn.setOnClickListener(this);
        findViewById(R.id.upgrade_now).setOnClickListener(this);
        upgrade_tips = (TextView) findViewById(R.id.upgrade_tips);
        current_version_txt = (TextView) findViewById(R.id.current_version_txt);
        version_what = (TextView) findViewById(R.id.version_what);
        upgrade_tips_layout = findViewById(R.id.upgrade_tips_layout);
    }

    @Override
    protected void initData() {

    }


    /**
     * 页面隐藏时复位UI：隐藏升级提示，显示当前版本和检查升级按钮
     */

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            upgrade_tips_layout.setVisibility(View.GONE);
            current_version_txt.setText(currentVer);
            version_what.setText(R.string.current_version_text);
            check_upgrade_btn.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // confirm_btn is in the success dialog, not in this layout. upgradeNow wires it to
            // this listener, so the click dismisses the dialog and labels the version as the
            // latest.
            case R.id.confirm_btn:
                if (dialog != null) {
                    dialog.dismiss();
                }
                version_what.setText(R.string.last_version_text);
                break;
            case R.id.upgrade_now:
                // The target version is a constant; upgradeNow only shows a dialog and contacts no
                // device.
                upgradeNow("2.0");
                break;
            case R.id.check_upgrade_btn:
                checkUpgrade();
                break;
            default:
                break;
        }
    }

    /**
     * 升级成功后进行提示
     *
     * @param ver 最新版本号，目前用固定的版本号模拟
     */
    private void upgradeNow(String ver) {
        // Each call creates a new dialog and replaces the field, so confirm dismisses only the
        // latest one.
        dialog = CustomDialog.createStandardDialog2(getAct(),
                R.layout.dialog_upgrade_succ);

        TextView versionText = (TextView) dialog.findViewById(R.id.upgrade_complete_ver);
        // Formats the new_version string with ver as its argument, here "2.0".
        versionText.setText(getString(R.string.new_version, ver));

        dialog.findViewById(R.id.confirm_btn).setOnClickListener(this);

        dialog.show();
    }

    /**
     * 检查升级
     */
    private void checkUpgrade() {
        upgrade_tips_layout.setVisibility(View.VISIBLE);

        check_upgrade_btn.setVisibility(View.GONE);
        version_what.setText(R.string.last_version_text);
        // Clears the tips text, so the tips area becomes visible but empty.
        upgrade_tips.setText("");

    }

    @Override
    public boolean back() {

        // Switches the host to the control fragment before the base class handles back.
        getAct().openCtrlDeviceFg();
        return super.back();
    }

    private DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }

}
