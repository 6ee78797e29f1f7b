/*
 * Shows one chat picture over the whole screen with the title 图片. The extra picpath is a file
 * path, which is wrapped in a file URI for the SimpleDraweeView. Back simply finishes.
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

/** A chat picture ("picpath", its file) over the whole screen. */
public class ChatPicturePreview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);
		((TextView) findViewById(R.id.tv_title_name)).setText("图片");
		// The title bar's add button is hidden, leaving back as the only action.
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		((SimpleDraweeView) findViewById(R.id.iv_picture))
				.setImageURI(Uri.fromFile(new File(getIntent().getStringExtra("picpath"))));
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
