package com.example.tongxinyuan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.xmpp.XmppConnection;
import com.minovan.txy.bean.ChatEy;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

/**
 * Keeps the user logged in to the chat server and hands every packet that arrives on to
 * MessageBroastReceiver (extra "packet": the stanza's XML).
 * <ul>
 * <li>MainActivity starts it with "messager": it logs in with the saved mAccounts and password and
 * answers 1 (logged in; then 8000 once the roster has loaded) or 3 (login failed).</li>
 * <li>The 1-minute alarm starts it with "value"="AlarmManger": when the connection has dropped it
 * logs in again and broadcasts "android.intent.action.login" with AUTOLOGIN "SUCCESS" or "FAIL".</li>
 * <li>LoginInterface starts it with "login"="login" and logs in itself.</li>
 * </ul>
 * A successful login through this service also broadcasts AUTOLOGIN "SUCCESS", so that the offline
 * messages are fetched.
 */
public class ChatService extends Service {

	private static final String TAG = "ChatService";

	/** The connection the packet listener is on. */
	private XMPPConnection listened;

	private final PacketListener packetListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Intent intent = new Intent(ChatService.this, MessageBroastReceiver.class);
			intent.putExtra("packet", packet.toXML());
			sendBroadcast(intent);
		}
	};

	/**
	 * Stores what MessageBroastReceiver hands on, as the offline messages are stored (through
	 * SaveOfflineMessageService, which the login starts): chat messages, attendance and system
	 * notices, news. Then the unread marks and the lists (Constants.message).
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			String body = intent.getStringExtra("body");
			String packetID = intent.getStringExtra("packetID");
			String time = intent.getStringExtra("time");
			try {
				if ("connection.message.recives1".equals(intent.getAction())) {
					SaveOfflineMessageService.saveMessage(from, body, packetID, intent.getStringExtra("to"),
							intent.getStringExtra("subject"), time, new JSONObject(body).getString("nikeName"));
				} else if ("智慧考勤".equals(from) || "系统通知".equals(from)) {
					SaveOfflineMessageService.saveSystemInfo(from, body, time, packetID, context);
				} else {
					SaveOfflineMessageService.saveNormalMesage(from, body, packetID, intent.getStringExtra("to"),
							intent.getStringExtra("subject"), context);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "not a message of the app: " + body);
			}
			synchronized (SaveOfflineMessageService.class) {
				DBManager.intsertChat(context, SaveOfflineMessageService.offlineMessageLiat);
				for (ChatEy chatEy : SaveOfflineMessageService.offlineMessageLiat) {
					ProjectApplication.setListChatNew(chatEy.getId().split("&")[0]);
				}
				SaveOfflineMessageService.offlineMessageLiat.clear();
			}
			sendBroadcast(new Intent(Constants.message));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter("connection.message.recives1");
		filter.addAction("connection.message.information.recives");
		registerReceiver(messageReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		XMPPConnection connection = XmppConnection.getConnection();
		if (listened != connection) {
			connection.addPacketListener(packetListener, null);
			listened = connection;
		}
		if (intent != null && !"login".equals(intent.getStringExtra("login"))) {
			final Messenger messenger = intent.getParcelableExtra("messager");
			final boolean alarm = "AlarmManger".equals(intent.getStringExtra("value"));
			new Thread() {
				@Override
				public void run() {
					login(messenger, alarm);
				}
			}.start();
		}
		return START_STICKY;
	}

	private void login(Messenger messenger, boolean alarm) {
		if (alarm && XmppConnection.getConnection().isAuthenticated()) {
			return;
		}
		boolean success = ProjectApplication.connectAndLogin();
		answer(messenger, success ? 1 : 3);
		if (success || alarm) {
			Intent intent = new Intent("android.intent.action.login");
			intent.putExtra("AUTOLOGIN", success ? "SUCCESS" : "FAIL");
			sendBroadcast(intent);
		}
		if (success) {
			XmppConnection.getConnection().getRoster();
			Constants.isLogin = true;
			answer(messenger, 8000);
		}
	}

	private void answer(Messenger messenger, int what) {
		if (messenger != null) {
			try {
				messenger.send(Message.obtain(null, what));
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
			}
		}
	}
}
