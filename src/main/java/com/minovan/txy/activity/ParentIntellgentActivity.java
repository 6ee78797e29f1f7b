/*
 * Builds the list adapter over a shared days list and requests the attendance records once. It
 * parses the listAttenceInfo array with Gson into AttenceInfoEntry objects and appends them to
 * days before notifying the adapter. The info line puts the caller's name in front of the colour
 * legend. The empty view is updated after every reply, whether parsing worked or not.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.AttendanceAdapter;
import com.example.tongxinyuan.entry.AttenceInfoEntry;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 智慧考勤: a child's attendance days, as the parents' grid and the attendance chat rows open it
 * (name: the parent; TENANT_ID; snumber: the child; orgId: the child's class). The days come from
 * TxyAttence/listAttenceInfoService and show in AttendanceAdapter's colours.
 */
public class ParentIntellgentActivity extends Activity {

	/**
	 * Passed to the adapter by reference, so adding to this list and then notifying is how rows
	 * appear.
	 */
	private final List<AttenceInfoEntry> days = new ArrayList<AttenceInfoEntry>();
	private AttendanceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("智慧考勤");
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_info = (TextView) findViewById(R.id.tv_info);
		tv_info.setText(getIntent().getStringExtra("name") + "：绿色正常，黄色留意，红色缺勤或异常");
		tv_info.setVisibility(View.VISIBLE);
		adapter = new AttendanceAdapter(this, days);
		((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					// The array is turned back into a string so Gson can map it; on any error days
					// stays as it was, and the empty view shows if it is still empty.
					String list = new JSONObject(result).getJSONArray("listAttenceInfo").toString();
					List<AttenceInfoEntry> read = new Gson().fromJson(list,
							new TypeToken<List<AttenceInfoEntry>>() {
							}.getType());
					days.addAll(read);
				} catch (Exception e) {
					e.printStackTrace();
				}
				findViewById(R.id.tv_no_data).setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}
		}, this, false, false);
		task.setArg0("TxyAttence");
		task.setArg1("listAttenceInfoService");
		HashMap<String, String> params = new HashMap<String, String>();
		// A missing snumber or orgId is sent as an empty string rather than null; TENANT_ID has no
		// such default.
		for (String key : new String[] { "snumber", "orgId" }) {
			String value = getIntent().getStringExtra(key);
			params.put(key, value == null ? "" : value);
		}
		params.put("tenantId", getIntent().getStringExtra("TENANT_ID"));
		task.setParams(params);
		task.execute();
	}
}
