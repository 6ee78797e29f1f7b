/*
 * Works in two modes, chosen by the "info" extra. For a chat system notice, it builds an
 * InformationMessageEntry from the JSON and puts it into the intent before super.onCreate, because
 * the parent screen is then built from the intent's "messageEntry". Afterwards it only retitles
 * the screen and hides the time, date and read-record views. Without "info", the parent's screen
 * is kept and only the title and the date line change.
 */
package com.example.tongxinyuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.util.DateUtil;
import com.minovan.txy.bean.InformationMessageEntry;

import org.json.JSONObject;

/**
 * A school notice (校内通知) from the list, "messageEntry": the class-notice detail under its own
 * title. A system notice from the chat, "info" (JSON with title and HTML content): its title and
 * content only.
 */
public class SchoolInfomationDetailActivity extends ClassNewsPublishDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String info = getIntent().getStringExtra("info");
		// An intent that already carries messageEntry keeps it, but is still treated as a system
		// notice below, because info is set.
		if (info != null && getIntent().getSerializableExtra("messageEntry") == null) {
			InformationMessageEntry entry = new InformationMessageEntry();
			// Bad JSON is only logged; the entry then goes on without a title or content.
			try {
				JSONObject json = new JSONObject(info);
				entry.setInfo_title(json.optString("title"));
				entry.setInfo_content(json.optString("content"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			entry.setCuid("");
			entry.setCreate_user_name("系统通知");
			entry.setCreate_time(DateUtil.getCurrentTime());
			entry.setDesc1("");
			entry.setDesc2("");
			getIntent().putExtra("messageEntry", entry);
		}
		super.onCreate(savedInstanceState);
		InformationMessageEntry entry = (InformationMessageEntry) getIntent().getSerializableExtra("messageEntry");
		if (info != null) {
			((TextView) findViewById(R.id.tv_title_name)).setText("系统通知");
			// 系统通知没有发布时间和阅读记录
			findViewById(R.id.tv_time).setVisibility(View.GONE);
			findViewById(R.id.tv_text_date).setVisibility(View.GONE);
			findViewById(R.id.rr_noread).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tv_title_name)).setText("校内通知详情");
			((TextView) findViewById(R.id.tv_text_date)).setText("校内通知  " + entry.getCreate_user_name() + "   " + entry.getCreate_time().substring(5));
		}
	}
}
