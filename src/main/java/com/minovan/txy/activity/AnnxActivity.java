/*
 * Lists the file attachments of a conversation and opens one on tap. onCreate builds the chat id
 * from the intent and walks the local chat table in pages, keeping only type "30000" rows. For
 * each one it adds a display name to names and the matching Uri to uris. A row the user sent
 * points to a local file. A received row points to a file-server URL. The two lists are filled
 * together, so a list position indexes both.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.sqlite.DBConst;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.util.StartIntentUtil;
import com.minovan.txy.bean.ChatEy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The attachments (type 30000 rows) of a conversation, as ChatInfoAdapter opens it: type "2" the
 * group roomjid; type "1" the one-to-one chat of touserid (a JID or an account) and operatorId (the
 * own account). A tap opens one: an own one from the phone, another's from the file server
 * (Constants.chatFilePath + sender + "/" + messageId + extension).
 */
public class AnnxActivity extends Activity {

	private final List<String> names = new ArrayList<String>();
	private final List<Uri> uris = new ArrayList<Uri>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("附件");
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		// Type "2" gives roomjid@zkGroupChat.<host>. Otherwise the result is touserid's local
		// part, "@<host>&", then operatorId. For example, touserid "abc@x" and operatorId "me"
		// give "abc@<host>&me".
		String chatId = "2".equals(intent.getStringExtra("type"))
				? intent.getStringExtra("roomjid") + "@zkGroupChat." + Constants.openfireIp
				: intent.getStringExtra("touserid").split("@")[0] + "@" + Constants.openfireIp + "&"
						+ intent.getStringExtra("operatorId");
		String mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
		DBManager db = DBManager.getDbInstance(this, DBConst.CHAT);
		List<ChatEy> page;
		// Moves forward 30 rows at a time until a page is null or empty.
		for (int offset = 0; (page = db.queryChatPage(chatId, offset)) != null && !page.isEmpty(); offset += 30) {
			for (ChatEy row : page) {
				if (!"30000".equals(row.getType())) {
					continue;
				}
				try {
					// A sender containing the own account is treated as sent by this user, and
					// info then holds a local file path.
					if (row.getUser().contains(mAccounts)) {
						File file = new File(row.getInfo());
						names.add(file.getName());
						uris.add(Uri.fromFile(file));
					} else {
						// For a received row, info is JSON holding the sender's original path and
						// userID. The URL is built from the sender's local part, the message id
						// and the file's extension.
						JSONObject info = new JSONObject(row.getInfo());
						String name = new File(info.getString("info")).getName();
						names.add(name + "  " + info.getString("userID"));
						uris.add(Uri.parse(Constants.chatFilePath + row.getUser().split("@")[0] + "/"
								+ row.getMessageId() + FileUtils.getFilePrefix(name)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		findViewById(R.id.tv_no_data).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
		ListView lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent open = new Intent(Intent.ACTION_VIEW);
				// The MIME type is guessed from the Uri's path, so remote files are typed by their
				// extension too.
				open.setDataAndType(uris.get(position), StartIntentUtil.getFileType(uris.get(position).getPath()));
				try {
					startActivity(open);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(AnnxActivity.this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
