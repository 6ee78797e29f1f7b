/*
 * Composes and sends a class notice: the user picks target classes, a salutation, a picture
 * position, a title, a body and a signature, attaches up to nine pictures, and can fill the body
 * from a server template. onCreate starts the template fetch, binds views and listeners, and seeds
 * the picture grid with a single add entry that every later edit keeps at index 0. Class picking,
 * gallery selection, camera capture, picture preview and notice preview all come back through
 * onActivityResult, keyed by request codes 1, 2000, 2001, 2002 and 2003. Sending validates the
 * fields, then a worker thread compresses each picture into a temporary file and uploads the form
 * and files in one call, finishing the screen on success.
 */
package com.example.tongxinyuan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.dialog.CustomProgressDialog;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.ImageUtils;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.util.StringUtilsTxy;
import com.example.tongxinyuan.view.NoScrollGridView;
import com.minovan.txy.activity.CameraActivity;
import com.minovan.txy.activity.PicturePreviewActivity;
import com.minovan.txy.activity.PreviewInformationActivity;
import com.minovan.txy.activity.SelectClassesActivity;
import com.minovan.txy.activity.TongzhiSelectPictureActivity;
import com.minovan.txy.adapter.PictureAdapter;
import com.minovan.txy.bean.ClassBean;
import com.minovan.txy.bean.PictureBean;
import com.minovan.txy.flake.DvAppUtil;
import com.minovan.txy.utils.ToastAlone;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for five views, and onClick tells them apart by view id.
 */
