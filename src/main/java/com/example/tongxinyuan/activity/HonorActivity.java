/*
 * Reads the archive from the "documentEntry" extra and renders its honor list through an anonymous
 * BaseAdapter over that same list, so count, item and row all come from honors. Each row shows the
 * day, a star rating parsed from JL_LEVEL and the DES1 text. While it lives, the screen is listed
 * in ProjectApplication.activitys, which is how SetActivity's logout finishes it.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.DocumentEntry;
import com.example.tongxinyuan.entry.HonorEntry;
import com.example.tongxinyuan.entry.StudentBasicInfoEntry;

import java.util.List;

/** 荣誉榜 of one child: the honors (day, stars, remark) of the archive in "documentEntry". */
public class HonorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_simple_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("荣誉榜");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DocumentEntry documentEntry = (DocumentEntry) getIntent().getSerializableExtra("documentEntry");
		StudentBasicInfoEntry child = documentEntry.getSelectStudentBasicInfo().get(0);
		TextView tv_info = (TextView) findViewById(R.id.tv_info);
		tv_info.setVisibility(View.VISIBLE);
		tv_info.setText(child.getSNAME() + "  " + child.getCHILDORGNAME());
		// The adapter reads this list directly, so its order is the row order and the empty check
		// below agrees with the row count.
		final List<HonorEntry> honors = documentEntry.getSelectStudentHonor();
		((ListView) findViewById(R.id.lv_list)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return honors.size();
			}

			@Override
			public Object getItem(int position) {
				return honors.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused as they are, and every field is rewritten below, so no
				// value from an earlier honor stays on screen.
				if (convertView == null) {
					convertView = View.inflate(HonorActivity.this, R.layout.item_honor, null);
				}
				HonorEntry honor = honors.get(position);
				((TextView) convertView.findViewById(R.id.tv_right_time)).setText(honor.getCURRENT_DAY());
				((RatingBar) convertView.findViewById(R.id.rb_level)).setRating(Float.parseFloat(honor.getJL_LEVEL()));
				((TextView) convertView.findViewById(R.id.tv_reason)).setText(honor.getDES1());
				return convertView;
			}
		});
		findViewById(R.id.tv_no_data).setVisibility(honors.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}
}
