/*
 * Lets the user compose an article with a title, text and up to nine pictures, then publishes it
 * to a web service and offers a share dialog. The grid's adapter holds an "add" tile at index 0,
 * followed by the chosen items. Gallery, camera and preview results reach it through the app-wide
 * ProjectApplication.tempSelectPictureBean list, which onRestart and onActivityResult re-bind.
 * Publishing runs onClick validation, then submit, then configPicture, which compresses the
 * pictures on a background thread and fills pictureurl. It then posts message 1 to handler, which
 * creates a cuid and calls submitPicture to send the request. Broadcasts on
 * Constants.sharelistener and the handler's message 0 close the page.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.Preview1Activity;
import com.example.tongxinyuan.activity.SelectPictureActivity;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.dialog.CustomProgressDialog;
import com.example.tongxinyuan.emoji.EmojiParser;
import com.example.tongxinyuan.emoji.ParseEmojiMsgUtil;
import com.example.tongxinyuan.entry.SelectPictureBean;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.ImageUtils;
import com.example.tongxinyuan.util.KeyUtil;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.flake.DvAppUtil;
import com.minovan.txy.utils.FileAccess;
import com.minovan.txy.utils.ShareDialogUtil;
import com.minovan.txy.utils.VedioUntils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddArticleActivity extends Activity implements
		 View.OnClickListener {
	protected static final String TAG = "AddArticleActivity";
	/**
	 * Its list always starts with the add tile when there is no video, so every upload loop begins
	 * at index 1.
	 */
	private PictureAddAdapter pictureAddAdapter;
	private Button bt_upload, bt_down;
	private RelativeLayout tab_backx;
	private GridView gv_picture;
	private EditText et_content, et_title;
	/**
	 * Holds the last photo returned by CameraActivity.
	 */
	private File fileImage;
	/**
	 * Bound as the first list in initView; each setLists call without video also appends the add
	 * tile it creates here.
	 */
	private ArrayList<SelectPictureBean> pictureBeansList;
	private CustomProgressDialog progressDialog;
	private TextView tv_title_name;
	private ImageView iv_down;
	/**
	 * Compressed copies of the pictures, in adapter order, so entry i-1 belongs to adapter item i
	 * when submitPicture builds its request.
	 */
	ArrayList<String> pictureurl = new ArrayList<String>();
	/**
	 * While it holds a video, setLists drops the add tile and submit sends nothing.
	 */
	private ArrayList<SelectPictureBean> vedioList = new ArrayList<SelectPictureBean>();
	/**
	 * Filled by handler message 1 and used both in the request and in the share link.
	 */
	private String cuid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered in the app-wide activity list; onDestroy removes it again.
		ProjectApplication.activitys.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_article);
		// initData must create pictureBeansList before initView binds it, and initLisener needs
		// the views found in initView.
		initData();
		initView();
		initLisener();
		// Restores the grid after recreation; setLists puts the add tile back in front if it is
		// missing.
		if (savedInstanceState != null) {
			ArrayList<SelectPictureBean> listPictureBean = (ArrayList<SelectPictureBean>) savedInstanceState
					.getSerializable("listPictureBean");
			pictureAddAdapter.setLists(listPictureBean);
		}

	}

	private void initLisener() {
		gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 强制隐藏键盘
				SelectPictureBean pictureBean = (SelectPictureBean) pictureAddAdapter
						.getItem(position);
				// The list size includes the add tile. With 8 pictures the size is 9 and the
				// dialog opens; with 9 pictures the size is 10 and only the toast appears.
				if (pictureBean.isAdd()) {
					if (vedioList == null) {
						vedioList = new ArrayList<SelectPictureBean>();
					}
					if (pictureAddAdapter.getLists().size() > 9) {
						Toast.makeText(getApplicationContext(), "图片不能超过9张",
								Toast.LENGTH_SHORT).show();
					} else {
						showPopWindows();
					}
				} else if (pictureBean.isVideo()) {
					Intent intent = new Intent(AddArticleActivity.this,
							ChatVedioPlayActivity.class);
					intent.putExtra("vedioPath", pictureBean.getPathString());
					intent.putExtra("type", "Circle");
					intent.putExtra("info", "Circle");
					startActivity(intent);
				} else {
					Intent intent = new Intent(AddArticleActivity.this,
							Preview1Activity.class);
					intent.putExtra("temp", ProjectApplication.tempSelectPictureBean);
					intent.putExtra("position", position);
					intent.putExtra("num", 9);
					startActivity(intent);
				}
			}
		});
		bt_upload.setOnClickListener(this);
		tab_backx.setOnClickListener(this);
		// 接收广播
		IntentFilter intentFilter = new IntentFilter(Constants.sharelistener);
		registerReceiver(shareListener, intentFilter);
	}

	private BroadcastReceiver shareListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Type "0" keeps the page open, types "1" and "2" close it. The other receiver on the
			// same action still finishes on every broadcast.
			String type = intent.getExtras().getString("type");
			if ("0".equals(type)) {
				// 类型 0 不关闭页面
			} else if ("1".equals(type)) {
				finish();
			} else if ("2".equals(type)) {
				finish();
			}

		}
	};

	@Override
	public void finish() {
		// Empties the shared selection so the next composing session starts without old pictures.
		ProjectApplication.tempSelectPictureBean.clear();
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the adapter's list, add tile included, for onCreate to restore.
		ArrayList<SelectPictureBean> listPictureBean = pictureAddAdapter
				.getLists();
		outState.putSerializable("listPictureBean", listPictureBean);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		// Re-binds the shared list so that changes made to it while this screen was stopped show
		// up in the grid.
		pictureAddAdapter.setLists(ProjectApplication.tempSelectPictureBean);
		super.onRestart();
	}

	private void initView() {
		bt_upload = (Button) this.findViewById(R.id.bt_upload);
		et_title = (EditText) this.findViewById(R.id.et_title);
		et_content = (EditText) this.findViewById(R.id.et_content);
		tab_backx = (RelativeLayout) this.findViewById(R.id.tab_backx);
		bt_down = (Button) this.findViewById(R.id.bt_appellation);
		// The title bar button and its arrow are hidden; onClick still handles the button's id
		// with the same checks as the upload button.
		bt_down.setVisibility(View.GONE);
		iv_down = (ImageView) this.findViewById(R.id.iv_down);
		iv_down.setVisibility(View.GONE);
		bt_down.setText("秀一秀");
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("优米秀");
		gv_picture = (GridView) this.findViewById(R.id.gv_picture);
		pictureAddAdapter = new PictureAddAdapter();
		gv_picture.setAdapter(pictureAddAdapter);
		// Binding the empty list through setLists inserts the add tile, so the grid starts with
		// one tile.
		pictureAddAdapter.setLists(pictureBeansList);
	}

	/**
	 * Bottom dialog offering gallery, camera, video and cancel. It is shown first, and then its
	 * window gets the custom layout and the bottom gravity.
	 */
	private void showPopWindows() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		View view = View.inflate(this, R.layout.add_picture, null);
		window.setContentView(view);
		View tv_select_picture = view
				.findViewById(R.id.tv_select_picture);
		View tv_cancle = view.findViewById(R.id.tv_cancle);
		View tv_photo = view.findViewById(R.id.tv_photo);
		View tv_video = view.findViewById(R.id.tv_video);
		// 录制短视频
		tv_video.setVisibility(View.GONE);
		tv_select_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery picker starts without a result code; its choices arrive through the
				// shared list in onRestart.
				Intent intent = new Intent(getApplicationContext(),
						SelectPictureActivity.class);
				startActivity(intent);
				dlg.dismiss();
			}
		});
		tv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddArticleActivity.this,
						CameraActivity.class);
				// Request 3000 is handled by the camera branch of onActivityResult.
				startActivityForResult(intent, 3000);
				dlg.dismiss();
			}
		});
		tv_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddArticleActivity.this,
						VedioRecordingActivity.class);
				startActivityForResult(intent, 6000);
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

	private void initData() {
		pictureBeansList = new ArrayList<SelectPictureBean>();
		IntentFilter intentFilter_wx = new IntentFilter(Constants.sharelistener);
		// This receiver finishes the page on every broadcast of the action, whatever its type
		// extra.
		registerReceiver(shareSuccessReceiver, intentFilter_wx);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_upload:
			// Content counts as empty only when the text is empty, there is no video and the list
			// holds at most the add tile. The title is required in every case.
			if ("".equals(et_content.getText().toString())
					&& vedioList.size() <= 0
					&& pictureAddAdapter.getLists().size() <= 1) {
				Toast.makeText(getApplicationContext(), "内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else if ("".equals(et_title.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "标题不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// Touching outside cannot cancel the progress dialog. It is dismissed in
				// submitPicture's completion callback or in its no-network branch.
				progressDialog = new CustomProgressDialog(this,
						R.style.progressDialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				bt_down.setEnabled(false);
				submit();
			}
			break;
		case R.id.tab_backx:
			finish();
			break;
		case R.id.bt_appellation:
			if ("".equals(et_content.getText().toString())
					&& vedioList.size() <= 0
					&& pictureAddAdapter.getLists().size() <= 1) {
				Toast.makeText(getApplicationContext(), "内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else if ("".equals(et_title.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "标题不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				progressDialog = new CustomProgressDialog(this,
						R.style.progressDialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				bt_down.setEnabled(false);
				submit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera return: the photo path comes in the "photopath" extra, is added to the shared
		// list, and the list is re-bound.
		if (requestCode == 3000) {
			// 拍照返回
			if (resultCode == RESULT_OK) {
				fileImage = new File(data.getStringExtra("photopath"));
				if (fileImage != null && fileImage.exists()) {
					SelectPictureBean selectPictureBean = new SelectPictureBean();
					selectPictureBean.setPathString(fileImage.getAbsolutePath());
					selectPictureBean.setCheck(true);
					ProjectApplication.tempSelectPictureBean.add(selectPictureBean);
					pictureAddAdapter.setLists(ProjectApplication.tempSelectPictureBean);
				}
			}
		} else {
			// 录制短视频返回
			vedioList = new ArrayList<SelectPictureBean>();
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("path");
				File videoFile = new File(filePath);// 视频文件
				SelectPictureBean selectPictureBean = new SelectPictureBean();
				selectPictureBean.setPathString(videoFile.getAbsolutePath());
				selectPictureBean.setCheck(true);
				selectPictureBean.setVideo(true);
				// The video goes into both lists; the following setLists then removes the add tile
				// because vedioList is no longer empty.
				vedioList.add(selectPictureBean);
				ProjectApplication.tempSelectPictureBean.add(selectPictureBean);
				pictureAddAdapter.setLists(ProjectApplication.tempSelectPictureBean);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes onCreate's registrations, clears the shared selection and unregisters both
		// receivers from initData and initLisener.
		super.onDestroy();
		ProjectApplication.tempGrowAcivty.remove(this);
		ProjectApplication.activitys.remove(this);
		ProjectApplication.tempSelectPictureBean.clear();
		unregisterReceiver(shareListener);
		unregisterReceiver(shareSuccessReceiver);
	}

	private class PictureAddAdapter extends BaseAdapter {
		private ArrayList<SelectPictureBean> lists;

		private ViewHolder viewHolder;

		/**
		 * Keeps the caller's list itself and edits it in place, so the shared list gains or loses
		 * the add tile too. For example, [photoA] becomes [add, photoA], while [add, photoA] stays
		 * unchanged.
		 */
		public void setLists(ArrayList<SelectPictureBean> lists) {
			this.lists = lists;
			if (vedioList.size() > 0) {
				if (lists.get(0).isAdd()) {
					lists.remove(0);
				}
			} else {
				SelectPictureBean pictureBean = new SelectPictureBean();
				pictureBean.setAdd(true);
				// 添加按钮图片的资源 id
				pictureBean.setPathString("2130838551");
				pictureBeansList.add(pictureBean);
				if (lists.size() == 0) {
					lists.add(0, pictureBean);
				} else if (!lists.get(0).isAdd()) {
					lists.add(0, pictureBean);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A list that was never set counts as zero items.
			return (null == lists ? 0 : lists.size());
		}

		public ArrayList<SelectPictureBean> getLists() {
			return lists;
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = View
						.inflate(getApplicationContext(),
								R.layout.item_picture1, null);
				viewHolder.iv_picture = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_picture);
				viewHolder.cb_check = (CheckBox) convertView
						.findViewById(R.id.cb_check);
				viewHolder.play = (ImageView) convertView
						.findViewById(R.id.circle_videoplay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The add tile's path string holds a drawable resource id, parsed back to an int; it
			// is drawn only when there is no video.
			if (lists.get(position).isAdd()) {
				if (vedioList.size() == 0) {
					viewHolder.iv_picture.setImageResource(Integer
							.parseInt(lists.get(position).getPathString()));
				}
			} else if (lists.get(position).isVideo()) {
				// Videos show a thumbnail and the play icon when the file exists.
				String path = lists.get(position).getPathString();
				File videopath = new File(path);
				if (videopath.exists()) {
					viewHolder.iv_picture.setImageDrawable(getDrawable(videopath
							.getPath()));
					viewHolder.play.setVisibility(View.VISIBLE);
				}
			} else {
				// Pictures load from a file URI. The play icon is hidden because a recycled cell
				// may have shown a video before.
				Uri uri = Uri.parse("file:///"
						+ lists.get(position).getPathString());
				viewHolder.iv_picture.setImageURI(uri);
				viewHolder.play.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Builds a drawable from the video's thumbnail bitmap, with repeat tiling on both axes and
	 * dithering on.
	 */
	public Drawable getDrawable(String path) {
		Bitmap bitmap = VedioUntils.createVideoThumbnail(path);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		return drawable;
	}

	/**
	 * Caches each grid cell's views in its tag so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		public SimpleDraweeView iv_picture;
		public CheckBox cb_check;
		public ImageView play;
	}

	// 0: 关闭页面; 1: 生成 cuid 并上传
	Handler handler = new Handler() {
		// Message 1 comes from configPicture's worker thread. Handling it here moves submitPicture
		// onto this handler's thread, where it reads views and shows dialogs. The handler is also
		// passed to ShareDialogUtil.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				// The key from KeyUtil.getTableID is turned into a string.
				cuid = KeyUtil.getTableID() + "";
				submitPicture(cuid);
				break;
			default:
				break;
			}
		};
	};
	// 显示提示
	Handler handler_toast = new Handler() {
		// Shows msg.obj, cast to String, as a toast.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DvAppUtil.showToast_gold(AddArticleActivity.this, (String) msg.obj);
		}
	};

	// 压缩图片后提交
	private void configPicture() {
		// Runs on a worker thread: each picture from index 1 is shrunk, then saved under
		// Constants.temp_path as the current milliseconds plus ".jpg". The returned paths are
		// appended in order.
		new Thread() {
			@Override
			public void run() {
				pictureurl.clear();
				for (int i = 1; i < pictureAddAdapter.getLists().size(); i++) {
					File file = new File(pictureAddAdapter.getLists().get(i)
							.getPathString());
					Bitmap smallBitmap = ImageUtils.getSmallBitmap(file
							.getAbsolutePath());
					String imagePath = Constants.temp_path
							+ System.currentTimeMillis() + ".jpg";
					String imageurl = ImageUtils.saveBitmap(imagePath,
							smallBitmap);
					pictureurl.add(imageurl);
				}

				// Signals the main thread only after every picture is saved, so submitPicture
				// finds pictureurl complete.
				handler.sendEmptyMessage(1);
			}

		}.start();
	}

	// 提交
	private void submit() {
		// Only picture articles are uploaded; with a video in vedioList nothing is sent.
		if (vedioList.size() <= 0) {
			configPicture();
		}
	}

	// 提交图片型
	private void submitPicture(final String cuid) {
		// 检查网络是否可用
		if (NetworkUtils.checkNet(this)) {
			// The callback toasts and opens the share dialog on returnCode "000". The share
			// picture is the first compressed image, or "" when there are none. The progress
			// dialog is dismissed whatever the result, including null or unparsable JSON.
			JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
					new WebServiceListenerXml() {
						@Override
						public void onComplete(String result) {
							if (result != null) {
								try {
									JSONObject jsObj = new JSONObject(result);
									String returnCode = jsObj
											.getString("returnCode");
									if ("000".equals(returnCode)) {
										Toast.makeText(AddArticleActivity.this,
												"发布成功", Toast.LENGTH_SHORT)
												.show();
										String pic = "";
										if (pictureurl.size() > 0) {
											pic = pictureurl.get(0);
										}
										ShareDialogUtil
												.shareDialog(
														AddArticleActivity.this,
														"有一种快乐叫分享！",
														et_content
																.getText()
																.toString(),
														et_title.getText()
																.toString(),
														pic,
														null,
														null,
														"http://ws.share.example/txy/mall/mall!articleDetail.jspa?cuid="
																+ cuid,
														handler);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							progressDialog.dismiss();
						}
					}, this, false, false);
			// Selects the service and method the request is sent to.
			jsonAsynTaskXml.setArg0("TxyArticleManagment");
			jsonAsynTaskXml.setArg1("deployArticleService");
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// Each picture's data comes from its compressed copy and is keyed by the original file
			// name. For [add, a.jpg, b.jpg] the keys are articleFile_a.jpg and articleFile_b.jpg,
			// with data from pictureurl.get(0) and pictureurl.get(1).
			for (int i = 1; i < pictureAddAdapter.getLists().size(); i++) {
				hashMap.put(
						"articleFile_"
								+ new File(pictureAddAdapter.getLists().get(i)
										.getPathString()).getName(),
						FileAccess.getPicData(pictureurl.get((i - 1))));
			}
			// Semicolons in the text become "@#@#@". The text then passes through convertToMsg,
			// then parseEmoji, then convertToMsg again before it is sent as content.
			String msg = ParseEmojiMsgUtil.convertToMsg(
					et_content.getText().toString().replaceAll(";", "@#@#@"),
					this);
			String unicode = EmojiParser.getInstance(this).parseEmoji(msg);
			hashMap.put("cuid ", cuid);
			hashMap.put("title ", et_title.getText().toString());
			// The author, creating user, tenant and city come from saved preferences.
			hashMap.put("author",
					PrefsUtils.readPrefs(AddArticleActivity.this, "nikeName"));
			hashMap.put("description", "");
			hashMap.put("content", ParseEmojiMsgUtil.convertToMsg(unicode, this));
			hashMap.put("createUser",
					PrefsUtils.readPrefs(this, "mAccounts"));
			hashMap.put("tenantId",
					PrefsUtils.readPrefs(getApplicationContext(),
							"TENANT_ID"));
			hashMap.put("city", PrefsUtils.readPrefs(getApplicationContext(),
					"CITY"));
			jsonAsynTaskXml.setParams(hashMap);
			jsonAsynTaskXml.execute();
		} else {
			// Without a network nothing is sent, and the progress dialog is dismissed here
			// instead.
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}

	// 收到分享广播后关闭
	BroadcastReceiver shareSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

}
