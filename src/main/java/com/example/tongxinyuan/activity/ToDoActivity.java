/*
 * Loads the user's pending requests once, on creation, from the TxyMywork/selectToDoService call,
 * using the tenant and account read from prefs. Each request is listed with its title, its creator
 * and its creation time. Each parsed row also keeps its TYPE and the raw selectExpenseDetail array
 * as JSON text. A tap rebuilds that array as WorkDeatilBean objects with Gson and passes it, with
 * the type, to WorkDetailActivity. The activity is in ProjectApplication.activitys from onCreate
 * until onDestroy.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.WorkDeatilBean;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 我的待办: the user's pending requests; a tap shows a request's articles (WorkDetailActivity). */
public class ToDoActivity extends Activity {

	/**
	 * These rows feed both the SimpleAdapter and the click handler, under the keys TITLE, FROM,
	 * TYPE and DETAIL. They are filled only in onComplete, so until the reply arrives the list has
	 * no adapter and no rows to tap.
	 */
	private List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed in onDestroy, so each add is paired with a remove.
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_simple_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("我的待办");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ListView lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// DETAIL holds the JSON text of the request's selectExpenseDetail array. It is
				// parsed into beans only when its row is tapped, which keeps every row value a
				// plain string for SimpleAdapter.
				ArrayList<WorkDeatilBean> details = new Gson().fromJson(rows.get(position).get("DETAIL"),
						new TypeToken<ArrayList<WorkDeatilBean>>() {
						}.getType());
				Intent intent = new Intent(ToDoActivity.this, WorkDetailActivity.class);
				intent.putExtra("type", rows.get(position).get("TYPE"));
				intent.putExtra("selectExpenseDetailResult", details);
				startActivity(intent);
			}
		});
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					JSONObject root = new JSONObject(result);
					// Rows are added only when returnCode is "000". Any other code, or a parse
					// error caught below, adds nothing, and the no-data view then shows.
					if ("000".equals(root.getString("returnCode"))) {
						JSONArray selectToDo = root.getJSONArray("selectToDo");
						for (int i = 0; i < selectToDo.length(); i++) {
							JSONObject todo = selectToDo.getJSONObject(i);
							HashMap<String, String> row = new HashMap<String, String>();
							row.put("TITLE", todo.getString("TITLE"));
							// The creator's name and the time are joined by two spaces, e.g. a
							// creator "A" at time "T" gives "A  T".
							row.put("FROM", todo.getString("CREATE_USER_NAME") + "  " + todo.getString("CREATE_TIME"));
							row.put("TYPE", todo.getString("TYPE"));
							row.put("DETAIL", todo.getJSONArray("selectExpenseDetail").toString());
							rows.add(row);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The adapter is set even after a failure, so the no-data check below still runs.
				// SimpleAdapter maps TITLE and FROM onto the two lines of the stock two-line item.
				lv_list.setAdapter(new SimpleAdapter(ToDoActivity.this, rows, android.R.layout.simple_list_item_2,
						new String[] { "TITLE", "FROM" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				findViewById(R.id.tv_no_data).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
		// operatorId is the account name stored in prefs under mAccounts.
		params.put("operatorId", PrefsUtils.readPrefs(this, "mAccounts"));
		task.setArg0("TxyMywork");
		task.setArg1("selectToDoService");
		task.setParams(params);
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}
}
