/*
 * Lists group conversations by name and opens ChatActivity for the tapped one. onCreate wires the
 * title bar and the click handler once. onResume reloads groups from the DBConst.CHAT database and
 * rebuilds the adapter, so a group saved on another screen, such as LaunchGroupActivity, appears
 * when the user comes back. The groups field and the adapter's rows are built in the same order,
 * so a row position indexes straight into groups.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.sqlite.DBConst;
import com.example.tongxinyuan.sqlite.DBManager;
import com.minovan.txy.bean.ChatEy;

import java.util.ArrayList;
import java.util.List;

/** The user's groups (T_CHAT's group rows, from the login and from groups made here): a tap opens the group's conversation. */
public class GroupListActivity extends Activity {

	/**
	 * Rows as last read in onResume. The click handler indexes into this list by row position, so
	 * it must always be replaced together with the adapter.
	 */
	private List<ChatEy> groups;
	private ListView lv_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("群组");
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
				intent.putExtra("ID", groups.get(position).getId());
				intent.putExtra("NAME", groups.get(position).getName());
				// TYPE "-1" is the same value LaunchGroupActivity passes for a group and stores in
				// the group's row.
				intent.putExtra("TYPE", "-1");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		groups = DBManager.getDbInstance(this, DBConst.CHAT).queryGroupInfo();
		List<String> names = new ArrayList<String>();
		for (ChatEy group : groups) {
			names.add(group.getName());
		}
		lv_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		findViewById(R.id.tv_no_data).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
