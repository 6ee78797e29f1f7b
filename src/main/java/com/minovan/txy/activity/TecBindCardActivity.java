/*
 * Shows two bind-card choices and a back button: one opens StuBindCardactivity to pick a student,
 * the other opens BindCardActivity directly for the teacher's own card. Every view shares one
 * click listener that branches on the view id. The own-card path fills the same extras the student
 * path sends, but from saved preferences.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.util.PrefsUtils;

public class TecBindCardActivity extends Activity  {

	private TextView tv_stucard, tv_mycard;
	private RelativeLayout rr_title_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tec_bindcard);
		tv_stucard = (TextView) findViewById(R.id.tv_stucard);
		tv_mycard = (TextView) findViewById(R.id.tv_mycard);
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		tv_stucard.setOnClickListener(listener);
		tv_mycard.setOnClickListener(listener);
		rr_title_back.setOnClickListener(listener);
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rr_title_back:
				finish();
				break;
			case R.id.tv_stucard:
				 startActivity(new Intent(TecBindCardActivity.this, StuBindCardactivity.class));
				break;
			case R.id.tv_mycard:
				// Both "snumber" and "scuid" come from the "username" preference, and "flag" is
				// "1" only here; the student path sends no flag.
				Intent intent = new Intent(TecBindCardActivity.this, BindCardActivity.class);
				String SNAME = PrefsUtils.readPrefs(TecBindCardActivity.this, "nikeName");
				String childorg = PrefsUtils.readPrefs(TecBindCardActivity.this, "ORG_IDS");
				String snumber = PrefsUtils.readPrefs(TecBindCardActivity.this, "username");
				String childorgname = PrefsUtils.readPrefs(TecBindCardActivity.this, "ORG_NAMES");
				String scuid = PrefsUtils.readPrefs(TecBindCardActivity.this, "username");
				intent.putExtra("flag", "1");
				intent.putExtra("SNAME", SNAME);
				intent.putExtra("childorg", childorg);
				intent.putExtra("snumber", snumber);
				intent.putExtra("childorgname", childorgname);
				intent.putExtra("scuid", scuid);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
