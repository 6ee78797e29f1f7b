/*
 * Validates the two fields, checks the network, shows a progress dialog and hands the credentials
 * to LoginInterface, which reports back through handler with a result code. The handler always
 * dismisses the dialog first, then either stores the login through loginSuccess or shows a message
 * chosen by the code. loginSuccess is static and takes any Activity, so another screen can
 * complete a login the same way. The static instance points at the live screen and is cleared only
 * by that same screen in onDestroy.
 */
package com.example.tongxinyuan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.dialog.CustomProgressDialog;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.xmpp.LoginInterface;
import com.minovan.txy.activity.ForgotPasswordActivity;

/**
 * The login screen: account and password go to LoginInterface, which saves what the server
 * answers and logs in to the chat server. On success this keeps what LoginInterface leaves to it
 * (password, LOGOUT "false", username) and opens MainActivity as already logged in (TYPE "2"),
 * which finishes this screen through instance.
 */
public class LoginActivity extends Activity {

	/**
	 * Set in onCreate, and replaced if a later LoginActivity is created. The check in onDestroy
	 * keeps an older screen from clearing a newer one's reference.
	 */
	public static LoginActivity instance;

	private EditText et_account, et_password;
	private CustomProgressDialog progressDialog;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// Codes 4 and 5 share one message, and any code not listed here falls through to the
			// generic failure.
			if (msg.what == 1) {
				// The account is trimmed as it is in login(), and the password is stored
				// untrimmed, just as it was sent.
				loginSuccess(LoginActivity.this, et_account.getText().toString().trim(),
						et_password.getText().toString());
			} else if (msg.what == 3) {
				toast("登录失败，请检查账号和密码");
			} else if (msg.what == 4 || msg.what == 5) {
				toast("连接服务器失败，请稍后再试");
			} else if (msg.what == 7) {
				toast("该账号没有所属机构");
			} else {
				toast("登录失败，请稍后再试");
			}
		}
	};

	/**
	 * What a successful login keeps, then the main screen as already logged in, in place of the
	 * logged-out one (closed by "android.intent.action.close"), which fetches the messages kept
	 * while away.
	 */
	public static void loginSuccess(Activity activity, String account, String password) {
		PrefsUtils.writePrefs(activity, "password", password);
		PrefsUtils.writePrefs(activity, "username", account);
		PrefsUtils.writePrefs(activity, "LOGOUT", "false");
		activity.sendBroadcast(new Intent("android.intent.action.close"));
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("TYPE", "2");
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.tv_title_name)).setText("登录");
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		// Prefills the account last kept under mAccounts; the password field is never prefilled.
		et_account.setText(PrefsUtils.readPrefs(this, "mAccounts"));
		progressDialog = new CustomProgressDialog(this, R.style.progressDialog);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.tv_forgot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
			}
		});
	}

	private void login() {
		String account = et_account.getText().toString().trim();
		String password = et_password.getText().toString();
		// An account that is empty after trimming, or an empty password, stops here before any
		// network check.
		if ("".equals(account) || "".equals(password)) {
			toast("请输入账号和密码");
		} else if (!NetworkUtils.checkNet(this)) {
			toast(getString(R.string.nonet));
		} else {
			progressDialog.show();
			// The dialog stays up until handler receives a message or onStop dismisses it.
			new LoginInterface().updateTypesByNet(this, account, password, handler, "LoginActivity");
		}
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** The device lock's screen covers this one without an answer to the handler. */
	@Override
	protected void onStop() {
		progressDialog.dismiss();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ProjectApplication.activitys.remove(this);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
