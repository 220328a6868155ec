package com.aldevia.mesh.bluetooth.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.http.HttpAgent;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.ui.adddevice.AddDeviceActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

import java.util.Map;

import org.apache.http.Header;

/**
 * Start screen: logs in to the cloud account, or goes on offline with the local mesh.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Holds whichever progress dialog the latest login attempt showed; each attempt creates a new
     * one.
     */
    private EditText editUser, editPassword;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initWidget();
        // A stored login (MyApplication.onCreate has logged the cloud link in) goes on by itself.
        if (MyApplication.getApp().hasStoredLogin()) {
            enter(MainActivity.class);
        }
    }

    @Override
    public void initWidget() {
        editUser = (EditText) findViewById(R.id.edit_user);
        editPassword = (EditText) findViewById(R.id.edit_password);
        // The last account is filled in; a password cleared on logout must be typed again.
        editUser.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
        editPassword.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_offline).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.login_offline:
                // Offline use has no account.
                SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, "");
                enter(MainActivity.class);
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, ForgetAuthActivity.class));
                break;
        }
    }

    /**
     * Stores the account and logs in through the application, which reports the result once it
     * has the token or has given up.
     */
    private void login() {
        // The user name is trimmed but the password is not, so its spaces are sent as typed.
        String user = editUser.getText().toString().trim();
        String pwd = editPassword.getText().toString();
        if (TextUtils.isEmpty(user)) {
            showTopTips(getString(R.string.enter_username_hint));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showTopTips(getString(R.string.pw_isnull));
            return;
        }
        // The account is stored before the request; a failure clears only the password and keeps
        // the name.
        SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, user);
        SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, pwd);
        progressDialog = CustomDialog.createProgressDialog(this, getString(R.string.logining));
        progressDialog.show();
        // The callback is set on the application before getAppId is called, because the
        // application reports the result through it.
        MyApplication.getApp().loginCallback = new HttpAgent.ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> response) {
                progressDialog.dismiss();
                // The cloud link a logout or a lost token stopped is opened again.
                MyApplication.getApp().login();
                // The first login goes on to adding devices, which sets IS_FIRST_LOGIN.
                enter(SharedPreferencesUtil.queryBooleanValue(Constant.IS_FIRST_LOGIN)
                        ? MainActivity.class : AddDeviceActivity.class);
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                progressDialog.dismiss();
                // A refused password is not kept, so the next start shows the field empty.
                SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
                showTopTips(error.getMsg());
            }
        };
        // The result arrives later through loginCallback; until then the progress dialog stays
        // shown.
        MyApplication.getApp().getAppId(user, pwd);
    }

    /**
     * The mesh is the last selected home's (the cloud's copy may be skipped as older), else the
     * local one.
     */
    private void enter(Class<?> cls) {
        // Only a stored mesh name replaces Constant.name and Constant.password; with none, the
        // values they already hold are used.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.MESH_NAME))) {
            Constant.name = SharedPreferencesUtil.queryValue(Constant.MESH_NAME);
            Constant.password = SharedPreferencesUtil.queryValue(Constant.MESH_PASSWORD);
        }
        startActivity(new Intent(this, cls));
        // The login screen is closed, so back from the next screen does not return to it.
        finish();
    }
}
