/*
 * Shows the courses of the child's class as two-line rows: weekday and time, then the course name.
 * onCreate registers the activity in ProjectApplication.activitys, and onDestroy removes it. It
 * asks TxyCourse/listCourseService for the tenant and class ids from prefs. It fills the list when
 * the reply comes.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 宝宝课程: the week's lessons of the child's class (pref CHILDORG). */
public class BabyCourseListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so the app-wide activity list can reach it. Removed again in onDestroy.
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_simple_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("宝宝课程");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				try {
					JSONObject root = new JSONObject(result);
					// Rows are filled only for "000". Any other code leaves them empty.
					if ("000".equals(root.getString("returnCode"))) {
						JSONArray listCourse = root.getJSONArray("listCourse");
						for (int i = 0; i < listCourse.length(); i++) {
							JSONObject course = listCourse.getJSONObject(i);
							HashMap<String, String> row = new HashMap<String, String>();
							row.put("time", course.getString("WEEKDAY") + " " + course.getString("TIME"));
							row.put("name", course.getString("COURSE_NAME"));
							rows.add(row);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				((ListView) findViewById(R.id.lv_list)).setAdapter(new SimpleAdapter(BabyCourseListActivity.this,
						rows, android.R.layout.simple_list_item_2, new String[] { "time", "name" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
				findViewById(R.id.tv_no_data).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
		// The class is read from pref CHILDORG, so the courses follow the child last stored there.
		params.put("orgId", PrefsUtils.readPrefs(this, "CHILDORG"));
		task.setArg0("TxyCourse");
		task.setArg1("listCourseService");
		task.setParams(params);
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}
}
