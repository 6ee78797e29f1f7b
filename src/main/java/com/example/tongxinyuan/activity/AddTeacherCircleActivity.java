/*
 * Lets a user write a circle post with text and pictures and upload both in one request. onCreate
 * seeds the picture grid with a single add cell, and tapping that cell opens the picture picker.
 * The picker's checked list replaces every picture after the add cell. Sending converts the text's
 * emoji, builds the form fields from stored preferences, collects the picked files and uploads
 * them on a background thread. The handler turns the upload's answer into a toast; on success it
 * also sets result 1 and finishes.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.emoji.EmojiParser;
import com.example.tongxinyuan.emoji.ParseEmojiMsgUtil;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.KeyUtil;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.activity.TongzhiSelectPictureActivity;
import com.minovan.txy.adapter.PictureAdapter;
import com.minovan.txy.bean.PictureBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表: a new post of the class circle, its text and pictures, to the classes in ORG_IDS. Result 1
 * once it is posted, on which the circle reloads.
 */
public class AddTeacherCircleActivity extends Activity implements View.OnClickListener {

	private EditText et_content;
	private PictureAdapter pictureAdapter;

	/**
	 * The handler is created with the activity on the main thread, so messages posted from the
	 * upload thread are handled there, where toasts and finish are allowed; msg.obj is the string
	 * returned by FileUtils.growUpload.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any answer containing "success" counts as posted. Anything else leaves the screen
			// open with its text and pictures, so the user can tap 发送 again.
			if (((String) msg.obj).contains("success")) {
				Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
				setResult(1);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ProjectApplication.activitys.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_teacher_circle);
		((TextView) findViewById(R.id.tv_title_name)).setText("发表");
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText("发送");
		tv_ok.setVisibility(View.VISIBLE);
		tv_ok.setOnClickListener(this);
		findViewById(R.id.rr_title_back).setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		// Position 0 is always the add cell (isAdd true) and real pictures follow it;
		// onActivityResult and onClick both rely on that order.
		ArrayList<PictureBean> pictures = new ArrayList<PictureBean>();
		PictureBean add = new PictureBean();
		add.setAdd(true);
		pictures.add(add);
		pictureAdapter = new PictureAdapter(this);
		pictureAdapter.setList(pictures);
		GridView gv_picture = (GridView) findViewById(R.id.gv_picture);
		gv_picture.setAdapter(pictureAdapter);
		gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the add cell reacts, and tapping a picture does nothing. The current list,
				// add cell included, goes to the picker as piclist.
				if (((PictureBean) pictureAdapter.getItem(position)).isAdd()) {
					Intent intent = new Intent(AddTeacherCircleActivity.this, TongzhiSelectPictureActivity.class);
					intent.putExtra("piclist", pictureAdapter.getList());
					startActivityForResult(intent, 2000);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2000 && data != null) {
			// subList(0, 1) keeps just the add cell, so the returned checklist replaces the
			// earlier picks instead of adding to them. A null data leaves the list as it was.
			ArrayList<PictureBean> pictures = new ArrayList<PictureBean>(pictureAdapter.getList().subList(0, 1));
			pictures.addAll((ArrayList<PictureBean>) data.getSerializableExtra("checklist"));
			pictureAdapter.setList(pictures);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rr_title_back) {
			finish();
			return;
		}
		String content = EmojiParser.getInstance(this).parseEmoji(
				ParseEmojiMsgUtil.convertToMsg(et_content.getText(), this));
		// A post needs text or at least one picture. With only the add cell in the list the count
		// is 1, so blank text with no picture is refused.
		if ("".equals(content.trim()) && pictureAdapter.getCount() <= 1) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		// cuid is a new key from KeyUtil.getTableID for this post; the other fields are values
		// read from preferences.
		params.put("cuid", "" + KeyUtil.getTableID());
		params.put("content", content);
		params.put("create_user", PrefsUtils.readPrefs(this, "mAccounts"));
		params.put("tenant_id", PrefsUtils.readPrefs(this, "TENANT_ID"));
		params.put("orgIds", PrefsUtils.readPrefs(this, "ORG_IDS"));
		final List<File> files = new ArrayList<File>();
		// The add cell is skipped, so files holds exactly the picked pictures, in grid order.
		for (PictureBean bean : pictureAdapter.getList()) {
			if (!bean.isAdd()) {
				files.add(new File(bean.getPicturePath()));
			}
		}
		// The upload runs off the main thread. Each tap on 发送 that passes the check starts another
		// thread and another upload.
		new Thread() {
			@Override
			public void run() {
				handler.obtainMessage(0, FileUtils.growUpload(params, files)).sendToTarget();
			}
		}.start();
	}
}
