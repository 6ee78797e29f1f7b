/*
 * Reuses the class notice composer with two changes: the info type becomes 1013 and the title
 * becomes 发布校内通知.
 */
package com.example.tongxinyuan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cn.umi.R;

/** Composes a school notice (校内通知, info type 1013) the way a class notice is composed. */
public class AddSchoolInformationActivity extends AddClassNewsPublishActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so the field already holds 1013 while the parent's
		// onCreate executes; the title is changed only after that call has returned.
		infoType = "1013";
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_name)).setText("发布校内通知");
	}
}
