/*
 * Builds and sends a class notice: title, content, signature, salutation, picture placement,
 * target classes and up to nine pictures. It can also hand the same data to a preview screen.
 * onCreate reads tenant and account from preferences, requests the text templates (getPingYu),
 * binds the views and their listeners, and restores the picture list after recreation. The picture
 * grid is backed by PictureAdapter, whose list starts with a plus item. The class picker, album,
 * camera and preview screens report back through onActivityResult, which rewrites orgids or the
 * picture list, or closes this screen. Sending validates the fields, then configPicture compresses
 * each picture on a worker thread into pictureurl, and uploadPicture posts them with the form
 * fields and reads success and credit from the response text.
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
 * The activity is its own click listener, so the back, preview, class, send and template views all
 * go through the single onClick switch below.
 */
public class AddArticleActivity2 extends Activity implements View.OnClickListener {
	protected static final String TAG = "AddClassNewsPublishActivity";
	private Button bt_send;
	private Button bt_preview;
	private RelativeLayout rr_title_back;
	private TextView tv_title_name;
	private RelativeLayout rr_classes;
	private TextView tv_classes;
	private TextView tv_add;
	private EditText et_content;
	private EditText et_title;
	private EditText et_company_name;
	private RadioGroup rg_appellation;
	private RadioGroup rg_picture;
	private NoScrollGridView lv_picture;
	/**
	 * Read from preferences in onCreate and sent as tenant_id on upload.
	 */
	private String TENANT_ID;
	/**
	 * Starts as the default salutation and is replaced by the label of the checked radio button;
	 * uploadPicture and the preview branch turn it into des1/desc1.
	 */
	protected String appellation = "各位家长";
	protected File filePhoto;
	/**
	 * Comma-joined org ids of the chosen classes, rebuilt on each class-selection result; it stays
	 * empty until a selection with at least one class arrives.
	 */
	String orgids = "";
	private boolean upOrDown; // rb_up = false, rb_down = true
	/**
	 * Pictures returned by the album picker; their contents replace the pictures shown in the
	 * grid.
	 */
	private ArrayList<PictureBean> check;// 选取的图片集合
	private ArrayList<PictureBean> yuanpath;
	/**
	 * Maps each template title to its content; getPingYu fills it and openModelDialog reads it.
	 */
	HashMap<String, String> hm;
	/**
	 * Paths of the compressed copies made by configPicture; uploadPicture wraps each in a File to
	 * post.
	 */
	private ArrayList<String> pictureurl;
	private PictureAdapter pictureAdapter;
	private String mAccounts;
	private ImageButton ib_modle;
	/**
	 * Template titles in server order; null until getPingYu parses a successful reply, which the
	 * template button checks.
	 */
	private String[] items;
	private TextView tv_time; // 发布时间
	private CustomProgressDialog progressDialog;
	/**
	 * Created with no looper argument, so it is bound to the thread that builds the activity;
	 * uploadPicture posts the credit text here from the worker thread and it is shown as a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DvAppUtil.showToast_gold(AddArticleActivity2.this, (String) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Joins the application's shared activity list; onDestroy removes it again.
		ProjectApplication.activitys.add(this);
		super.onCreate(savedInstanceState);
		TENANT_ID = PrefsUtils.readPrefs(getApplicationContext(), "TENANT_ID");
		mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
		check = new ArrayList<PictureBean>();
		yuanpath = new ArrayList<PictureBean>();
		setContentView(R.layout.activity_class_news_publish);
		pictureurl = new ArrayList<String>();
		initData();
		initView();
		// Must follow initView, because every listener is attached to a view field that initView
		// assigns.
		initLisener();
		// Runs after initView, so on recreation the saved list, plus item included, replaces the
		// freshly seeded one.
		if (savedInstanceState != null) {
			ArrayList<PictureBean> listPictureBean = (ArrayList<PictureBean>) savedInstanceState.getSerializable("listPictureBean");
			pictureAdapter.setList(listPictureBean);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the whole adapter list, plus item included, so the grid comes back unchanged after
		// recreation.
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

		rg_picture.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_down sets true and rb_up sets false; uploadPicture maps true to img_type "1"
				// and false to "2", and preview receives the boolean itself.
				int radioButtonId = group.getCheckedRadioButtonId();
				if (R.id.rb_up == radioButtonId) {
					upOrDown = false;
				} else if (R.id.rb_down == radioButtonId) {
					upOrDown = true;
				}
			}
		});

		rg_appellation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				// The checked button's text becomes appellation directly, so the later comparisons
				// with 无 and 智能匹配 depend on the layout's labels.
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				appellation = rb.getText().toString();
			}
		});

		lv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PictureBean pictureBean = (PictureBean) pictureAdapter.getItem(position);
				// Tapping the plus item opens the add dialog. Tapping a picture opens the
				// previewer with the whole list and the tapped position, and its reply is handled
				// under 2002.
				if (pictureBean.isAdd()) { // 点的是加号
					// The count includes the plus item, so 10 entries correspond to nine pictures.
					if (pictureAdapter.getCount() <= 10) {
						alertDialog();
					} else {
						ToastAlone.showToast(AddArticleActivity2.this, "不能超过9张图片", Toast.LENGTH_SHORT);
					}
				} else { // 点的是图片
					Intent intent = new Intent(AddArticleActivity2.this, PicturePreviewActivity.class);
					ArrayList<PictureBean> lists = pictureAdapter.getList();
					intent.putExtra("lists", lists);
					intent.putExtra("position", position);
					startActivityForResult(intent, 2002);
				}
			}
		});
	}

	private void alertDialog() {
		// The dialog is shown first, then its window is moved to the bottom and its content is
		// replaced by the custom layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		View view = View.inflate(this, R.layout.dialog_add_icon, null);
		window.setContentView(view);

		View tv_select_picture = view.findViewById(R.id.tv_select_picture);
		View tv_cancle = view.findViewById(R.id.tv_cancle);
		View tv_photo = view.findViewById(R.id.tv_photo);

		tv_select_picture.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				// 跳转到选取图片的界面
				if (NetworkUtils.checkNet(AddArticleActivity2.this)) {
					// Nine-picture limit again: below 10 entries including the plus item. The
					// current list goes to the picker, and its reply arrives as 2000.
					if (pictureAdapter.getCount() < 10) {
						Intent intent = new Intent(AddArticleActivity2.this, TongzhiSelectPictureActivity.class);
						intent.putExtra("piclist", pictureAdapter.getList());
						intent.putExtra("activatynum", "11");
						startActivityForResult(intent, 2000);
						dlg.dismiss();
					} else {
						ToastAlone.showToast(AddArticleActivity2.this, "不能超过9张图片", Toast.LENGTH_SHORT);
						dlg.dismiss();
					}
				} else {
					Toast.makeText(AddArticleActivity2.this, R.string.nonet, Toast.LENGTH_SHORT).show();
				}
			}
		});

		tv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照
				if (NetworkUtils.checkNet(AddArticleActivity2.this)) {
					if (pictureAdapter.getCount() < 10) {
						Intent intent = new Intent(AddArticleActivity2.this, CameraActivity.class);
						// The camera's reply arrives as 2001 carrying the photo path.
						startActivityForResult(intent, 2001);
						dlg.dismiss();
					} else {
						ToastAlone.showToast(AddArticleActivity2.this, "不能超过9张图片", Toast.LENGTH_SHORT);
						dlg.dismiss();
					}
				} else {
					Toast.makeText(AddArticleActivity2.this, R.string.nonet, Toast.LENGTH_SHORT).show();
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
		ib_modle = (ImageButton) findViewById(R.id.ib_model);
		lv_picture = (NoScrollGridView) findViewById(R.id.lv_picture);
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_classes = (TextView) findViewById(R.id.tv_classes);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_content = (EditText) findViewById(R.id.et_content);
		et_title = (EditText) findViewById(R.id.et_title);
		et_company_name = (EditText) findViewById(R.id.et_company_name);
		rr_classes = (RelativeLayout) findViewById(R.id.rr_classes);
		rg_appellation = (RadioGroup) findViewById(R.id.rg_appellation);
		rg_picture = (RadioGroup) findViewById(R.id.rg_picture);
		bt_send = (Button) findViewById(R.id.bt_send);
		bt_preview = (Button) findViewById(R.id.bt_preview);

		tv_title_name.setText("发布班级通知");
		bt_preview.setVisibility(View.VISIBLE);
		tv_add.setVisibility(View.GONE);
		// Shows the current time as yyyy-MM-dd HH:mm:ss; it is not among the fields uploadPicture
		// sends.
		tv_time.setText(DateUtil.date2Str(new Date(), "yyyy-MM-dd HH:mm:ss"));

		// 单位简称
		et_company_name.setText(PrefsUtils.readPrefs(this, "company_name"));
		// initPicture
		ArrayList<PictureBean> pictureList = new ArrayList<PictureBean>();
		// Seeds the list with a single plus item at index 0; the album and preview results keep
		// it, and configPicture skips that slot.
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
		// A null Intent leaves both the class label and orgids as they were.
		case 1: // 选择班级返回
			if (data != null) {
				ArrayList<ClassBean> classbeanlist = data.getParcelableArrayListExtra("classbeanlist");
				// An empty selection restores the prompt label, which onClick tests for; orgids
				// keeps its previous value.
				if (classbeanlist == null || classbeanlist.size() == 0) {
					tv_classes.setText(R.string.select_classes);
				} else {
					String tempClassName = "";
					// Example: classes A (org 12) and B (org 34) give the label "A;B" and orgids
					// "12,34". The trailing separator is cut by the two substring calls, which
					// only run when the list has at least one entry.
					orgids = "";
					for (int i = 0; i < classbeanlist.size(); i++) {
						ClassBean classBean = classbeanlist.get(i);
						tempClassName += classBean.className + ";";
						orgids += classBean.orgId + ",";
					}
					orgids = orgids.substring(0, orgids.length() - 1);
					tempClassName = tempClassName.substring(0, tempClassName.length() - 1);
					tv_classes.setText(tempClassName);
				}
			}
			break;
		case 2000: // 从相册选完图片来到这里
			if (data != null) {
				// Removes every entry except the plus item, then appends the picker's checked
				// list. The picker's result therefore replaces the previous selection rather than
				// adding to it.
				if (pictureAdapter.getCount() < 10) {
					check = (ArrayList<PictureBean>) data.getSerializableExtra("checklist");
					yuanpath = (ArrayList<PictureBean>) data.getSerializableExtra("yuanpath");
					ArrayList<PictureBean> picture = pictureAdapter.getList();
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
					Toast.makeText(getApplicationContext(), "不能超过9张图片", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 2001:
			// The limit is checked before the photo is appended after the existing pictures, with
			// check set.
			if (pictureAdapter.getCount() < 10) {
				if (data != null) {
					// 照片返回，显示图片
					String path = data.getStringExtra("photopath");
					filePhoto = new File(path);
					// The photo is added only if a file exists at the returned path.
					if (filePhoto != null && filePhoto.exists()) {
						String imagePath = filePhoto.getAbsolutePath();
						ArrayList<PictureBean> pictureLists = pictureAdapter.getList();
						PictureBean pictureBean = new PictureBean();
						pictureBean.setPicturePath(imagePath);
						pictureBean.setCheck(true);
						pictureLists.add(pictureBean);
						pictureAdapter.setList(pictureLists);
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "不能超过9张图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2002:
			// Same replacement as 2000, but the adapter's own list is edited in place and
			// refreshed with notifyDataSetChanged instead of setList.
			if (data != null) {// 预览返回，用返回的图片替换当前图片
				ArrayList<PictureBean> previewPictures = (ArrayList<PictureBean>) data.getSerializableExtra("temp");
				Iterator<PictureBean> iterator = pictureAdapter.getList().iterator();
				while (iterator.hasNext()) {
					PictureBean pictureBean = iterator.next();
					if (!pictureBean.isAdd()) {
						iterator.remove();
					}
				}
				pictureAdapter.getList().addAll(previewPictures);
				pictureAdapter.notifyDataSetChanged();
			}
			break;
		// Any data from the preview screen makes this screen report result code 1, as a successful
		// upload does, and close.
		case 2003:
			if (data != null) {
				setResult(1, new Intent());
				finish();
			}
			break;
		}
	}

	/**
	 * 上传文件
	 */
	private void uploadPicture() {
		// The column id is fixed at "1014" here and in the preview branch.
		final String infotype; // 资讯栏目id号
		String desc1 = ""; // 称谓
		infotype = "1014";
		// Salutation mapping: 无 sends an empty des1, 智能匹配 sends the literal $sname$, and any other
		// label is sent as-is.
		if (!"无".equals(appellation)) {
			desc1 = appellation;
			if ("智能匹配".equals(appellation)) {
				desc1 = "$sname$";
			}
		}
		final String img_type; // upOrDown true = 1, false = 2
		if (upOrDown) {
			img_type = "1";
		} else {
			img_type = "2";
		}
		// post的数据流
		Map<String, String> params = new HashMap<String, String>();
		params.put("info_title", et_title.getText().toString());
		params.put("info_type", infotype);
		params.put("info_content", et_content.getText().toString());
		params.put("create_user", mAccounts);
		params.put("tenant_id", TENANT_ID);
		params.put("des1", desc1);
		params.put("des2", et_company_name.getText().toString());
		params.put("orgIds", orgids);
		params.put("img_type", img_type);
		
		// 要上传的图片文件集合
		List<File> files = new ArrayList<File>();
		// One File per compressed path, in grid order, because configPicture filled pictureurl in
		// that order.
		for (int i = 0; i < pictureurl.size(); i++) {
			String picturePath = pictureurl.get(i);
			File file = new File(picturePath);
			files.add(file);
		}
		// Posts the fields and files and returns the server's response text; this runs on
		// configPicture's worker thread, after compression.
		String fileUpload = FileUtils.fileUpload(params, files);

		System.out.println(fileUpload);
		// Success is judged only by whether this substring appears in the response text.
		if (!fileUpload.contains("success:send txyInfo success")) {
			ToastAlone.showToast(this, "发布失败", Toast.LENGTH_SHORT);
			progressDialog.dismiss();
		} else {
			ToastAlone.showToast(this, "发布成功", Toast.LENGTH_SHORT);
			Intent data = new Intent();
			setResult(1, data);
			finish();
			progressDialog.dismiss();
			if(fileUpload.contains("credit")){
				// Takes everything after the last "credit"; for example, a response ending
				// "credit5" yields "5", which goes to handler for a toast, while an empty result
				// or "0" shows nothing.
				String credit = fileUpload.substring(fileUpload.lastIndexOf("credit")+6);
				if(!"".equals(credit)&&!"0".equals(credit)){
					Message msg = new Message();
					msg.what = 0;
					msg.obj = credit;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * True only when the length is strictly between 1 and num. With num 50, lengths 2 through 49
	 * pass, so one-character and 50-character texts are rejected.
	 */
	private boolean checkNum(String str, int num) {
		if (str.length() > 1 && str.length() < num) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_title_back: // 回退
			finish();
			break;
		case R.id.bt_send: // 发布
			// The class label still holds the prompt text until a non-empty class selection has
			// been returned.
			if ("请选择班级".equals(tv_classes.getText().toString())) {
				Toast.makeText(getApplicationContext(), "没有选择班级", Toast.LENGTH_SHORT).show();
			} else {
				if (!NetworkUtils.checkNet(this)) {
					Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT).show();
				} else {
					// Title, content and signature must pass checkNum with limits 50, 3000 and 50.
					// The first failure shows its toast and nothing is sent.
					if (!checkNum(et_title.getText().toString(), 50 ))
					{
						Toast.makeText(getApplicationContext(), "标题不能小于1大于50", Toast.LENGTH_SHORT).show();
					}
					else if (!checkNum(et_content.getText().toString(), 3000 ))
					{
						Toast.makeText(getApplicationContext(), "内容不能小于1大于3000", Toast.LENGTH_SHORT).show();
					}
					else if (!checkNum(et_company_name.getText().toString(), 50 ))
					{
						Toast.makeText(getApplicationContext(), "署名不能小于1大于50", Toast.LENGTH_SHORT).show();
					}
					else 
					{
						if (TextUtils.isEmpty(et_title.getText().toString())) {
							Toast.makeText(getApplicationContext(), "发布标题不能为空!", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(et_content.getText().toString())) {
							Toast.makeText(getApplicationContext(), "发布内容不能为空!", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(et_company_name.getText().toString())) {
							Toast.makeText(getApplicationContext(), "发布署名不能为空!", Toast.LENGTH_SHORT).show();
						}
						else {
							// Shows the progress dialog, then compresses and uploads on a worker
							// thread.
							configPicture();
						}
					}
				}
			}
			break;
		case R.id.rr_classes: // 点班级跳转
			Intent intent = new Intent(this, SelectClassesActivity.class);
			// The selected classes come back under request code 1.
			startActivityForResult(intent, 1);
			break;
		case R.id.ib_model: // 模板
			// Templates exist only after getPingYu has received a reply with returnCode 000.
			if (items != null && items.length > 0) {
				openModelDialog(et_content, items);
			} else {
				Toast.makeText(this, "没有模板", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_preview: // 预览
			if ("请选择班级".equals(tv_classes.getText().toString())) {
				Toast.makeText(getApplicationContext(), "没有选择班级", Toast.LENGTH_SHORT).show();
			} else {
				// Preview checks for empty fields first, then applies the same checkNum limits as
				// sending.
				if (StringUtilsTxy.isNull(et_title.getText().toString())) {
					Toast.makeText(getApplicationContext(), "标题不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtilsTxy.isNull(et_content.getText().toString())) {
					Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtilsTxy.isNull(et_company_name.getText().toString())) {
					Toast.makeText(getApplicationContext(), "署名不能为空", Toast.LENGTH_SHORT).show();
				} 
				else if (!checkNum(et_title.getText().toString(), 50 ))
				{
					Toast.makeText(getApplicationContext(), "标题不能小于1大于50", Toast.LENGTH_SHORT).show();
				}
				else if (!checkNum(et_content.getText().toString(), 3000))
				{
					Toast.makeText(getApplicationContext(), "内容不能小于1大于3000", Toast.LENGTH_SHORT).show();
				}
				else if (!checkNum(et_company_name.getText().toString(), 50))
				{
					Toast.makeText(getApplicationContext(), "署名不能小于1大于50", Toast.LENGTH_SHORT).show();
				}
				else {// 传递参数给预览的界面
					// Passes the fields uploadPicture would send plus the full picture list with
					// its plus item; the preview's reply is handled as 2003.
					Intent intent2 = new Intent(this, PreviewInformationActivity.class);
					intent2.putExtra("name", "班级通知预览");
					String infotype; // 资讯栏目id号
					String desc1 = ""; // 称谓
					infotype = "1014";
					if (!"无".equals(appellation)) {
						desc1 = appellation;
						if ("智能匹配".equals(appellation)) {
							desc1 = "$sname$";
						}
					}
					String context = et_content.getText().toString();
					//启动预览班级通知
					intent2.putExtra("name", "班级通知预览");
					
					intent2.putExtra("infotype", infotype);
					intent2.putExtra("desc1", desc1);
					intent2.putExtra("upOrDown", upOrDown);
					intent2.putExtra("orgids", orgids);
					intent2.putExtra("context", context);
					intent2.putExtra("infotitle", et_title.getText().toString());
					intent2.putExtra("desc2", et_company_name.getText().toString());
					intent2.putExtra("listpicture", pictureAdapter.getList());
					startActivityForResult(intent2, 2003);
				}
			}
			break;
		}
	}

	private void configPicture() {

		// A new dialog is made for each send; uploadPicture dismisses it on both success and
		// failure.
		progressDialog = new CustomProgressDialog(this, R.style.progressDialog);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread() {
			public void run() {
				// a send that failed left its pictures here: they are compressed again below
				pictureurl.clear();
				// 第0项是加号，从第1项开始压缩图片
				for (int i = 1; i < pictureAdapter.getList().size(); i++) {
					// Each picture is scaled down by ImageUtils.getSmallBitmap and saved under
					// Constants.temp_path with a millisecond-timestamp name, and the saved path is
					// appended to pictureurl.
					File file = new File(pictureAdapter.getList().get(i).getPicturePath());
					Bitmap smallBitmap = ImageUtils.getSmallBitmap(file.getAbsolutePath());
					String imagePath = Constants.temp_path + System.currentTimeMillis() + ".jpg";
					String imageurl = ImageUtils.saveBitmap(imagePath, smallBitmap);
					pictureurl.add(imageurl);
				}
				// Runs on the same worker thread only after every picture has been compressed, so
				// pictureurl is complete when upload starts.
				uploadPicture();
			}
		}.start();

	}

	private void getPingYu() {
		// Without a network only a toast appears; items stays null and the template button then
		// reports that there are no templates.
		if (NetworkUtils.checkNet(this)) {
			JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(new WebServiceListenerXml() {
				@Override
				public void onComplete(String result) {
					if (result != null) {
						JSONObject rootJson;
						try {
							rootJson = new JSONObject(result);
							String returnCode = rootJson.getString("returnCode");
							// Only returnCode "000" fills items and hm: each TEMPLATE_TITLE
							// becomes a dialog entry and maps to its TEMPLATE_CONTENT.
							if ("000".equals(returnCode)) {
								JSONArray pyTemplate = rootJson.getJSONArray("pyTemplate");
								items = new String[pyTemplate.length()];
								hm = new HashMap<String, String>();
								for (int i = 0; i < pyTemplate.length(); i++) {
									JSONObject object = pyTemplate.getJSONObject(i);
									items[i] = object.getString("TEMPLATE_TITLE");
									hm.put(object.getString("TEMPLATE_TITLE"), object.getString("TEMPLATE_CONTENT"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The raw response is stored under erge_json for any non-null result,
						// including one that failed to parse.
						PrefsUtils.writePrefs(AddArticleActivity2.this, "erge_json", result);
					}
				}
			}, this, true, false);
			// Names the service and method called, and the single parameter requests template type
			// 2.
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

	// 模板对话框
	private void openModelDialog(final TextView tv, final String[] items) {
		// Choosing an entry replaces the whole content field with that template's content, looked
		// up in hm by its title.
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv.setText(hm.get(items[which]));
				dialog.cancel();
			}
		}).create();
		dialog.show();

	}
}
