/*
 * Loads the contact groups saved under the account and lets the user toggle ISCHECK on contacts in
 * an expandable list. On confirm, createRoom collects the checked contacts into one server
 * request. The selection lives on the ContactBean objects themselves, so the adapter, the click
 * handler and createRoom all read the same objects. The reply handler turns the answer into the
 * room's JID and member JIDs, saves them through DBConst.setListChat14 and moves on to
 * ChatActivity. Any failure while reading the reply only shows a toast and leaves this screen
 * open.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.sqlite.DBConst;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.adapter.ExGroupAddContactAdapter;
import com.minovan.txy.bean.ContactBean;
import com.minovan.txy.bean.ContactGroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A new group chat: its name and its members, picked from the address book the login kept (file
 * mAccounts + "contact"). 确定 has the server make the room (TxyMucroom/createRoomService), keeps
 * the group's row as the login does and opens the group's conversation.
 */
public class LaunchGroupActivity extends Activity {

	/**
	 * Contact groups as read from the file, or an empty list when nothing was saved; in that case
	 * the list shows no one.
	 */
	private ArrayList<ContactGroupBean> groups;
	private ExGroupAddContactAdapter adapter;
	/**
	 * Account read from prefs; it names the contact file and is sent as the creating username.
	 */
	private String mAccounts;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_group);
		mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
		((TextView) findViewById(R.id.tv_title_name)).setText("发起群聊");
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText("确定");
		tv_ok.setVisibility(View.VISIBLE);
		// The result of readObject is cast unchecked. A null result becomes an empty list, so the
		// adapter and createRoom never see null.
		groups = (ArrayList<ContactGroupBean>) FileUtils.readObject(this, mAccounts + "contact");
		if (groups == null) {
			groups = new ArrayList<ContactGroupBean>();
		}
		adapter = new ExGroupAddContactAdapter(this);
		adapter.setList(groups);
		ExpandableListView elv_contact = (ExpandableListView) findViewById(R.id.elv_contact);
		elv_contact.setAdapter(adapter);
		elv_contact.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				ContactBean contact = groups.get(groupPosition).getContactBeanList().get(childPosition);
				// Toggles the flag on the shared bean; returning true marks the click as handled.
				contact.setISCHECK(!contact.isISCHECK());
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createRoom();
			}
		});
	}

	private void createRoom() {
		// 选中的人 (同一人可在几个组里), 账号 -> 名字
		LinkedHashMap<String, String> members = new LinkedHashMap<String, String>();
		for (ContactGroupBean group : groups) {
			for (ContactBean contact : group.getContactBeanList()) {
				if (contact.isISCHECK()) {
					// Calling put on an existing key keeps that key's first position, so the ids
					// and the default name both follow the order in which contacts are first met.
					members.put(contact.getOPERATOR_ID(), contact.getNAME());
				}
			}
		}
		if (members.isEmpty()) {
			Toast.makeText(this, "请选择群成员", Toast.LENGTH_SHORT).show();
			return;
		}
		String roomName = ((EditText) findViewById(R.id.et_group_name)).getText().toString().trim();
		if ("".equals(roomName)) {
			// When no name is typed, the members' names joined by 、 become the room name; for
			// example, names A and B give "A、B".
			roomName = TextUtils.join("、", members.values());
		}
		JsonAsynTaskXml task = new JsonAsynTaskXml(createListener, this, false, false);
		task.setArg0("TxyMucroom");
		task.setArg1("createRoomService");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", mAccounts);
		params.put("roomName", roomName);
		// Members are sent as their account ids joined by commas.
		params.put("members", TextUtils.join(",", members.keySet()));
		params.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
		task.setParams(params);
		task.execute();
	}

	private final WebServiceListenerXml createListener = new WebServiceListenerXml() {
		@Override
		public void onComplete(String result) {
			try {
				JSONObject room = new JSONObject(result).getJSONArray("createRoom").getJSONObject(0);
				// The room JID is the server's NAME, then "@zkGroupChat.", then
				// Constants.openfireIp; for example, NAME r1 gives "r1@zkGroupChat." followed by
				// that address.
				String roomJid = room.getString("NAME") + "@zkGroupChat." + Constants.openfireIp;
				JSONArray member = room.getJSONArray("ROOM_MEMBER");
				String[] jids = new String[member.length()];
				for (int i = 0; i < jids.length; i++) {
					jids[i] = member.getJSONObject(i).getString("JID");
				}
				// The same JID is saved here and passed as ID below, so the stored row and the
				// opened conversation match.
				DBConst.setListChat14(LaunchGroupActivity.this, "", room.getString("NATURALNAME"), "",
						roomJid, "-1", "", "", TextUtils.join(",", jids),
						room.getString("CREATEUSERJID"));
				Intent intent = new Intent(LaunchGroupActivity.this, ChatActivity.class);
				intent.putExtra("ID", roomJid);
				intent.putExtra("NAME", room.getString("NATURALNAME"));
				intent.putExtra("TYPE", "-1");
				startActivity(intent);
				finish();
			} catch (Exception e) {
				Toast.makeText(LaunchGroupActivity.this, "创建群失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
