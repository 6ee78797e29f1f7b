/*
 * Runs the app's main tabbed screen, with a chat list, a discovery grid, contacts, a "me" page and
 * a feed of parenting articles. onCreate reads the login values from prefs and builds each tab's
 * views and adapters. It registers the broadcast receivers and either reuses the XMPP roster or
 * starts ChatService with a Messenger that wraps the handler. Receivers and network callbacks
 * mostly post numbered messages to that handler, which runs on the main thread and rebuilds the
 * chat list through setRadioButton. Web requests go through JsonAsynTaskXml with a service name
 * pair, a parameter map and a listener that parses the JSON reply. onDestroy must unregister every
 * receiver that onCreate registers.
 */
package com.example.tongxinyuan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.ChatAdapter;
import com.example.tongxinyuan.adapter.ExContactAdapter;
import com.example.tongxinyuan.adapter.ReadAdapter;
import com.example.tongxinyuan.adapter.WorkAdapter;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.dialog.DialogFactory;
import com.example.tongxinyuan.entry.ChildEntry;
import com.example.tongxinyuan.entry.DocumentEntry;
import com.example.tongxinyuan.entry.StudentBasicInfoEntry;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.SoapHeader;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.service.ChatService;
import com.example.tongxinyuan.service.PacketWriterBroast;
import com.example.tongxinyuan.service.SaveOfflineMessageService;
import com.example.tongxinyuan.sqlite.DBConst;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.DeviceUtils;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.util.StringUtilsTxy;
import com.example.tongxinyuan.util.TopActivity;
import com.example.tongxinyuan.view.AbOnListViewListener;
import com.example.tongxinyuan.view.AbPullListView;
import com.example.tongxinyuan.view.BadgeView;
import com.example.tongxinyuan.view.PinnedHeaderExpandableListView;
import com.example.tongxinyuan.xmpp.XmppConnection;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.myasmack.MyRoster;
import com.minovan.txy.activity.ArticleActivity;
import com.minovan.txy.activity.BabyCourseListActivity;
import com.minovan.txy.activity.FamilyNumberListActivity;
import com.minovan.txy.activity.OpenAlertActivity;
import com.minovan.txy.activity.ParentIntellgentActivity;
import com.minovan.txy.activity.RecipesActivity;
import com.minovan.txy.activity.VideoListActivity;
import com.minovan.txy.activity.WebViewActivity;
import com.minovan.txy.alipay.BagActivity;
import com.minovan.txy.alipay.OrderListActivity;
import com.minovan.txy.alipay.PayOrderActivity;
import com.minovan.txy.bean.ChatEy;
import com.minovan.txy.bean.ChatNew;
import com.minovan.txy.bean.ContactBean;
import com.minovan.txy.bean.ContactGroupBean;
import com.minovan.txy.bean.InformationMessageEntry;
import com.minovan.txy.flake.DvAppUtil;
import com.minovan.txy.utils.ToastAlone;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The handler is an anonymous inner Handler, so the lint leak warning is suppressed for the whole
 * class. The current tab is kept in TAG_NUM, and both setList and setRadioButton read it.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {
	private ListView lv_chat;
	private PinnedHeaderExpandableListView lv_contacts;
	/**
	 * Pull-to-refresh list for the article tab. It is paged through getReadInfo, and its rows come
	 * from the reads list through readAdapter.
	 */
	private AbPullListView lv_yu;
	private ReadAdapter readAdapter;

	private GridView lv_work;
	private ScrollView sv_find;
	private ChatAdapter chatAdapter;
	private ExContactAdapter contactsAdapter;
	private WorkAdapter workAdapter;
	private LinearLayout rg_tag;
	/**
	 * Tab codes stored in TAG_NUM and passed to setList. TAB_YU, the article tab, is the tab the
	 * screen starts on.
	 */
	private static final int TAB_CHAT = 0;
	private static final int TAB_WORK = 1;
	private static final int TAB_CONTACTS = 2;
	private static final int TAB_ME = 3;
	private static final int TAB_YU =4;

	private TextView tab_add;
	private RelativeLayout rr_back;

	private RadioButton rb_chat, rb_work, rb_yu, rb_contact, rb_me;
	private TextView tv_no_data;
	private String mAccounts, mPassword;
	private LinearLayout rr_me;
	private ImageView iv_meicon, iv_roacte;
	private SimpleDraweeView iv_top_work;
	private TextView tv_title, tv_name, tv_persion_credit;
	private RelativeLayout rr_persion_info, rr_main_set, rr_dou;
	private SimpleDraweeView set_userimage;
	/**
	 * ChatAdapter is built on this same list object in initChat. Clearing and refilling it in
	 * setRadioButton therefore changes what the list shows as soon as notifyDataSetChanged runs.
	 */
	private List<ChatEy> chatMessageList = new ArrayList<ChatEy>();

	protected static final String TAG = "MainActivity";
	/**
	 * Current tab code. setRadioButton rebuilds the chat rows only while this equals TAB_CHAT, and
	 * lisenerNum uses it to decide whether the empty-list label may show.
	 */
	private int TAG_NUM;
	private String PTitle;
	private String TENANT_ID;
	/**
	 * Counts automatic login retries in handler case 2. Once it reaches 5, further failures only
	 * show a toast.
	 */
	private int loginTimes = 0;
	private ChatEy chatEy = null;

	private RelativeLayout rr_money_bag, rr_orderlist, rr_root;
	/**
	 * Stays true until the first reconnect message (10000) arrives. That first reconnect after
	 * registration skips the offline-message request, and every later one performs it.
	 */
	private boolean loginoffline = true;

	private String nikeName;

	private TextView tv_sign_in;

	/**
	 * Child age in years, computed in getRead from the "init_age" pref and sent with each article
	 * request. It keeps its last value, starting at 0, when the pref is empty.
	 */
	private int age = 0;
	
	/**
	 * The pref values must be read before initView, because initView builds the avatar URI and the
	 * ReadAdapter from mAccounts, mPassword and TENANT_ID. initView must also run before the other
	 * init methods, which use the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(MainActivity.this);
		TENANT_ID = PrefsUtils.readPrefs(MainActivity.this, "TENANT_ID");
		mAccounts = PrefsUtils.readPrefs(MainActivity.this, "mAccounts");
		mPassword = PrefsUtils.readPrefs(MainActivity.this, "password");
		String TYPE = getIntent().getStringExtra("TYPE");
		nikeName = PrefsUtils.readPrefs(MainActivity.this, "nikeName");
		
		PTitle = PrefsUtils.readPrefs(MainActivity.this, "PTITLE");
		ProjectApplication.tempAcivty.add(this);
		setContentView(R.layout.activity_main);
		initView();
		initContacts();
		initChat();
		initWork();
		initLisener();
		getAd();

		// If login has already finished, the spinner is stopped and message 5 loads the cached
		// contact groups without waiting for ChatService.
		if (Constants.isLogin) {
			iv_roacte.clearAnimation(); // 停止动画
			iv_roacte.setVisibility(View.GONE);
			handler.sendEmptyMessage(5);
		}
		// After 100,000 ms (100 seconds) message 111111 stops the spinner animation, whatever the
		// login outcome.
		handler.sendEmptyMessageDelayed(111111, 100000);

		// The screen opens on the article tab. A cached JSON reply, if present, is rendered first
		// so the feed appears before getRead's network reply replaces it.
		TAG_NUM = TAB_YU;
		String result = PrefsUtils.readPrefs(this, "yuer_json");
		rr_back.setVisibility(View.GONE);
		if (!"".equals(result)) {
			setReadData(true, result);
		}
		getRead();

		// 注册"消息”的广播 注册“todomessage”的广播
		IntentFilter intentFilter = new IntentFilter(Constants.message);
		// Each receiver registered here has a matching unregisterReceiver call in onDestroy.
		// Adding one without the other leaks the receiver or throws on unregister.
		registerReceiver(messageReceiver, intentFilter);
		IntentFilter todoIntentFilter = new IntentFilter(Constants.todomessage);
		registerReceiver(todomessageReceiver, todoIntentFilter);
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, netFilter);
		IntentFilter presenceintentFilter = new IntentFilter("android.intent.action.tongxinyuan.presence");
		registerReceiver(presenceReceiver, presenceintentFilter);
		IntentFilter toDoNumber = new IntentFilter("android.intent.action.gettodonumber");
		registerReceiver(toNumberBroadcast, toDoNumber);
		IntentFilter autoLoginBroadCast = new IntentFilter("android.intent.action.login");
		registerReceiver(loginBroadcastReceiver, autoLoginBroadCast);
		IntentFilter closeBroastCast = new IntentFilter("android.intent.action.close");
		registerReceiver(closeBroastCastReceiver, closeBroastCast);
		IntentFilter dissolutionrecBroastCast = new IntentFilter("android.intent.action.tongxinyuan.dissolutiongrouprec");// 群被解散
		registerReceiver(dissolutionrecBroastCastReceiver, dissolutionrecBroastCast);
		IntentFilter offlineBroastCast = new IntentFilter("android.intent.action.tongxinyuan.saveoffline");// 离线
		registerReceiver(offlineCastReceiver, offlineBroastCast);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenBroadcastReceiver, filter);

		// 加载联系人
		if (!NetworkUtils.getLoginStatus(this)) {
		} else {
			// A TYPE of "2" is handled further down instead. Otherwise, with a network and a
			// completed login, the live roster is handed to the contacts adapter. Without a
			// completed login, the spinner starts and ChatService is started with a Messenger so
			// the service can post results back to this handler.
			if (NetworkUtils.checkNet(getApplicationContext()) && !"2".equals(TYPE)) {
				if (Constants.isLogin) { // 登陆并添加完好友
					MyRoster roster = XmppConnection.getConnection().getMyRoster();
					contactsAdapter.setRoster(roster);
				} else { // 登陆并没有添加完好友
					Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					iv_roacte.startAnimation(operatingAnim);
					Intent intent = new Intent(MainActivity.this, ChatService.class);
					intent.putExtra("messager", new Messenger(handler));
					startService(intent);
					// 开启service
				}
			}
		}

		// With TYPE "2", offline messages are requested at once. The roster is read on a worker
		// thread, only if the connection is both connected and authenticated, and is handed to the
		// main thread as message 7.
		if ("2".equals(TYPE)) {
			getOfflineMassage(mAccounts);
			new Thread() {
				public void run() {
					try {
						if (XmppConnection.getConnection() != null && XmppConnection.getConnection().isConnected()
								&& XmppConnection.getConnection().isAuthenticated()) {
							MyRoster myRoster = XmppConnection.getConnection().getMyRoster();
							Message obtain = Message.obtain();
							obtain.obj = myRoster;
							obtain.what = 7;
							handler.sendMessage(obtain);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();

		}

		// Starts the repeating ChatService alarm, then finishes any live LoginActivity or
		// WelcomeActivity so they are not left behind this screen.
		getAlarmManger();
		if (LoginActivity.instance != null) {
			LoginActivity.instance.finish();
		}
		if (WelcomeActivity.instance != null) {
			WelcomeActivity.instance.finish();
		}
		chatAdapter.notifyDataSetChanged();
		// Refreshes the unread dots from ProjectApplication.mListChatNew. The chat rows themselves
		// are only built when the chat tab is chosen or message 100 arrives.
		getUnReadNum();

	}
	/**
	 * Only acts when a network is available. Unlocking (ACTION_USER_PRESENT) posts message 8 one
	 * second later, which restarts the ping manager for a logged-in account. ACTION_SCREEN_ON is
	 * matched but does nothing.
	 */
	BroadcastReceiver screenBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetworkUtils.checkNet(MainActivity.this)) {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					handler.sendEmptyMessageDelayed(8, 1000);
				}
			}
		}
	};

	/**
	 * Forwards the "offlineMeseagelist" string to handler case 9, which deletes those messages on
	 * the server when the string is non-empty and then rebuilds the chat list.
	 */
	BroadcastReceiver offlineCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String list = intent.getStringExtra("offlineMeseagelist");
			if (chatAdapter != null) {
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 9;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Reacts only while TopActivity reports this screen on top. The "subject" extra must be JSON
	 * with a roomName. A malformed subject throws inside the try, is printed, and skips both the
	 * toast and the rebuild.
	 */
	BroadcastReceiver dissolutionrecBroastCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean topActivity = TopActivity.isTopActivity(context, "MainActivity");
			if (topActivity) {
				if (intent != null) {
					try {
						String subject = intent.getStringExtra("subject");
						JSONObject json = new JSONObject(subject);
						String roomName = json.getString("roomName");
						Toast.makeText(MainActivity.this, "对不起,管理员已经解散 " + roomName + " 该群", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Finishing here still lets onDestroy unregister all receivers, this one included.
	 */
	BroadcastReceiver closeBroastCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * On "SUCCESS" the spinner stops and offline messages are fetched for the stored account. Any
	 * other value shows a toast and starts ChatService again with this handler's Messenger, so
	 * each failed auto-login triggers a new attempt.
	 */
	BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String autologin = intent.getStringExtra("AUTOLOGIN");
			if ("SUCCESS".equals(autologin)) {
				iv_roacte.clearAnimation();
				iv_roacte.setVisibility(View.GONE);
				getOfflineMassage(PrefsUtils.readPrefs(getApplicationContext(), "mAccounts"));
				LogUtils.i("TAG", "自动登陆成功");
			} else {
				ToastAlone.showToast(MainActivity.this, "自动登陆失败", Toast.LENGTH_SHORT);
				// 开启service
				Intent intent1 = new Intent(MainActivity.this, ChatService.class);
				intent1.putExtra("messager", new Messenger(handler));
				startService(intent1);
			}
		}
	};

	/**
	 * Only the to-do row is reset here. The chat list is not rebuilt until the next setRadioButton
	 * call, which then requests a fresh to-do count because chatEy is null.
	 */
	BroadcastReceiver toNumberBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			chatEy = null;
			chatAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Presence updates carry the contact's JID and its new status. The adapter is redrawn right
	 * away so the status shows without a full reload.
	 */
	BroadcastReceiver presenceReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (contactsAdapter != null) {
				String userJid = intent.getStringExtra("userJid");
				String status = intent.getStringExtra("status");
				contactsAdapter.changeContactBeanStatus(userJid, status);
				contactsAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Runs every UI update for the receivers, ChatService and worker threads on the main thread.
	 * Codes 1 to 8 cover login and contact loading, 9 handles offline message lists, 100 rebuilds
	 * the chat list, 8000 and 10000 follow reconnects, and 111111 is the spinner timeout.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Login finished: contacts are reloaded from the file cache written under the account
			// name, and the chat list is rebuilt.
			case 1:
				iv_roacte.clearAnimation(); // 停止动画
				iv_roacte.setVisibility(View.GONE);
				contactsAdapter.setList(getContactsList());
				contactsAdapter.notifyDataSetChanged();
				setRadioButton(TAB_CHAT, "");
				break;
			case 2:
				// 重新登陆
				if (loginTimes < 5) {
					loginTimes++;
					LogUtils.i("TAG", "自动登陆：" + loginTimes);
					handler.sendEmptyMessage(4);
				} else {
					Toast.makeText(getApplicationContext(), "对不起,自动登陆失败,请稍后再试!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				Intent intent4 = new Intent(MainActivity.this, ChatService.class);
				intent4.putExtra("messager", new Messenger(handler));
				startService(intent4);
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "对不起,登陆失败,请稍后再试!", Toast.LENGTH_SHORT).show();
				iv_roacte.clearAnimation(); // 停止动画
				iv_roacte.setVisibility(View.GONE);
				break;
			case 5:
				// 加载联系人
				iv_roacte.clearAnimation(); // 停止动画
				iv_roacte.setVisibility(View.GONE);
				contactsAdapter.setList(getContactsList());
				contactsAdapter.notifyDataSetChanged();
				break;
			case 6:
				// Roster delivered by the service, redrawn at once. Case 7 below sets the roster
				// without a redraw; it serves the worker thread started in onCreate.
				MyRoster roster = (MyRoster) msg.obj;
				// 赋值给adapter
				contactsAdapter.setRoster(roster);
				contactsAdapter.notifyDataSetChanged();
				break;

			case 7:
				// 直接加载联系人liebiao
				MyRoster myRoster = (MyRoster) msg.obj;
				// 赋值给adapter
				contactsAdapter.setRoster(myRoster);
				break;
			case 8:
				// Restarts the ping manager only when the login status is set and an account is
				// stored in prefs.
				if (NetworkUtils.getLoginStatus(MainActivity.this)) {
					// 读取登录账号
					String mAccounts = PrefsUtils.readPrefs(MainActivity.this, "mAccounts");
					if (!"".equals(mAccounts))
						PacketWriterBroast.startPingManager(MainActivity.this);
				}
				break;
			case 9:
				// msg.obj is the id list string sent by offlineCastReceiver. An empty string skips
				// the server delete but still rebuilds the chat list and badges.
				String list = (String) msg.obj;
				if (list.length() > 0) {
					DeleteOfflineMessage(list);
				}
				setRadioButton(TAB_CHAT, "offline");
				chatAdapter.notifyDataSetChanged();
				getUnReadNum();
				break;
			case 100:
				setRadioButton(TAB_CHAT, "");
				break;
			case 8000:
				// Reads the roster straight from the live connection, so that connection must
				// exist when 8000 is posted.
				MyRoster roster2 = XmppConnection.getConnection().getMyRoster();
				// 赋值给adapter
				contactsAdapter.setRoster(roster2);
				iv_roacte.clearAnimation(); // 停止动画
				iv_roacte.setVisibility(View.GONE);
				break;
			case 10000:
				// Posted by netReceiver after a reconnect. Every reconnect except the first
				// re-requests offline messages; loginoffline is then cleared so later reconnects
				// always do.
				if (!loginoffline) {
					getOfflineMassage(PrefsUtils.readPrefs(getApplicationContext(), "mAccounts"));
					LogUtils.e("wwwww", "换网了");
				}
				contactsAdapter.notifyDataSetChanged();
				loginoffline = false;
				break;
			case 111111:
				iv_roacte.clearAnimation(); // 停止动画
				break;
			
			}
		};
	};

	// 重写onResume方法
	@Override
	protected void onResume() {
		rb_chat = (RadioButton) findViewById(R.id.rb_chat);
		rb_work = (RadioButton) findViewById(R.id.rb_work);
		
		NotificationManager nm =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Constants.notification_id);
		nm.cancel(Constants.notification_id_ss);
		nm.cancel(Constants.notification_id_zx);
		nm.cancel(Constants.notification_id_gr);
		
		if (chatAdapter.getCount() != 0) {
			tv_no_data.setVisibility(View.GONE);
		}
		chatAdapter.notifyDataSetChanged();
		getUnReadNum();
		
		workAdapter.setUnreadData(getItemNum());
		lv_work.setAdapter(workAdapter);
		workAdapter.notifyDataSetChanged();
		handler.sendEmptyMessageAtTime(8, 5000);
		super.onResume();
	}

	// 重写onPause方法
	@Override
	protected void onPause() {
		super.onPause();
	}

	public void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * All five tab buttons share clickListener. The grid's item listener keeps its Intent in a
	 * field so the child-picker dialog callbacks can fill it in later.
	 */
	private void initLisener() {
		rb_chat.setOnClickListener(clickListener);
		rb_contact.setOnClickListener(clickListener);
		rb_me.setOnClickListener(clickListener);
		rb_work.setOnClickListener(clickListener);
		rb_yu.setOnClickListener(clickListener);
		lv_work.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every grid item needs a network connection. Without one, only the "没有网络" toast
				// is shown.
				if (NetworkUtils.checkNet(getApplicationContext())) {
					String type = PrefsUtils.readPrefs(getApplicationContext(), "type");
					// Accounts whose "type" pref is not "1010" use fixed grid positions 0 to 12.
					// For "1010", each grid item names its own activity class, which is looked up
					// by name at 696.
					if (!"1010".equals(type)) {
						// The first child returned by queryChildDesc1 supplies the extras. With no
						// children the activity still starts, only without them.
						if (position == 0) {
							intent = new Intent(MainActivity.this, BabyInformationActivity.class);
							DBManager dbInstance = DBManager.getDbInstance(MainActivity.this, "child");
							List<ChildEntry> childEntry = dbInstance.queryChildDesc1();
							if (childEntry.size() != 0) {
								String sname = childEntry.get(0).getSNAME();
								String childorg = childEntry.get(0).getCHILDORG(); // 人管id机构
								String snumber = childEntry.get(0).getSNUMBER();
								String childorgname = childEntry.get(0).getCHILDORGNAME();
								String cuid = childEntry.get(0).getCUID();
								intent.putExtra("SNAME", sname);
								intent.putExtra("childorg", childorg);
								intent.putExtra("snumber", snumber);
								intent.putExtra("scuid", cuid);
								intent.putExtra("childorgname", childorgname);
							}
							startActivity(intent);
						}
						if (position == 1) {
							// Only the two PTitle values listed here may open this screen. Any
							// other value gets the "没有权限" toast.
							if ("140520102558150124".equals(PTitle)||"140520102558150126".equals(PTitle)) {
								intent = new Intent(MainActivity.this, ParentIntellgentActivity.class);
								DBManager dbInstance = DBManager.getDbInstance(MainActivity.this, "child");
								List<ChildEntry> childEntry = dbInstance.queryChildDesc1();
								intent.putExtra("name", nikeName);
								intent.putExtra("TENANT_ID", TENANT_ID);
								if (childEntry.size() != 0) {
									// With several children, a picker lists their SNAMEs. Example:
									// children A and B give the array ["A","B"]; tapping B gives
									// which = 1, so entry 1's org and number go into the intent.
									// The return stops the click handling until a child is picked.
									if (childEntry.size() != 1) {
										AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
										builder.setIcon(R.drawable.ic_launcher);
										builder.setTitle("选择一个孩子");
										final String[] array = new String[childEntry.size()];
										for (int i = 0; i < childEntry.size(); i++) {
											array[i] = childEntry.get(i).getSNAME();
										}
										builder.setItems(array, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												String childorg = childEntry.get(which).getCHILDORG();
												String snumber = childEntry.get(which).getSNUMBER();
												intent.putExtra("snumber", snumber);
												intent.putExtra("orgId", childorg);
												intent.putExtra("TENANT_ID", TENANT_ID);
												startActivity(intent);

											}
										});
										builder.show();
										return;
									} else {
										String childorg = childEntry.get(0).getCHILDORG();
										String snumber = childEntry.get(0).getSNUMBER();
										intent.putExtra("snumber", snumber);
										intent.putExtra("orgId", childorg);
										intent.putExtra("TENANT_ID", TENANT_ID);
										startActivity(intent);
									}
								} else {
									startActivity(intent);
								}
							}else{
								Toast.makeText(MainActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
							}
						}
						if (position == 2) {
							intent = new Intent(MainActivity.this, BabyCourseListActivity.class);
							startActivity(intent);
						}
						if (position == 3) {
							intent = new Intent(MainActivity.this, RecipesActivity.class);
							intent.putExtra("add", false);
							startActivity(intent);
						}
						// The video screen is reached only through getVideoList's server check,
						// which uses the first child's org id. With no children nothing happens.
						if (position == 4) {

							DBManager dbInstance = DBManager.getDbInstance(MainActivity.this, "child");
							List<ChildEntry> childEntry = dbInstance.queryChildDesc1();
							if (childEntry.size() != 0) {
								String childorg = childEntry.get(0).getCHILDORG(); // 人管id机构
								getVideoList(childorg);
							}
						}
						if (position == 5) {
							intent = new Intent(MainActivity.this, StudentCircleActivity.class);
							startActivity(intent);
						}
						if (position == 6) {
							intent = new Intent(MainActivity.this, KindergartenConsulteListActivity.class);
							startActivity(intent);
						}
						if (position == 7) {
							intent = new Intent(MainActivity.this, ClassNewsPublishListActivity.class);
							intent.putExtra("ID", "班级通知");
							startActivity(intent);
						}
						if (position == 8) {
							intent = new Intent(MainActivity.this, BabyLeaveActivity.class);
							DBManager dbInstance = DBManager.getDbInstance(MainActivity.this, "child");
							List<ChildEntry> childEntry = dbInstance.queryChildDesc1();
							if (childEntry.size() != 0) {
								String sname = childEntry.get(0).getSNAME();
								String childorg = childEntry.get(0).getCHILDORG(); // 人管id机构
								String snumber = childEntry.get(0).getSNUMBER();
								String childorgname = childEntry.get(0).getCHILDORGNAME();
								intent.putExtra("SNAME", sname);
								intent.putExtra("childorg", childorg);
								intent.putExtra("snumber", snumber);
								intent.putExtra("childorgname", childorgname);
							}
							startActivity(intent);
						}
						// Same permission check and child selection as position 1, but this picker
						// also passes the child's name, org name and CUID to
						// FamilyNumberListActivity.
						if (position == 9) {// 我的家庭号
							if ("140520102558150124".equals(PTitle)||"140520102558150126".equals(PTitle)) {
								intent = new Intent(MainActivity.this, FamilyNumberListActivity.class);
								DBManager dbInstance = DBManager.getDbInstance(MainActivity.this, "child");
								List<ChildEntry> childEntry = dbInstance.queryChildDesc1();
								intent.putExtra("name", nikeName);
								intent.putExtra("TENANT_ID", TENANT_ID);
								if (childEntry.size() != 0) {
									if (childEntry.size() != 1) {
										AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
										builder.setIcon(R.drawable.ic_launcher);
										builder.setTitle("选择一个孩子");
										final String[] array = new String[childEntry.size()];
										for (int i = 0; i < childEntry.size(); i++) {
											array[i] = childEntry.get(i).getSNAME();
										}
										builder.setItems(array, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												String sname = childEntry.get(which).getSNAME();
												String childorg = childEntry.get(which).getCHILDORG();
												String snumber = childEntry.get(which).getSNUMBER();
												String childorgname = childEntry.get(which).getCHILDORGNAME();
												String cuid = childEntry.get(which).getCUID();

												intent.putExtra("SNAME", sname);
												intent.putExtra("childorg", childorg);
												intent.putExtra("snumber", snumber);
												intent.putExtra("scuid", cuid);
												intent.putExtra("childorgname", childorgname);
												startActivity(intent);

											}
										});
										builder.show();
										return;
									} else {
										String sname = childEntry.get(0).getSNAME();
										String childorg = childEntry.get(0).getCHILDORG(); // 人管id机构
										String snumber = childEntry.get(0).getSNUMBER();
										String childorgname = childEntry.get(0).getCHILDORGNAME();
										String cuid = childEntry.get(0).getCUID();

										intent.putExtra("SNAME", sname);
										intent.putExtra("childorg", childorg);
										intent.putExtra("snumber", snumber);
										intent.putExtra("scuid", cuid);
										intent.putExtra("childorgname", childorgname);
										startActivity(intent);
									}
								} else {
									startActivity(intent);
								}
							}else{
								Toast.makeText(MainActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
							}

						}
						// Positions 10 and 12 both go through selectChild. The code passed in
						// picks the target in getBabyInfomation: 11 opens HonorActivity and 10
						// opens HealthDocumentActivity.
						if (position == 10) {
							selectChild(11);
						}
						if (position == 11) {
							startActivity(new Intent(MainActivity.this, ArticleActivity.class));
						}
						if (position == 12) {// 成长档案
							selectChild(10);
						}

					} else {
						// The item's activity string is loaded with Class.forName. A null string
						// does nothing. An unknown class name throws ClassNotFoundException, which
						// is caught and printed, so the tap has no effect.
						WorkAdapter.Assistant item = (WorkAdapter.Assistant) workAdapter.getItem(position);
						try {
							String activity = item.getActivity();
							if (activity != null) {
								Class<?> forName = Class.forName(activity);
								if (NetworkUtils.checkNet(getApplicationContext())) {
									Intent intent = new Intent(MainActivity.this, forName);
									String name = item.getName();
									intent.putExtra("ID", name);
									if ("育儿知识".equals(name)) {
										intent.putExtra("baby", "baby");
										intent.putExtra("url", Constants.baby + "?id=" + mAccounts);
									}
									if ("智慧考勤".equals(name)) {
										intent.putExtra("mAccounts", mAccounts);
										intent.putExtra("nikeName", nikeName);
										intent.putExtra("TENANT_ID", TENANT_ID);
									}
									if ("视频监控".equals(name)) {
										String orgId = PrefsUtils.readPrefs(MainActivity.this, "SCHOOLID");
										// SCHOOLID may hold a comma-separated list; only the first
										// id is sent. Example: "s1,s2" gives "s1".
										if (orgId.contains(",")) {
											orgId = orgId.split(",")[0];
										}
										String tenantId = PrefsUtils.readPrefs(MainActivity.this, "TENANT_ID");
										intent.putExtra("TENANT_ID", tenantId);
										intent.putExtra("orgId", orgId);
										intent.putExtra("mAccounts", mAccounts);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("type", type);
									}
									if ("商城".equals(name)) {
										String mallurl = "";
										String url = "";
										// The account and password are encoded by SoapHeader,
										// URL-decoded, and appended to Constants.mallurl. If the
										// encoding throws, url stays empty and the bare mall URL
										// is opened.
										try {
											url =  SoapHeader.encodeLoginKey(mAccounts,
													mPassword);
											url = URLDecoder.decode(url, "utf-8");
										} catch (Exception e) {
										    e.printStackTrace();
										}
										mallurl = Constants.mallurl +  url;
										intent.putExtra("url", mallurl);
										intent.putExtra("activity", "MainActivity");
									}
									startActivity(intent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					showToast("没有网络");
				}

			}
		});
		
		lv_yu.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh always reloads from offset 0 with a page size of 10, replacing the
				// current rows.
				getReadInfo(age+"", 0, true, 10,false);
			}

			@Override
			public void onLoadMore() {
				// The current row count is the next offset. Example: 20 rows shown gives "limit
				// 20,10" in getReadInfo.
				int listsize = readAdapter.getCount();
				getReadInfo(age+"", listsize, false, 10, false);
			}

		});
	}
	
	/**
	 * Asks the server which video screen this user may open. The reply is acted on only when the
	 * "type" pref is "1012"; for any other type nothing opens.
	 */
	private void getVideoList(String orgId) {
		String tenantId = PrefsUtils.readPrefs(this, "TENANT_ID");
		String schoolId = "";
		String schoolid = PrefsUtils.readPrefs(this, "SCHOOLID");
		if (!"".equals(schoolid)) {
			if (schoolid.contains(",")) {
				schoolId = schoolid.split(",")[0];
			} else {
				schoolId = schoolid;
			}
		}
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(new WebServiceListenerXml() {

			@Override
			public void onComplete(String result) {
				if (result != null) {
					try {
						JSONObject rootJson = new JSONObject(result);
						String returnCode = rootJson.getString("returnCode");
						if ("000".equals(returnCode)) {
							String type = PrefsUtils.readPrefs(MainActivity.this, "type");
							if ("1012".equals(type)) {
								JSONArray getVideoAuthority = rootJson.getJSONArray("getVideoAuthority");
								JSONArray selectVideoPrice = rootJson.getJSONArray("selectVideoPrice");
								JSONArray freeVideoAuthority = rootJson.getJSONArray("freeVideoAuthority");
								JSONArray getSchoolVideoAuthority = rootJson.getJSONArray("getSchoolVideoAuthority");
								// The checks run in order. With no school authority,
								// OpenAlertActivity opens. With school authority but none for this
								// user, PayOrderActivity opens with the price and free-authority
								// arrays as JSON strings. Otherwise VideoListActivity opens.
								if (getSchoolVideoAuthority.length() == 0) {
									startActivity(new Intent(MainActivity.this, OpenAlertActivity.class));
								} else if (getVideoAuthority.length() == 0) {
									Intent intent = new Intent(MainActivity.this, PayOrderActivity.class);
									intent.putExtra("selectVideoPrice", selectVideoPrice.toString());
									intent.putExtra("freeVideoAuthority", freeVideoAuthority.toString());
									startActivity(intent);
								} else {
									Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
									intent.putExtra("TENANT_ID", tenantId);
									intent.putExtra("orgId", orgId);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("type", type);
									intent.putExtra("mAccounts", mAccounts);
									startActivity(intent);
								}

							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, this, true, false);
		// The first child's CUID identifies the student. With no children an empty CUID is sent.
		DBManager dbInstance = DBManager.getDbInstance(this, "child");
		List<ChildEntry> childEntry = dbInstance.queryChildDesc1();
		String cuid = "";
		if (childEntry.size() != 0) {
			cuid = childEntry.get(0).getCUID();
		}
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("tenantId", tenantId);
		hashMap.put("schoolId", schoolId);
		hashMap.put("username", mAccounts);
		hashMap.put("student_cuid", cuid);
		jsonAsynTaskXml.setArg0("TxyCommon");
		jsonAsynTaskXml.setArg1("listSchoolCamerasService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();
	}

	/**
	 * All five buttons are cleared and the tapped one checked, so exactly one stays checked. Every
	 * tab except the article tab requires login. When not logged in, LoginActivity opens and
	 * TAG_NUM and the shown view stay as they were.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			rb_chat.setChecked(false);
			rb_contact.setChecked(false);
			rb_me.setChecked(false);
			rb_work.setChecked(false);
			rb_yu.setChecked(false);
			((RadioButton) v).setChecked(true);
			if (R.id.rb_yu != v.getId() && !NetworkUtils.getLoginStatus(MainActivity.this)) {
				 showToast("您还没有登录，请先登录");
				 Intent intent =new Intent();
				 intent.setClass(MainActivity.this, LoginActivity.class);
				 startActivity(intent);
			}else{
				switch (v.getId()) {
				case R.id.rb_chat:
					TAG_NUM = TAB_CHAT;
					if (chatMessageList.size() == 0) {
						tv_no_data.setVisibility(View.VISIBLE);
					} else {
						tv_no_data.setVisibility(View.GONE);
					}
					setRadioButton(TAG_NUM, "");
					tab_add.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_work:
					TAG_NUM = TAB_WORK;
					tv_no_data.setVisibility(View.GONE);
					tab_add.setVisibility(View.GONE);
					workAdapter.setUnreadData(getItemNum());
					lv_work.setAdapter(workAdapter);
					workAdapter.notifyDataSetChanged();

					break;
				case R.id.rb_yu:
					TAG_NUM = TAB_YU;
					tv_no_data.setVisibility(View.GONE);
					tab_add.setVisibility(View.GONE);
					break;
				case R.id.rb_contact:
					TAG_NUM = TAB_CONTACTS;
					tv_no_data.setVisibility(View.GONE);
					tab_add.setVisibility(View.GONE);
					break;
				case R.id.rb_me:
					tv_no_data.setVisibility(View.GONE);
					// The "me" tab fetches the credit count each time it is opened, so the credit
					// number and the sign-in button state are refreshed.
					getCreditcount(mAccounts);
					TAG_NUM = TAB_ME;
					tab_add.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				setList(TAG_NUM);
			}
		}
	};

	/**
	 * Returns null when mListChatNew is empty. Otherwise it returns a map holding the first
	 * entry's user and count, or an empty map when that count is 0. Example: a first entry
	 * ("班级通知", 3) gives {班级通知=3}.
	 */
	private HashMap<String, Integer> getItemNum() {
		HashMap<String, Integer> hm = new HashMap<String, Integer>();
		List<ChatNew> mListChatNew = ProjectApplication.mListChatNew;
		int i = 0;
		// 只取第一条记录，列表为空时返回null
		if (i < mListChatNew.size()) {
			ChatNew chatNew = mListChatNew.get(i);
			if (chatNew.num > 0) {
				hm.put(chatNew.getUser(), chatNew.getNum());
			} else {
				hm.remove(chatNew.getUser());
			}
		} else {
			hm = null;
		}
		return hm;
	}

	/**
	 * Dots on the chat and discovery tab buttons, created in initView and shown or hidden by
	 * getUnReadNum.
	 */
	private BadgeView badge0 = null;
	private BadgeView badge1 = null;

	/**
	 * Adds up the unread counts. A key counts as an information channel when it appears as a
	 * substring of the fixed comma-joined channel list. Example: {班级通知=2} shows both dots, while
	 * {user@host=1} shows only the chat dot and hides the discovery dot. A null or zero total
	 * hides both.
	 */
	private void getUnReadNum() {
		HashMap<String, Integer> items = getItemNum();
		if (items != null) {
			int num = 0;
			int val;
			boolean find = false;
			Iterator<Map.Entry<String, Integer>> iter = items.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter.next();
				val = entry.getValue();
				num += val;
				if ("普通资讯,健康食谱,卫生保健,校内通知,班级通知".contains(entry.getKey())) {
					find = true;
				}
			}
			if (num > 0) {
				addDot(badge0, rb_chat, 23, 4);
				if (find) {
					addDot(badge1, rb_work, 23, 4);
				} else {
					if (badge1 != null && badge1.isShown())
						badge1.hide();
				}
			} else {
				if (badge0 != null && badge0.isShown())
					badge0.hide();
				if (badge1 != null && badge1.isShown())
					badge1.hide();
			}
		} else {
			if (badge0 != null && badge0.isShown())
				badge0.hide();
			if (badge1 != null && badge1.isShown())
				badge1.hide();
		}
	}

	/**
	 * Shows the badge as a blank 15-by-15 dot.
	 */
	private void addDot(BadgeView badge, Button btn, int h, int v) {
		badge.setText("");
		badge.setHeight(15);
		badge.setWidth(15);
		badge.show();
	}

	/**
	 * Fires ChatService with the "AlarmManger" extra every 60,000 ms, starting now and waking the
	 * device. FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
	 * repeated calls keep a single alarm.
	 */
	private void getAlarmManger() {
		Intent intent = new Intent(getApplicationContext(), ChatService.class);
		intent.putExtra("value", "AlarmManger");
		PendingIntent sender = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// 启动闹钟,时间间隔为1分钟
		AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1 * 60 * 1000, sender);
	}
	/**
	 * 关闭闹钟
	 */
	public static void cancleAlarmManager(){
		// PendingIntent matching ignores extras, so this intent without the "AlarmManger" extra
		// still matches the one from getAlarmManger: same service, request code 0. Cancelling it
		// stops that alarm.
		AlarmManager alarmManager = (AlarmManager)ProjectApplication.getApplication().getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(ProjectApplication.getApplication(),ChatService.class);
		PendingIntent pendingIntent = PendingIntent.getService(ProjectApplication.getApplication(), 0, intent, 0);
		alarmManager.cancel(pendingIntent);
	}
	/** 消息radioButton **/
	public void setRadioButton(int type, String string) {
		// Rebuilds rows only while the chat tab is current. On other tabs it only redraws and
		// refreshes the dots.
		if (TAG_NUM == TAB_CHAT) {
			if (chatMessageList != null) {
				lv_chat.requestLayout();
				chatMessageList.clear();
				chatAdapter.notifyDataSetChanged();
			}
			// 使用数据库管理工具
			DBManager dbInstanceSystem = DBManager.getDbInstance(MainActivity.this, "T_CHAT");
			// 添加智慧考勤
			int i;
			List<ChatEy> systemInfo = dbInstanceSystem.querySystemInfo("智慧考勤");
			// Attendance and system notice rows are each inserted at index 0, so later rows end up
			// above earlier ones. Rows whose delete flag is "0", as set by DialogDelete, are
			// skipped.
			for (i = 0; i < systemInfo.size(); i++) {
				ChatEy temp = systemInfo.get(i);
				if (!"0".equals(temp.delete)) {
					chatMessageList.add(0, temp);
				}
			}
			// 添加系统通知
			List<ChatEy> systemInfos = dbInstanceSystem.querySystemInfo("系统通知");
			for (i = 0; i < systemInfos.size(); i++) {
				ChatEy temp = systemInfos.get(i);
				if (!"0".equals(temp.delete)) {
					chatMessageList.add(0, temp);
				}
			}

			// 查询每个好友对应的最近一条消息
			DBManager dbInstanceChat = DBManager.getDbInstance(MainActivity.this, "T_CHAT");
			// Appends each contact's latest message, each group's latest message and the
			// information channel rows. ShortMessage then puts pinned rows first and the rest
			// newest first.
			List<ChatEy> chatLists = dbInstanceChat.queryPerson(mAccounts);
			chatMessageList.addAll(chatLists);

			// 查询每个群对应的最近一条消息
			List<ChatEy> chatGroups = dbInstanceChat.queryRoom();
			chatMessageList.addAll(chatGroups);

			DBManager dbInstance = DBManager.getDbInstance(MainActivity.this, "INFOMATION");
			ArrayList<ChatEy> chatEyInformation = dbInstance.queryInformation(getApplicationContext());

			chatMessageList.addAll(chatEyInformation);
			Collections.sort(chatMessageList, new ShortMessage());
			if (chatAdapter != null) {
				if (chatAdapter.getCount() > 0) {
					tv_no_data.setVisibility(View.GONE);
				} else {
					tv_no_data.setVisibility(View.VISIBLE);
				}
				chatAdapter.notifyDataSetChanged();
			}
			// The cached to-do row is appended after sorting, so it always sits at the end. A
			// desc10 of "0" means no to-dos, and no row is added. A null chatEy instead starts a
			// server request, and lisenerNum appends the row when the reply arrives.
			if (chatEy != null) {
				if (!"0".equals(chatEy.getDesc10())) {
					chatMessageList.add(chatEy);
				}
				if (TAG_NUM == TAB_CHAT) {
					if (chatMessageList.size() > 0) {
						tv_no_data.setVisibility(View.GONE);
					} else {
						tv_no_data.setVisibility(View.VISIBLE);
					}
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
			} else {
				getNumTask(chatEy);
			}
		}
		chatAdapter.notifyDataSetChanged();
		getUnReadNum();
	}

	private void getNumTask(final ChatEy chatEy) {
		// Asks for the to-do count of this tenant and operator. The reply is handled by
		// lisenerNum, with no progress dialog.
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(lisenerNum, this, false, false);
		jsonAsynTask.setArg0("TxyMywork");
		jsonAsynTask.setArg1("selectToDoNumberService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
		hashMap.put("operatorId", mAccounts);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}

	WebServiceListenerXml lisenerNum = new WebServiceListenerXml() {
		@Override
		public void onComplete(String result) {
			if (result != null) {
				try {
					final JSONObject rootJson = new JSONObject(result);
					final JSONArray jsonArray = rootJson.getJSONArray("selectToDoNumber");
					final JSONObject jb = (JSONObject) jsonArray.get(0);
					String num = jb.getString("TODONUMBER");
					if (!"0".equals(num)) {
						chatEy = new ChatEy();
						chatEy.setType("待办");
						chatEy.setInfo("您有新待办,请尽快处理");
						chatEy.setName("我的待办");
						chatMessageList.add(chatEy);
						chatEy.setDesc10(num);
						LogUtils.e("代办数量", num);
					} else {
						chatEy = new ChatEy();
						chatEy.setDesc10(num);
					}
					chatAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The empty-list label is updated even when the reply was null or failed to parse.
			if (TAG_NUM == TAB_CHAT) {
				if (chatMessageList.size() == 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
			} else {
				tv_no_data.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * A new chat message only needs a rebuild, done through handler case 100. The to-do receiver
	 * below also clears chatEy so the count is fetched again.
	 */
	BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// 刷新消息
			tv_no_data.setVisibility(View.GONE);
			handler.sendEmptyMessage(100);
		}
	};

	BroadcastReceiver todomessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// 刷新消息
			tv_no_data.setVisibility(View.GONE);
			chatEy = null;
			handler.sendEmptyMessage(100);
		}
	};

	/** 消息chatadapter **/
	public void initChat() {
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		// The network-warning layout is added as a header; its rr_root is shown or hidden by
		// netReceiver. Tapping it opens the Wi-Fi settings. Because the header takes list position
		// 0, the click handlers below subtract 1 to index getmList().
		View footerParent = View.inflate(getApplicationContext(), R.layout.item_netnotuse, null);
		footerParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(wifiSettingsIntent);
			}
		});
		rr_root = (RelativeLayout) footerParent.findViewById(R.id.rr_root);
		LinearLayout addfoot = new LinearLayout(this);
		addfoot.addView(footerParent);
		lv_chat.addHeaderView(addfoot);
		lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				String id = chatAdapter.getmList().get(position - 1).getId();
				String name = chatAdapter.getmList().get(position - 1).getName();
				String type = chatAdapter.getmList().get(position - 1).getType();
				if ("我的待办".equals(name)) {
					Intent intent = new Intent(MainActivity.this, ToDoActivity.class);
					startActivity(intent);
				} else {
					if ("7".equals(type)) {
						Intent intent = new Intent();
						intent.putExtra("name", name);
						intent.putExtra("info", chatAdapter.getmList().get(position - 1).getInfo());
						if ("普通资讯".equals(name)) {
							intent.setClass(MainActivity.this, KindergartenConsulteListActivity.class);
							intent.putExtra("ID", "普通资讯");
						}
						if ("健康食谱".equals(name)) {
							intent.setClass(MainActivity.this, KindergartenConsulteListActivity.class);
							intent.putExtra("ID", "健康食谱");
						}
						if ("卫生保健".equals(name)) {
							intent.setClass(MainActivity.this, KindergartenConsulteListActivity.class);
							intent.putExtra("ID", "卫生保健");
						}
						if ("校内通知".equals(name)) {
							intent.setClass(MainActivity.this, SchoolInformationListActivity.class);
							intent.putExtra("ID", "校内通知");
						}
						if ("班级通知".equals(name)) {
							intent.setClass(MainActivity.this, ClassNewsPublishListActivity.class);
							intent.putExtra("ID", "班级通知");
						}
						startActivity(intent);
					} else {
						// Rows need both an id and a type. A type of "-1" is kept and any other
						// becomes "1". Attendance and system notice ids get type "40000". Other
						// ids are cut at the first "&", for example "abc&x" becomes "abc".
						if (!StringUtilsTxy.isNull(id) && !StringUtilsTxy.isNull(type)) {
							if ("-1".equals(type)) {
							} else {
								type = "1";
							}
							if ("智慧考勤".equals(id) || "系统通知".equals(id)) {
								if ("智慧考勤".equals(id)) {
									type = "40000";
									id = "智慧考勤";
									name = "智慧考勤";
								} else {
									type = "40000";
									id = "系统通知";
									name = "系统通知";
								}
							} else {
								id = id.split("&")[0];
							}
							Intent intent = new Intent();
							intent.putExtra("ID", id);
							intent.putExtra("NAME", name);
							intent.putExtra("TYPE", type);
							intent.setClass(MainActivity.this, ChatActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});

		lv_chat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Every row except the to-do row can be deleted through DialogDelete. Returning
				// true keeps the long press from also firing the normal click.
				String name = chatAdapter.getmList().get(position - 1).getName();
				if (!"我的待办".equals(name)) {
					ChatEy chatEy = chatAdapter.getmList().get(position - 1);
					String id = chatEy.getId();
					String type = chatEy.getType();
					new DialogDelete(MainActivity.this, handler, name, id, type);
				}
				return true;
			}
		});
		chatAdapter = new ChatAdapter(MainActivity.this, chatMessageList);
		lv_chat.setAdapter(chatAdapter);
	}

	/** 发现workAdapter **/
	public void initWork() {
		// The discovery grid sits inside sv_find, which stays hidden until setList shows the
		// discovery tab.
		lv_work = (GridView) findViewById(R.id.lv_work);
		sv_find = (ScrollView) findViewById(R.id.sv_find);
		sv_find.setVisibility(View.GONE);
		workAdapter = new WorkAdapter(MainActivity.this);
		lv_work.setAdapter(workAdapter);
	}

	/** 联系人 **/
	public void initContacts() {
		// Contact groups come from the file cache. The adapter is created only once and gets the
		// cached list at start; setRoster and the handler update it later.
		ArrayList<ContactGroupBean> contactsList = getContactsList();
		if (contactsAdapter == null) {
			contactsAdapter = new ExContactAdapter(this, lv_contacts);
		}
		lv_contacts.setAdapter(contactsAdapter);
		contactsAdapter.setList(contactsList);
	}

	public ArrayList<ContactGroupBean> getContactsList() {
		// Reads the object stored under the account name plus "contact" and casts it to a list of
		// groups.
		return (ArrayList<ContactGroupBean>) FileUtils.readObject(getApplicationContext(), mAccounts + "contact");
	}

	public void initView() {
		rb_chat = (RadioButton) findViewById(R.id.rb_chat);
		badge0 = new BadgeView(this, rb_chat);
		rb_work = (RadioButton) findViewById(R.id.rb_work);
		badge1 = new BadgeView(this, rb_work);
		rb_yu = (RadioButton) findViewById(R.id.rb_yu);
		rb_contact = (RadioButton) findViewById(R.id.rb_contact);
		rb_me = (RadioButton) findViewById(R.id.rb_me);
		rr_back =(RelativeLayout)findViewById(R.id.rr_back);
		lv_yu = (AbPullListView) findViewById(R.id.lv_yu);
		// Both pull directions are enabled, and readAdapter gets the account and password it needs
		// for its rows.
		lv_yu.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		lv_yu.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		lv_yu.setPullLoadEnable(true);
		lv_yu.setPullRefreshEnable(true);
		readAdapter = new ReadAdapter(this,mAccounts,mPassword);
		lv_yu.setAdapter(readAdapter);
		iv_top_work = (SimpleDraweeView) findViewById(R.id.iv_top_work);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tab_add = (TextView) findViewById(R.id.tab_add);
		iv_roacte = (ImageView) findViewById(R.id.iv_roacte);
		rg_tag = (LinearLayout) findViewById(R.id.rg_type);
		lv_contacts = (PinnedHeaderExpandableListView) findViewById(R.id.lv_contact);
		rr_me = (LinearLayout) findViewById(R.id.rr_me);
		lv_contacts.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, lv_contacts, false));
		// The contacts header comes from list_item_group and holds a group-list entry
		// (layout_user) and a self row. The local rr_me here is that self row. The field rr_me
		// assigned above is the "me" tab container that setList shows and hides.
		final View view = View.inflate(this, R.layout.list_item_group, null);
		View layout_user = view.findViewById(R.id.layout_user);
		View rr_me = view.findViewById(R.id.rr_me);
		// 设置是否隐藏或显示
		View v_line = view.findViewById(R.id.v_line);
		rr_me.setVisibility(View.VISIBLE);
		v_line.setVisibility(View.VISIBLE);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		iv_meicon = (ImageView) rr_me.findViewById(R.id.iv_meicon);
		TextView tv_me = (TextView) rr_me.findViewById(R.id.tv_me);
		rr_persion_info = (RelativeLayout) findViewById(R.id.rr_persion_info);
		rr_main_set = (RelativeLayout) findViewById(R.id.rr_main_set);
		tv_name = (TextView) findViewById(R.id.tv_persion_name);
		set_userimage = (SimpleDraweeView) findViewById(R.id.iv_set_usericon);
		tv_persion_credit = (TextView) findViewById(R.id.tv_persion_creditnum);
		// The avatar URL is Constants.headicon + tenant + "/" + account + ".jpg". Example: tenant
		// "t1" and account "u9" give headicon + "t1/u9.jpg". onRestart builds the same URI to
		// clear the image cache.
		Uri uri = Uri.parse(Constants.headicon + TENANT_ID + "/" + mAccounts + ".jpg");
		iv_meicon.setImageURI(uri);
		set_userimage.setImageURI(uri);
		final String nikeName = PrefsUtils.readPrefs(getApplicationContext(), "nikeName");
		tv_me.setText(nikeName + " (我" + ")");
		tv_name.setText(nikeName);
		lv_contacts.addHeaderView(view);
		// 条目点击回调
		lv_contacts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ContactGroupBean contactGroupBean = (ContactGroupBean) contactsAdapter.getGroup(groupPosition);
				ContactBean contactBean = contactGroupBean.getContactBeanList().get(childPosition);
				// Contacts with a blank name cannot be opened. Otherwise a one-to-one chat (type
				// "1") starts with OPERATOR_ID@openfireIp as the JID.
				if (!StringUtilsTxy.isNull(contactBean.getNAME())) {
					Intent intent = new Intent(MainActivity.this, ChatActivity.class);
					intent.putExtra("ID", contactBean.getOPERATOR_ID() + "@" + Constants.openfireIp);
					intent.putExtra("NAME", contactBean.getNAME());
					intent.putExtra("TYPE", "1");
					startActivity(intent);
				}
				return false;
			}
		});
		layout_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 群组
				Intent intent = new Intent(MainActivity.this, GroupListActivity.class);
				startActivity(intent);
			}
		});
		rr_me.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, PersonInformationAcivity.class);
				startActivity(intent);
			}
		});
		rr_persion_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, PersonInformationAcivity.class);
				intent.putExtra("name", nikeName);
				startActivity(intent);
			}
		});

		rr_main_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SetActivity.class);
				startActivity(intent);
			}
		});

		RadioButton button = (RadioButton) findViewById(R.id.rb_work);
		String type = PrefsUtils.readPrefs(getApplicationContext(), "type");
		if ("".endsWith(type)) {
		}

		// 加号监听
		final TextView tab_add = (TextView) findViewById(R.id.tab_add);
		// A "noQunliao" pref of "1" hides the group-creation button. Otherwise tapping it opens
		// LaunchGroupActivity for a logged-in user or LoginActivity for a logged-out one.
		String noQunliao = PrefsUtils.readPrefs(this, "noQunliao");
		if (!"1".equals(noQunliao)) {
			tab_add.setVisibility(View.VISIBLE);
			tab_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtils.getLoginStatus(MainActivity.this)) {
						showToast("您还没有登录，请先登录");
						 Intent intent =new Intent();
						 intent.setClass(MainActivity.this, LoginActivity.class);
						 startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, LaunchGroupActivity.class);
						startActivity(intent);
					}
				}
			});
		} else {
			tab_add.setVisibility(View.GONE);
		}

		// 钱包
		rr_money_bag = (RelativeLayout) findViewById(R.id.rr_money_bag);
		rr_orderlist = (RelativeLayout) findViewById(R.id.rr_orderlist);
		rr_dou = (RelativeLayout) findViewById(R.id.rr_dou);

		tv_sign_in = (TextView) findViewById(R.id.tv_sign_in);
		// The wallet and exchange screens get whatever credit text the "me" page is showing, which
		// creditLisener last set.
		rr_money_bag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, BagActivity.class);
				intent.putExtra("TENANT_ID", TENANT_ID);
				intent.putExtra("mAccounts", mAccounts);
				intent.putExtra("core", tv_persion_credit.getText().toString());
				startActivity(intent);
			}
		});
		rr_orderlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, OrderListActivity.class);
				startActivity(intent);
			}
		});

		rr_dou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ExchangedActivity.class);
				intent.putExtra("TongDou", tv_persion_credit.getText().toString());
				startActivity(intent);
			}
		});

		tv_sign_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});

	}

	/**
	 * Rows with desc5 "1" come first. Two such rows compare equal, so Collections.sort, which is
	 * stable, leaves them in insertion order. All other pairs are ordered by their time strings,
	 * compared as text, newest first.
	 */
	class ShortMessage implements Comparator<ChatEy> {
		@Override
		public int compare(ChatEy user0, ChatEy user1) {
			if ("1".equals(user0.getDesc5()) && "1".equals(user1.getDesc5())) {
				return 0;
			} else if ("1".equals(user0.getDesc5()) && !"1".equals(user1.getDesc5())) {
				return -1;
			} else if (!"1".equals(user0.getDesc5()) && "1".equals(user1.getDesc5())) {
				return 1;
			}
			return user1.getTime().compareTo(user0.getTime());
		}
	}

	public void setList(int type) {
		// The rr_back bar is hidden only on the article tab. Opening that tab always calls
		// getRead, so its feed reloads on each switch.
		if (type==TAB_YU) {
			rr_back.setVisibility(View.GONE);
		}else {
			rr_back.setVisibility(View.VISIBLE);
		}
		switch (type) {
		case TAB_CHAT:
			lv_chat.setVisibility(View.VISIBLE);
			sv_find.setVisibility(View.GONE);
			lv_contacts.setVisibility(View.GONE);
			rr_me.setVisibility(View.GONE);
			lv_yu.setVisibility(View.GONE);
			tv_title.setText("消息");
			break;
		case TAB_WORK:
			lv_chat.setVisibility(View.GONE);
			sv_find.setVisibility(View.VISIBLE);
			lv_contacts.setVisibility(View.GONE);
			rr_me.setVisibility(View.GONE);
			lv_yu.setVisibility(View.GONE);
			tv_title.setText("发现");
			break;
		case TAB_CONTACTS:
			lv_chat.setVisibility(View.GONE);
			sv_find.setVisibility(View.GONE);
			lv_contacts.setVisibility(View.VISIBLE);
			rr_me.setVisibility(View.GONE);
			lv_yu.setVisibility(View.GONE);
			tv_title.setText("通信录");
			break;
		case TAB_ME:
			lv_chat.setVisibility(View.GONE);
			sv_find.setVisibility(View.GONE);
			lv_contacts.setVisibility(View.GONE);
			rr_me.setVisibility(View.VISIBLE);
			lv_yu.setVisibility(View.GONE);
			tv_title.setText("我");
			break;
		case TAB_YU:
			lv_chat.setVisibility(View.GONE);
			sv_find.setVisibility(View.GONE);
			lv_yu.setVisibility(View.VISIBLE);
			lv_contacts.setVisibility(View.GONE);
			rr_me.setVisibility(View.GONE);
			tv_title.setText("育儿知识");
			getRead();
			break;
		default:
			break;
		}
	}
	private void getRead() {
		try {
			if (NetworkUtils.checkNet(getApplicationContext())) {
				// "init_age" must be in yyyy-MM-dd form. A ParseException skips the request
				// entirely. A progress dialog is shown only when the feed holds at most one row,
				// meaning it is empty or shows the placeholder row.
				String birthday = PrefsUtils.readPrefs(this, "init_age");
				if (!"".equals(birthday)) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date date;
					date = dateFormat.parse(birthday);
					age = DateUtil.getAge(date);
				}
				if (readAdapter.getCount()>1) {
					getReadInfo(age+"", 0, true, 10,false);
				}else {
					getReadInfo(age+"", 0, true, 10,true);
				}
			} else {
				Toast.makeText(getApplicationContext(), "没有网络", Toast.LENGTH_SHORT).show();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Back opens the launcher's home activity instead of closing this screen, so the activity and
	 * its receivers stay alive. Because super.onKeyUp is not called, the default back handling
	 * does not run.
	 */
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			PackageManager pm = getPackageManager();
			ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * The launch runs as a new task. Failures only show a toast: "ActivityNotFoundException" for a
	 * missing activity and "SecurityException" for any other exception.
	 */
	public void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DialogFactory.showToast(this, "ActivityNotFoundException");
		} catch (Exception e) {
			DialogFactory.showToast(this, "SecurityException");
		}
	}

	/**
	 * 处理删除消息
	 */
	public class DialogDelete {
		public DialogDelete(final Context context, final Handler handler, String title, final String id, final String type) {
			final Dialog dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(R.layout.chat_delete);
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = (int) (0.6 * DeviceUtils.getScreenWidth(context)); // 宽度
			TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
			tv_title.setText(title);
			TextView tv_delete = (TextView) dialog.findViewById(R.id.tv_delete);
			tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ordinary rows are hidden by setting ISDELETE to "0" for their ID;
					// setRadioButton skips such rows. Channel rows (type "7") map their title to a
					// code from 1010 to 1014 and mark that channel deleted instead. Either way,
					// message 100 rebuilds the list.
					if (!"7".equals(type)) {
						DBManager db = DBManager.getDbInstance(context, DBConst.CHAT);
						ContentValues contentValues = new ContentValues();
						contentValues.put("ISDELETE", "0");
						db.update(contentValues,"ID = ? ", new String[] { id }, DBConst.CHAT);
					} else {
						String infoType = "";
						if ("普通资讯".equals(title)) {
							infoType = "1010";
						} else if ("健康食谱".equals(title)) {
							infoType = "1011";
						} else if ("卫生保健".equals(title)) {
							infoType = "1012";
						} else if ("校内通知".equals(title)) {
							infoType = "1013";
						} else if ("班级通知".equals(title)) {
							infoType = "1014";
						}
						DBManager dbInstance = DBManager.getDbInstance(context, "T_CHAT");
						// 修改删除状态为0
						dbInstance.updateInformationDeleteStatus(context, infoType);
					}
					handler.sendEmptyMessage(100);
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 处理重回前台的逻辑
	 */
	@Override
	protected void onRestart() {
		// The avatar is evicted from Fresco's disk and memory caches before it is set again, so a
		// changed photo on the server is downloaded instead of served from cache. Message 100 then
		// rebuilds the chat rows.
		Uri uri = Uri.parse(Constants.headicon + TENANT_ID + "/" + mAccounts + ".jpg");
		changePhoto(uri);
		iv_meicon.setImageURI(uri);
		set_userimage.setImageURI(uri);
		handler.sendEmptyMessage(100);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		ProjectApplication.activitys.remove(this);
		unregisterReceiver(messageReceiver);
		unregisterReceiver(todomessageReceiver);
		unregisterReceiver(presenceReceiver);
		unregisterReceiver(netReceiver);
		unregisterReceiver(dissolutionrecBroastCastReceiver);
		unregisterReceiver(toNumberBroadcast);
		unregisterReceiver(loginBroadcastReceiver);
		unregisterReceiver(closeBroastCastReceiver);
		unregisterReceiver(offlineCastReceiver);
		ProjectApplication.tempAcivty.remove(this);
		ProjectApplication.tempGrowAcivty.remove(this);
		unregisterReceiver(screenBroadcastReceiver);
		super.onDestroy();
	}

	// 获得可用通童豆
	private void getCreditcount(String mAccounts) {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(creditLisener, this, true, false);
		jsonAsynTask.setArg0("TxyCommon");
		jsonAsynTask.setArg1("getUserCreditService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", mAccounts);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}

	WebServiceListenerXml creditLisener = new WebServiceListenerXml() {
		@Override
		public void onComplete(String result) {
			if (result != null) {
				try {
					final JSONObject rootJson = new JSONObject(result);
					// The first getUserCredit entry gives the credit. If getUserSign has a COUNT
					// of "1", the sign-in button shows the signed image and stops taking clicks.
					// The credit text is set last, so any parse failure before it leaves the old
					// value.
					final JSONArray jsonArray = rootJson.getJSONArray("getUserCredit");
					final JSONObject jb = (JSONObject) jsonArray.get(0);
					String creditnum = jb.getString("CREDIT");
					if (rootJson.has("getUserSign")) {
						final JSONArray jsonArray1 = rootJson.getJSONArray("getUserSign");
						final JSONObject jbjb = (JSONObject) jsonArray1.get(0);
						String COUNT = jbjb.getString("COUNT");
						if ("1".equals(COUNT)) {
							tv_sign_in.setBackground(getResources().getDrawable(R.drawable.yqd));
							tv_sign_in.setClickable(false);
						}
					}
					tv_persion_credit.setText(creditnum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void changePhoto(Uri uri) {
		// Entries are keyed by the URI string, the same key used when the image was loaded.
		Fresco.getImagePipelineFactory().getMainDiskStorageCache().remove(new SimpleCacheKey(uri.toString()));
		Fresco.getImagePipelineFactory().getSmallImageDiskStorageCache().remove(new SimpleCacheKey(uri.toString()));
		Fresco.getImagePipeline().evictFromMemoryCache(uri);
	}

	private void getOfflineMassage(String mAccounts) {
		// An empty account argument falls back to the stored "mAccounts" pref. The reply is not
		// parsed here: it is saved under the "Result" pref and SaveOfflineMessageService is
		// started with "save" to process it.
		num_off++;
		if ("".equals(mAccounts)) {
			mAccounts = PrefsUtils.readPrefs(getApplicationContext(), "mAccounts");
		}
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(OfflineMassageLisener, this, false, false);
		jsonAsynTask.setArg0("TxyInfo");
		jsonAsynTask.setArg1("listOfflineMsgService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", mAccounts);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}

	int num_off = 0;

	WebServiceListenerXml OfflineMassageLisener = new WebServiceListenerXml() {
		@Override
		public void onComplete(String result) {
			LogUtils.e("result", result);
			if (result != null) {
				PrefsUtils.writePrefs(getApplicationContext(), "Result", result);
				Intent intent = new Intent(MainActivity.this, SaveOfflineMessageService.class);
				intent.putExtra("result", "save");
				startService(intent);
			}
		}
	};

	protected void DeleteOfflineMessage(String offlineMeseagelist) {
		// Overwrites the mAccounts field with the stored account before sending the comma list of
		// ids to be deleted on the server.
		mAccounts = PrefsUtils.readPrefs(getApplicationContext(), "mAccounts");
		LogUtils.e("离线删除账号", mAccounts);
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(DeleteOfflineMassageLisener, this, false, false);
		jsonAsynTask.setArg0("TxyInfo");
		jsonAsynTask.setArg1("delOfflineMsgService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", mAccounts);
		hashMap.put("idStr", offlineMeseagelist);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}

	WebServiceListenerXml DeleteOfflineMassageLisener = new WebServiceListenerXml() {
		@Override
		public void onComplete(String result) {
			if (result != null) {
				try {
					final JSONObject deleteOfflinejb = new JSONObject(result);
					String returnCode = deleteOfflinejb.getString("returnCode");
					if ("000".equals(returnCode)) {
						final JSONArray jsonArray = deleteOfflinejb.getJSONArray("delOfflineMsg");
						// Only the first delOfflineMsg entry is read, and the success toast
						// appears only when its COLNUM is an empty string.
						final JSONObject jb = (JSONObject) jsonArray.get(0);
						String colnum = jb.getString("COLNUM");
						LogUtils.e("离线数据接口", colnum);
						if ("".equals(colnum)) {
							ToastAlone.showToast(MainActivity.this, "离线数据删除成功！", Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	int indexNet = 0;

	private BroadcastReceiver netReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm;
			NetworkInfo netInfo;
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				LogUtils.e("网络状态变化的广播", "进入了网络变化的广播！");
				cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = cm.getActiveNetworkInfo();
				// When a network is available, the warning header is hidden. A worker thread then
				// drops any existing XMPP connection and logs in again before posting 10000. When
				// none is available, the header is shown again.
				if (netInfo != null && netInfo.isAvailable()) {
					if (lv_chat != null) {
						rr_root.setVisibility(View.GONE);
						new Thread() {
							@Override
							public void run() {
								XMPPConnection connect = XmppConnection.getConnection();
								if (connect != null) {
									connect.disconnect();
								}
								ProjectApplication.connectAndLogin();
								handler.sendEmptyMessage(10000);
							}
						}.start();
					}

				} else {
					if (lv_chat != null) {
						rr_root.setVisibility(View.VISIBLE);
						contactsAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private void signIn() {
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				if (result != null) {
					try {
						JSONObject rootJson = new JSONObject(result);
						String returnCode = rootJson.getString("returnCode");
						if ("000".equals(returnCode)) {
							// Success needs returnCode "000" and a sign COLNUM of "1". The earned
							// credit is then shown, and getCreditcount refreshes the count and
							// disables the sign-in button. Every other outcome, including a null
							// reply or a parse error, shows the failure toast.
							String COLNUM = ((JSONObject) rootJson.getJSONArray("sign").get(0)).getString("COLNUM");
							if ("1".equals(COLNUM)) {
								String credit = ((JSONObject) rootJson.getJSONArray("getCredit").get(0)).getString("CREDIT");
								DvAppUtil.showToast_gold(MainActivity.this, credit);
								getCreditcount(mAccounts);
							} else {
								ToastAlone.showToast(MainActivity.this, "签到失败！", Toast.LENGTH_SHORT);
							}
						} else {
							ToastAlone.showToast(MainActivity.this, "签到失败！", Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastAlone.showToast(MainActivity.this, "签到失败！", Toast.LENGTH_SHORT);
					}
				} else {
					ToastAlone.showToast(MainActivity.this, "签到失败！", Toast.LENGTH_SHORT);
				}
			}
		}, this, true, false);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", mAccounts);
		hashMap.put("appSource", "android");
		jsonAsynTaskXml.setArg0("TxyCommon");
		jsonAsynTaskXml.setArg1("signService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();
	}
	
	/**
	 * Despite its name, end is the page size: start 0 and end 10 give "limit 0,10". Only non-null
	 * replies are cached in "yuer_json". setReadData runs even for a null reply so the refresh
	 * indicators stop.
	 */
	private void getReadInfo(String age,int start,final boolean isRefresh,int end ,boolean isshow) {
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				if (result != null) {
					PrefsUtils.writePrefs(MainActivity.this, "yuer_json", result);
				}
				setReadData(isRefresh,result);
			}
		},this,isshow, false);
		HashMap<String, String> hashMap = new HashMap<String,String>();
		hashMap.put("age ", age);
		hashMap.put("limitStr", "limit "+start+","+end);
		jsonAsynTaskXml.setArg0("Umicms");
		jsonAsynTaskXml.setArg1("listYuerInfoService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();
	}

	/**
	 * Rows backing readAdapter across pages. A refresh replaces them and a load-more appends to
	 * them.
	 */
	ArrayList<HashMap<String, String>> reads =new ArrayList<HashMap<String,String>>();
	private void setReadData(boolean isRefresh ,String result) {
		ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String,String>>();
		try {
			if (result!=null) {
				JSONObject rootObject = new JSONObject(result);
				String returnCode = rootObject.getString("returnCode");
				// A returnCode other than "000" shows a toast and adds no rows. A refresh still
				// clears the old rows in that case.
				if (!"000".equals(returnCode)) {
					showToast("获取数据失败");
				}else{
					JSONArray listYuerInfo = rootObject.getJSONArray("listYuerInfo");
					for (int i = 0; i < listYuerInfo.length(); i++) {
						JSONObject object = (JSONObject) listYuerInfo.get(i);
						HashMap<String, String> hm = new HashMap<String,String>(); 
						hm.put("CUID", object.getString("CUID"));
						hm.put("TITLE", object.getString("TITLE"));
						hm.put("IMG_SRC", object.getString("IMG_SRC"));
						hm.put("TITLECOLOR", object.getString("TITLECOLOR"));
						hm.put("AUTHOR", object.getString("AUTHOR"));
						hm.put("CREATE_TIME", object.getString("CREATE_TIME"));
						hm.put("ISCOMMENT", object.getString("ISCOMMENT"));
						hm.put("CLICKNUM", object.getString("CLICKNUM"));
						hm.put("DES1", object.getString("DES1"));
						hm.put("COMMENTNUM", object.getString("COMMENTNUM"));
						temps.add(hm);
					}
				}
			}
			if (isRefresh) {
				reads.clear();
				reads.addAll(temps);
			}else{
				reads.addAll(temps);
			}
			// When no rows remain, one row with every field empty is added so the list is never
			// empty. getRead counts this placeholder when it decides whether to show a progress
			// dialog.
			if (reads.size()==0) {
				HashMap<String, String> hm = new HashMap<String,String>(); 
				hm.put("CUID", "");
				hm.put("TITLE", "");
				hm.put("IMG_SRC","");
				hm.put("TITLECOLOR", "");
				hm.put("AUTHOR", "");
				hm.put("CREATE_TIME", "");
				hm.put("ISCOMMENT", "");
				hm.put("CLICKNUM", "");
				hm.put("DES1", "");
				hm.put("COMMENTNUM", "");
				reads.add(hm);
			}
			readAdapter.setLists(reads);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stopping both indicators sits outside the try, so they stop even when parsing fails.
		lv_yu.stopRefresh();
		lv_yu.stopLoadMore();
	}
	private void getAd() {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(adLisener, this, false, false);
		// The ad request goes to its own endpoint, not the default service. The "ad100" placement
		// is asked for with the first school, province, city and district from prefs. When
		// SCHOOLID is empty, all four are sent empty.
		jsonAsynTask.setEndPoint("http://ws.service.example/zk-ws/service/commonService");
		jsonAsynTask.setArg0("TxyAd");
		jsonAsynTask.setArg1("getAdByAdpNumService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("adp_num", "ad100");
		String schoolId="";
		String province="";
		String city="";
		String area="";
		String schoolidlist = PrefsUtils.readPrefs(this, "SCHOOLID");
		String provincelist = PrefsUtils.readPrefs(this, "PROVINCE");
		String citylist = PrefsUtils.readPrefs(this, "CITY");
		String arealist = PrefsUtils.readPrefs(this, "DISTRICT");
		if(!"".equals(schoolidlist)){
			if (schoolidlist.contains(",")) {
				schoolId = schoolidlist.split(",")[0];
			}else{
				schoolId =schoolidlist;
			}
			if (provincelist.contains(",")) {
				province = provincelist.split(",")[0];
			}else{
				province =provincelist;
			}
			if (citylist.contains(",")) {
				city = citylist.split(",")[0];
			}else{
				city =citylist;
			}
			if (arealist.contains(",")) {
				area = arealist.split(",")[0];
			}else{
				area =arealist;
			}
		}
		hashMap.put("schoolId",schoolId);
		hashMap.put("province",province);
		hashMap.put("city",city);
		hashMap.put("area",area);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	WebServiceListenerXml adLisener = new WebServiceListenerXml() {
		@Override
		public void onComplete(String result) {
			try {
				if (result!=null) {
					JSONObject jsonObject =new JSONObject(result);
					String returnCode = jsonObject.getString("returnCode");
					if (!"000".equals(returnCode)) {
					}else{
						String imageurl;
						JSONArray adp = jsonObject.getJSONArray("getAdp");
						JSONArray ad = jsonObject.getJSONArray("getAd");
						final InformationMessageEntry messageEntry =new InformationMessageEntry();
						// An empty getAd list falls back to the placement's default image and link
						// (isAd "2"). With ads present but no placement data, nothing is filled
						// in. Otherwise the first ad is used (isAd "1").
						if (ad==null||ad.length()==0) {
							messageEntry.setCheckAd(true);
							messageEntry.setIsAd("2");
							messageEntry.setADP_NUM(adp.getJSONObject(0).getString("ADP_NUM"));
							messageEntry.setADP_WIDTH(adp.getJSONObject(0).getString("ADP_WIDTH"));
							messageEntry.setADP_HEIGHT(adp.getJSONObject(0).getString("ADP_HEIGHT"));
							messageEntry.setCLICK_NUM(adp.getJSONObject(0).getString("CLICK_NUM"));
							messageEntry.setIMG_PATH(adp.getJSONObject(0).getString("DEFAULT_IMG_PATH"));
							messageEntry.setLINK_SRC(adp.getJSONObject(0).getString("DEFAULT_SRC"));
						}else if (adp==null||adp.length()==0) {
						}else{
							messageEntry.setCheckAd(true);
							messageEntry.setIsAd("1");
							messageEntry.setCUID(ad.getJSONObject(0).getString("CUID"));
							messageEntry.setADP_NUM(ad.getJSONObject(0).getString("ADP_NUM"));
							messageEntry.setTITLE(ad.getJSONObject(0).getString("TITLE"));
							messageEntry.setCLICK_NUM(ad.getJSONObject(0).getString("CLICK_NUM"));
							messageEntry.setIMG_PATH(ad.getJSONObject(0).getString("IMG_PATH"));
							messageEntry.setLINK_SRC(ad.getJSONObject(0).getString("LINK_SRC"));
							messageEntry.setCLICK_NUM(ad.getJSONObject(0).getString("CLICK_NUM"));
						}
						imageurl = messageEntry.getIMG_PATH();
						// Absolute http or https image paths are used as they are. Other non-empty
						// paths are prefixed with Constants.imageGrowPath.
						if (imageurl.contains("http://")||imageurl.contains("https://")) {
							Uri  uri = Uri.parse(imageurl);
							iv_top_work.setImageURI(uri);
						}else if(!"".equals(imageurl)){
							Uri uri = Uri.parse(Constants.imageGrowPath+imageurl);
							iv_top_work.setImageURI(uri);
						}
						iv_top_work.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The link is read at click time. An empty link does nothing;
								// otherwise it opens in WebViewActivity.
								String adurl = messageEntry.getLINK_SRC();
								if (!"".equals(adurl)) {
									Intent intent = new Intent(MainActivity.this,WebViewActivity.class);
									intent .putExtra("url",adurl);
									intent .putExtra("activity", "KindergartenConsulteListActivity");
									startActivity(intent);
								}
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private void selectChild(final int position) {
		// This intent is used only when no child exists. With one child, getBabyInfomation is
		// called directly. With several, a picker dialog chooses the child first and the method
		// returns while the dialog is open.
		final Intent intent =new Intent(MainActivity.this,FamilyNumberListActivity.class);
		DBManager dbInstance = DBManager.getDbInstance(this, "child");
		final List<ChildEntry> childEntry = dbInstance.queryChildDesc1();
		intent.putExtra("name", nikeName);
		intent.putExtra("TENANT_ID", TENANT_ID);
		if (childEntry.size() != 0) {
			if (childEntry.size() != 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("选择一个孩子");
				final String[] array = new String[childEntry.size()];
				for (int i = 0; i < childEntry.size(); i++) {
					array[i] = childEntry.get(i).getSNAME();
				}
				builder.setItems(array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String sname = childEntry.get(which).getSNAME();
						String childorg = childEntry.get(which).getCHILDORG();
						String snumber = childEntry.get(which).getSNUMBER();
						String childorgname = childEntry.get(which).getCHILDORGNAME();
						getBabyInfomation(snumber, childorg, TENANT_ID, childorgname,sname,position);
					}
				});
				builder.show();
				return;
			} else {
				String sname = childEntry.get(0).getSNAME();
				String childorg = childEntry.get(0).getCHILDORG();
				String snumber = childEntry.get(0).getSNUMBER();
				String childorgname = childEntry.get(0).getCHILDORGNAME();
				getBabyInfomation(snumber, childorg, TENANT_ID, childorgname,sname,position);
			}
		} else {
			startActivity(intent);
		}
	}
	
	private void getBabyInfomation(final String snumber,final String childorg, String tenantId, final String childorgname,final String SNAME,final int position) {
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				// The reply is parsed with Gson. When it has no student records, one is built from
				// the chosen child's org, org name, name and number, so the next screen always
				// gets that child. The screen then depends on position: 10 opens
				// HealthDocumentActivity and 11 opens HonorActivity.
				Gson gson=new Gson();
				DocumentEntry documentEntry =gson.fromJson(result, DocumentEntry.class);
				
				if (documentEntry!=null&&documentEntry.getSelectStudentBasicInfo().size() == 0) {
					StudentBasicInfoEntry studentBasicInfoEntry = new StudentBasicInfoEntry();
					studentBasicInfoEntry.setCHILDORG(childorg);
					studentBasicInfoEntry.setCHILDORGNAME(childorgname);
					studentBasicInfoEntry.setSNAME(SNAME);
					studentBasicInfoEntry.setSNUMBER(snumber);
					documentEntry.getSelectStudentBasicInfo().add(studentBasicInfoEntry);
				}
				

				if (documentEntry != null) {
					if (position==10){//成长档案
						Intent intent=new Intent(MainActivity.this,HealthDocumentActivity.class);
						intent.putExtra("documentEntry", documentEntry);
						startActivity(intent);
					} else if (position==11){//荣誉窗口
						Intent intent=new Intent(MainActivity.this,HonorActivity.class);
						intent.putExtra("documentEntry",documentEntry);
						startActivity(intent);
					}
				}
			}
		},this,true, false);
		HashMap<String ,String> map =new HashMap<String, String>();
		map.put("snumber", snumber);
		map.put("childorg", childorg);
		map.put("tenantId", tenantId);
		jsonAsynTaskXml.setArg0("txyStudentInfo");
		jsonAsynTaskXml.setArg1("selectStudentInfoService");
		jsonAsynTaskXml.setParams(map);
		jsonAsynTaskXml.execute();
	}
}
