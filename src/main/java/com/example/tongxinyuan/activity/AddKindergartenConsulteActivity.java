/*
 * Reuses the class notice composer with two changes: the info type becomes 1010 and the title
 * becomes 发布幼儿园资讯.
 */
package com.example.tongxinyuan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cn.umi.R;

/** Composes a kindergarten news item (普通资讯, info type 1010) the way a class notice is composed. */
public class AddKindergartenConsulteActivity extends AddClassNewsPublishActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so the field already holds 1010 while the parent's
		// onCreate executes; the title is changed only after that call has returned.
		infoType = "1010";
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_name)).setText("发布幼儿园资讯");
	}
}
