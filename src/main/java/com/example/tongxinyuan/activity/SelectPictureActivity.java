/*
 * Queries MediaStore for image file paths, newest DATE_MODIFIED first, shows them in a grid and
 * keeps the selection as a list of paths in chosen. Each tap toggles a path in chosen and redraws
 * the grid, and getView ticks a cell whenever its path is in chosen, so the check marks always
 * follow that list. chosen() and done() are protected and are called by onCreate and the 完成
 * button, so a subclass can change where the first selection comes from and where the result goes.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.SelectPictureBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The phone's pictures (MediaStore), newest first, to check up to 9 of. 完成 puts the checked ones
 * into ProjectApplication.tempSelectPictureBean, which the article composer shows on its return.
 */
public class SelectPictureActivity extends Activity {

	/**
	 * The cap is checked only when a path is added; chosen() does not trim its result to it.
	 */
	protected static final int MAX = 9;
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Paths in the order they were picked; done() adds them in this same order.
	 */
	protected ArrayList<String> chosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_picture);
		((TextView) findViewById(R.id.tv_title_name)).setText("选择图片");
		// Built before the query and the grid, so the first draw already shows the earlier picks.
		chosen = chosen();
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves paths empty and the grid blank.
		while (c != null && c.moveToNext()) {
			paths.add(c.getString(0));
		}
		if (c != null) {
			c.close();
		}
		final GridView gv_picture = (GridView) findViewById(R.id.gv_picture);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(SelectPictureActivity.this, R.layout.item_picture1, null);
				}
				((SimpleDraweeView) convertView.findViewById(R.id.iv_picture))
						.setImageURI(Uri.fromFile(new File(paths.get(position))));
				CheckBox cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
				cb_check.setVisibility(View.VISIBLE);
				// The check mark is set from chosen on every bind, so a recycled cell never keeps
				// another picture's mark.
				cb_check.setChecked(chosen.contains(paths.get(position)));
				return convertView;
			}
		};
		gv_picture.setAdapter(adapter);
		gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// Unchecking always works, while a new path is added only when fewer than MAX are
				// chosen; for example, with 9 chosen, a tenth tap shows the toast instead.
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (chosen.size() < MAX) {
					chosen.add(path);
				} else {
					Toast.makeText(getApplicationContext(), "最多选择" + MAX + "张图片", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		});
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText("完成");
		tv_ok.setVisibility(View.VISIBLE);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The pictures picked before, checked from the start. */
	protected ArrayList<String> chosen() {
		ArrayList<String> chosen = new ArrayList<String>();
		for (SelectPictureBean bean : ProjectApplication.tempSelectPictureBean) {
			if (!bean.isAdd() && !bean.isVideo()) {
				chosen.add(bean.getPathString());
			}
		}
		return chosen;
	}

	/** Replaces the pictures picked before with the checked ones (the add tile and a video stay). */
	protected void done() {
		Iterator<SelectPictureBean> it = ProjectApplication.tempSelectPictureBean.iterator();
		// Old picture beans are removed first, so a picture unchecked here disappears and a kept
		// one is not added twice.
		while (it.hasNext()) {
			SelectPictureBean bean = it.next();
			if (!bean.isAdd() && !bean.isVideo()) {
				it.remove();
			}
		}
		for (String path : chosen) {
			SelectPictureBean bean = new SelectPictureBean();
			bean.setPathString(path);
			bean.setCheck(true);
			ProjectApplication.tempSelectPictureBean.add(bean);
		}
		finish();
	}
}
