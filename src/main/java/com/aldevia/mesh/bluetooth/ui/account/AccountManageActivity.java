/*
 * Account screen that runs in one of two modes chosen in onCreate from the stored LOGIN_USERNAME:
 * offline when it equals the empty string, online otherwise. Online mode fills an account list
 * whose rows 1 and 2 open ModifyUserInfoActivity; offline mode hides the info text and relabels
 * the action button as a login prompt. In both modes the button runs the same logout sequence,
 * which in offline mode is how the user reaches LoginActivity.
 */
package com.aldevia.mesh.bluetooth.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.AccountManageAdapter;
import com.aldevia.mesh.bluetooth.http.RefreshTokenService;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;

/**
 * 账号管理界面
 *
 */
public class AccountManageActivity extends BaseActivity {
	private TextView titleView, mInfoTv;
	private ListView account_info_listview;
	private AccountManageAdapter accountManageAdapter;
	private Button actionBtn;
	private boolean isOffLineMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		// Read once here, so a login made elsewhere does not switch the mode until this activity
		// is recreated.
		isOffLineMode = TextUtils.equals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the list on each return, for example after ModifyUserInfoActivity; the adapter
		// exists only in online mode.
		if (accountManageAdapter != null && !isOffLineMode) {
			accountManageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initWidget() {
		findViewById(R.id.back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		mInfoTv = (TextView) findViewById(R.id.my_info_tv);
		titleView.setText(R.string.account_manage_title);
		actionBtn = (Button) findViewById(R.id.account_logout_btn);
		if (isOffLineMode) {
			mInfoTv.setVisibility(View.GONE);
			actionBtn.setText(R.string.login_now);
		} else {
			actionBtn.setText(R.string.account_logout);
			account_info_listview = (ListView) findViewById(R.id.account_info_listview);
			accountManageAdapter = new AccountManageAdapter(this, null);
			account_info_listview.setAdapter(accountManageAdapter);
			XlinkUtils.setListViewHeightBasedOnChildren(account_info_listview);
			account_info_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(AccountManageActivity.this, ModifyUserInfoActivity.class);
					// Position 2 passes EXTRA_DATA true and position 1 passes false; any other
					// row, such as 0, opens nothing.
					if (position == 2) {
						startActivity(intent.putExtra("EXTRA_DATA", true));
					} else if (position == 1) {
						startActivity(intent.putExtra("EXTRA_DATA", false));
					}
				}
			});
		}
		actionBtn.setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.account_logout_btn:
			XlinkAgent.getInstance().stop();
			DeviceMange.getInstance().setIsLogin(false);
			// Only the password is cleared; LOGIN_USERNAME is kept, so a later onCreate of this
			// screen stays in online mode.
			SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
			ArrayList<Activity> list = MyApplication.getAllActivity();
			stopService(new Intent(this, RefreshTokenService.class));
			startActivity(new Intent(this, LoginActivity.class));
			// startActivity only queues the launch, so LoginActivity is created after this handler
			// returns, while this loop finishes every activity already in the list.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).finish();
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
