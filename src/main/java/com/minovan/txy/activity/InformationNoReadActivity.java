/*
 * Parses the notReadUser array from the "result" extra into IconBeans that hold NAME and USERNAME.
 * It puts the count in the heading and shows the people in a grid through IconAdapter. Everything
 * happens once in onCreate, from the intent alone, with no network request.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.minovan.txy.adapter.IconAdapter;
import com.minovan.txy.bean.IconBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Everyone who has not read a notice, from the read record ("result": notReadUser[]). */
public class InformationNoReadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_information_noread);
		((TextView) findViewById(R.id.tv_title_name)).setText("未浏览");
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ArrayList<IconBean> noReadList = new ArrayList<IconBean>();
		// A parse failure is caught and keeps the rows read before it, so the heading count always
		// matches what the grid shows.
		try {
			JSONArray notReadUser = new JSONObject(getIntent().getStringExtra("result")).getJSONArray("notReadUser");
			for (int i = 0; i < notReadUser.length(); i++) {
				IconBean iconBean = new IconBean();
				iconBean.setNAME(notReadUser.getJSONObject(i).getString("NAME"));
				iconBean.setUSERNAME(notReadUser.getJSONObject(i).getString("USERNAME"));
				noReadList.add(iconBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_noread)).setText("未浏览(" + noReadList.size() + "人)");
		IconAdapter adapter = new IconAdapter(this);
		((GridView) findViewById(R.id.gv_icon_noread)).setAdapter(adapter);
		adapter.setLists(noReadList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}
}
