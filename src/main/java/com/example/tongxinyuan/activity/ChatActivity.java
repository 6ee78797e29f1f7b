/*
 * Runs one conversation on top of the local chat table. Every own message, whatever its kind, goes
 * through addMessage, which stores it with DBConst.setListChat17 and then calls refresh. refresh
 * reloads the first page of rows for chatId from DBManager and gives them to ChatInfoAdapter. The
 * inputs are text, the face panel, the + grid (pictures, photo, video, file, place) and the
 * hold-to-talk button; the + grid's pickers report back through onActivityResult. A receiver
 * registered in onCreate calls refresh on each message broadcast and is unregistered in onDestroy.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.ChatInfoAdapter;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.emoji.EmojiParser;
import com.example.tongxinyuan.emoji.ParseEmojiMsgUtil;
import com.example.tongxinyuan.emoji.SelectFaceHelper;
import com.example.tongxinyuan.entry.BottomBean;
import com.example.tongxinyuan.entry.SelectPictureBean;
import com.example.tongxinyuan.sqlite.DBConst;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.ImageUtils;
import com.example.tongxinyuan.util.KeyUtil;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.activity.CameraActivity;
import com.minovan.txy.activity.FileActivity;
import com.minovan.txy.activity.VedioRecordingActivity;
import com.minovan.txy.adapter.ChatBottomAdapter;
import com.minovan.txy.bean.ChatEy;
import com.minovan.txy.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation, as MainActivity opens it: ID (the peer's JID, a group's room JID, or 智慧考勤 /
 * 系统通知), NAME (the title) and TYPE ("1" one-to-one, "-1" group, "40000" system rows, which take
 * no input). Its rows are T_CHAT's (DBManager.queryChatPage), shown by ChatInfoAdapter. A new
 * message is written as a row waiting to be sent (desc2 "1"); the row's SendLinearlayout uploads
 * and sends it when the list shows it. The list follows the broadcasts of stored, sent and
 * delivered messages.
 */
public class ChatActivity extends Activity implements ChatInfoAdapter.OnMessageCallBack {

	/**
	 * Request codes for the + grid's pickers, matched in onActivityResult.
	 */
	private static final int PICTURE = 1, PHOTO = 2, VEDIO = 3, ANNX = 4;

