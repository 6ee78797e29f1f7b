/*
 * Lets a parent ask leave for the child named in the extras, and lists that child's leaves.
 * onCreate loads the list. submit checks the form and sends a leave starting today; on returnCode
 * 000 it clears the form and calls getLeaves again, so the new leave shows. Both calls go to the
 * txyStudentInfo service with the tenant id from preferences and the student number from the
 * intent.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** 宝宝请假: asks leave for the child of the extras from today on, and lists its leaves. */
public class BabyLeaveActivity extends Activity {

	private String snumber;
	private String childorg;
	private EditText et_days;
	private EditText et_reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_baby_leave);
		((TextView) findViewById(R.id.tv_title_name)).setText("宝宝请假");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		snumber = getIntent().getStringExtra("snumber");
		childorg = getIntent().getStringExtra("childorg");
		((TextView) findViewById(R.id.tv_child)).setText(getIntent().getStringExtra("SNAME") + "  "
				+ getIntent().getStringExtra("childorgname"));
		et_days = (EditText) findViewById(R.id.et_days);
		et_reason = (EditText) findViewById(R.id.et_reason);
		findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// The list is loaded once here. After that it reloads only when a submit succeeds.
		getLeaves();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}

	/**
	 * Each answer rebuilds the whole list adapter from listLeave, with each row showing START_DATE
	 * ~ END_DATE above the reason.
	 */
	private void getLeaves() {
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				// rows starts empty and stays empty on a returnCode other than 000 or on bad JSON,
				// and the adapter is still set, so the list then shows nothing rather than old
				// rows. A failure partway through keeps the rows parsed before it.
				List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				try {
					JSONObject root = new JSONObject(result);
					if ("000".equals(root.getString("returnCode"))) {
						JSONArray listLeave = root.getJSONArray("listLeave");
						for (int i = 0; i < listLeave.length(); i++) {
							JSONObject leave = listLeave.getJSONObject(i);
							HashMap<String, String> row = new HashMap<String, String>();
							row.put("date", leave.getString("START_DATE") + " ~ " + leave.getString("END_DATE"));
							row.put("reason", leave.getString("REASON"));
							rows.add(row);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				((ListView) findViewById(R.id.lv_leave)).setAdapter(new SimpleAdapter(BabyLeaveActivity.this,
						rows, android.R.layout.simple_list_item_2, new String[] { "date", "reason" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
		params.put("snumber", snumber);
		task.setArg0("txyStudentInfo");
		task.setArg1("listLeaveService");
		task.setParams(params);
		task.execute();
	}

	private void submit() {
		int days;
		// Empty or non-numeric text counts as 0 days, which the check below refuses.
		try {
			days = Integer.parseInt(et_days.getText().toString().trim());
		} catch (NumberFormatException e) {
			days = 0;
		}
		// At least one day and a non-blank reason are required. For example, days "0" or "abc", or
		// a reason of only spaces, stops here with a toast.
		if (days < 1 || "".equals(et_reason.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "请填写请假天数和事由", Toast.LENGTH_SHORT).show();
			return;
		}
		// One Date object supplies both ends, so the start and end dates come from the same
		// instant.
		Date today = new Date();
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					// Only returnCode 000 counts as success. Any other code, or a parse error,
					// falls through to the 请假失败 toast.
					if ("000".equals(new JSONObject(result).getString("returnCode"))) {
						Toast.makeText(getApplicationContext(), "请假成功", Toast.LENGTH_SHORT).show();
						et_days.setText("");
						et_reason.setText("");
						getLeaves();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "请假失败", Toast.LENGTH_SHORT).show();
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
		params.put("snumber", snumber);
		params.put("childorg", childorg);
		params.put("username", PrefsUtils.readPrefs(this, "mAccounts"));
		params.put("startDate", DateUtil.date2Str(today, "yyyy-MM-dd"));
		// The end date is today moved by days - 1 through DateUtil.addBabyLeaveDate: a 1-day leave
		// passes 0 and a 3-day leave passes 2.
		params.put("endDate", DateUtil.date2Str(DateUtil.addBabyLeaveDate(today, days - 1), "yyyy-MM-dd"));
		params.put("reason", et_reason.getText().toString().trim());
		task.setArg0("txyStudentInfo");
		task.setArg1("addLeaveService");
		task.setParams(params);
		task.execute();
	}
}
