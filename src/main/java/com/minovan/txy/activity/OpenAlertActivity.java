/*
 * A fixed notice: it reuses the simple list layout only for its title bar and info line, shows one
 * message and closes on back, with nothing loaded.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;

/** Tells a parent that the school has not opened the video service. */
public class OpenAlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("视频监控");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_info = (TextView) findViewById(R.id.tv_info);
		tv_info.setVisibility(View.VISIBLE);
		tv_info.setText("您的宝宝所在的学校还没有开通视频监控服务，请联系学校开通。");
	}
}
