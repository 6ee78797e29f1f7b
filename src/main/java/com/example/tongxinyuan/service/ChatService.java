/*
 * Keeps one chat connection logged in and turns what arrives into stored rows and notices.
 * onStartCommand attaches the packet listener to the current connection and, except for
 * LoginInterface starts, runs login on a new thread, which answers the starter's Messenger and
 * broadcasts the outcome. The parsed messages come back through messageReceiver, registered for
 * the service's lifetime, which saves them, flushes the shared offline list into the database and
 * posts notices.
 */
package com.example.tongxinyuan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.MainActivity;
import com.example.tongxinyuan.adapter.ChatAdapter;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.TopActivity;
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
				// recives1 carries a chat message whose JSON body holds nikeName; a body without
				// it, or one that is not JSON, throws into the catch below before saveMessage
				// runs.
				if ("connection.message.recives1".equals(intent.getAction())) {
					SaveOfflineMessageService.saveMessage(from, body, packetID, intent.getStringExtra("to"),
							intent.getStringExtra("subject"), time, new JSONObject(body).getString("nikeName"));
				} else if ("智慧考勤".equals(from) || "系统通知".equals(from)) {
					SaveOfflineMessageService.saveSystemInfo(from, body, time, packetID, context);
				} else {
					SaveOfflineMessageService.saveNormalMesage(from, body, packetID, intent.getStringExtra("to"),
							intent.getStringExtra("subject"), context);
					JSONObject info = new JSONObject(body);
					// infoType picks the kind by its offset from 1010: "1013" gives index 3,
					// "校内通知"; a value outside 1010..1014 throws and is only logged, after the
					// notice has already been saved.
					notifyMessage(Constants.notification_id_zx, INFO_KINDS[Integer.parseInt(info.getString("infoType")) - 1010],
							info.getString("infoTitle"));
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "not a message of the app: " + body);
			}
			// Under the class lock each row of the shared static list is inserted, marked new and
			// notified, and only then is the list cleared.
			synchronized (SaveOfflineMessageService.class) {
				DBManager.intsertChat(context, SaveOfflineMessageService.offlineMessageLiat);
				for (ChatEy chatEy : SaveOfflineMessageService.offlineMessageLiat) {
					ProjectApplication.setListChatNew(chatEy.getId().split("&")[0]);
					String id = chatEy.getId();
					// Group JIDs, the two system senders and one-to-one chats each get their own
					// notification id, so a later message replaces the shown notice of its kind
					// instead of adding one.
					notifyMessage(id.contains("@zkGroupChat.") ? Constants.notification_id_gr
							: "智慧考勤".equals(id) || "系统通知".equals(id) ? Constants.notification_id_ss
							: Constants.notification_id, chatEy.getName(), ChatAdapter.lastMessage(context, chatEy));
				}
				SaveOfflineMessageService.offlineMessageLiat.clear();
			}
			// Sent after every receive, even a failed parse, so the open lists always reread the
			// database.
			sendBroadcast(new Intent(Constants.message));
		}
	};

	/** The notice kinds of infoType 1010 to 1014, as the chat list names them. */
	private static final String[] INFO_KINDS = { "普通资讯", "健康食谱", "卫生保健", "校内通知", "班级通知" };

	/**
	 * A message the user is not looking at (neither the main screen nor a chat is on top): the
	 * notification of its kind, which opens the main screen. MainActivity cancels them.
	 */
	private void notifyMessage(int id, String title, CharSequence text) {
		if (TopActivity.isTopActivity(this, "MainActivity") || TopActivity.isTopActivity(this, "ChatActivity")) {
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android 8 a notification needs a channel; creating one again with an existing id
		// does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("messages", "消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, "messages");
		} else {
			builder = new Notification.Builder(this);
		}
		Intent main = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The request code is the notification id, so each kind keeps its own PendingIntent;
		// FLAG_IMMUTABLE is required on Android 12 and later.
		manager.notify(id, builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, id, main,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
	}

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
		// The listener is added once per connection object: a new connection gets it, and a repeat
		// start on the same one does not add a second copy that would broadcast each packet twice.
		if (listened != connection) {
			connection.addPacketListener(packetListener, null);
			listened = connection;
		}
		// A sticky restart brings a null intent and a LoginInterface start logs in itself, so
		// neither starts a login here.
		if (intent != null && !"login".equals(intent.getStringExtra("login"))) {
			final Messenger messenger = intent.getParcelableExtra("messager");
			final boolean alarm = "AlarmManger".equals(intent.getStringExtra("value"));
			// Logging in is network work, so it runs on its own thread instead of the main thread
			// that calls onStartCommand.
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
		// An alarm start on a live session does nothing, so the minute alarm costs no reconnect.
		if (alarm && XmppConnection.getConnection().isAuthenticated()) {
			return;
		}
		boolean success = ProjectApplication.connectAndLogin();
		answer(messenger, success ? 1 : 3);
		// A failed login broadcasts only for an alarm start; a MainActivity start then hears just
		// 3.
		if (success || alarm) {
			Intent intent = new Intent("android.intent.action.login");
			intent.putExtra("AUTOLOGIN", success ? "SUCCESS" : "FAIL");
			sendBroadcast(intent);
		}
		if (success) {
			// The roster is loaded only after the login broadcast has gone out, and 8000 is sent
			// last, once it has.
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
