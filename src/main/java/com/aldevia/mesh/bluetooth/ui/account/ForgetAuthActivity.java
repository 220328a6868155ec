/*
 * Password-recovery screen: the entered address is checked for emptiness and format, then sent
 * with HttpAgent.forgetPasswd, and a successful reply turns the form into a confirmation that
 * shows the address. Validation and server errors go to a top banner that slides in and is hidden
 * by tipsRun 1.2 seconds later; handler, tipsRun and the two animations are shared by every tip.
 * Both the close view and forget_btn simply finish the activity.
 */
package com.aldevia.mesh.bluetooth.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.http.HttpAgent;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import org.apache.http.Header;

public class ForgetAuthActivity extends BaseActivity {

	private EditText edit_email;
	private View toast_layout, forget_auth_tips;
	private TextView toast_text,text_email;
	/**
	 * Created with the activity on the main thread, so tipsRun posted here runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	final String TAG = this.getClass().getSimpleName();
	TranslateAnimation mHiddenAction;
	TranslateAnimation mShowAction;
	private View forget_btn;
	private  ImageView imageView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
	}

	@Override
	public void initWidget() {
		// The layout is set here rather than in onCreate, so initWidget must run before any view
		// lookup.
		setContentView(R.layout.activity_retrive_anth_layout);
		edit_email = (EditText) findViewById(R.id.edit_email);
		toast_layout = findViewById(R.id.toast_layout);
		toast_text = (TextView) findViewById(R.id.login_tips);
		toast_layout.setVisibility(View.GONE);

		// 顶部提示框动画
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		// The hide animation slides the banner up by its own height in 500 ms; the show animation
		// slides it down from there into place in 100 ms.
		mHiddenAction.setDuration(500);
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(100);
		findViewById(R.id.forget_auth_send).setOnClickListener(this);
		forget_auth_tips = findViewById(R.id.forget_auth_tips);
		findViewById(R.id.forget_close).setOnClickListener(this);
		text_email = (TextView) findViewById(R.id.text_email);
		forget_btn = findViewById(R.id.forget_btn);
		forget_btn.setOnClickListener(this);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.forget_close:
		case R.id.forget_btn:
			finish();
			break;
		case R.id.forget_auth_send:// 找回密码
			String user = edit_email.getText().toString();
			// The text is not trimmed, so a lone space is not empty and goes on to checkEmail.
			if (TextUtils.isEmpty(user)) {
				this.showTopTips(getString(R.string.enter_register_email));
				return;
			} else {
				if (XlinkUtils.checkEmail(user)) {
					this.forgetPasswd(user);
				} else {
					this.showTopTips(getString(R.string.error_email));
				}
			}
			break;
		}
	}

	/**
	 * 顶部提示框
	 * 
	 * @param tips
	 */
	@Override
	public void showTopTips(String tips) {
		Log.e(TAG, tips);
		if (toast_layout.getVisibility() == View.VISIBLE) {
			toast_text.setText(tips);
			// When the banner is already showing, only the text changes and the 1200 ms timer
			// restarts, so back-to-back tips keep the banner up and an earlier pending hide cannot
			// cut the new text short.
			handler.removeCallbacks(tipsRun);
			handler.postDelayed(tipsRun, 1200);
		} else {
			toast_text.setText(tips);
			toast_layout.setVisibility(View.VISIBLE);
			toast_layout.startAnimation(mShowAction);
			handler.postDelayed(tipsRun, 1200);
		}
	}

	private Runnable tipsRun = new Runnable() {
		@Override
		public void run() {
			toast_layout.startAnimation(mHiddenAction);
			toast_layout.setVisibility(View.GONE);
		}
	};

	/**
	 * 忘记密码
	 * 
	 * @param user
	 */
	public void forgetPasswd(final String user) {
		HttpAgent.Instance().forgetPasswd(user, new HttpAgent.ResultCallback<String>() {

			@Override
			public void onError(Header[] headers, HttpAgent.Error error) {
				// These three server codes show their own tip; any other shows the server's message.
				switch (error.getCode()) {
				case 1001001:
					showTopTips(getString(R.string.internet_error));
					break;
				case 4001008:
					showTopTips(getString(R.string.error_email));
					break;
				case 4041011:
					showTopTips(getString(R.string.no_register));
					break;
				default:
					showTopTips(error.getMsg());
					break;
				}

			}

			@Override
			public void onSuccess(int code, String response) {
				forget_auth_tips.setVisibility(View.VISIBLE);
				forget_btn.setVisibility(View.GONE);
				edit_email.setVisibility(View.GONE);
				// Hides the input and the close view and shows the tips and the submitted address;
				// forget_btn is hidden and then shown again below, so it ends visible as the way
				// out.
				findViewById(R.id.forget_close).setVisibility(View.GONE);
				text_email.setText(user);
				text_email.setVisibility(View.VISIBLE);
				forget_btn.setVisibility(View.VISIBLE);
				imageView1.setImageResource(R.mipmap.email_blue);
			}
		});
	}

}
