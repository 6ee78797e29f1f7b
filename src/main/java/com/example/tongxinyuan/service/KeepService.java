/*
 * A sticky service whose only work, on every start, is one connect-and-login attempt with the
 * saved account.
 */
package com.example.tongxinyuan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.tongxinyuan.application.ProjectApplication;

/**
 * Started after the login and kept (sticky), so that when the system restarts it the user is
 * logged in to the chat server again with the saved account.
 */
public class KeepService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so the network login gets its own thread.
		new Thread() {
			@Override
			public void run() {
				ProjectApplication.connectAndLogin();
			}
		}.start();
		return START_STICKY;
	}
}
