/*
 * load copies the paths of the pictures that are not the add tile into paths and returns the path
 * of the tapped tile, which onCreate turns into the starting index. A tap moves the index on
 * through paths, and delete removes the picture at the index and clamps it. finish always packs
 * the remaining paths through done, so every way of leaving returns them.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.bean.PictureBean;

import java.io.File;
import java.util.ArrayList;

/**
 * A notice's pictures one at a time, from the one tapped in the composer's grid ("lists" with the
 * add tile, "position"). A tap shows the next, 删除 drops the one shown; going back returns the
 * pictures left as "temp".
 */
public class PicturePreviewActivity extends Activity {

	protected ArrayList<String> paths = new ArrayList<String>();
	private int index;
	private SimpleDraweeView iv_picture;
	private TextView tv_title_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);
		// position counts the add tile but paths does not, so the start is found by path; lists
		// [a, add, b] with position 2 give "b" and index 1, and a path that is not found gives -1,
		// which becomes 0.
		index = Math.max(0, paths.indexOf(load(getIntent().getIntExtra("position", 0))));
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_picture = (SimpleDraweeView) findViewById(R.id.iv_picture);
		iv_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps from the last picture back to the first.
				index = (index + 1) % paths.size();
				show();
			}
		});
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText("删除");
		tv_ok.setVisibility(View.VISIBLE);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paths.remove(index);
				if (paths.isEmpty()) {
					finish();
				} else {
					// Deleting the last picture moves the index to the new last one; deleting the
					// only picture finishes instead.
					index = Math.min(index, paths.size() - 1);
					show();
				}
			}
		});
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With no pictures nothing is drawn, since show would read from an empty list.
		if (!paths.isEmpty()) {
			show();
		}
	}

	private void show() {
		tv_title_name.setText((index + 1) + "/" + paths.size());
		iv_picture.setImageURI(Uri.fromFile(new File(paths.get(index))));
	}

	/** Fills paths with the pictures handed over; returns the path of the one at position. */
	@SuppressWarnings("unchecked")
	protected String load(int position) {
		ArrayList<PictureBean> lists = (ArrayList<PictureBean>) getIntent().getSerializableExtra("lists");
		for (PictureBean bean : lists) {
			if (!bean.isAdd()) {
				paths.add(bean.getPicturePath());
			}
		}
		return lists.get(position).getPicturePath();
	}

	/** Hands back the pictures left. */
	protected void done() {
		// The rebuilt beans carry only the path and a checked flag.
		ArrayList<PictureBean> temp = new ArrayList<PictureBean>();
		for (String path : paths) {
			PictureBean bean = new PictureBean();
			bean.setPicturePath(path);
			bean.setCheck(true);
			temp.add(bean);
		}
		setResult(RESULT_OK, new Intent().putExtra("temp", temp));
	}

	/**
	 * Overriding finish covers the title's back button, the system back and the last delete in the
	 * same way.
	 */
	@Override
	public void finish() {
		done();
		super.finish();
	}
}
