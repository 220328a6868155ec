/*
 * Edits one account setting in the cloud, picked by the boolean "EXTRA_DATA" extra: true shows the
 * three password fields, and false (also the default when the extra is missing) shows the nickname
 * field. The done button checks the input and sends it through HttpAgent. keepOnSuccess builds the
 * callback for both requests; it writes the accepted value to SharedPreferencesUtil, so the stored
 * login and the prefilled nickname match the cloud, and then closes the screen.
 */
package com.aldevia.mesh.bluetooth.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.http.HttpAgent;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import org.apache.http.Header;

/**
 * Changes the account's nickname (EXTRA_DATA false) or password (EXTRA_DATA true) in the cloud.
 */
public class ModifyUserInfoActivity extends BaseActivity {
    private boolean isPassword;
    private EditText nicknameEdit, oldEdit, newEdit1, newEdit2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_userinfo);
        // Read before initWidget, which uses it to pick the title and the visible fields.
        isPassword = getIntent().getBooleanExtra("EXTRA_DATA", false);
        initWidget();
    }

    @Override
    public void initWidget() {
        ((TextView) findViewById(R.id.title)).setText(isPassword ? R.string.change_pw_title : R.string.change_nickname);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        nicknameEdit = (EditText) findViewById(R.id.setting_other_edit);
        // Filled from the last stored nickname, the one keepOnSuccess writes after a change.
        nicknameEdit.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
        oldEdit = (EditText) findViewById(R.id.change_password_old);
        newEdit1 = (EditText) findViewById(R.id.change_password_new1);
        newEdit2 = (EditText) findViewById(R.id.change_password_new2);
        nicknameEdit.setVisibility(isPassword ? View.GONE : View.VISIBLE);
        // The three password fields share one container.
        ((View) oldEdit.getParent()).setVisibility(isPassword ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickListener(View v) {
        // Only back and done have listeners, so any other click here is done, handled by mode.
        if (v.getId() == R.id.back) {
            finish();
        } else if (isPassword) {
            // Passwords are compared as typed, not trimmed, unlike the nickname below.
            String oldPwd = oldEdit.getText().toString();
            String newPwd = newEdit1.getText().toString();
            if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                showTopTips(getString(R.string.pw_isnull));
            } else if (!newPwd.equals(newEdit2.getText().toString())) {
                showTopTips(getString(R.string.change_pw_new_tips));
            } else {
                // The local copy becomes the new password only on success, so a refused change
                // leaves the stored one as it was.
                HttpAgent.Instance().resetPassword(oldPwd, newPwd, keepOnSuccess(Constant.LOGIN_PASSWORD, newPwd));
            }
        } else {
            // A name of only spaces trims to empty and is refused before any request.
            String nickname = nicknameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                showTopTips(getString(R.string.nickname_isnull));
            } else {
                HttpAgent.Instance().modifyNickname(MyApplication.getApp().getAppid(), nickname,
                        keepOnSuccess(Constant.LOGIN_USER_NICK_NAME, nickname));
            }
        }
    }

    /**
     * Stores the new value and closes the screen when the cloud accepts it; shows the cloud's
     * refusal otherwise.
     */
    private HttpAgent.ResultCallback<String> keepOnSuccess(final String key, final String value) {
        // Each request gets a new callback that holds its own key and value.
        return new HttpAgent.ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                SharedPreferencesUtil.keepShared(key, value);
                showTopTips(getString(R.string.modify_succ));
                finish();
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                // The screen stays open with the typed values, so the user can try again.
                showTopTips(error.getMsg());
            }
        };
    }
}
