/*
 * Draws the notice from the composer's extras: title, the current time, the target label, the
 * school line, and a WebView with the pictures as img tags plus the escaped text, ordered by
 * upOrDown. publish shows a progress dialog and builds the upload fields from the same extras and
 * prefs. On a background thread it then shrinks each picture into temp_path and uploads the files
 * with FileUtils.fileUpload. The reply is judged by substring: the success marker closes the
 * screen with result 1. Any text after the last "credit" goes to DvAppUtil.showToast_gold unless
 * it is empty or "0".
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.dialog.CustomProgressDialog;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.ImageUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.bean.PictureBean;
import com.minovan.txy.flake.DvAppUtil;
import com.minovan.txy.utils.ToastAlone;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A notice as it will look, from the composer's fields (extras name, infotype, desc1, upOrDown,
 * orgids, context, infotitle, desc2, listpicture). 发布 sends it the way the composer does and
 * returns result 1 with data, which closes the composer too.
 */
public class PreviewInformationActivity extends Activity {

	private Intent in;
	private ArrayList<PictureBean> pictures;
	private CustomProgressDialog progressDialog;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_detail);
		in = getIntent();
		// This list still holds the add tile, which the image loops skip through isAdd.
		pictures = (ArrayList<PictureBean>) in.getSerializableExtra("listpicture");
		((TextView) findViewById(R.id.tv_title_name)).setText(in.getStringExtra("name"));
		findViewById(R.id.rr_noread).setVisibility(View.GONE);
		findViewById(R.id.ll_ad_Parent).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_text_title)).setText(in.getStringExtra("infotitle"));
		((TextView) findViewById(R.id.tv_time)).setText(DateUtil.date2Str(new Date(), "yyyy-MM-dd HH:mm"));
		// An empty desc1 shows nothing, "$sname$" shows 智能匹配, and any other value is shown with a
		// colon after it.
		String desc1 = in.getStringExtra("desc1");
		((TextView) findViewById(R.id.tv_text_info)).setText("".equals(desc1) ? ""
				: ("$sname$".equals(desc1) ? "智能匹配" : desc1) + ":");
		((TextView) findViewById(R.id.tv_school_name)).setText(in.getStringExtra("desc2"));
		String images = "";
		for (PictureBean bean : pictures) {
			if (!bean.isAdd()) {
				images += "<img src=\"file://" + bean.getPicturePath() + "\" width=\"100%\"/>";
			}
		}
		// Escaping first keeps typed <, > and & as text; only then do newlines become <br/> tags,
		// so line breaks survive in the HTML.
		String text = "<p>" + TextUtils.htmlEncode(in.getStringExtra("context")).replace("\n", "<br/>") + "</p>";
		// upOrDown: the pictures below the text
		((WebView) findViewById(R.id.wb_content)).loadDataWithBaseURL(null,
				in.getBooleanExtra("upOrDown", false) ? text + images : images + text, "text/html", "UTF-8", null);
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText("发布");
		tv_ok.setVisibility(View.VISIBLE);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void publish() {
		progressDialog = new CustomProgressDialog(this, R.style.progressDialog);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("info_title", in.getStringExtra("infotitle"));
		params.put("info_type", in.getStringExtra("infotype"));
		params.put("info_content", in.getStringExtra("context"));
		params.put("create_user", PrefsUtils.readPrefs(this, "mAccounts"));
		params.put("tenant_id", PrefsUtils.readPrefs(this, "TENANT_ID"));
		params.put("des1", in.getStringExtra("desc1"));
		params.put("des2", in.getStringExtra("desc2"));
		params.put("orgIds", in.getStringExtra("orgids"));
		// Follows the preview's order: true, meaning text first, sends "1", and false sends "2".
		params.put("img_type", in.getBooleanExtra("upOrDown", false) ? "1" : "2");
		// Decoding, saving and uploading run off the main thread, and the outcome comes back
		// through runOnUiThread because the dialog and the toasts need the UI thread.
		new Thread() {
			@Override
			public void run() {
				List<File> files = new ArrayList<File>();
				for (PictureBean bean : pictures) {
					if (!bean.isAdd()) {
						// The count is added to the name so that two pictures saved in the same
						// millisecond still differ: ..._0.jpg, ..._1.jpg.
						files.add(new File(ImageUtils.saveBitmap(Constants.temp_path + System.currentTimeMillis() + "_" + files.size() + ".jpg",
								ImageUtils.getSmallBitmap(bean.getPicturePath()))));
					}
				}
				final String reply = FileUtils.fileUpload(params, files);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (!reply.contains("success:send txyInfo success")) {
							ToastAlone.showToast(PreviewInformationActivity.this, "发布失败", Toast.LENGTH_SHORT);
							return;
						}
						ToastAlone.showToast(PreviewInformationActivity.this, "发布成功", Toast.LENGTH_SHORT);
						// The 6 skips the word "credit" itself; a reply ending "credit5" yields
						// "5".
						String credit = reply.contains("credit") ? reply.substring(reply.lastIndexOf("credit") + 6) : "";
						if (!"".equals(credit) && !"0".equals(credit)) {
							DvAppUtil.showToast_gold(PreviewInformationActivity.this, credit);
						}
						// The result code is 1, not RESULT_OK.
						setResult(1, new Intent());
						finish();
					}
				});
			}
		}.start();
	}
}
