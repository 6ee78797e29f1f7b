/*
 * Shows the user's points and the vouchers on offer. The points first come from the TongDou extra.
 * onCreate asks listBonusTypeService for the vouchers and gives them, with the points, to
 * DouAdapter. getCreditcount is public: it rereads CREDIT for a user name and gives the same
 * voucher list to the adapter again with the new points.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.DouAdapter;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分兑换: the user's points (extra TongDou, then refreshed) and the vouchers they buy (DouAdapter).
 */
public class ExchangedActivity extends Activity {
	private TextView tv_tongdou;
	private DouAdapter douAdapter;
	private String tongDou;
	/**
	 * The voucher rows, built once by getBonusType and given to the adapter again with every new
	 * points value.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchanged);
		((TextView) findViewById(R.id.tv_title_name)).setText("积分兑换");
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This value is shown as given until getCreditcount answers.
		tongDou = getIntent().getStringExtra("TongDou");
		tv_tongdou = (TextView) findViewById(R.id.tv_tongdou);
		tv_tongdou.setText(tongDou);
		douAdapter = new DouAdapter(this);
		((ListView) findViewById(R.id.lv_dou)).setAdapter(douAdapter);
		getBonusType();
	}

	/** The vouchers on offer (TxyVideoConsume/listBonusTypeService). */
	private void getBonusType() {
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					// A missing listBonusType array throws, so the adapter is never given rows.
					JSONArray rows = new JSONObject(result).getJSONArray("listBonusType");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						HashMap<String, String> hm = new HashMap<String, String>();
						// Each row keeps every key of its JSON object, with values read as
						// strings, so DouAdapter sees the service's own field names.
						Iterator<String> keys = row.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							hm.put(key, row.getString(key));
						}
						// Rows are appended to the shared field. getBonusType is private and
						// called only from onCreate, so the field holds a single copy.
						lists.add(hm);
					}
					douAdapter.setLists(lists, tongDou);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this, true, false);
		task.setArg0("TxyVideoConsume");
		task.setArg1("listBonusTypeService");
		task.setParams(new HashMap<String, String>());
		task.execute();
	}

	/** Reads the user's points again (after an exchange). */
	public void getCreditcount(String username) {
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					// Only the first entry of getUserCredit is read. Its CREDIT replaces both the
					// shown points and the value kept for the adapter.
					tongDou = new JSONObject(result).getJSONArray("getUserCredit").getJSONObject(0).getString("CREDIT");
					tv_tongdou.setText(tongDou);
					// The unchanged rows go to the adapter again, paired with the new points.
					douAdapter.setLists(lists, tongDou);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this, true, false);
		task.setArg0("TxyCommon");
		task.setArg1("getUserCreditService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", username);
		task.setParams(hashMap);
		task.execute();
	}
}
