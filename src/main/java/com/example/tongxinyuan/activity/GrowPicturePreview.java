/*
 * Shows one remote picture at a time, stepping forward on each tap and wrapping to the first after
 * the last. The index field is the only state: onCreate sets it from the "position" extra, the tap
 * handler advances it, and show() draws both the counter title and the image from it.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * A circle post's pictures ("filePaths", paths on the file server) one at a time, from the one
 * tapped ("position"); a tap shows the next.
 */
public class GrowPicturePreview extends Activity {

	private ArrayList<String> filePaths;
	private int index;
	private SimpleDraweeView iv_picture;
	private TextView tv_title_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);
		filePaths = getIntent().getStringArrayListExtra("filePaths");
		// "position" arrives as a string extra and is parsed into a zero-based index into
		// filePaths.
		index = Integer.parseInt(getIntent().getStringExtra("position"));
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_picture = (SimpleDraweeView) findViewById(R.id.iv_picture);
		iv_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Modulo wraps round: with 3 pictures, index 2 goes to (2+1)%3 = 0.
				index = (index + 1) % filePaths.size();
				show();
			}
		});
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		show();
	}

	private void show() {
		// The title counts from 1, so index 0 of 3 reads "1/3".
		tv_title_name.setText((index + 1) + "/" + filePaths.size());
		iv_picture.setImageURI(Uri.parse(Constants.imageGrowPath + filePaths.get(index)));
	}
}