	/**
	 * chatId keys this conversation's rows. For a one-to-one chat it is ID, then &, then the own
	 * account; otherwise it is ID alone.
	 */
	private String ID, NAME, TYPE, chatId, mAccounts;
	/** The type of the "+" cell last used: "2" sends pictures as group pictures. */
	private String bottomType = "1";
	private ListView lv_chat;
	private EditText et_chat;
	private View faceView, gv_bottom;
	private ChatInfoAdapter chatInfoAdapter;
	private SelectFaceHelper faceHelper;
	/** The clip being recorded while 按住说话 is held, and its file. */
	private MediaRecorder recorder;
	private File voice;

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_chat);
		ID = getIntent().getStringExtra("ID");
		NAME = getIntent().getStringExtra("NAME");
		TYPE = getIntent().getStringExtra("TYPE");
		mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
		// Example: peer ID p with own account u gives chatId "p&u", while a group or system
		// conversation keeps ID unchanged.
		chatId = "1".equals(TYPE) ? ID + "&" + mAccounts : ID;
		((TextView) findViewById(R.id.tv_title_name)).setText(NAME);
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		// System conversations hide the whole input bar, so none of the send paths below can run
		// for them.
		if ("40000".equals(TYPE)) {
			findViewById(R.id.ll_input).setVisibility(View.GONE);
		}
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_chat = (EditText) findViewById(R.id.et_chat);
		faceView = findViewById(R.id.faceView);
		gv_bottom = findViewById(R.id.gv_bottom);
		final ChatBottomAdapter bottomAdapter = new ChatBottomAdapter(this, TYPE);
		((GridView) gv_bottom).setAdapter(bottomAdapter);
		((GridView) gv_bottom).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BottomBean bottomBean = (BottomBean) bottomAdapter.getItem(position);
				// The cell's type is saved before any picker opens, because onActivityResult reads
				// it later to choose between picture types 10000 and 1000.
				bottomType = bottomBean.getType();
				String text = bottomBean.getText();
				if ("图片".equals(text)) {
					// The shared list is cleared before SelectPictureActivity opens, so
					// onActivityResult reads only this pick.
					ProjectApplication.tempSelectPictureBean.clear();
					startActivityForResult(new Intent(ChatActivity.this, SelectPictureActivity.class), PICTURE);
				} else if ("拍照".equals(text)) {
					startActivityForResult(new Intent(ChatActivity.this, CameraActivity.class), PHOTO);
				} else if ("小视频".equals(text)) {
					startActivityForResult(new Intent(ChatActivity.this, VedioRecordingActivity.class), VEDIO);
				} else if ("附件".equals(text)) {
					startActivityForResult(new Intent(ChatActivity.this, FileActivity.class), ANNX);
				} else {
					// Any other cell text is treated as the place cell.
					sendPlace();
				}
			}
		});
		chatInfoAdapter = new ChatInfoAdapter(this, new ArrayList<ChatEy>(), TYPE, this);
		lv_chat.setAdapter(chatInfoAdapter);
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rr_title_back:
					finish();
					break;
				case R.id.tv_more:
					faceView.setVisibility(View.GONE);
					// The + grid and the face panel never show together: opening one hides the
					// other, and a second tap on the same button closes it.
					gv_bottom.setVisibility(gv_bottom.isShown() ? View.GONE : View.VISIBLE);
					break;
				case R.id.bt_change:
					// The face helper is built on first use and reused after that.
					if (faceHelper == null) {
						faceHelper = new SelectFaceHelper(ChatActivity.this, faceView);
						faceHelper.setFaceOpreateListener(faceListener);
					}
					gv_bottom.setVisibility(View.GONE);
					faceView.setVisibility(faceView.isShown() ? View.GONE : View.VISIBLE);
					break;
				case R.id.tv_send_message:
					String text = EmojiParser.getInstance(ChatActivity.this).parseEmoji(
							ParseEmojiMsgUtil.convertToMsg(et_chat.getText(), ChatActivity.this));
					// Blank text is not sent and stays in the field. Otherwise the field is
					// cleared before the row is stored, with type 2 in a group and type 1
					// otherwise.
					if (!"".equals(text.trim())) {
						et_chat.setText("");
						addMessage("-1".equals(TYPE) ? "2" : "1", text, "txt", mAccounts);
					}
					break;
				}
			}
		};
		// All four buttons share one listener, which dispatches on the view id.
		for (int id : new int[] { R.id.rr_title_back, R.id.tv_more, R.id.bt_change, R.id.tv_send_message }) {
			findViewById(id).setOnClickListener(onClick);
		}
		findViewById(R.id.tv_voice).setOnTouchListener(voiceListener);
		// Three actions lead to refresh. refresh rereads the table, so the broadcast's own
		// contents are never used.
		IntentFilter filter = new IntentFilter(Constants.message);
		filter.addAction("android.intent.action.message");
		filter.addAction("android.intent.action.messagesend");
		registerReceiver(refreshReceiver, filter);
		// This first fill comes after registering, so a row stored after this read still triggers
		// another refresh.
		refresh();
	}

	private final SelectFaceHelper.OnFaceOprateListener faceListener = new SelectFaceHelper.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			et_chat.append(spanEmojiStr);
		}

		@Override
		public void onFaceDeleted() {
			// Deletes the one code point before the cursor. offsetByCodePoints keeps a
			// surrogate-pair emoji from being split in half, and at position 0 nothing is deleted.
			int end = et_chat.getSelectionStart();
			if (end > 0) {
				et_chat.getText().delete(et_chat.getText().toString().offsetByCodePoints(end, -1), end);
			}
		}
	};

	/**
	 * 按住说话: records AMR into Constants.record_root_path while held; on release the clip becomes a
	 * voice row ("3", or "4" in a group) with its length in seconds.
	 */
	private final View.OnTouchListener voiceListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				// Each press makes a new file named by KeyUtil.getTableID in the record folder,
				// creating the folder first if it is absent.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					new File(Constants.record_root_path).mkdirs();
					voice = new File(Constants.record_root_path, KeyUtil.getTableID() + ".amr");
					recorder = new MediaRecorder();
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					recorder.setOutputFile(voice.getPath());
					recorder.prepare();
					recorder.start();
				} else if (event.getAction() == MotionEvent.ACTION_UP && recorder != null) {
					try {
						recorder.stop();
						// The length is the hold time in whole seconds, truncated: a 2.9 s hold
						// gives "2", and a hold under a second gives "0".
						addMessage("-1".equals(TYPE) ? "4" : "3", voice.getPath(), ".amr", mAccounts,
								String.valueOf((event.getEventTime() - event.getDownTime()) / 1000));
					} finally {
						// Released in finally, so a failed stop still frees the recorder and
						// clears the field for the next press.
						recorder.release();
						recorder = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true consumes the touch, so this listener keeps receiving the same
			// gesture's later events, including the release.
			return true;
		}
	};

	/**
	 * 位置: the device's last known place as a place row, its map picture drawn from the stand-in
	 * of the map service (res/drawable/map_stand_in.xml).
	 */
	private void sendPlace() {
		LocationManager locations = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location place = null;
		// Takes the last known location of the first enabled provider that has one. No fresh fix
		// is requested, so a device that has never located itself gets the toast.
		for (String provider : locations.getProviders(true)) {
			if (place == null) {
				place = locations.getLastKnownLocation(provider);
			}
		}
		if (place == null) {
			Toast.makeText(this, "无法获取位置", Toast.LENGTH_SHORT).show();
			return;
		}
		// A 240 by 160 RGB_565 bitmap is drawn from a fixed drawable and saved as a JPEG named by
		// a new table id; the saved path becomes the row's info.
		Bitmap map = Bitmap.createBitmap(240, 160, Bitmap.Config.RGB_565);
		Drawable standIn = getResources().getDrawable(R.drawable.map_stand_in);
		standIn.setBounds(0, 0, 240, 160);
		standIn.draw(new Canvas(map));
		String path = ImageUtils.saveBitmap(Constants.pic_sendroot_path + KeyUtil.getTableID() + ".jpg", map);
		// Stored as type 10000, with desc10 holding latitude-longitude, for example 31.2-121.4.
		// Its "-" makes addMessage send the JSON as type 2000.
		addMessage("10000", path, place.getLatitude() + "-" + place.getLongitude(), mAccounts, "");
	}

	/**
	 * Shows the conversation's rows again. A row still being uploaded keeps its object, whose sending
	 * mark stops a second upload.
	 */
	private void refresh() {
		// Page 0 of this conversation; a null answer is treated as no rows.
		List<ChatEy> rows = DBManager.getDbInstance(this, DBConst.CHAT).queryChatPage(chatId, 0);
		if (rows == null) {
			rows = new ArrayList<ChatEy>();
		}
		// For each shown row that is still sending, the freshly read row with the same message id
		// is replaced by the shown object, so its sending state survives the reload. Rows that are
		// not sending are taken fresh.
		for (ChatEy shown : chatInfoAdapter.getmList()) {
			for (int i = 0; shown.isSending() && i < rows.size(); i++) {
				if (shown.getMessageId().equals(rows.get(i).getMessageId())) {
					rows.set(i, shown);
				}
			}
		}
		chatInfoAdapter.setmList(rows);
		chatInfoAdapter.notifyDataSetChanged();
		// Jumps to the newest row, which sits at the end of the list.
		lv_chat.setSelection(rows.size() - 1);
		ProjectApplication.deletChatNew(ID);
	}

	/**
	 * Shorthand for rows that have no voice length.
	 */
	private void addMessage(String type, String info, String desc10, String userID) {
		addMessage(type, info, desc10, userID, "");
	}

	/**
	 * Writes an own message as a row waiting to be sent, with its JSON (desc3, the XMPP body):
	 * a text row keeps the JSON in info too, a file row the file's path. A voice row has its
	 * seconds in timeLength (MICTIME). A place (desc10 its coordinates, with the "-" by which
	 * ChatInfoAdapter knows one) goes out as type "2000" with them in "map", as
	 * SaveOfflineMessageService reads a place.
	 */
	private void addMessage(String type, String info, String desc10, String userID, String timeLength) {
		// Any desc10 containing "-" counts as a place. The other callers pass "txt", ".amr", "pic"
		// or "".
		boolean place = desc10.contains("-");
		// The same new id becomes the JSON's messageId and the row's message id, which refresh and
		// callBackMessage match on.
		String messageId = String.valueOf(KeyUtil.getTableID());
		String nikeName = PrefsUtils.readPrefs(this, "nikeName");
		JSONObject json = new JSONObject();
		try {
			json.put("messageId", messageId).put("type", place ? "2000" : type).put("info", info)
					.put("map", place ? desc10 : "").put("timeLength", timeLength).put("nikeName", nikeName)
					.put("fromUser", mAccounts).put("userID", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only text types 1 and 2 store the JSON as the row's info. Other rows store the value
		// given in info, such as a file path.
		boolean text = "1".equals(type) || "2".equals(type);
		DBConst.setListChat17(this, "1", "1", json.toString(), "", "", "", "0", "", "", desc10,
				nikeName, "1", mAccounts + "@" + Constants.openfireIp, NAME,
				text ? json.toString() : info, DateUtil.getCurrentTime(), chatId, type, mAccounts,
				messageId, timeLength);
		// The table is reread right after the write, so the new row appears at once.
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cell of type 2 maps pictures to type 10000 and any other cell to type 1000. For
		// example, a photo taken from a type-2 cell is stored as 10000.
		String picture = "2".equals(bottomType) ? "10000" : "1000";
		// Picture picks are read from the shared list whatever the result code. Add cells and
		// videos in that list are skipped, and each remaining picture becomes its own row.
		if (requestCode == PICTURE) {
			// SelectPictureActivity leaves the picked pictures here
			for (SelectPictureBean bean : ProjectApplication.tempSelectPictureBean) {
				if (!bean.isAdd() && !bean.isVideo()) {
					addMessage(picture, bean.getPathString(), "pic", mAccounts);
				}
			}
			ProjectApplication.tempSelectPictureBean.clear();
		} else if (resultCode != RESULT_OK || data == null) {
			return;
		} else if (requestCode == PHOTO) {
			addMessage(picture, data.getStringExtra("photopath"), "pic", mAccounts);
		} else if (requestCode == VEDIO) {
			addMessage("5", data.getStringExtra("path"), "", mAccounts);
		} else if (requestCode == ANNX) {
			File file = new File(data.getStringExtra("filepath"));
			// A file row stores its absolute path as info and passes the size text from
			// Util.convertStorage in the userID argument.
			addMessage("30000", file.getAbsolutePath(), "", Util.convertStorage(file.length()));
		}
	}

	/** A failed message to send again, set waiting by ChatInfoAdapter: kept so in T_CHAT. */
	@Override
	public void callBackMessage(ChatEy chatMessage) {
		// Sets desc1 and desc2 to 1 and desc7 to 0 on the T_CHAT row whose MESSAGEID matches.
		ContentValues values = new ContentValues();
		values.put("desc1", "1");
		values.put("desc2", "1");
		values.put("desc7", "0");
		DBManager.getDbInstance(this, DBConst.CHAT).update(values, "MESSAGEID = ?",
				new String[] { chatMessage.getMessageId() }, DBConst.CHAT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in onCreate, so no refresh runs after the screen is gone.
		unregisterReceiver(refreshReceiver);
		chatInfoAdapter.stopMusic();
		ProjectApplication.activitys.remove(this);
	}
}
