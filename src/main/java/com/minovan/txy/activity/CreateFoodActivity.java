/*
 * Builds the "create recipe" form: a name, a description, a category picked from a popup list, and
 * a photo taken with the camera or picked from the gallery. A chosen photo is shrunk on a worker
 * thread and saved under Constants.temp_path, and its file is kept in imageFile. The handler then
 * gets message 0 and shows a thumbnail. Saving checks the name, collects the form fields and
 * stored preferences into a map, and uploads them with imageFile on another worker thread. The
 * handler gets message 2 with the server's reply and either closes the screen or shows a failure
 * toast.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.dialog.CustomProgressDialog;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.ImageUtils;
import com.example.tongxinyuan.util.PopupHelperUtil;
import com.example.tongxinyuan.util.PrefsUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.utils.BitmapUtils;
import com.minovan.txy.utils.ToastAlone;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CreateFoodActivity extends Activity implements View.OnClickListener {

	//创建食谱
	private RelativeLayout rr_title_back;
	private ListView lv_class;
	private RelativeLayout rl_food_type;
	private EditText et_food_name;
	private EditText et_description;
	private Button bt_save;
	private TextView tv_food_type;
	/**
	 * Written only by configPicture's worker thread and null until a picture has been processed;
	 * it is passed to FileUtils.creatFood as it stands.
	 */
	private File imageFile;
	/**
	 * Holds the index, as a string, of the chosen FoodAdapter entry; "0" is the first entry.
	 */
	private String type = "0";
	private SimpleDraweeView food_pic;

	private CustomProgressDialog progressDialog;

	private void initLisener() {
		rr_title_back.setOnClickListener(this);
		rl_food_type.setOnClickListener(this);
		food_pic.setOnClickListener(this);
		bt_save.setOnClickListener(this);
	}

	private void initView() {
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		tv_title_name.setText("创建食谱");
		lv_class = (ListView) findViewById(R.id.lv_class);
		tv_food_type = (TextView) findViewById(R.id.tv_food_type);
		rl_food_type = (RelativeLayout) findViewById(R.id.rl_food_type);
		et_food_name = (EditText) findViewById(R.id.et_food_name);
		et_description = (EditText) findViewById(R.id.et_description);
		food_pic = (SimpleDraweeView) findViewById(R.id.food_pic);
		bt_save = (Button) findViewById(R.id.bt_save);
		food_pic.setImageResource(R.drawable.group_add);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the shared ProjectApplication.activitys list.
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_create_food);
		initData();
		initView();
		initLisener();
		
	}

	private void initData() {

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		PrefsUtils.readPrefs(this, "TENANT_ID");
	}

	private void alertDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown first so that the custom view set on its window afterwards replaces
		// the dialog's own content.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,自定义界面
		window.setGravity(Gravity.BOTTOM);// 在底部显示窗口
		View view = View.inflate(this, R.layout.dialog_add_icon, null);
		window.setContentView(view);
		View tv_select_picture = view.findViewById(R.id.tv_select_picture);
		View tv_cancle = view.findViewById(R.id.tv_cancle);
		View tv_photo = view.findViewById(R.id.tv_photo);

		tv_select_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					// Request code 1000 marks a gallery pick; onActivityResult reads the chosen
					// image's path from the returned Uri.
					startActivityForResult(intent, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dismiss();

			}

		});

		tv_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes straight to tempfoodpic.jpg, which is why request 2000 reads
				// that fixed file rather than the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile( new File(Constants.temp_path + "tempfoodpic.jpg")));
				startActivityForResult(intent, 2000);
				dlg.dismiss();
			}
		});

		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1000:
			// A cancelled pick returns no data, so the picture stays unchanged.
			if (data != null) {
				Uri uri = data.getData();
				food_pic.setImageURI(uri);

				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				// Looks up the MediaStore DATA column to turn the content Uri into a file path for
				// configPicture.
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				configPicture(new File(path));
			}
			break;
		case 2000:
			// The camera branch checks resultCode instead of data, because with EXTRA_OUTPUT the
			// image goes to the file.
			if (resultCode != RESULT_OK) {
				break;
			}
			food_pic.setImageURI(
					Uri.fromFile(new File(Constants.temp_path + "tempfoodpic.jpg")));
			configPicture(new File(Constants.temp_path + "tempfoodpic.jpg"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * The current time in the file name gives each processed picture a new file, so an earlier one
	 * is never overwritten.
	 */
	private void configPicture(final File file) {
		new Thread() {
			@Override
			public void run() {
				Bitmap smallBitmap = ImageUtils.getSmallBitmap(file
						.getAbsolutePath());
				String imagePath = Constants.temp_path
						+ System.currentTimeMillis() + ".jpg";
				String imageurl = ImageUtils.saveBitmap(imagePath, smallBitmap);
				imageFile = new File(imageurl);

				Message msg = new Message();
				msg.what = 0;
				msg.obj = imageurl;
				handler.sendMessage(msg);

			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_title_back:
			finish();
			break;
		case R.id.rl_food_type:
			final PopupWindow window = PopupHelperUtil.newBasicPopupWindow(this);
			View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup, null);
			// lv_class now points at the list inside the popup, not the one in the activity
			// layout.
			lv_class = (ListView) popupView.findViewById(R.id.lv_class);
			FoodAdapter foodAdapter = new FoodAdapter();
			lv_class.setAdapter(foodAdapter);
			window.setContentView(popupView);
			int totalHeight = getWindowManager().getDefaultDisplay().getHeight();
			int loc[] = new int[2];
			rl_food_type.getLocationOnScreen(loc);
			// On a 1920-pixel-tall screen, a row at y = 700 is above 960, so the list drops down
			// 20 px below the label; a lower row uses the quick-action placement.
			if (((double) loc[1]) < (totalHeight / 2.0)) {

				window.showAsDropDown(tv_food_type, 0, 20);
			} else {
				PopupHelperUtil.showLikeQuickAction(window, popupView, tv_food_type,
						getWindowManager(), 0, 0);
			}
			lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tv_food_type
							.setText(((String) parent.getAdapter().getItem(position)));
					// Picking the third entry stores type "2".
					type = position + "";
					window.dismiss();
				}
			});

			break;
		case R.id.food_pic:
			alertDialog();
			break;
		case R.id.bt_save:
			// Only an empty name is rejected; a name of spaces still goes through.
			if("".equals(et_food_name.getText().toString())){
				Toast.makeText(getApplicationContext(), "食品名称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			submitPicture();
			break;
		default:
			break;
		}
	}

	private void submitPicture() {
		final Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("name", et_food_name.getText().toString());
		hashMap.put("type", type);
		hashMap.put("flavor", "");
		hashMap.put("description",et_description.getText().toString());
		hashMap.put("nutrition", "");
		hashMap.put("toppings", "");
		// SCHOOLID may hold several ids separated by commas, and only the first is sent: "12,15"
		// sends "12". An empty value leaves school_id out of the map.
		String schoolid = PrefsUtils.readPrefs(this, "SCHOOLID");
		if (!"".equals(schoolid)) {
			if (schoolid.contains(",")) {
				hashMap.put("school_id", schoolid.split(",")[0]);
			} else {
				hashMap.put("school_id", schoolid);
			}
		}
		hashMap.put("tenant_id", PrefsUtils.readPrefs(this, "TENANT_ID"));
		hashMap.put("create_user", PrefsUtils.readPrefs(this, "username"));
		// The dialog cannot be dismissed by touching outside it, and it is closed in the handler's
		// case 2 on both success and failure.
		progressDialog = new CustomProgressDialog(this, R.style.progressDialog);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				String fileUpload = FileUtils.creatFood(hashMap, imageFile);
				Message obtain = Message.obtain();
				obtain.obj = fileUpload;
				obtain.what = 2;
				handler.sendMessage(obtain);
			}
		}.start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch the views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Decodes the saved file sampled to about 90 by 70 for the thumbnail.
				food_pic.setImageBitmap(BitmapUtils.decodeSampledBitmapFromFd(
						(String) msg.obj, 90, 70));
				break;
			case 2:
				String fileUpload = (String) msg.obj;
				// Success is judged only by this substring in the reply. The caller receives
				// result code 3000, and every activity in ProjectApplication.tempGrowAcivty is
				// finished as well.
				if (fileUpload.contains("upload file complete")) {
					setResult(3000);
					finish();
					Toast.makeText(getApplicationContext(), "添加成功",
							Toast.LENGTH_SHORT).show();
					for (int i = 0; i < ProjectApplication.tempGrowAcivty.size(); i++) {
						ProjectApplication.tempGrowAcivty.get(i).finish();
					}
				} else {
					ToastAlone.showToast(CreateFoodActivity.this, "发布失败", Toast.LENGTH_SHORT);
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	};


	/**
	 * The array position of each category is the type code sent on save.
	 */
	private class FoodAdapter extends BaseAdapter {
		String array[] = { "素食", "肉食", "主食", "汤类", "水果", "糕点", "饮料" };

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplicationContext(),
					R.layout.item_class, null);
			TextView tv_class = (TextView) view.findViewById(R.id.tv_class);
			tv_class.setText(array[position]);
			return view;
		}

	}
}
