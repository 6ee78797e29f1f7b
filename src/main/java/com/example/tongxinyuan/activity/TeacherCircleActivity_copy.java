/*
 * Shows a paged, pull-to-refresh feed of posts fetched from a web service, with ad entries spliced
 * in, and lets the user like, comment on, reply to and delete posts and comments.
 * getTeacherGrowInfo fetches one page, joins pictures, videos, praises and comments to each post
 * by CUID, and fills teacherSelectGrowingLists. The adapter holds that same list by reference, and
 * getAdServer then inserts ad entries into it, counted in adlistcount. Likes and comments run as
 * background SOAP tasks; their listeners use the row position carried in the result to patch that
 * item and refresh the adapter. List clicks set the shared fields isAddContent,
 * addcommentPosition, addSelectComment and selectCommentTeacher, which the popup's send and delete
 * buttons read later.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.emoji.EmojiParser;
import com.example.tongxinyuan.emoji.ParseEmojiMsgUtil;
import com.example.tongxinyuan.emoji.SelectFaceHelper;
import com.example.tongxinyuan.emoji.SelectFaceHelper.OnFaceOprateListener;
import com.example.tongxinyuan.entry.SelectCommentTeacher;
import com.example.tongxinyuan.entry.SelectPicTeacher;
import com.example.tongxinyuan.entry.SelectPraiseTeacher;
import com.example.tongxinyuan.entry.TeacherSelectGrowing;
import com.example.tongxinyuan.net.JsonAsynTask;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.SoapHeader;
import com.example.tongxinyuan.net.WebServiceListener;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.KeyUtil;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.AbOnListViewListener;
import com.example.tongxinyuan.view.AbPullListView;
import com.example.tongxinyuan.view.MyLinearlayout;
import com.example.tongxinyuan.view.MyOnItemClickLisener;
import com.example.tongxinyuan.view.NoScrollGridView;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.activity.ChatVedioPlayActivity;
import com.minovan.txy.activity.WebViewActivity;
import com.minovan.txy.flake.DvAppUtil;
import com.minovan.txy.utils.ToastAlone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is its own click listener for the title bar, the add button and the buttons inside
 * both popups, all routed through onClick by view id.
 */
public class TeacherCircleActivity_copy extends Activity implements OnClickListener {

	protected static final String TAG = "TeacherGrowActivity";
	private RelativeLayout tab_backx;
	private TextView tab_title_name;
	/**
	 * Bound to lv_grow in initView; its lists field is the same object as
	 * teacherSelectGrowingLists once setTeacherGrowBeanList has run.
	 */
	protected TheacherCircleAdapter theacherCircleAdapter;
	private String org_ID;
	private PopupWindow chatPopuwindow;
	private View chat_bottom_popuwindow;
	private TextView bt_change;
	private RelativeLayout rr_layout_icon;
	private View addFaceToolView;
	/**
	 * Face-panel toggle state flipped by each press of bt_change; it starts false, so the first
	 * press shows the panel.
	 */
	private boolean isVisbilityFace;
	private String mAccounts;
	private TextView tv_send_message;
	private EditText et_chat;
	protected SelectCommentTeacher selectCommentTeacher;
	private AbPullListView lv_grow;
	private PopupWindow deleteContentWindows;
	private View delete_mycontent_window;
	private TextView tv_select_picture;
	private TextView tv_cancle;

	/**
	 * True when the comment popup was opened from a post's comment button, making a top-level
	 * comment; false when it was opened by tapping an existing comment, making a reply to
	 * selectCommentTeacher.
	 */
	protected boolean isAddContent;
	/**
	 * The feed's backing list, holding posts and ad entries together. It is cleared and refilled
	 * in place on refresh so the adapter's reference stays valid.
	 */
	ArrayList<TeacherSelectGrowing> teacherSelectGrowingLists = new ArrayList<TeacherSelectGrowing>();
	private String TENANT_ID;
	private TextView tv_add;

	/**
	 * Comment list of the row whose comment button or comment entry was last tapped.
	 */
	protected ArrayList<SelectCommentTeacher> addSelectComment;