public class AddClassNewsPublishActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = "AddClassNewsPublishActivity";

	private EditText et_title;

	private EditText et_content;

	private RelativeLayout rr_title_back;

	private TextView tv_title_name;

	private TextView tv_add;

	private TextView tv_classes;

	private EditText et_company_name;

	private ImageButton ib_modle;

	private RelativeLayout rr_classes;

	private RadioGroup rg_appellation;

	private RadioGroup rg_picture;

	private NoScrollGridView lv_picture;

	private Button bt_send;

	protected File filePhoto;

	private TextView tv_time;

	private PictureAdapter pictureAdapter;

	private Button bt_preview;

	/**
	 * Holds the label text of the checked salutation button; uploadPicture and the preview turn it
	 * into des1.
	 */
	protected String appellation = "各位家长";
	/**
	 * Comma-joined orgIds from the class picker, for example "12,34"; it stays empty until classes
	 * are chosen.
	 */
	String orgids = "";// 班级Ids

	/** The info type sent: 1014 class notice; the news and school-notice composers set theirs. */
	protected String infoType = "1014";

	/**
	 * The checked pictures returned by the gallery picker for request 2000; they replace the
	 * picture entries in the grid.
	 */
	private ArrayList<PictureBean> check;

	/**
	 * True when rb_down is checked and false for rb_up and by default; uploadPicture sends true as
	 * img_type "1" and false as "2".
	 */
	private boolean upOrDown;

	/**
	 * Read from preferences in onCreate and sent as tenant_id.
	 */
	private String TENANT_ID;

	/**
	 * Read from preferences in onCreate and sent as create_user.
	 */
	private String mAccounts;

	/** 提示框 */
	private CustomProgressDialog progressDialog;
	/**
	 * Set from the picker's "yuanpath" extra when request 2000 returns.
	 */
	private ArrayList<PictureBean> yuanpath;
	/**
	 * Paths of the compressed copies. configPicture's worker thread clears and refills this list,
	 * and uploadPicture then reads it on the same thread, one path per picture in grid order.
	 */
	private ArrayList<String> pictureurl;

	/**
	 * Created with the activity on the main thread, so a message sent from the upload worker
	 * thread is handled there; msg.obj carries the credit text shown in the toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DvAppUtil.showToast_gold(AddClassNewsPublishActivity.this, (String) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this screen in the application's shared activity list; onDestroy removes it
		// again.
		ProjectApplication.activitys.add(this);
		super.onCreate(savedInstanceState);
		TENANT_ID = PrefsUtils.readPrefs(getApplicationContext(),
				"TENANT_ID");
		mAccounts = PrefsUtils.readPrefs(this,"mAccounts");
		check = new ArrayList<PictureBean>();
		yuanpath = new ArrayList<PictureBean>();
		// 设置布局
		setContentView(R.layout.activity_class_news_publish);// 班级通知发布activity的布局
		pictureurl = new ArrayList<String>();
		// initData starts the template fetch. initView has to run before the restore below because
		// it creates pictureAdapter.
		initData();// 初始化数据
		initView();
		initLisener();
		// After recreation, the saved list, add entry included, replaces the freshly seeded
		// single-entry list.
		if (savedInstanceState != null) {
			@SuppressWarnings("unchecked")
			ArrayList<PictureBean> listPictureBean = (ArrayList<PictureBean>) savedInstanceState
					.getSerializable("listPictureBean");
			pictureAdapter.setList(listPictureBean);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the whole adapter list, add entry included, so picked pictures survive recreation;
		// the PictureBean elements are serialized with it.
		ArrayList<PictureBean> listPictureBean = pictureAdapter.getList();
		outState.putSerializable("listPictureBean", listPictureBean);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}

	private void initLisener() {
		rr_title_back.setOnClickListener(this);
		bt_preview.setOnClickListener(this);
		rr_classes.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		ib_modle.setOnClickListener(this);
		// Only the checked button matters here; any other id leaves upOrDown unchanged.
		rg_picture.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (R.id.rb_up == radioButtonId) {
					upOrDown = false;
				} else if (R.id.rb_down == radioButtonId) {
					upOrDown = true;
				}
			}
		});
		rg_appellation
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						// appellation gets the button's display text, so uploadPicture's tests
						// against the literal options 无 and 智能匹配 depend on these labels.
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						appellation = rb.getText().toString();
					}
				});

		lv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PictureBean pictureBean = (PictureBean) pictureAdapter
						.getItem(position);
				// The add entry opens the source dialog. Any other entry opens the preview at that
				// position with request 2002, which may return an edited list.
				if (pictureBean.isAdd()) {// 添加照片
					// The count includes the add entry, so ten items means nine pictures. At
					// exactly ten the dialog still opens, but both of its options then apply count
					// < 10 and show the limit toast.
					if (pictureAdapter.getCount() <= 10) {// 照片数量未超过上限
						alertDialog();
					} else {
						ToastAlone.showToast(
								AddClassNewsPublishActivity.this, "不能超过9张图片",
								Toast.LENGTH_SHORT);
					}
				} else {
					Intent intent = new Intent(
							AddClassNewsPublishActivity.this,
							PicturePreviewActivity.class);
					ArrayList<PictureBean> lists = pictureAdapter.getList();
					intent.putExtra("lists", lists);
					intent.putExtra("position", position);
					startActivityForResult(intent, 2002);

				}
			}

		});

	}

	/**
	 * Bottom-anchored dialog offering gallery, camera or cancel. The custom layout is set on the
	 * window after show(), which replaces the default dialog content.
	 */
	private void alertDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 对话框显示在底部
		window.setGravity(Gravity.BOTTOM);
		View view = View.inflate(this, R.layout.dialog_add_icon, null);
		// 将自定义好的布局设置进去
		window.setContentView(view);
		View tv_select_picture = view.findViewById(R.id.tv_select_picture);
		View tv_cancle = view.findViewById(R.id.tv_cancle);
		View tv_photo = view.findViewById(R.id.tv_photo);
		tv_select_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("InlinedApi")
			public void onClick(View v) {
				// Both options need a network connection; without one a toast appears and the
				// dialog stays open.
				if (!NetworkUtils.checkNet(AddClassNewsPublishActivity.this)) {
					Toast.makeText(AddClassNewsPublishActivity.this,
							R.string.nonet, Toast.LENGTH_SHORT).show();
				} else {
					if (pictureAdapter.getCount() < 10) {
						Intent intent = new Intent(
								AddClassNewsPublishActivity.this,
								TongzhiSelectPictureActivity.class);
						// The current list, add entry included, goes to the picker as "piclist",
						// and the picker's answer arrives as request 2000.
						intent.putExtra("piclist", pictureAdapter.getList());
						intent.putExtra("activatynum", "11");
						startActivityForResult(intent, 2000);
						dlg.dismiss();
					} else {
						ToastAlone.showToast(
								AddClassNewsPublishActivity.this, "不能超过9张图片",
								Toast.LENGTH_SHORT);
						dlg.dismiss();
					}
				}
			}
		});
		tv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.checkNet(AddClassNewsPublishActivity.this)) {
					Toast.makeText(AddClassNewsPublishActivity.this,
							R.string.nonet, Toast.LENGTH_SHORT).show();
				} else {
					if (pictureAdapter.getCount() < 10) {
						Intent intent = new Intent(
								AddClassNewsPublishActivity.this,
								CameraActivity.class);
						// The camera screen's answer arrives as request 2001 and carries the photo
						// path in the "photopath" extra.
						startActivityForResult(intent, 2001);
						dlg.dismiss();
					} else {
						ToastAlone.showToast(
								AddClassNewsPublishActivity.this, "不能超过9张图片",
								Toast.LENGTH_SHORT);
						dlg.dismiss();
					}
				}

			}

		});
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	private void initView() {

		ib_modle = (ImageButton) this.findViewById(R.id.ib_model);
		lv_picture = (NoScrollGridView) this.findViewById(R.id.lv_picture);
		rr_title_back = (RelativeLayout) this.findViewById(R.id.rr_title_back);

		tv_title_name = (TextView) this.findViewById(R.id.tv_title_name);
		tv_classes = (TextView) this.findViewById(R.id.tv_classes);
		tv_add = (TextView) this.findViewById(R.id.tv_add);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		et_content = (EditText) this.findViewById(R.id.et_content);
		et_title = (EditText) this.findViewById(R.id.et_title);
		et_company_name = (EditText) this.findViewById(R.id.et_company_name);
		rr_classes = (RelativeLayout) this.findViewById(R.id.rr_classes);
		rg_appellation = (RadioGroup) this.findViewById(R.id.rg_appellation);
		rg_picture = (RadioGroup) this.findViewById(R.id.rg_picture);
		bt_send = (Button) this.findViewById(R.id.bt_send);

		bt_preview = (Button) this.findViewById(R.id.bt_preview);

		// Sets this screen's title and shows the preview button while hiding the add label.
		tv_title_name.setText("发布班级通知");
		bt_preview.setVisibility(View.VISIBLE);
		tv_add.setVisibility(View.GONE);

		// The timestamp is fixed when the screen is created, formatted yyyy-MM-dd HH:mm:ss, and is
		// not refreshed at send time.
		tv_time.setText(DateUtil.date2Str(new Date(),
				"yyyy-MM-dd HH:mm:ss"));

		// The signature field is prefilled from the stored company_name preference.
		et_company_name.setText(PrefsUtils.readPrefs(this, "company_name"));

		// The grid starts with one bean flagged as add. configPicture skips index 0 because of it,
		// so that entry must stay first.
		ArrayList<PictureBean> pictureList = new ArrayList<PictureBean>();
		PictureBean pictureBean = new PictureBean();
		pictureBean.setAdd(true);
		pictureList.add(pictureBean);
		pictureAdapter = new PictureAdapter(getApplicationContext());
		lv_picture.setAdapter(pictureAdapter);
		pictureAdapter.setList(pictureList);
		tv_add.setVisibility(View.GONE);
	}

	private void initData() {
		getPingYu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (null == data)
				return;
			// Request 1 comes back from SelectClassesActivity with the chosen ClassBean list.
			ArrayList<ClassBean> classbeanlist = data
					.getParcelableArrayListExtra("classbeanlist");
			if (classbeanlist != null && classbeanlist.size() != 0) {
				String tempClassName = "";
				orgids = "";
				// Example: classes A (orgId 12) and B (orgId 34) build "A;B;" and "12,34,", and
				// cutting the last character gives the label "A;B" and orgids "12,34".
				for (int i = 0; i < classbeanlist.size(); i++) {
					ClassBean classBean = classbeanlist.get(i);
					tempClassName += classBean.className + ";";
					orgids += classBean.orgId + ",";
				}
				orgids = orgids.substring(0, orgids.length() - 1);
				tempClassName = tempClassName.substring(0,
						tempClassName.length() - 1);
				tv_classes.setText(tempClassName);
			} else {
				// An empty or missing list resets the label to the prompt string, but orgids keeps
				// whatever value it had before.
				tv_classes.setText(R.string.select_classes);
			}
			break;
		case 2000:

			if (data != null) {
				// The limit check uses the grid's count before the picker's result is applied.
				if (pictureAdapter.getCount() < 10) {
					check = (ArrayList<PictureBean>) data
							.getSerializableExtra("checklist");
					yuanpath = (ArrayList<PictureBean>) data
							.getSerializableExtra("yuanpath");
					ArrayList<PictureBean> picture = pictureAdapter.getList();

					// Removes every picture entry, keeps the add entry, then appends the picker's
					// checked list, so the picker's result replaces the previous selection rather
					// than adding to it.
					Iterator<PictureBean> select = picture.iterator();
					while (select.hasNext()) {
						PictureBean pictureBean = select.next();
						if (!pictureBean.isAdd()) {
							select.remove();
						}
					}
					picture.addAll(check);
					pictureAdapter.setList(picture);
				} else {
					Toast.makeText(getApplicationContext(), "不能超过9张图片", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case 2001:
			// A camera shot is appended to the current list. With nine items, meaning eight
			// pictures, one more fits; at ten the shot is dropped and the limit toast is shown.
			if (pictureAdapter.getCount() < 10) {
				if (data != null) {
					String path = data.getStringExtra("photopath");
					filePhoto = new File(path);
					String name = null;
					// Only a file that exists is added; it is stored by absolute path and flagged
					// as checked.
					if (filePhoto != null && filePhoto.exists()) {
						name = filePhoto.getAbsolutePath();
						ArrayList<PictureBean> pictureLists = pictureAdapter
								.getList();
						PictureBean pictureBean = new PictureBean();
						pictureBean.setPicturePath(name);
						pictureBean.setCheck(true);
						pictureLists.add(pictureBean);
						pictureAdapter.setList(pictureLists);
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "不能超过9张图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2003:
			if (data != null) {
				// Any data back from the preview finishes this screen with result code 1, the same
				// result a successful upload sets.
				setResult(1, new Intent());
				finish();
			}
			break;
		case 2002:
			if (data != null) {
				// The preview returns its edited list as "temp". It replaces all current picture
				// entries behind the add entry, and because the adapter's own list object was
				// changed, notifyDataSetChanged is enough to redraw.
				ArrayList<PictureBean> temp = (ArrayList<PictureBean>) data
						.getSerializableExtra("temp");
				Iterator<PictureBean> iterator = pictureAdapter.getList()
						.iterator();
				while (iterator.hasNext()) {
					PictureBean pictureBean = iterator.next();
					if (!pictureBean.isAdd()) {
						iterator.remove();
					}
				}
				pictureAdapter.getList().addAll(temp);
				pictureAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Runs on configPicture's worker thread after compression. It builds the form fields, attaches
	 * the compressed files listed in pictureurl, posts everything through FileUtils.fileUpload,
	 * and judges success by a substring of the returned text.
	 */
	private void uploadPicture() {// 班级通知发布
		String infotype = infoType;
		String des1 = "";
		// The literal option 无 sends an empty des1, 智能匹配 sends the token $sname$, and any other
		// label is sent as is.
		if (!"无".equals(appellation)) {
			des1 = appellation;
			if ("智能匹配".equals(appellation)) {
				des1 = "$sname$";
			}
		}
		String img_type;
		if (upOrDown) {
			img_type = "1";
		} else {
			img_type = "2";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("info_title", et_title.getText().toString());
		params.put("info_type", infotype);
		params.put("info_content", et_content.getText().toString());
		params.put("create_user", mAccounts);// 操作用户名
		params.put("tenant_id", TENANT_ID);
		params.put("des1", des1);
		params.put("des2", et_company_name.getText().toString());
		params.put("orgIds", orgids);// 班级Id
		params.put("img_type", img_type);
		// Files are attached in grid order; with no pictures the list is empty and only the fields
		// are posted.
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < pictureurl.size(); i++) {
			String picturePath = pictureurl.get(i);
			File file = new File(picturePath);
			files.add(file);
		}
		String fileUpload = FileUtils.fileUpload(params, files);
		System.out.println(fileUpload);
		// Success is decided only by whether this text appears in the response. Both branches
		// dismiss the progress dialog.
		if (fileUpload
				.contains("success:send txyInfo success")) {
			ToastAlone.showToast(this, "发布成功", Toast.LENGTH_SHORT);
			setResult(1, new Intent());
			finish();
			progressDialog.dismiss();
			// Example: if the text ends with "credit5", the substring after the last "credit",
			// which skips 6 characters, is "5" and is toasted through the handler; an empty or "0"
			// credit shows nothing.
			if (fileUpload.contains("credit")) {
				String credit = fileUpload.substring(fileUpload
						.lastIndexOf("credit") + 6);
				if (!"".equals(credit) && !"0".equals(credit)) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = credit;
					handler.sendMessage(msg);
				}
			}
		} else {
			ToastAlone.showToast(this, "发布失败", Toast.LENGTH_SHORT);
			progressDialog.dismiss();
		}

	}

	/**
	 * Returns true only for lengths from 2 to nub - 1. With nub 50, a 2-character title passes,
	 * while a 1-character or a 50-character title fails.
	 */
	private boolean checkNum(String s, int nub) {
		boolean kk = false;
		if (s.length() > 1 && s.length() < nub) {
			kk = true;
		} else {
			kk = false;
		}
		return kk;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rr_title_back:
			finish();
			break;
		case R.id.bt_send:
			// While the label still shows this prompt text, no class has been picked and nothing
			// is sent.
			if ("请选择班级".equals(tv_classes.getText().toString())) {
				Toast.makeText(getApplicationContext(), "没有选择班级", Toast.LENGTH_SHORT).show();
			} else {
				if (!NetworkUtils.checkNet(this)) {
					Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Checks run in order: network, then length limits through checkNum, then
					// emptiness. configPicture is reached only when all of them pass.
					if (!checkNum(et_title.getText().toString(), 50)) {
						Toast.makeText(getApplicationContext(), "标题不能小于1大于50",
								Toast.LENGTH_SHORT).show();
					} else if (!checkNum(et_content.getText().toString(), 3000)) {
						Toast.makeText(getApplicationContext(), "内容不能小于1大于3000",
								Toast.LENGTH_SHORT).show();
					} else if (!checkNum(et_company_name.getText().toString(),
							50)) {
						Toast.makeText(getApplicationContext(), "署名不能小于1大于50",
								Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.isEmpty(et_title.getText().toString())) {
							Toast.makeText(getApplicationContext(), "发布标题不能为空!", Toast.LENGTH_SHORT)
									.show();
						} else if (TextUtils.isEmpty(et_content.getText()
								.toString())) {
							Toast.makeText(getApplicationContext(), "发布内容不能为空!", Toast.LENGTH_SHORT)
									.show();
						} else if (TextUtils.isEmpty(et_company_name.getText()
								.toString())) {
							Toast.makeText(getApplicationContext(), "发布署名不能为空!", Toast.LENGTH_SHORT)
									.show();
						} else {
							configPicture();
						}
					}
				}
			}
			break;
		case R.id.rr_classes:// 选择班级
			intent = new Intent(this, SelectClassesActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ib_model:// 模板
			// items stays null until the template fetch completes with returnCode 000, so a tap
			// before that or after a failed fetch shows the no-template toast.
			if (this.items != null && this.items.length > 0) {
				openModelDialog(this.et_content, this.items);
			} else {
				Toast.makeText(this, "没有模板", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_preview:// 预览
			// The preview checks emptiness with StringUtilsTxy.isNull first, then applies the same
			// length rules as sending.
			if ("请选择班级".equals(tv_classes.getText().toString())) {
				Toast.makeText(getApplicationContext(), "没有选择班级", Toast.LENGTH_SHORT).show();
			} else {
				if (StringUtilsTxy.isNull(et_title.getText().toString())) {
					Toast.makeText(getApplicationContext(), "标题不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtilsTxy.isNull(et_content.getText()
						.toString())) {
					Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtilsTxy.isNull(et_company_name.getText()
						.toString())) {
					Toast.makeText(getApplicationContext(), "署名不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (!checkNum(et_title.getText().toString(), 50)) {
						Toast.makeText(getApplicationContext(), "标题不能小于1大于50",
								Toast.LENGTH_SHORT).show();
					} else if (!checkNum(et_content.getText().toString(), 3000)) {
						Toast.makeText(getApplicationContext(), "内容不能小于1大于3000",
								Toast.LENGTH_SHORT).show();
					} else if (!checkNum(et_company_name.getText().toString(),
							50)) {
						Toast.makeText(getApplicationContext(), "署名不能小于1大于50",
								Toast.LENGTH_SHORT).show();
					} else {
						intent = new Intent(this,
								PreviewInformationActivity.class);
						intent.putExtra("name", "班级通知预览");
						// des1 is mapped the same way as in uploadPicture, but the preview
						// receives the raw upOrDown flag and the full list instead of img_type and
						// compressed files.
						String infotype = infoType;
						String des1 = "";
						if (!"无".equals(appellation)) {
							des1 = appellation;
							if ("智能匹配".equals(appellation)) {
								des1 = "$sname$";
							}
						}
						String context = et_content.getText().toString();
						intent.putExtra("name", "班级通知预览");
						intent.putExtra("infotype", infotype);
						intent.putExtra("desc1", des1);
						intent.putExtra("upOrDown", upOrDown);
						intent.putExtra("orgids", orgids);
						intent.putExtra("context", context);
						intent.putExtra("infotitle", et_title.getText()
								.toString());
						intent.putExtra("desc2", et_company_name.getText()
								.toString());
						intent.putExtra("listpicture",
								pictureAdapter.getList());
						// A result for request 2003 that carries data closes this screen in
						// onActivityResult.
						startActivityForResult(intent, 2003);
					}
				}
			}
			break;
		}

	}

	/**
	 * Shows a progress dialog that a touch outside does not dismiss, then compresses and uploads
	 * on a new thread; uploadPicture dismisses the dialog on both outcomes.
	 */
	private void configPicture() {
		progressDialog = new CustomProgressDialog(this,
				R.style.progressDialog);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// a send that failed left its pictures here: they are compressed again below
				pictureurl.clear();
				// 第0项是添加按钮，从第1项开始压缩图片
				for (int i = 1; i < pictureAdapter.getList().size(); i++) {
					// Each picture is downscaled by ImageUtils.getSmallBitmap and saved under
					// Constants.temp_path with a millisecond timestamp name. The saved path is
					// uploaded, not the original file.
					File file = new File(pictureAdapter.getList().get(i)
							.getPicturePath());
					Bitmap smallBitmap = ImageUtils.getSmallBitmap(file
							.getAbsolutePath());
					String imagePath = Constants.temp_path
							+ System.currentTimeMillis() + ".jpg";
					String imageurl = ImageUtils
							.saveBitmap(imagePath, smallBitmap);
					pictureurl.add(imageurl);
				}
				uploadPicture();
			}
		}.start();
	}

	private void getPingYu() {
		// Without a network the fetch is skipped, a toast is shown, and items stays null.
		if (NetworkUtils.checkNet(this)) {
			JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
					new WebServiceListenerXml() {

						@Override
						public void onComplete(String result) {
							if (result != null) {
								try {
									JSONObject rootJson = new JSONObject(result);
									String returnCode = rootJson
											.getString("returnCode");
									// On returnCode 000, items gets the titles in array order and
									// hm maps each title to its content. If a title repeats, the
									// later content overwrites the earlier one in hm, while both
									// titles stay in items.
									if ("000".equals(returnCode)) {
										JSONArray pyTemplate = rootJson
												.getJSONArray("pyTemplate");
										items = new String[pyTemplate
												.length()];
										hm = new HashMap<String, String>();
										for (int i = 0; i < pyTemplate
												.length(); i++) {
											JSONObject object = pyTemplate
													.getJSONObject(i);
											items[i] = object
													.getString("TEMPLATE_TITLE");
											hm.put(object
													.getString("TEMPLATE_TITLE"),
													object.getString("TEMPLATE_CONTENT"));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The raw response is stored under erge_json whenever it is
								// non-null, even if parsing failed or the code was not 000.
								PrefsUtils.writePrefs(
										AddClassNewsPublishActivity.this,
										"erge_json", result);
							}
						}
					}, this, true, false);
			// Names the service and method the template request goes to, with template_type 2 as
			// its only parameter.
			jsonAsynTaskXml.setArg0("txyStudentInfo");
			jsonAsynTaskXml.setArg1("pyTemplateService");
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("template_type ", "2");
			jsonAsynTaskXml.setParams(hashMap);
			jsonAsynTaskXml.execute();
		} else {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Filled together by the template callback and read together by openModelDialog; each title in
	 * items is a key of hm.
	 */
	private String[] items;
	HashMap<String, String> hm;

	/**
	 * Lists the template titles. Choosing one replaces the whole text of the given view with that
	 * title's content from hm, then closes the dialog.
	 */
	private void openModelDialog(final TextView tv, final String[] items) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv.setText(hm.get(items[which])); // 把选中模板的内容填入textview
						dialog.cancel();

					}
				}).create();
		dialog.show();
	}
}
