/*
 * Lets the parent class build the whole detail screen first, then overwrites only the title and
 * the date line. Both views must therefore already exist once super.onCreate returns.
 */
package com.example.tongxinyuan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cn.umi.R;
import com.minovan.txy.bean.InformationMessageEntry;

/**
 * A kindergarten news item (普通资讯, 健康食谱 or 卫生保健): the class-notice detail (content,
 * attachments, read record, unread users, ad, delete) under its own title and kind.
 */
public class KindergartenConsulteDetailActivity extends ClassNewsPublishDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InformationMessageEntry entry = (InformationMessageEntry) getIntent().getSerializableExtra("messageEntry");
		// Info type "1011" maps to 健康食谱 and "1012" to 卫生保健; any other value, including null, gives
		// 普通资讯.
		String kind = "1011".equals(entry.getInfo_type()) ? "健康食谱" : "1012".equals(entry.getInfo_type()) ? "卫生保健" : "普通资讯";
		((TextView) findViewById(R.id.tv_title_name)).setText(kind);
		((TextView) findViewById(R.id.tv_text_date)).setText(kind + "  " + entry.getCreate_user_name() + "   " + entry.getCreate_time().substring(5));
	}
}
