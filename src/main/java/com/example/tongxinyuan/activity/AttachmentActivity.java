/*
 * Shows one attachment of a notice from the FileResultBean passed as extra fileResultBean. The
 * file's URL is Constants.PicturePath followed by its FILE_PATH, and a WebView loads it as a
 * preview. The 打开 button hands the same URL, with the bean's MIME type, to whatever app handles
 * ACTION_VIEW.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.FileResultBean;

/**
 * A notice's attachment ("fileResultBean"): its name, the file shown in place (pictures, text)
 * and "打开" to open it with an app for its MIME type.
 */
public class AttachmentActivity extends Activity implements View.OnClickListener {

	private FileResultBean fileResultBean;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_attachment);
		fileResultBean = (FileResultBean) getIntent().getSerializableExtra("fileResultBean");
		// The URL is built once here and reused by onClick, so the preview and the external app
		// get the same address.
		url = Constants.PicturePath + fileResultBean.getFILE_PATH();
		((TextView) findViewById(R.id.tv_title_name)).setText("附件");
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_name)).setText(fileResultBean.getFILE_NAME());
		((WebView) findViewById(R.id.wb_content)).loadUrl(url);
		findViewById(R.id.rr_title_back).setOnClickListener(this);
		findViewById(R.id.bt_open).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_title_back:
			finish();
			break;
		case R.id.bt_open:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// setDataAndType is used because setData and setType each clear the other value. The
			// type decides which apps are offered.
			intent.setDataAndType(Uri.parse(url), fileResultBean.getMIMETYPE());
			// When no app handles that type, startActivity throws ActivityNotFoundException, which
			// becomes a toast instead of a crash.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
