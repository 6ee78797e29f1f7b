/*
 * Offers the help page in WebViewActivity and a logout that tears down the logged-in state in a
 * fixed order. First the prefs and the login flag, then the alarm and the two services, then the
 * chat connection on a background thread, then every screen in ProjectApplication.activitys, and
 * last a fresh MainActivity. This screen registers itself in that list too, so the loop finishes
 * it along with the rest.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.service.ChatService;
import com.example.tongxinyuan.service.KeepService;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.xmpp.XmppConnection;
import com.minovan.txy.activity.WebViewActivity;

import java.util.ArrayList;

/**
 * Settings: help, and logout. Logout marks the user logged out (LOGOUT "true"), stops the chat
 * services and their alarm, closes the chat connection, finishes the open screens and opens the
 * main screen again, logged out.
 */
public class SetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_set);
		((TextView) findViewById(R.id.tv_title_name)).setText("设置");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.rr_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, WebViewActivity.class);
				intent.putExtra("url", Constants.imageGrowPath + "web/help.html");
				intent.putExtra("activity", "SetActivity");
				startActivity(intent);
			}
		});
		findViewById(R.id.bt_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	private void logout() {
		PrefsUtils.writePrefs(this, "LOGOUT", "true");
		Constants.isLogin = false;
		MainActivity.cancleAlarmManager();
		stopService(new Intent(this, ChatService.class));
		stopService(new Intent(this, KeepService.class));
		new Thread() {
			@Override
			public void run() {
				// Closing runs off the main thread, and logout does not wait for it before
				// finishing the screens.
				XmppConnection.closeConnection();
			}
		}.start();
		// Iterates over a copy, so screens that leave the shared list in onDestroy cannot disturb
		// the loop.
		for (Activity activity : new ArrayList<Activity>(ProjectApplication.activitys)) {
			activity.finish();
		}
		// A plain MainActivity intent, without the TYPE "2" that loginSuccess passes.
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	protected void onDestroy() {
		ProjectApplication.activitys.remove(this);
		super.onDestroy();
	}
}
