/*
 * Reuses the picture-preview layout to show one local image file, with its caption as the title.
 * There is no tapping or paging, only the back button.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/** A place sent in a chat: its map picture ("iamgePath", a file) under the place ("mictime"). */
public class MapDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);
		((TextView) findViewById(R.id.tv_title_name)).setText(getIntent().getStringExtra("mictime"));
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		((SimpleDraweeView) findViewById(R.id.iv_picture))
				.setImageURI(Uri.fromFile(new File(getIntent().getStringExtra("iamgePath"))));
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
