/*
 * Checks the typed code against the code passed in, and the two password fields against each
 * other, before any request is made. The reply's returnCode then decides the outcome. "000" opens
 * the login screen and closes this one. Any other code, or a reply that cannot be read, shows the
 * failure toast and keeps the form.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.LoginActivity;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The second step of a forgotten password: the SMS code sent to the number (extra code, as
 * ForgotPasswordActivity got it for extra mAccounts) and the new password twice; the new password
 * goes to TxyCommon/updatePasswordService, then the login screen opens.
 */
public class RecivieSmsActivity extends Activity {

	private String mAccounts, code;
	private EditText et_code, et_password, et_password2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recivie_sms);
		mAccounts = getIntent().getStringExtra("mAccounts");
		code = getIntent().getStringExtra("code");
		((TextView) findViewById(R.id.tv_title_name)).setText("重置密码");
		((TextView) findViewById(R.id.tv_message)).setText("验证码已发送至 " + mAccounts);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = et_password.getText().toString();
				// Only the typed code is trimmed, and a null expected code never matches; an empty
				// password fails under the mismatch message, and passwords are compared untrimmed.
				if (!et_code.getText().toString().trim().equals(code)) {
					toast("验证码不正确");
				} else if ("".equals(password) || !password.equals(et_password2.getText().toString())) {
					toast("两次输入的密码不一致");
				} else {
					updatePassword(password);
				}
			}
		});
	}

	private void updatePassword(String password) {
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					if ("000".equals(new JSONObject(result).getString("returnCode"))) {
						toast("密码已重置，请重新登录");
						startActivity(new Intent(RecivieSmsActivity.this, LoginActivity.class));
						finish();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				toast("重置密码失败");
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("operatorId", mAccounts);
		// The code sent is the one handed in, which by this point has matched what was typed.
		params.put("vcode", code);
		params.put("password", password);
		task.setArg0("TxyCommon");
		task.setArg1("updatePasswordService");
		task.setParams(params);
		task.execute();
	}

	/**
	 * Every message is a short toast on this activity.
	 */
	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
