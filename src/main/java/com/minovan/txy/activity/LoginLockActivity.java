/*
 * Fetches a code for the account and compares what the user types with the code the server sent
 * back. On a match, it records the account in prefs and starts the login again through
 * LoginInterface with "fromloginlock". LoginInterface answers through the handler: what 1
 * completes the login with the same account and password and closes this screen, and any other
 * message shows a failure toast. A code must arrive before OK can succeed, since vcode is null
 * until the first good reply.
 */
package com.minovan.txy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.LoginActivity;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.xmpp.LoginInterface;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The device lock: the account (mAccounts) is bound to another phone (code: its IMEI), so this
 * phone is let in only after the SMS code sent to the account's number (TxyCommon/getVcodeService)
 * is entered. Then the number is kept as checked (prefs usernum) and the login runs again past the
 * check ("fromloginlock").
 */
public class LoginLockActivity extends Activity {

	/**
	 * The account and password come from the launching intent and are used both for the code
	 * request and for the second login.
	 */
	private String mAccounts, password, vcode;
	private EditText et_code;

	/**
	 * The Handler is created on the main thread during construction, so handleMessage runs there
	 * and may show toasts and finish.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				LoginActivity.loginSuccess(LoginLockActivity.this, mAccounts, password);
				finish();
			} else {
				Toast.makeText(LoginLockActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_lock);
		mAccounts = getIntent().getStringExtra("mAccounts");
		password = getIntent().getStringExtra("password");
		((TextView) findViewById(R.id.tv_title_name)).setText("设备验证");
		((TextView) findViewById(R.id.tv_message)).setText("账号 " + mAccounts
				+ " 已绑定其他手机，请用短信验证码验证本机");
		et_code = (EditText) findViewById(R.id.et_code);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_getcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed code is trimmed, so spaces around it do not matter; while no code has
				// been received, vcode is null and every entry is rejected.
				if (vcode == null || !vcode.equals(et_code.getText().toString().trim())) {
					Toast.makeText(LoginLockActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
				} else {
					// The account is written to prefs before the login starts again.
					PrefsUtils.writePrefs(LoginLockActivity.this, "usernum", mAccounts);
					new LoginInterface().updateTypesByNet(LoginLockActivity.this, mAccounts, password,
							handler, "fromloginlock");
				}
			}
		});
	}

	private void getCode() {
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					// The code is the VCODE of the first entry in the reply's getVcode array; a
					// missing key or an empty array throws, shows the failure toast and leaves
					// vcode as it was.
					vcode = new JSONObject(result).getJSONArray("getVcode").getJSONObject(0).getString("VCODE");
					Toast.makeText(LoginLockActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(LoginLockActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("operatorId", mAccounts);
		task.setArg0("TxyCommon");
		task.setArg1("getVcodeService");
		task.setParams(params);
		task.execute();
	}
}
