/*
 * Shows one parenting article. The caller's pictures are laid out at once, while the text is
 * fetched through JsonAsynTaskXml and filled in when its listener fires. The task gets its service
 * names and the cuid parameter before execute, and only the first element of the returned array is
 * read.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.DateUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * One parenting read (extra cuid): its title, author, time and text from
 * Umicms/listYuerInfoContentService (which counts the reading), with the pictures of the list
 * row (extra IMG_SRC, comma separated).
 */
public class TodayReadDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_read_detail);
		((TextView) findViewById(R.id.tv_title_name)).setText("今日必读");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String imgs = getIntent().getStringExtra("IMG_SRC");
		LinearLayout ll_imgs = (LinearLayout) findViewById(R.id.ll_imgs);
		// A null or empty extra adds no pictures.
		if (imgs != null && !"".equals(imgs)) {
			for (String img : imgs.split(",")) {
				SimpleDraweeView image = new SimpleDraweeView(this);
				// The ratio is width over height, so at full width with wrap-content height, a
				// view 1080 pixels wide is 675 pixels tall.
				image.setAspectRatio(1.6f);
				image.setImageURI(Uri.parse(img));
				ll_imgs.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				// Any failure here drops to the toast and leaves the views as laid out, whether an
				// empty array, a missing key or an unparsable result. An empty AUTHOR is shown as
				// 佚名.
				try {
					JSONObject read = new JSONObject(result).getJSONArray("listYuerInfoContent").getJSONObject(0);
					((TextView) findViewById(R.id.tv_title)).setText(read.getString("TITLE"));
					((TextView) findViewById(R.id.tv_from)).setText(("".equals(read.getString("AUTHOR")) ? "佚名"
							: read.getString("AUTHOR")) + "  " + DateUtil.formatDateTime3(read.getString("CREATE_TIME")));
					((TextView) findViewById(R.id.tv_content)).setText(Html.fromHtml(read.getString("CONTENT")));
				} catch (Exception e) {
					Toast.makeText(TodayReadDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cuid", getIntent().getStringExtra("cuid"));
		task.setArg0("Umicms");
		task.setArg1("listYuerInfoContentService");
		task.setParams(params);
		task.execute();
	}
}
