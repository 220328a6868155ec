/*
 * Settings menu whose rows each start one activity: account, home, device control, upgrade,
 * version info and sharing. onCreateView inflates the layout once, caches it, and detaches it from
 * any earlier parent before returning it again. On each onResume, the visible rows are chosen from
 * the current home and the login name stored in shared preferences.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.account.AccountManageActivity;
import com.aldevia.mesh.bluetooth.ui.places.ZoneShareActivity;
import com.aldevia.mesh.bluetooth.ui.update.UpdateActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

/**
 * “设置”页面
 */
public class SettingFragment extends BaseFragment implements OnClickListener {

    /**
     * Cached across onCreateView calls so the layout is inflated only once per fragment instance.
     */
    private View view;

    private View setting_home, setting_upgrade, setting_share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_setting, null);
        }

        // The cached view may still sit in an old container, and a view with a parent cannot be
        // added to another, so it is removed first.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }

        return view;
    }

    @Override
    protected void initView(View view) {
        findViewById(R.id.setting_device).setOnClickListener(this);
        findViewById(R.id.setting_version).setOnClickListener(this);
        findViewById(R.id.setting_account).setOnClickListener(this);
        setting_home = findViewById(R.id.setting_home);
        setting_home.setOnClickListener(this);
        setting_upgrade = findViewById(R.id.setting_upgrade);
        setting_upgrade.setOnClickListener(this);
        // The upgrade row starts hidden, and onResume decides when to show it.
        setting_upgrade.setVisibility(View.GONE);
        setting_share = findViewById(R.id.setting_share);
        setting_share.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // With a current home, the home, upgrade and share rows show only when the home's owner
        // equals the stored login name, ignoring case. For example, owner "ABC" with login "abc"
        // shows them.
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        if (homeEntity != null) {
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                setting_home.setVisibility(View.VISIBLE);
                setting_upgrade.setVisibility(View.VISIBLE);
                setting_share.setVisibility(View.VISIBLE);
            } else {
                setting_home.setVisibility(View.GONE);
                setting_upgrade.setVisibility(View.GONE);
                setting_share.setVisibility(View.GONE);
            }
        } else {
            // With no home and no stored login name, home and upgrade show while share stays
            // hidden. With a login name but no home, the rows keep their previous visibility.
            if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                setting_home.setVisibility(View.VISIBLE);
                setting_upgrade.setVisibility(View.VISIBLE);
                setting_share.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Each row starts its activity with a plain Intent and passes no extras.
        switch (v.getId()) {
            case R.id.setting_account:
                startActivity(new Intent(getActivity(), AccountManageActivity.class));
                break;
            case R.id.setting_home:
                startActivity(new Intent(getActivity(), ManageHomeActivity.class));
                break;
            case R.id.setting_device:
                startActivity(new Intent(getActivity(), DeviceCtrlActivity.class));
                break;
            case R.id.setting_upgrade:
                startActivity(new Intent(getActivity(), UpdateActivity.class));
                break;
            case R.id.setting_version:
                startActivity(new Intent(getActivity(), VersionInfoActivity.class));
                break;
            case R.id.setting_share:
                startActivity(new Intent(getActivity(), ZoneShareActivity.class));
                break;
            default:
                break;
        }
    }

}
