/*
 * Builds the screen entirely from the serialized DocumentEntry in the intent, with nothing fetched
 * here. The first student info supplies the header line, the health list feeds DocumentAdapter,
 * and the empty-state text follows whether that list is empty. Joining
 * ProjectApplication.activitys in onCreate and leaving it in onDestroy is what lets SetActivity's
 * logout finish this screen.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.DocumentAdapter;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.DocumentEntry;
import com.example.tongxinyuan.entry.StudentBasicInfoEntry;

/** 成长档案: a child's health checks from the archive in "documentEntry". */
public class HealthDocumentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_simple_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("成长档案");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DocumentEntry documentEntry = (DocumentEntry) getIntent().getSerializableExtra("documentEntry");
		// Only the first entry of getSelectStudentBasicInfo is used, and only for the header line.
		StudentBasicInfoEntry child = documentEntry.getSelectStudentBasicInfo().get(0);
		TextView tv_info = (TextView) findViewById(R.id.tv_info);
		tv_info.setVisibility(View.VISIBLE);
		tv_info.setText(child.getSNAME() + "  " + child.getCHILDORGNAME());
		((ListView) findViewById(R.id.lv_list))
				.setAdapter(new DocumentAdapter(documentEntry.getSelectStudentHealth(), this));
		findViewById(R.id.tv_no_data).setVisibility(
				documentEntry.getSelectStudentHealth().isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal keeps the shared list from holding a screen that has already been destroyed.
		ProjectApplication.activitys.remove(this);
	}
}
