/*
 * Fetches the user's points log once, on creation, and hands it to TDDetailAdapter, which is bound
 * to the list before the request starts. Each object in the reply's listCreditLog array is copied
 * generically: every key becomes a string entry in a map, so the adapter sees the server's own
 * field names. The request names the user only by the account stored under mAccounts.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.TDDetailAdapter;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** 积分明细: the user's points history (TxyCommon/listCreditLogService) through TDDetailAdapter. */
public class TongDouDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongdou_detail);
		((TextView) findViewById(R.id.tv_title_name)).setText("积分明细");
		// The tv_add view of this layout is hidden on this screen.
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TDDetailAdapter adapter = new TDDetailAdapter(this);
		((ListView) findViewById(R.id.lv_detail)).setAdapter(adapter);
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					// A reply that is not JSON, or that has no listCreditLog, throws here and is
					// only logged, so the list stays empty.
					JSONArray rows = new JSONObject(result).getJSONArray("listCreditLog");
					ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						HashMap<String, String> hm = new HashMap<String, String>();
						Iterator<String> keys = row.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// getString gives the text of non-string values too, e.g. the number
							// 10 becomes "10", so every value fits the String map.
							hm.put(key, row.getString(key));
						}
						lists.add(hm);
					}
					// The adapter gets the list only after every row has parsed, so a failure
					// partway leaves the adapter's previous contents.
					adapter.setLists(lists);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this, true, false);
		task.setArg0("TxyCommon");
		task.setArg1("listCreditLogService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", PrefsUtils.readPrefs(this, "mAccounts"));
		task.setParams(hashMap);
		task.execute();
	}
}