	/**
	 * Adapter row that addContent attaches the next comment to; set by row clicks before the popup
	 * opens.
	 */
	protected int addcommentPosition;
	private SelectFaceHelper mFaceHelper;
	/**
	 * Number of ad entries inserted since the last refresh. onLoadMore subtracts it so the server
	 * offset counts only real posts.
	 */
	private int adlistcount;
	/**
	 * Zero until the first load-more after a refresh has requested the ad08 slot; later load-mores
	 * skip ads until a refresh resets it.
	 */
	private int loadmorenum;
	/**
	 * Ad slot of the latest getAdServer call; adLisener reads it to choose where to insert the
	 * returned entry.
	 */
	private String adnum;
	/**
	 * Comma-separated school ids from prefs; getAdServer sends only the first one.
	 */
	private String schoolidlist;
	private String school_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered in the application's activity list and removed again in onDestroy.
		ProjectApplication.activitys.add(this);
		// The account id is read before initView runs, because the first fetch and the adapter's
		// ownership checks use it.
		mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
		TENANT_ID = PrefsUtils.readPrefs(this, "TENANT_ID");
		schoolidlist = PrefsUtils.readPrefs(getApplicationContext(), "SCHOOLID");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_grow_activty);
		// Order matters: initView needs the prefs read above, and initLisener attaches to views
		// that initView looks up.
		initData();
		initView();
		initLisener();
	}

	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}

	/**
	 * Bottom dialog for deleting the user's own post. It reuses the dialog_add_icon layout, hides
	 * its picture row and relabels the photo row as the delete action.
	 */
	private void alertDialog(final String cuid, final int position,
			final ArrayList<TeacherSelectGrowing> arrayList) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, so the custom view replaces
		// the content the AlertDialog installs when it is shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);

		View view = View.inflate(this, R.layout.dialog_add_icon, null);
		window.setContentView(view);

		TextView tv_select_picture = (TextView) view
				.findViewById(R.id.tv_select_picture);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tv_photo = (TextView) view.findViewById(R.id.tv_photo);
		tv_select_picture.setVisibility(View.GONE);
		tv_photo.setText("删除");
		tv_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The delete request goes out only when a network is present; otherwise the
				// no-network toast is shown.
				if (NetworkUtils.checkNet(TeacherCircleActivity_copy.this)) {
					deleteMyInfo(cuid, position, arrayList);
				} else {
					Toast.makeText(TeacherCircleActivity_copy.this,
							R.string.nonet, Toast.LENGTH_SHORT).show();
				}
				// The dialog closes in both cases, so a failed network check does not leave it
				// open.
				dlg.dismiss();
			}
		});

		tv_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Each time the screen starts, the ad image URL stored under "photo_ad" is evicted from both
	 * Fresco disk caches and from memory, so the ad image is fetched again instead of being served
	 * from cache.
	 */
	protected void onStart() {
		super.onStart();
		String photo_ad = PrefsUtils.readPrefs(this, "photo_ad");
		// An empty pref means no ad image has been stored yet, and nothing is evicted.
		if(!"".equals(photo_ad)){
			Uri uri = Uri.parse(photo_ad);
			Fresco.getImagePipelineFactory().getMainDiskStorageCache().remove(new SimpleCacheKey(uri.toString()));
			Fresco.getImagePipelineFactory().getSmallImageDiskStorageCache().remove(new SimpleCacheKey(uri.toString()));
			Fresco.getImagePipeline().evictFromMemoryCache(uri);
		}
	}

	private void initLisener() {
		tv_cancle.setOnClickListener(this);
		tab_backx.setOnClickListener(this);
		bt_change.setOnClickListener(this);
		tv_send_message.setOnClickListener(this);
		tv_select_picture.setOnClickListener(this);
		tv_add.setOnClickListener(this);

		lv_grow.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh always asks for offset 0 and 10 rows, without the progress flag, and
				// replaces the list.
				getTeacherGrowInfo(org_ID, 0, mAccounts, true, 10, false);
			}

			@Override
			public void onLoadMore() {
				// The offset counts only real posts. For example, 10 posts plus 1 inserted ad give
				// 11 rows, so the next page starts at offset 10.
				int listsize = theacherCircleAdapter.getCount()-adlistcount;
				LogUtils.e("Adapter.getCont()的数量", listsize+"");
				getTeacherGrowInfo(org_ID, listsize, mAccounts, false, 10, false);
			}
		});
		
		lv_grow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions passed by the pull list include its header row, so the adapter index
				// is one less.
				TeacherSelectGrowing studentonGrowing = (TeacherSelectGrowing) theacherCircleAdapter
						.getItem(position - 1);
				String adstr = studentonGrowing.getIsAd();
				// isAd "1" is a served ad: the click is reported to the server, then the link
				// opens. isAd "2" is the slot's default ad: it only opens its link. Post rows
				// carry neither value and ignore the click.
				if ("1".equals(adstr)) {
					String ad_num = studentonGrowing.getADP_NUM();
					String ad_cuid = studentonGrowing.getCUID();
					getClickAdnum(ad_num, ad_cuid);
					String adurl = studentonGrowing.getLINK_SRC();
					// An empty or null link opens nothing.
					if ("".equals(adurl) || adurl == null) {

					} else {
						Intent intent = new Intent(TeacherCircleActivity_copy.this,WebViewActivity.class);
						intent.putExtra("url", adurl);
						intent.putExtra("activity", "TeacherCircleActivity");
						startActivity(intent);
					}
				} else if ("2".equals(adstr)) {
					String adurl = studentonGrowing.getLINK_SRC();
					if ("".equals(adurl) || adurl == null) {

					} else {
						Intent intent = new Intent(TeacherCircleActivity_copy.this,WebViewActivity.class);
						intent.putExtra("url", adurl);
						intent.putExtra("activity", "TeacherCircleActivity");
						startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * toggleSoftInput shows the keyboard when it is hidden. It is called right after the chat
	 * popup opens so the user can type at once.
	 */
	private void popupInputMethodWindow() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Full-screen popup whose buttons are delete (tv_select_picture) and cancel. It is anchored to
	 * R.id.main at the bottom of the screen.
	 */
	private void showDeletePopWindow() {
		// The background is set before showing because PopupWindow relies on a background drawable
		// to react to outside touches.
		deleteContentWindows
				.setBackgroundDrawable(new ColorDrawable(0x55000000));
		deleteContentWindows.showAtLocation((View) findViewById(R.id.main),
				Gravity.BOTTOM, 0, 0);
		deleteContentWindows.setOutsideTouchable(true);
		deleteContentWindows.setFocusable(true);
		deleteContentWindows.update();

	}

	/**
	 * Both popups are inflated once here and reused for every row. Their buttons and editor are
	 * looked up in the popup layouts, not in the activity layout.
	 */
	private void initView() {

		delete_mycontent_window = LayoutInflater.from(TeacherCircleActivity_copy.this).inflate(R.layout.delete_mycontent, null);
		chat_bottom_popuwindow = LayoutInflater.from(this).inflate(R.layout.chat_bottom, null);
		// The chat popup is focusable so that et_chat can receive keyboard input.
		chatPopuwindow = new PopupWindow(chat_bottom_popuwindow,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		deleteContentWindows = new PopupWindow(delete_mycontent_window,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		tv_select_picture = (TextView) delete_mycontent_window.findViewById(R.id.tv_select_picture);
		tv_cancle = (TextView) delete_mycontent_window.findViewById(R.id.tv_cancle);

		bt_change = (TextView) chat_bottom_popuwindow.findViewById(R.id.bt_change);
		rr_layout_icon = (RelativeLayout) chat_bottom_popuwindow.findViewById(R.id.rr_layout_icon);
		addFaceToolView = (LinearLayout) chat_bottom_popuwindow.findViewById(R.id.faceView);
		et_chat = (EditText) chat_bottom_popuwindow.findViewById(R.id.et_chat);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
		tv_send_message = (TextView) chat_bottom_popuwindow
				.findViewById(R.id.tv_send_message);

		lv_grow = (AbPullListView) findViewById(R.id.lv_grow);
		lv_grow.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_grow.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_grow.setPullLoadEnable(true);
		lv_grow.setPullRefreshEnable(true);
		tab_title_name = (TextView) findViewById(R.id.tv_title_name);
		tab_backx = (RelativeLayout) findViewById(R.id.tab_backx);
		tab_title_name.setText("同学圈");
		tv_add = (TextView) findViewById(R.id.tv_add);
		theacherCircleAdapter = new TheacherCircleAdapter();
		lv_grow.setAdapter(theacherCircleAdapter);
		// org_ID is read only in this branch, and refresh, load-more and onActivityResult reuse it
		// for their requests.
		if (NetworkUtils.checkNet(getApplicationContext())) {
			org_ID = PrefsUtils.readPrefs(TeacherCircleActivity_copy.this,
					"ORG_IDS");
			// Only the first load passes true as the last argument, which JsonAsynTaskXml receives
			// as isshow; refresh and load-more pass false.
			getTeacherGrowInfo(org_ID, 0, mAccounts, true, 10, true);
		} else {
			Toast.makeText(getApplicationContext(), "没有网络", Toast.LENGTH_SHORT).show();
		}
		// A fresh screen starts with no ad08 request made, so the first load-more will request it.
		loadmorenum = 0;
	}

	/**
	 * Fetches one page of posts plus their attachments. The page window goes out as limitStr; for
	 * example start 10 and end 10 give "limit 10,10". When the page arrives, the ad slot to
	 * request depends on isRefresh and loadmorenum.
	 */
	private void getTeacherGrowInfo(String orgId, int start, String userid,
			final boolean isRefresh,int end,boolean isshow) {
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				// temps stays empty when result is null. On a refresh this clears the feed; on a
				// load-more nothing is appended.
				ArrayList<TeacherSelectGrowing> temps = new ArrayList<TeacherSelectGrowing>();
				try {
					if (result != null) {
						JSONObject rootObject = new JSONObject(result);
						JSONArray selectGrowing = rootObject
								.getJSONArray("selectGrowing");
						JSONArray selectPic = rootObject
								.getJSONArray("selectPic");
						JSONArray selectPraise = rootObject
								.getJSONArray("selectPraise");
						JSONArray selectComment = rootObject
								.getJSONArray("selectComment");
						JSONArray selectVideo = rootObject
								.getJSONArray("selectVideo");
						// The service returns pictures, praises, comments and videos as flat
						// arrays. Each post picks out its own entries by its CUID, so every post
						// scans every array once.
						for (int i = 0; i < selectGrowing.length(); i++) {
							JSONObject selectGrowingItem = (JSONObject) selectGrowing
									.get(i);
							TeacherSelectGrowing teacherSelectGrowing = new TeacherSelectGrowing();
							teacherSelectGrowing
									.setCONTENT(selectGrowingItem
											.getString("CONTENT"));
							teacherSelectGrowing
									.setCREATE_TIME(selectGrowingItem
											.getString("CREATE_TIME"));
							teacherSelectGrowing
									.setCREATE_USER(selectGrowingItem
											.getString("CREATE_USER"));
							teacherSelectGrowing
							.setCREATE_USER_NAME(selectGrowingItem
									.getString("CREATE_USER_NAME"));
							teacherSelectGrowing.setCUID(selectGrowingItem
									.getString("CUID"));
							teacherSelectGrowing.setDES1(selectGrowingItem
									.getString("DES1"));
							teacherSelectGrowing.setDES2(selectGrowingItem
									.getString("DES2"));
							teacherSelectGrowing.setDES3(selectGrowingItem
									.getString("DES3"));
							teacherSelectGrowing.setDES4(selectGrowingItem
									.getString("DES4"));
							teacherSelectGrowing.setDES5(selectGrowingItem
									.getString("DES5"));
							teacherSelectGrowing.setDES6(selectGrowingItem
									.getString("DES6"));
							teacherSelectGrowing
									.setSelectPic(getPicTeacher(selectPic,
											teacherSelectGrowing.getCUID()));
							teacherSelectGrowing
									.setSelectComment(getSelectCommentTeacher(
											selectComment,
											teacherSelectGrowing.getCUID()));
							teacherSelectGrowing
									.setSelectPraise(getSelectPraiseTeacher(
											selectPraise,
											teacherSelectGrowing.getCUID()));

							// Videos use the same record shape as pictures and are matched the
							// same way, by TABLE_ID.
							teacherSelectGrowing.setSelectVio(getPicTeacher(selectVideo, teacherSelectGrowing.getCUID()));
							temps.add(teacherSelectGrowing);
						}
					}
					// A refresh replaces the contents of the same list object instead of assigning
					// a new list, so the adapter's reference keeps pointing at the live data.
					if (isRefresh) {
						teacherSelectGrowingLists.clear();
						teacherSelectGrowingLists.addAll(temps);
					}else{
						teacherSelectGrowingLists.addAll(temps);
						
					}
					// Passing the same list again triggers notifyDataSetChanged inside the
					// adapter.
					theacherCircleAdapter.setTeacherGrowBeanList(teacherSelectGrowingLists);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both indicators stop whatever the outcome, including a parse failure caught
				// above.
				lv_grow.stopRefresh();
				lv_grow.stopLoadMore();
				// A refresh resets the ad counters and requests slot ad07. Only the first
				// load-more after it requests ad08, and later pages request no ads.
				if(isRefresh){
					loadmorenum = 0;
					adlistcount = 0;
					getAdServer("ad07");
				}else{
					if(loadmorenum == 0){
						getAdServer("ad08");
						loadmorenum++;
					}
				}
			}
		}, this, isshow, false);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("orgid", orgId);
		hashMap.put("tenantId", TENANT_ID);
		hashMap.put("limitStr", "limit " + start + "," + end);
		hashMap.put("userid", userid);
		jsonAsynTaskXml.setArg0("txyTeacherInfo");
		jsonAsynTaskXml.setArg1("selectGrowingService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();
	}

	/**
	 * Returns the records in picArray whose TABLE_ID equals growCuid, in array order. A missing
	 * key or bad entry stops the loop, and the records gathered so far are returned.
	 */
	private ArrayList<SelectPicTeacher> getPicTeacher(JSONArray picArray,
			String growCuid) {
		ArrayList<SelectPicTeacher> temp = new ArrayList<SelectPicTeacher>();
		try {
			for (int i = 0; i < picArray.length(); i++) {
				JSONObject rootObject = (JSONObject) picArray.get(i);
				String TABLE_ID = rootObject.getString("TABLE_ID");
				if (growCuid.equals(TABLE_ID)) {
					SelectPicTeacher selectPicTeacher = new SelectPicTeacher();
					selectPicTeacher.setDES1(rootObject.getString("DES1"));
					selectPicTeacher.setDES2(rootObject.getString("DES2"));
					selectPicTeacher.setDES3(rootObject.getString("DES3"));
					selectPicTeacher.setDES4(rootObject.getString("DES4"));
					selectPicTeacher.setFILE_NAME(rootObject
							.getString("FILE_NAME"));
					selectPicTeacher.setFILE_PATH(rootObject
							.getString("FILE_PATH"));
					selectPicTeacher.setFILE_SIZE(rootObject
							.getString("FILE_SIZE"));
					selectPicTeacher.setID(rootObject.getString("ID"));
					selectPicTeacher.setRECODE_ID(rootObject
							.getString("RECODE_ID"));
					selectPicTeacher.setSTATUS(rootObject.getString("STATUS"));
					selectPicTeacher.setTABLE_ID(rootObject
							.getString("TABLE_ID"));
					selectPicTeacher.setUPLOADTIME(rootObject
							.getString("UPLOADTIME"));
					temp.add(selectPicTeacher);
				}
			}
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Returns the praises in praiseArray whose GROWING_LOGS_CUID matches the post. On a JSON error
	 * the partial list is returned.
	 */
	private ArrayList<SelectPraiseTeacher> getSelectPraiseTeacher(
			JSONArray praiseArray, String growCuid) {
		ArrayList<SelectPraiseTeacher> temp = new ArrayList<SelectPraiseTeacher>();
		try {
			for (int i = 0; i < praiseArray.length(); i++) {
				JSONObject rootObject = (JSONObject) praiseArray.get(i);
				String GROWING_LOGS_CUID = rootObject
						.getString("GROWING_LOGS_CUID");
				if (growCuid.equals(GROWING_LOGS_CUID)) {
					SelectPraiseTeacher praise = new SelectPraiseTeacher();
					praise.setDES1(rootObject.getString("DES1"));
					praise.setDES2(rootObject.getString("DES2"));
					praise.setCREATE_TIME(rootObject
							.getString("CREATE_TIME"));
					praise.setCREATE_USER_ID(rootObject
							.getString("CREATE_USER_ID"));
					praise.setCREATE_USER_NAME(rootObject
							.getString("CREATE_USER_NAME"));
					praise.setCUID(rootObject.getString("CUID"));
					praise.setGROWING_LOGS_CUID(rootObject
							.getString("GROWING_LOGS_CUID"));
					praise.setPARENT_CUID(rootObject
							.getString("PARENT_CUID"));
					praise.setREVIEW_DETAIL(rootObject
							.getString("REVIEW_DETAIL"));
					praise.setREVIEW_FLAG(rootObject
							.getString("REVIEW_FLAG"));
					temp.add(praise);
				}
			}
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Keeps only comments whose DES2 is "1" and whose GROWING_LOGS_CUID matches the post. DES2 is
	 * read before the post id, so entries with another DES2 are skipped without further parsing.
	 */
	private ArrayList<SelectCommentTeacher> getSelectCommentTeacher(
			JSONArray commentArray, String growCuid) {
		ArrayList<SelectCommentTeacher> temp = new ArrayList<SelectCommentTeacher>();
		try {
			for (int i = 0; i < commentArray.length(); i++) {
				JSONObject rootObject = (JSONObject) commentArray.get(i);
				String DES2 = rootObject.getString("DES2");
				// A comment whose DES2 is anything other than "1", including empty, is never
				// shown.
				if ("1".equals(DES2)) {
					String GROWING_LOGS_CUID = rootObject
							.getString("GROWING_LOGS_CUID");
					if (growCuid.equals(GROWING_LOGS_CUID)) {
						SelectCommentTeacher comment = new SelectCommentTeacher();
						comment.setDES1(rootObject.getString("DES1"));
						comment.setDES2(rootObject.getString("DES2"));
						comment.setCREATE_TIME(rootObject
								.getString("CREATE_TIME"));
						comment.setCREATE_USER_ID(rootObject
								.getString("CREATE_USER_ID"));
						comment.setCREATE_USER_NAME(rootObject
								.getString("CREATE_USER_NAME"));
						comment.setCUID(rootObject.getString("CUID"));
						comment.setGROWING_LOGS_CUID(rootObject
								.getString("GROWING_LOGS_CUID"));
						comment.setPARENT_CUID(rootObject
								.getString("PARENT_CUID"));
						comment.setREVIEW_DETAIL(rootObject
								.getString("REVIEW_DETAIL"));
						comment.setREVIEW_FLAG(rootObject
								.getString("REVIEW_FLAG"));
						temp.add(comment);
					}
				}
			}
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Reads the same pref key onCreate already read, this time through the application context.
	 */
	private void initData() {
		TENANT_ID = PrefsUtils.readPrefs(getApplicationContext(), "TENANT_ID");
	}

	/**
	 * One row layout serves both posts and ads. lists is null until the first
	 * setTeacherGrowBeanList, and getCount reports 0 until then.
	 */
	class TheacherCircleAdapter extends BaseAdapter {
		ArrayList<TeacherSelectGrowing> lists;
		/**
		 * A single holder field is reassigned on every getView call. The listeners created below
		 * capture position and lists, not this field.
		 */
		ViewHolder holder;

		public void setTeacherGrowBeanList(
				ArrayList<TeacherSelectGrowing> teacherSelectGrowing) {
			lists = teacherSelectGrowing;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return lists == null ? 0 : lists.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The standard recycle pattern: child views are looked up once per inflated row and
			// cached in the tag.
			if (convertView == null) {
				convertView = View.inflate(TeacherCircleActivity_copy.this
						.getApplicationContext(),R.layout.item_teachergrow, null);
				holder = new ViewHolder();
				holder.avator = (SimpleDraweeView) convertView
						.findViewById(R.id.avator);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_right_time);
				holder.bt_comment = (Button) convertView
						.findViewById(R.id.bt_comment);
				holder.bt_check = (Button) convertView
						.findViewById(R.id.bt_check);
				holder.ll_addcontent = (MyLinearlayout) convertView
						.findViewById(R.id.ll_addcontent);
				holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
				holder.tv_repraise = (TextView) convertView.findViewById(R.id.tv_repraise);
				holder.ll_repraise = (LinearLayout) convertView.findViewById(R.id.ll_repraise); 
				holder.rl_ad = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
				holder.ad_title = (TextView) convertView.findViewById(R.id.tv_teacherad_title);
				holder.ad_content = (TextView) convertView.findViewById(R.id.tv_teacherad_content);
				holder.ad_image = (SimpleDraweeView) convertView.findViewById(R.id.iv_teacherad_image);
				holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				holder.tv_lin1 = (TextView) convertView.findViewById(R.id.tv_lin1);
				holder.rr_name = (RelativeLayout) convertView.findViewById(R.id.rr_name);
				holder.tv_ad_lin2 = (TextView) convertView.findViewById(R.id.tv_ad_lin2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every visibility is set in both branches because a recycled row may last have shown
			// the other kind of entry.
			boolean ad = lists.get(position).isCheckAd();
			if(ad){
				holder.rl_ad.setVisibility(View.VISIBLE);
				holder.tv_ad_lin2.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);
				holder.avator.setVisibility(View.GONE);
				holder.rr_name.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.tv_time.setVisibility(View.GONE);
				holder.bt_check.setVisibility(View.GONE);
				holder.bt_comment.setVisibility(View.GONE);
				holder.ll_repraise.setVisibility(View.GONE);
				holder.ll_addcontent.setVisibility(View.GONE);
				holder.tv_lin1.setVisibility(View.GONE);
				String isad = lists.get(position).getIsAd();
				String imageurl = lists.get(position).getIMG_PATH();
				// For a served ad, its image URL is also written to "photo_ad", which onStart
				// evicts the next time the screen starts. URLs without an http or https scheme are
				// prefixed with Constants.imageGrowPath.
				if("1".equals(isad)){
					holder.ad_title.setText(lists.get(position).getTITLE());
					holder.ad_content.setText(lists.get(position).getADCONTENT());
					if (imageurl.contains("http://") || imageurl.contains("https://")) {
						PrefsUtils.writePrefs(TeacherCircleActivity_copy.this, "photo_ad", imageurl);
						Uri imguri = Uri.parse(imageurl);
						// changePhoto evicts the URL before it is bound, so the ad image is
						// fetched fresh on every bind instead of coming from the Fresco caches.
						changePhoto(imguri);
						holder.ad_image.setImageURI(imguri);
					}else{
						PrefsUtils.writePrefs(TeacherCircleActivity_copy.this, "photo_ad", Constants.imageGrowPath+imageurl);
						Uri imguri = Uri.parse(Constants.imageGrowPath+imageurl);
						changePhoto(imguri);
						holder.ad_image.setImageURI(imguri);
					}
				}else{
					// Default ads from the slot carry no title or text, so those views are hidden
					// and only the image is shown.
					holder.ad_title.setVisibility(View.GONE);
					holder.ad_content.setVisibility(View.GONE);
					if (imageurl.contains("http://") || imageurl.contains("https://")) {
						Uri imguri = Uri.parse(imageurl);
						changePhoto(imguri);
						holder.ad_image.setImageURI(imguri);
					}else{
						Uri imguri = Uri.parse(Constants.imageGrowPath+imageurl);
						changePhoto(imguri);
						holder.ad_image.setImageURI(imguri);
					}
				}
			}else{
				holder.rl_ad.setVisibility(View.GONE);
				holder.tv_ad_lin2.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.VISIBLE);
				holder.avator.setVisibility(View.VISIBLE);
				holder.rr_name.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.VISIBLE);
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.bt_check.setVisibility(View.VISIBLE);
				holder.bt_comment.setVisibility(View.VISIBLE);
				holder.ll_repraise.setVisibility(View.VISIBLE);
				holder.ll_addcontent.setVisibility(View.VISIBLE);
				holder.tv_lin1.setVisibility(View.VISIBLE);
				// Kept final so the click listener below can open the full text.
				final String content = lists.get(position).getCONTENT();
				holder.content.setMovementMethod(ScrollingMovementMethod.getInstance());
				
                /*设置TextView的最大行数为10行，同时设置滚动条*/
                holder.content.setMaxLines(10);
                holder.content.setVerticalScrollBarEnabled(true);  
                // The delete link appears only on posts whose CREATE_USER equals the logged-in
                // account. Tapping it opens the confirmation dialog with this row's CUID and
                // position.
                if(!mAccounts.equals(lists.get(position).getCREATE_USER())){
                	holder.tv_delete.setVisibility(View.GONE);
                }else{
                	holder.tv_delete.setVisibility(View.VISIBLE);
                	holder.tv_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog(lists.get(position).getCUID(),position,lists);
						}
					});
                }
                // Tapping non-empty text opens TextActivity with the whole content.
                holder.content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!"".equals(content)){
							Intent intent = new Intent(TeacherCircleActivity_copy.this,TextActivity.class);
							intent.putExtra("text", content);
							startActivity(intent);
						}
					}
				});
                // This replaces the movement method set a few lines above; the TextView keeps only
                // the latest one.
                holder.content.setMovementMethod(new ScrollingMovementMethod());
                /**
                 * 让TextVIew 在里面是ScrollView或ListView可以滑动
                 */
                OnTouchListener listener = new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        TextView child = (TextView) v;
                        boolean deal;
                        int containtH = child.getLineCount() * child.getLineHeight();
                        if (containtH > v.getHeight()) {
                            deal = true;
                        } else {
                            deal = false;
                        }
                        int action = event.getAction();
                        // Only move events on overflowing text stop the parent list from
                        // intercepting. Every other event hands interception back to the parent.
                        if (action == MotionEvent.ACTION_MOVE && deal) {
                            // 通知父控件不要干扰
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        return false;
                    }
                };
                holder.content.setOnTouchListener(listener);
				final ArrayList<SelectPraiseTeacher> selectPraise = lists.get(position).getSelectPraise();
				final String create_USER = lists.get(position).getCREATE_USER();
				// When nobody has liked the post, the praise row turns INVISIBLE rather than GONE,
				// so it keeps its space.
				String praiseUserName = getPraiseUserName(selectPraise, lists.get(position).getCUID());
				if("".equals(praiseUserName)){
					holder.ll_repraise.setVisibility(View.INVISIBLE);
				}else {
					holder.ll_repraise.setVisibility(View.VISIBLE);
					holder.tv_repraise.setText(praiseUserName);
				}
				// Looks for the current account's own praise. The item's check flag is rebuilt
				// from it on every bind, and the like button reads that flag to choose between
				// adding and removing.
				final SelectPraiseTeacher havePraise = isHavePraise(selectPraise, mAccounts);
				if(havePraise!=null){
					holder.bt_check.setBackgroundResource(R.drawable.repraise);
					lists.get(position).setCheck(true);
				}else{
					holder.bt_check.setBackgroundResource(R.drawable.praise);
					lists.get(position).setCheck(false);
				}
				holder.bt_check.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(!lists.get(position).isCheck()){
							addPraise(selectPraise,lists.get(position).getCUID(),position,create_USER);
						}else{
							// The row position is written into the praise as text so
							// deletePraiseLisener can find the item when the task finishes.
							havePraise.setPosition(position+"");
							deletePraise(havePraise);
						}
					}
				});
				
				// Avatar URL built from Constants.headicon, the tenant id, the author's account id
				// and ".jpg".
				Uri uri = Uri.parse(Constants.headicon + TENANT_ID + "/"
						+ lists.get(position).getCREATE_USER() + ".jpg");
				holder.avator.setImageURI(uri);
				final ArrayList<SelectCommentTeacher> selectComment = lists.get(position).getSelectComment();
				// Tapping a comment records which row and which comment were chosen. Someone
				// else's comment opens the reply popup with a hint naming its author; the user's
				// own comment opens the delete popup, which deletes selectCommentTeacher.
				holder.ll_addcontent.setMyOnItemClickLisener(new MyOnItemClickLisener() {
					public void click(int postion, View v) {
						isAddContent = false;
						addcommentPosition = position;
						addSelectComment = selectComment;
						// postion is the index within this post's comments, while position is the
						// feed row; both are needed to reach the comment later.
						selectCommentTeacher = selectComment.get(postion);
						selectCommentTeacher.setPosition(position + "");
						String create_userId = PrefsUtils.readPrefs(
								TeacherCircleActivity_copy.this, "mAccounts");
						if (!create_userId.equals(selectComment.get(postion)
								.getCREATE_USER_ID())) {
							showChatPopWindow();
							et_chat.setHint("回复 "
									+ selectCommentTeacher.getCREATE_USER_NAME());
							popupInputMethodWindow();
						}else{
							showDeletePopWindow();
						}
					}
				});

				// Comment views are rebuilt on every bind, because a recycled row still holds the
				// previous post's comments.
				if (selectComment.size() == 0) {
					holder.ll_addcontent.removeAllViews();
				} else {
					holder.ll_addcontent.removeAllViews();
					for (int i = 0; i < selectComment.size(); i++) {
						TextView textView = new TextView(getApplicationContext());
						textView.setWidth(LayoutParams.WRAP_CONTENT);
						String des1 = selectComment.get(i).getDES1();
						SpannableString info = ParseEmojiMsgUtil.getExpressionString(TeacherCircleActivity_copy.this, selectComment.get(i).getREVIEW_DETAIL());
						// A non-empty PARENT_CUID marks a reply, and DES1 then holds the name of
						// the user being replied to, as AddContentAsynTask stores it.
						if (!"".equals(selectComment.get(i).getPARENT_CUID())) {
							if (selectComment != null) {
								String getparentContetntUserName = des1;
								if (getparentContetntUserName != null) {
									String temp = selectComment.get(i).getCREATE_USER_NAME() + " 回复 " + getparentContetntUserName+ " ";
									SpannableStringBuilder style = new SpannableStringBuilder(temp);
									// The offset +4 covers the separator " 回复 ", which is four
									// characters long. For example, name "Li" (2 chars) replying
									// to "Wang" (4 chars) gives "Li 回复 Wang ": blue over 0–2, blue
									// over 6–10, and black from 10 to the end, covering the
									// trailing space and the comment text.
									style.setSpan(new ForegroundColorSpan(Color.rgb(87,107,149)), 0, selectComment.get(i).getCREATE_USER_NAME().length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									style.setSpan(new ForegroundColorSpan(Color.rgb(87,107,149)),selectComment.get(i).getCREATE_USER_NAME().length() + 4,selectComment.get(i).getCREATE_USER_NAME().length() + 4 + getparentContetntUserName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									style.append(info);
									style.setSpan(new ForegroundColorSpan(Color.BLACK),selectComment.get(i).getCREATE_USER_NAME().length()+ 4 + getparentContetntUserName.length(),style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									textView.setText(style);
								}
							}
						} else {
							if (selectComment != null) {
								// A top-level comment shows the author's name in blue, then a
								// space and the comment text in black.
								String temp = selectComment.get(i).getCREATE_USER_NAME() + " ";
								SpannableStringBuilder style = new SpannableStringBuilder(temp);
								style.setSpan(new ForegroundColorSpan(Color.rgb(87,107,149)), 0, selectComment.get(i).getCREATE_USER_NAME().length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								style.append(info);
								style.setSpan(new ForegroundColorSpan(Color.BLACK),selectComment.get(i).getCREATE_USER_NAME().length(),style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								textView.setText(style);
							}
						}
						holder.ll_addcontent.addView(textView);
					}
				}
				final ArrayList<SelectPicTeacher> filePaths = lists.get(position).getSelectPic();
				final ArrayList<SelectPicTeacher> videoPaths = lists.get(position)
						.getSelectVio();
				// The grid appears when a post has pictures or videos. Pictures take precedence,
				// so a post with both shows only its pictures, and a tap opens the picture
				// browser.
				if ((filePaths != null && filePaths.size() != 0)
						|| (videoPaths != null && videoPaths.size() != 0)) {
					final MyGridAdapter myGridAdapter;
					if (filePaths.size() > 0) {
						myGridAdapter = new MyGridAdapter(filePaths, getApplicationContext());
					} else {
						myGridAdapter = new MyGridAdapter(videoPaths, getApplicationContext());
					}
					holder.gridView.setVisibility(View.VISIBLE);
					holder.gridView.setOnItemClickListener(new OnItemClickListener() {
								// This inner position is the tapped grid cell, not the feed row;
								// it selects the picture to open first.
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									if (filePaths.size() > 0) {
										imageBrower(position, filePaths, "pic");
									} else {
										imageBrower(position, videoPaths, "video");
									}
								}
							});
					holder.gridView.setAdapter(myGridAdapter);
				} else {
					holder.gridView.setVisibility(View.GONE);
				}
				holder.name.setText(lists.get(position).getCREATE_USER_NAME());
				
				SpannableString info = ParseEmojiMsgUtil.getExpressionString(TeacherCircleActivity_copy.this,lists.get(position).getCONTENT());
				
				// The content view was made visible earlier in this branch; it is hidden again
				// only when the post has no text.
				if("".equals(content)){
					holder.content.setVisibility(View.GONE);
				}else {
					holder.content.setText(info);
				}
				holder.tv_time.setText(lists.get(position).getCREATE_TIME());
				// The comment button starts a top-level comment on this row: it sets the shared
				// state that addContent reads, then opens the popup and the keyboard.
				holder.bt_comment.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						addcommentPosition = position;
						addSelectComment = selectComment;
						isAddContent = true;
						showChatPopWindow();
						popupInputMethodWindow();
					}
				});
			}
			return convertView;
		}

	}
	/**
	 * Sends the editor text as a comment on row position. Task arguments are: 0 the post CUID, 1
	 * the text, 2 the parent comment CUID, 3 the row position, 4 the recipient account, 5 the name
	 * of the user replied to. A top-level comment leaves 2 and 5 empty and addresses the post's
	 * author.
	 */
	private void addContent(String create_ofuser, String create_user_id,int position) {
		// Emoji spans in the editor are turned back into message text before the emptiness check,
		// so an editor holding only an emoji is not treated as empty.
		String addcontent = ParseEmojiMsgUtil.convertToMsg(et_chat.getText(), this);
		if ("".equals(addcontent)) {
			ToastAlone.showToast(this, "评论内容不能为空！", Toast.LENGTH_SHORT);
		} else {
			String parentCuid = ((TeacherSelectGrowing) theacherCircleAdapter.getItem(position)).getCUID();
			String create_USER = theacherCircleAdapter.lists.get(position).getCREATE_USER();
			addcontent = EmojiParser.getInstance(this).parseEmoji(addcontent);
			AddContentAsynTask addContentAsynTask = new AddContentAsynTask(addContentLisener);
			if(isAddContent){
				addContentAsynTask.execute(parentCuid, addcontent,"",position+"",create_USER,"");
			}else{
				// A reply reads selectCommentTeacher, so it relies on the comment click having run
				// before the send button.
				addContentAsynTask.execute(parentCuid, addcontent,selectCommentTeacher.getCUID(),position+"",selectCommentTeacher.getCREATE_USER_ID(),selectCommentTeacher.getCREATE_USER_NAME());
			}
			// The popup closes as soon as the task starts. onClick clears the editor afterwards,
			// and the hint is cleared only when the task finishes.
			chatPopuwindow.dismiss();
		}
	}
	/**
	 * On success the returned comment carries its row position as text, and the listener appends
	 * it to that row's comments. On failure the result is null and only the hint reset and a
	 * redraw happen.
	 */
	WebServiceListener<SelectCommentTeacher> addContentLisener = new WebServiceListener<SelectCommentTeacher>() {
		@Override
		public void onComplete(SelectCommentTeacher result) {
			if (result != null) {
				TeacherSelectGrowing teacherSelectGrowing = theacherCircleAdapter.lists.get(Integer.parseInt(result.getPosition()));
				teacherSelectGrowing.getSelectComment().add(result);
			}
			et_chat.setHint("");
			theacherCircleAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Builds the new comment locally first, then asks the service to insert it. The same
	 * client-generated CUID is sent to the server, so the local object matches the stored row. The
	 * comment is returned only when COLNUM is "1"; any exception or other count yields null.
	 */
	class AddContentAsynTask extends JsonAsynTask<String, Void, SelectCommentTeacher>{
		public AddContentAsynTask(WebServiceListener<SelectCommentTeacher> lisener) {
			super(lisener, TeacherCircleActivity_copy.this);
		}
		@Override
		protected SelectCommentTeacher doInBackground(String... params) {
			SelectCommentTeacher teacher = null;
			try {
				teacher = new SelectCommentTeacher();
				String create_ofuser = PrefsUtils.readPrefs(TeacherCircleActivity_copy.this, "mAccounts");
				// KeyUtil.getTableID supplies the comment's CUID on the client, not the server.
				String praiseCuid = "" + KeyUtil.getTableID();
				teacher.setCREATE_TIME(DateUtil.date2Str(new Date(),"yyyy-MM-dd HH:mm:ss"));
				teacher.setCREATE_USER_ID(create_ofuser);
				teacher.setCREATE_USER_NAME(PrefsUtils.readPrefs(TeacherCircleActivity_copy.this, "nikeName"));
				teacher.setCUID(praiseCuid);
				teacher.setGROWING_LOGS_CUID(params[0]);
				teacher.setREVIEW_DETAIL(params[1]);
				teacher.setPARENT_CUID(params[2]);
				teacher.setREVIEW_FLAG("");
				teacher.setPosition(params[3]);
				// DES1 holds the replied-to name so the comment can render as a reply right away,
				// the same way fetched comments do.
				teacher.setDES1(params[5]);
				SoapObject request = new SoapObject("http://agent.service.schoolapp.example/", "execute");
				request.addProperty("arg0", "txyTeacherInfo");
				request.addProperty("arg1", "insertCommentService");
				LogUtils.e("ffffffff", params[1]);
				// ";" ends a field, so the comment's own ";" goes as "@#@#@", as an article's content does
				request.addProperty("arg2","cuid="+praiseCuid+";growid="+params[0]+";detail="+params[1].replace(";", "@#@#@")+";createuser="+create_ofuser+";parentid="+params[2]+";touser="+params[4]);
				request.addProperty("arg3", "json");
				// SOAP 1.0 envelope whose header comes from SoapHeader for the logged-in account;
				// the same setup appears in every task in this class.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.bodyOut = request;
				Element[] header = SoapHeader.getElement(mAccounts);
				envelope.headerOut = header;
				HttpTransportSE ts = new HttpTransportSE(Constants.endPoint2);
				// Debug builds send requests to a separate fixed endpoint instead of
				// Constants.endPoint2.
				if(LogUtils.DEBUG){
					ts = new HttpTransportSE("http://ws.schoolapp.example/ws/service/commonService");
				}
				ts.call(null, envelope);
				String infos = envelope.getResponse().toString();
				JSONObject insertPraise = new JSONObject(infos);
				JSONArray insertArray = insertPraise.getJSONArray("insertComment");
				JSONObject insertPraisePraise = (JSONObject) insertArray.get(0);
				String COLNUM = insertPraisePraise.getString("COLNUM");
				// Any credit amount other than empty or "0" goes through handler_toast, because
				// doInBackground runs off the UI thread and cannot show the toast itself.
				if(insertPraise.has("getCredit")){
					JSONArray insertArray1 = insertPraise.getJSONArray("getCredit");
					String num_dou = ((JSONObject) insertArray1.get(0)).getString("CREDIT");
					if(!"".equals(num_dou)&&!"0".equals(num_dou)){
						Message msg = new Message();
						msg.what = 0;
						msg.obj = num_dou;
						handler_toast.sendMessage(msg);
					}
				}
				if ("1".equals(COLNUM)) {
				} else {
					teacher = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				teacher = null;
			}
			return teacher;
		}
	}
	/**
	 * 
	 * 删除评论
	 * 
	 */
	private void deleteContent() {
		// Deletes the comment last chosen by a comment-row tap, which is held in
		// selectCommentTeacher.
		DeleteContentAsynTask deleteContentAsynTask = new DeleteContentAsynTask(deleteContentLisener);
		deleteContentAsynTask.execute(selectCommentTeacher);
	}
	/**
	 * On success the task returns the comment object it was given, and the listener removes that
	 * comment from its row by the position stored on it at tap time.
	 */
	WebServiceListener<SelectCommentTeacher> deleteContentLisener = new WebServiceListener<SelectCommentTeacher>() {
		@Override
		public void onComplete(SelectCommentTeacher result) {
			if (result != null) {
				TeacherSelectGrowing teacherSelectGrowing = theacherCircleAdapter.lists.get(Integer.parseInt(result.getPosition()));
				teacherSelectGrowing.getSelectComment().remove(result);
			}
			theacherCircleAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Removes the praise from its row and clears the row's like flag, so the next tap on the
	 * button adds a new praise.
	 */
	WebServiceListener<SelectPraiseTeacher> deletePraiseLisener = new WebServiceListener<SelectPraiseTeacher>() {
		@Override
		public void onComplete(SelectPraiseTeacher result) {
			if (result != null) {
				TeacherSelectGrowing teacherSelectGrowing = theacherCircleAdapter.lists.get(Integer.parseInt(result.getPosition()));
				teacherSelectGrowing.getSelectPraise().remove(result);
				teacherSelectGrowing.setCheck(false);
			}
			theacherCircleAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Returns its input only when the service reports COLNUM "1"; any other count or any exception
	 * returns null, which leaves the list unchanged.
	 */
	class DeleteContentAsynTask extends JsonAsynTask<SelectCommentTeacher, Void, SelectCommentTeacher>{
		public DeleteContentAsynTask(WebServiceListener<SelectCommentTeacher> lisener) {
			super(lisener, TeacherCircleActivity_copy.this);
		}
		@Override
		protected SelectCommentTeacher doInBackground(SelectCommentTeacher... params) {
			try {
				SoapObject request = new SoapObject("http://agent.service.schoolapp.example/", "execute");
				request.addProperty("arg0", "txyTeacherInfo");
				request.addProperty("arg1", "deleteCommentService");
				request.addProperty("arg2", "cuid=" + params[0].getCUID());
				request.addProperty("arg3", "json");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.bodyOut = request;
				Element[] header = SoapHeader.getElement(mAccounts);
				envelope.headerOut = header;
				HttpTransportSE ts = new HttpTransportSE(Constants.endPoint2);
				if(LogUtils.DEBUG){
					ts = new HttpTransportSE("http://ws.schoolapp.example/ws/service/commonService");
				}
				ts.call(null, envelope);
				String infos = envelope.getResponse().toString();
				JSONObject insertPraise = new JSONObject(infos);
				JSONArray insertArray = insertPraise
						.getJSONArray("deleteComment");
				JSONObject insertPraisePraise = (JSONObject) insertArray.get(0);
				String COLNUM = insertPraisePraise.getString("COLNUM");
				if ("1".equals(COLNUM)) {
					return params[0];
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AddTeacherCircleActivity is started with request code 0. A result code of 1 reloads the
		// first page with the progress flag; the request code itself is not checked.
		if(resultCode ==1){
			getTeacherGrowInfo(org_ID, 0, mAccounts, true, 10, true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_backx:
			finish();
			break;
		// Opens the emoji panel and hides the keyboard. SelectFaceHelper is created once and then
		// reused. Each press flips isVisbilityFace: the first press shows the panel, the second
		// hides it.
		case R.id.bt_change:
			rr_layout_icon.setVisibility(View.VISIBLE);
			addFaceToolView.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(rr_layout_icon.getWindowToken(), 0);
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(this, addFaceToolView);
				mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
			}
			if (isVisbilityFace) {
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
			} else {
				isVisbilityFace = true;
				addFaceToolView.setVisibility(View.VISIBLE);
				hideInputManager(this);
			}
			break;
		// Sends the comment for the row recorded in addcommentPosition. The editor is cleared even
		// when addContent refused an empty comment.
		case R.id.tv_send_message:
			String create_ofuser = PrefsUtils.readPrefs(this, "mAccounts");
			String nikeName = PrefsUtils.readPrefs(this, "nikeName");
			addContent(nikeName,create_ofuser,addcommentPosition);
			et_chat.setText("");
			break;
		// In the delete popup, tv_select_picture is the confirm button: it deletes the chosen
		// comment and closes the popup.
		case R.id.tv_select_picture:
			deleteContent();
			deleteContentWindows.dismiss();
			break;
		case R.id.tv_cancle:
			deleteContentWindows.dismiss();
			break;
		case R.id.tv_add:
			Intent intent  = new Intent(TeacherCircleActivity_copy.this, AddTeacherCircleActivity.class);
			// Opens the post editor with request code 0; onActivityResult refreshes the feed when
			// it returns result code 1.
			startActivityForResult(intent, 0);
			break;
		}
		}
	/**
	 * ct must be an Activity. When nothing has focus, getCurrentFocus returns null, the exception
	 * is swallowed, and the keyboard stays as it is.
	 */
	public void hideInputManager(Context ct) {
		try {
			InputMethodManager iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			iMM.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * Cached child views of one feed row; the same holder serves both post rows and ad rows.
	 */
	static class ViewHolder {
		public SimpleDraweeView avator;
		public TextView name,tv_delete;
		TextView content;
		public TextView ad_title,ad_content;
		public SimpleDraweeView ad_image;
		public RelativeLayout rr_name;
		public TextView tv_lin1,tv_ad_lin2;
		public TextView tv_time;
		NoScrollGridView gridView;
		public Button bt_comment;
		public Button bt_check;
		public MyLinearlayout ll_addcontent;
		public TextView content_right;
		public LinearLayout ll_repraise;
		public TextView tv_repraise;
		public TextView ad_view;
		public RelativeLayout rl_ad;
	}

	/**
	 * Thumbnail grid for one post's pictures or videos. It is given whichever list the row chose
	 * and builds each image URL from that record's fields.
	 */
	class MyGridAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<SelectPicTeacher> files;

		public MyGridAdapter(ArrayList<SelectPicTeacher> arr, Context context) {
			files = arr;
			mLayoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return files == null ? 0 : files.size();
		}

		public SelectPicTeacher getItem(int position) {
			return files.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MyGridViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new MyGridViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.gridview_item,
						parent, false);
				viewHolder.imageView = (SimpleDraweeView) convertView
						.findViewById(R.id.album_image);
				viewHolder.tcircle_video_image = (ImageView) convertView
						.findViewById(R.id.tcircle_video_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyGridViewHolder) convertView.getTag();
			}
			String url = "";
			// A record counts as video only when both its name and its path contain ".mp4". Its
			// thumbnail is the name before ".mp4" plus ".jpg" under Constants.vediopicCirclePath;
			// for example "abc.mp4" gives "abc.jpg". split treats its argument as a regular
			// expression.
			if (getItem(position).getFILE_NAME().contains(".mp4")&&getItem(position).getFILE_PATH().contains(".mp4")) {
				url = Constants.vediopicCirclePath
						+ getItem(position).getFILE_NAME().split(".mp4")[0]+".jpg";
				viewHolder.tcircle_video_image.setVisibility(View.VISIBLE);
			} else {
				// Pictures use DES2 as the thumbnail path when it is set, and fall back to
				// FILE_PATH otherwise, both under Constants.imageGrowPath.
				if("".equals(getItem(position).getDES2())){
					url = Constants.imageGrowPath+getItem(position).getFILE_PATH();
					viewHolder.tcircle_video_image.setVisibility(View.GONE);
				}else{
					url = Constants.imageGrowPath+ getItem(position).getDES2();
					viewHolder.tcircle_video_image.setVisibility(View.GONE);
				}
			}
			Uri uri = Uri.parse(url);
			viewHolder.imageView.setImageURI(uri);
			return convertView;
		}
	}

	static class MyGridViewHolder {
		public SimpleDraweeView imageView;
		public ImageView tcircle_video_image;
	}

	/**
	 * Builds the list of media paths: video paths get the Constants.vedioCirclePath prefix, while
	 * picture paths are passed unchanged. Pictures open GrowPicturePreview at the tapped index,
	 * passed as text. Videos open the player with only the first entry and a local path made from
	 * the first file name.
	 */
	private void imageBrower(int position, ArrayList<SelectPicTeacher> filePaths,
			String type) {
		Intent intent;
		ArrayList<String> temp = new ArrayList<String>();
		for (int i = 0; i < filePaths.size(); i++) {
			if(filePaths.get(i).getFILE_PATH().contains(".mp4")){
				temp.add(Constants.vedioCirclePath + filePaths.get(i).getFILE_PATH());
			}else{
				temp.add(filePaths.get(i).getFILE_PATH());
			}
		}
		if ("pic".equals(type)) {
			intent = new Intent(TeacherCircleActivity_copy.this,GrowPicturePreview.class);
			intent.putExtra("filePaths", temp);
			intent.putExtra("position", position + "");
			startActivity(intent);
		} else {
			intent = new Intent(TeacherCircleActivity_copy.this,ChatVedioPlayActivity.class);
			intent.putExtra("info", temp.get(0));
			intent.putExtra("vedioPath", Constants.recordvedio_root_path + filePaths.get(0).getFILE_NAME());
			intent.putExtra("type", "Circle");
			startActivity(intent);
		}
	}
	/**
	 * Deletes a post on the server. Success requires returnCode "000" and COLNUM "1"; a null
	 * result, any other code or a parse error shows the failure toast.
	 */
	protected void deleteMyInfo(final String cuid, final int position, final ArrayList<TeacherSelectGrowing> arrayList) {
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(new WebServiceListenerXml() {
			public void onComplete(String result) {
				if (result != null) {
					TeacherSelectGrowing teacherSelectGrowing = null;
					try {
						// The entry is fetched by the position captured when the row was bound.
						// arrayList is the adapter's list, so removing from it updates the feed
						// directly.
						teacherSelectGrowing = arrayList.get(position);
						JSONObject rootJson = new JSONObject(result);
						String returnCode = rootJson.getString("returnCode");
						JSONArray deleteGrowLog = rootJson.getJSONArray("deleteGrowLog");
						JSONObject colnumObject = deleteGrowLog.getJSONObject(0);
						String colnum = colnumObject.getString("COLNUM");
						if ("000".equals(returnCode)&& "1".equals(colnum)) {
							Iterator<TeacherSelectGrowing> iterator = arrayList.iterator();
							while (iterator.hasNext()) {
								TeacherSelectGrowing teacherSelectGrowing2 = iterator.next();
								// Every element equal to that entry is removed; the iterator is
								// used so removal is legal during the loop.
								if (teacherSelectGrowing.equals(teacherSelectGrowing2)) {
									iterator.remove();
								}
							}
						theacherCircleAdapter.notifyDataSetChanged();
						} else {
							ToastAlone.showToast(TeacherCircleActivity_copy.this,"删除失败",Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						ToastAlone.showToast(TeacherCircleActivity_copy.this,"删除失败",Toast.LENGTH_SHORT);
						e.printStackTrace();
					}
				} else {
					ToastAlone.showToast(TeacherCircleActivity_copy.this,"删除失败",Toast.LENGTH_SHORT);
				
				}
			}
		}, TeacherCircleActivity_copy.this, false, false);
		jsonAsynTaskXml.setEndPoint("http://ws.schoolapp.example/ws/service/commonService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("cuid", cuid);
		jsonAsynTaskXml.setArg0("txyTeacherInfo");
		jsonAsynTaskXml.setArg1("deleteGrowLogService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();

	}
	/**
	 * Returns the first praise whose CREATE_USER_ID matches the given account, or null when there
	 * is none or the list is empty.
	 */
	private SelectPraiseTeacher isHavePraise(ArrayList<SelectPraiseTeacher> selectPraise, String create_ofuser) {
		SelectPraiseTeacher teacher;
		for (int i = 0; i < selectPraise.size(); i++) {
			String create_USER_ID = selectPraise.get(i).getCREATE_USER_ID();
			if (create_ofuser.equals(create_USER_ID)) {
				teacher = selectPraise.get(i);
				return teacher;
			}
		}
		teacher = null;
		return teacher;
	}

	/**
	 * Joins praiser names with commas. The entry at index 3 ends the text with a total count
	 * suffix, so five praises give "A,B,C,D 等5人点赞". With fewer than four, the trailing comma is
	 * cut off, so two praises give "A,B". An empty list returns an empty string.
	 */
	private String getPraiseUserName(ArrayList<SelectPraiseTeacher> selectPraiseTeacher, String cuid) {
		String tempString = "";
		for (int i = 0; i < selectPraiseTeacher.size(); i++) {
			String temp = selectPraiseTeacher.get(i).getGROWING_LOGS_CUID();
			if (cuid.equals(temp)) {
				if (i == 3) {
					tempString = tempString + selectPraiseTeacher.get(i).getCREATE_USER_NAME()+" 等"+selectPraiseTeacher.size()+"人点赞";
					break;
				}
				tempString = tempString+selectPraiseTeacher.get(i).getCREATE_USER_NAME() + ",";
			}
		}
		if (!"".equals(tempString)&&selectPraiseTeacher.size() < 4) {
			tempString = tempString.substring(0, tempString.length() - 1);
		}
		return tempString;
	}
	/**
	 * 
	 * 点赞
	 * 
	 */
	private void addPraise(ArrayList<SelectPraiseTeacher> selectPraise,String cuid,int position,String create_USER) {
		// Task arguments: 0 the post CUID, 1 the row position as text, 2 the post author as the
		// recipient.
		AddPraiseAsynTask addPraiseAsynTask = new AddPraiseAsynTask(somePraiseLisener);
		addPraiseAsynTask.execute(cuid,position+"",create_USER);
	}
	/**
	 * On success the new praise is appended to its row and the like flag is set; a null result
	 * only triggers a redraw.
	 */
	WebServiceListener<SelectPraiseTeacher> somePraiseLisener = new WebServiceListener<SelectPraiseTeacher>() {
		@Override
		public void onComplete(SelectPraiseTeacher result) {
			if (result != null) {
				TeacherSelectGrowing teacherSelectGrowing = theacherCircleAdapter.lists.get(Integer.parseInt(result.getPosition()));
				teacherSelectGrowing.getSelectPraise().add(result);
				teacherSelectGrowing.setCheck(true);
			}
			theacherCircleAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Builds the praise locally with a CUID generated on the client, sends it to the insert
	 * service, and returns it only when COLNUM is "1". Any credit earned is shown through
	 * handler_toast.
	 */
	class AddPraiseAsynTask extends JsonAsynTask<String, Void, SelectPraiseTeacher>{
		public AddPraiseAsynTask(WebServiceListener<SelectPraiseTeacher> lisener) {
			super(lisener, TeacherCircleActivity_copy.this);
		}
		@Override
		protected SelectPraiseTeacher doInBackground(String... params) {
			SelectPraiseTeacher teacher = null;
			try {
				teacher = new SelectPraiseTeacher();
				String create_ofuser = PrefsUtils.readPrefs(TeacherCircleActivity_copy.this, "mAccounts");
				String praiseCuid = "" + KeyUtil.getTableID();
				teacher.setCREATE_TIME(DateUtil.date2Str(new Date(),"yyyy-MM-dd HH:mm:ss"));
				teacher.setCREATE_USER_ID(create_ofuser);
				teacher.setCREATE_USER_NAME(PrefsUtils.readPrefs(TeacherCircleActivity_copy.this, "nikeName"));
				teacher.setCUID(praiseCuid);
				teacher.setGROWING_LOGS_CUID(params[0]);
				teacher.setPARENT_CUID("");
				teacher.setREVIEW_DETAIL("");
				teacher.setREVIEW_FLAG("");
				teacher.setPosition(params[1]);
				SoapObject request = new SoapObject("http://agent.service.schoolapp.example/", "execute");
				request.addProperty("arg0", "txyTeacherInfo");
				request.addProperty("arg1", "insertPraiseService");
				request.addProperty("arg2","cuid="+praiseCuid+";growid="+params[0]+";createuser="+teacher.getCREATE_USER_ID()+";touser="+params[2]);
				request.addProperty("arg3", "json");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.bodyOut = request;
				Element[] header = SoapHeader.getElement(mAccounts);
				envelope.headerOut = header;
				HttpTransportSE ts = new HttpTransportSE(Constants.endPoint2);
				if(LogUtils.DEBUG){
					ts = new HttpTransportSE("http://ws.schoolapp.example/ws/service/commonService");
				}
				ts.call(null, envelope);
				String infos = envelope.getResponse().toString();
				JSONObject insertPraise = new JSONObject(infos);
				JSONArray insertArray = insertPraise.getJSONArray("insertPraise");
				JSONObject insertPraisePraise = (JSONObject) insertArray.get(0);
				String COLNUM = insertPraisePraise.getString("COLNUM");
				if(insertPraise.has("getCredit")){
					JSONArray insertArray1 = insertPraise.getJSONArray("getCredit");
					String num_dou = ((JSONObject) insertArray1.get(0)).getString("CREDIT");
					if(!"".equals(num_dou)&&!"0".equals(num_dou)){
						Message msg = new Message();
						msg.what = 0;
						msg.obj = num_dou;
						handler_toast.sendMessage(msg);
					}
				}
				if ("1".equals(COLNUM)) {
				} else {
					teacher = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				teacher = null;
			}
			return teacher;
		}
	}
	/**
	 * 
	 * 取消点赞
	 * 
	 */
	private void deletePraise(SelectPraiseTeacher praise) {
		DeletePraiseAsynTask deletePraiseAsynTask = new DeletePraiseAsynTask(deletePraiseLisener);
		deletePraiseAsynTask.execute(praise);
	}
	/**
	 * Removes a praise by its CUID. The object is returned only when COLNUM is "1", so
	 * deletePraiseLisener can remove that exact object from its row.
	 */
	class DeletePraiseAsynTask extends JsonAsynTask<SelectPraiseTeacher, Void, SelectPraiseTeacher>{
		public DeletePraiseAsynTask(WebServiceListener<SelectPraiseTeacher> lisener) {
			super(lisener, TeacherCircleActivity_copy.this);
		}
		@Override
		protected SelectPraiseTeacher doInBackground(SelectPraiseTeacher... params) {
			try {
				SoapObject request = new SoapObject("http://agent.service.schoolapp.example/", "execute");
				request.addProperty("arg0", "txyTeacherInfo");
				request.addProperty("arg1", "deletePraiseService");
				request.addProperty("arg2", "cuid=" + params[0].getCUID());
				request.addProperty("arg3", "json");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.bodyOut = request;
				Element[] header = SoapHeader.getElement(mAccounts);
				envelope.headerOut = header;
				HttpTransportSE ts = new HttpTransportSE(Constants.endPoint2);
				if(LogUtils.DEBUG){
					ts = new HttpTransportSE("http://ws.schoolapp.example/ws/service/commonService");
				}
				ts.call(null, envelope);
				String infos = envelope.getResponse().toString();
				JSONObject insertPraise = new JSONObject(infos);
				JSONArray insertArray = insertPraise.getJSONArray("deletePraise");
				JSONObject insertPraisePraise = (JSONObject) insertArray.get(0);
				String COLNUM = insertPraisePraise.getString("COLNUM");
				if ("1".equals(COLNUM)) {
					return params[0];
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Created together with the activity on the main thread, so credit messages posted by
	 * background tasks are shown on the UI thread; msg.obj carries the credit amount as text.
	 */
	Handler handler_toast = new Handler()  
    {  
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DvAppUtil.showToast_gold(TeacherCircleActivity_copy.this, (String) msg.obj);
		}
    };  
    /**
     * ADJUST_RESIZE keeps the input bar above the keyboard. The empty BitmapDrawable background
     * lets the popup react to outside touches.
     */
    private void showChatPopWindow() {
		chatPopuwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		chatPopuwindow.setBackgroundDrawable(new BitmapDrawable());
		chatPopuwindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		chatPopuwindow.setOutsideTouchable(true);
		chatPopuwindow.setFocusable(true);
		chatPopuwindow.update();
	}
	/**
	 * Selected emoji are appended at the end of the text, whatever the cursor position.
	 */
	OnFaceOprateListener mOnFaceOprateListener = new OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				et_chat.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			int selection = et_chat.getSelectionStart();
			String text = et_chat.getText().toString();
			// When the character before the cursor is "]", everything back to the nearest "[" goes
			// as one emoji token. For example, "hi[smile]" with the cursor at 9 finds "[" at 2 and
			// deletes 2–9. Otherwise one character is deleted, and at position 0 nothing is.
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);
				if ("]".equals(text2)) {
					int start = text.lastIndexOf("[", selection - 1);
					int end = selection;
					if (start >= 0) {
						et_chat.getText().delete(start, end);
						return;
					}
				}
				et_chat.getText().delete(selection - 1, selection);
			}
		}
	};
	
	/**
	 * Drops the image for this URI from the main disk cache, the small-image disk cache and the
	 * memory cache, so Fresco fetches it again the next time it is bound.
	 */
	private void changePhoto(Uri uri){
		Fresco.getImagePipelineFactory().getMainDiskStorageCache().remove(new SimpleCacheKey(uri.toString()));
		Fresco.getImagePipelineFactory().getSmallImageDiskStorageCache().remove(new SimpleCacheKey(uri.toString()));
		Fresco.getImagePipeline().evictFromMemoryCache(uri);
	}
	/**
	 * 获取广告信息的过程
	 */
	private void getAdServer(final String ad) {
		// The slot is kept in a field because the shared adLisener has no other way to know which
		// request it is answering.
		adnum = ad;
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(adLisener, this,false,false);
		jsonAsynTask.setEndPoint("http://ws.schoolapp.example/ws/service/commonService");
		jsonAsynTask.setArg0("TxyAd");
		jsonAsynTask.setArg1("getAdByAdpNumService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("adp_num", ad);
		// School, province, city and district prefs may hold comma-separated lists, and only the
		// first element of each is sent.
		if(schoolidlist.contains(",")){
			school_id = schoolidlist.split(",")[0];
		}else{
			school_id = schoolidlist;
		}
		hashMap.put("schoolId", school_id);
		String provincelist = PrefsUtils.readPrefs(this, "PROVINCE");
		String citylist = PrefsUtils.readPrefs(this, "CITY");
		String arealist = PrefsUtils.readPrefs(this, "DISTRICT");
		String province,city,area;
		if(provincelist.contains(",")){
			province = provincelist.split(",")[0];
		}else{
			province = provincelist;
		}
		if(citylist.contains(",")){
			city = citylist.split(",")[0];
		}else{
			city = citylist;
		}
		if(arealist.contains(",")){
			area = arealist.split(",")[0];
		}else{
			area = arealist;
		}
		hashMap.put("province", province);
		hashMap.put("city", city);
		hashMap.put("area", area);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	/**
	 * Only acts when returnCode is "000". The first served ad becomes an entry with isAd "1", and
	 * the slot's default ad becomes one with isAd "2"; both can be inserted and each one
	 * increments adlistcount.
	 */
	WebServiceListenerXml adLisener = new WebServiceListenerXml() {
		public void onComplete(String result) {
			try {
				if(result!=null){
					JSONObject jsonObject = new JSONObject(result);
					String returnCode = jsonObject.getString("returnCode");
					if("000".equals(returnCode)){
						JSONArray adp = jsonObject.getJSONArray("getAdp");
						JSONArray ad = jsonObject.getJSONArray("getAd");
						if(ad.length()!=0){
							TeacherSelectGrowing messageEntry = new TeacherSelectGrowing();
							messageEntry.setCheckAd(true);
							messageEntry.setIsAd("1");
							messageEntry.setCUID(ad.getJSONObject(0).getString("CUID"));
							messageEntry.setADP_NUM(ad.getJSONObject(0).getString("ADP_NUM"));
							messageEntry.setTITLE(ad.getJSONObject(0).getString("TITLE"));
							messageEntry.setCLICK_NUM(ad.getJSONObject(0).getString("CLICK_NUM"));
							messageEntry.setIMG_PATH(ad.getJSONObject(0).getString("IMG_PATH"));
							messageEntry.setLINK_SRC(ad.getJSONObject(0).getString("LINK_SRC"));
							messageEntry.setCLICK_NUM(ad.getJSONObject(0).getString("CLICK_NUM"));
							if("ad07".equals(adnum)){
								// ad07 goes in at index 1 only when the list holds 1 to 10
								// entries. For example, a refresh returning 10 posts gives 11 rows
								// with adlistcount 1; if both entries are inserted, the default ad
								// ends up at index 1 and the served ad moves to 2.
								if(teacherSelectGrowingLists.size()>0&&teacherSelectGrowingLists.size()<11){
									teacherSelectGrowingLists.add(1, messageEntry);
									adlistcount++;
								}
							}else if("ad08".equals(adnum)){
								// ad08 goes in at index 12 only when the list already holds more
								// than 12 entries, which normally means after the first load-more.
								if(teacherSelectGrowingLists.size()>12){
									teacherSelectGrowingLists.add(12, messageEntry);
									adlistcount++;
								}
							}
						}
						if(adp.length()!=0){
							TeacherSelectGrowing messageEntry = new TeacherSelectGrowing();
							messageEntry.setCheckAd(true);
							messageEntry.setIsAd("2");
							messageEntry.setADP_NUM(adp.getJSONObject(0).getString("ADP_NUM"));
							messageEntry.setADP_WIDTH(adp.getJSONObject(0).getString("ADP_WIDTH"));
							messageEntry.setADP_HEIGHT(adp.getJSONObject(0).getString("ADP_HEIGHT"));
							messageEntry.setCLICK_NUM(adp.getJSONObject(0).getString("CLICK_NUM"));
							messageEntry.setIMG_PATH(adp.getJSONObject(0).getString("DEFAULT_IMG_PATH"));
							messageEntry.setLINK_SRC(adp.getJSONObject(0).getString("DEFAULT_SRC"));
							if("ad07".equals(adnum)){
								if(teacherSelectGrowingLists.size()>0&&teacherSelectGrowingLists.size()<11){
									teacherSelectGrowingLists.add(1, messageEntry);
									adlistcount++;
								}
							}else if("ad08".equals(adnum)){
								if(teacherSelectGrowingLists.size()>12){
									teacherSelectGrowingLists.add(12, messageEntry);
									adlistcount++;
								}
							}
						}
						// The same list is passed again only to make the adapter redraw with the
						// inserted ads.
						theacherCircleAdapter.setTeacherGrowBeanList(teacherSelectGrowingLists);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Reports an ad click for the given slot and ad CUID. The response is ignored, because
	 * addAdClickLisener does nothing with it.
	 */
	private void getClickAdnum(final String ad_num, String ad_cuid) {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(addAdClickLisener, getApplicationContext(),false,false);
		jsonAsynTask.setEndPoint("http://ws.schoolapp.example/ws/service/commonService");
		jsonAsynTask.setArg0("TxyAd");
		jsonAsynTask.setArg1("clickAdService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("adp_num", ad_num);
		hashMap.put("cuid", ad_cuid);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	WebServiceListenerXml addAdClickLisener = new WebServiceListenerXml() {
		@Override
		public void onComplete(String result) {
		}
	};
}
