/*
 * Shows one class notice passed in through the Intent: it fills the header, renders the HTML body
 * in a WebView and lists attachments, then starts JsonAsynTaskXml web-service calls. The first
 * call records a view, and its response fills the unread-reader panel and may show a credit toast.
 * A second call looks up an ad for the banner, and a third, sent after the user confirms, deletes
 * the notice. Each listener runs when its response arrives and writes into shared fields (result,
 * adlist, adplist) that onClick reads later. initData must run before initView, because initView
 * and the delete-button check both use messageEntry.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.FileResultBean;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.HtmlRegexpUtil;
import com.example.tongxinyuan.util.KeyUtil;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.NoScrollGridView;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.activity.InformationNoReadActivity;
import com.minovan.txy.activity.WebViewActivity;
import com.minovan.txy.adapter.IconAdapter;
import com.minovan.txy.bean.IconBean;
import com.minovan.txy.bean.InformationMessageEntry;
import com.minovan.txy.flake.DvAppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header views (back, unread, ad banner, delete), while
 * attachment rows use the separate clickListener.
 */
public class ClassNewsPublishDetailActivity extends Activity implements OnClickListener {

	private TextView tv_num,title,content;
	private TextView tv_detail_noread, tv_text_date, tv_time, tv_school_name, tv_text_info, tv_text_title, tv_noread,tv_ok;
	/**
	 * mAccounts is the signed-in account; it is compared with the notice creator and with each
	 * reader's USERNAME. type selects between the two display modes below.
	 */
	private String mAccounts,type,school_id;
	private RelativeLayout tab_back_button,li_ad_detail,rr_noread;
	private InformationMessageEntry messageEntry;
	private LinearLayout ll_attachment,ll_ad_Parent;
	private WebView wb_content;
	private SimpleDraweeView ad_image;
	private NoScrollGridView gv_icon_noread;
	/**
	 * adlist gets the first real ad and adplist gets the default slot entry. After a successful ad
	 * response at most one of them holds a single item, and the banner and its click use adlist
	 * before adplist.
	 */
	private List<InformationMessageEntry> adlist,adplist;
	/**
	 * Raw response of the view-count call, kept so the unread button can forward it. It stays null
	 * until that response arrives.
	 */
	protected String result;
	/**
	 * Copied from messageEntry in initView and sent as the key of the delete request.
	 */
	private String cuid="";
	private String TENANT_ID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the remove in onDestroy so the application-wide list only holds live
		// instances.
		ProjectApplication.activitys.add(this);
		type = PrefsUtils.readPrefs(this, "type");
		mAccounts = PrefsUtils.readPrefs(getApplicationContext(), "mAccounts");
		TENANT_ID = PrefsUtils.readPrefs(this, "TENANT_ID");
		adlist = new ArrayList<InformationMessageEntry>();
		adplist = new ArrayList<InformationMessageEntry>();
		setContentView(R.layout.information_detail);
		// initData has to come first: initView reads messageEntry right away, and so does the
		// creator check below.
		initData();
		initView();
		initLisener();
		// Only the creator of the notice sees the delete button.
		if (!mAccounts.equals(messageEntry.getCreate_user())) {
			tv_ok.setVisibility(View.GONE);
		}else{
			tv_ok.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}

	private void initLisener() {
		tab_back_button.setOnClickListener(this);
		tv_detail_noread.setOnClickListener(this);
		li_ad_detail.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
	}

	/**
	 * Binds the views, fills the header and body from messageEntry, adds one row per attachment,
	 * and starts the ad and view-count requests.
	 */
	private void initView() {
		
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText("删除");
		cuid=messageEntry.getCuid();
		String nikeName_parent = messageEntry.getCreate_user_name();
		String create_time = messageEntry.getCreate_time();
		String nikeName = PrefsUtils.readPrefs(this, "nikeName");
		String info_content = messageEntry.getInfo_content();
		String desc1 = messageEntry.getDesc1();
		tv_detail_noread = (TextView) findViewById(R.id.tv_detail_noread);// 未浏览
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		TextView tv_add = (TextView) findViewById(R.id.tv_add);// 确定
		((TextView) findViewById(R.id.tv_title_name)).setText("班级通知详情");// 标题
		tv_school_name = (TextView) findViewById(R.id.tv_school_name);// 学校名
		tv_text_info = (TextView) findViewById(R.id.tv_text_info);// 标题
		tv_text_title = (TextView) findViewById(R.id.tv_text_title);// 标题内容
		tv_time = (TextView) findViewById(R.id.tv_time);// 日期
		tv_text_date = (TextView) findViewById(R.id.tv_text_date);// 详细日期
		rr_noread = (RelativeLayout) findViewById(R.id.rr_noread);// 未阅读隐藏
		wb_content = (WebView) findViewById(R.id.wb_content);// 内容
		tab_back_button = (RelativeLayout) findViewById(R.id.rr_title_back);// 返回
		ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);// 附件
		ll_ad_Parent = (LinearLayout) findViewById(R.id.ll_ad_Parent);// 广告需要隐藏的linear
		gv_icon_noread = (NoScrollGridView) findViewById(R.id.gv_icon_noread);// 未阅读icon列表
		tv_noread = (TextView) findViewById(R.id.tv_noread);// 未阅读条数
		li_ad_detail = (RelativeLayout) findViewById(R.id.li_ad_detail);
		title = (TextView) findViewById(R.id.tv_ad_title);
		content = (TextView) findViewById(R.id.tv_ad_content);
		ad_image = (SimpleDraweeView) findViewById(R.id.iv_addetail_image);
		
		if ("1012".equals(type)) {
			tv_add.setVisibility(View.GONE);
		} else {
			tv_add.setVisibility(View.VISIBLE);
		}
		tv_add.setVisibility(View.GONE);
		// Only starts the request; the banner is filled later by adLisener.
		getAd(); // 获取广告图
		// substring(5) drops the first five characters of create_time, so a "yyyy-MM-dd HH:mm"
		// value shows as "MM-dd HH:mm". A value shorter than five characters throws.
		tv_text_date.setText("班级通知  " + nikeName_parent + "   " + create_time.substring(5));
		// For type "1012", the "$sname$" placeholder in desc1 is replaced by the stored nikeName.
		// For example, desc1 "$sname$" with nikeName "Li" shows "Li家长:". This mode also hides the
		// unread panel, and the other mode hides the ad container.
		if ("1012".equals(type)) {
			String userName = desc1.replace("$sname$", nikeName);
			tv_text_info.setText(userName + ":");
			if (desc1.contains("$sname$")) {
				tv_text_info.setText(userName + "家长:");
			} else if ("".equals(desc1)) {
				tv_text_info.setText(userName);
			} else {
				tv_text_info.setText(userName + ":");
			}
			rr_noread.setVisibility(View.GONE);
		} else {
			// In this mode only an exact "$sname$" gets the matching label. An empty desc1 clears
			// the text, and any other value shows the generic greeting.
			if ("$sname$".equals(desc1)) {
				tv_text_info.setText("智能匹配:");
			} else if ("".equals(desc1)) {
				tv_text_info.setText("");
			} else {
				tv_text_info.setText("各位家长:");
			}
			ll_ad_Parent.setVisibility(View.GONE);
		}
		tv_time.setText(create_time.substring(5));// 时间
		tv_school_name.setText(messageEntry.getDesc2());
		tv_text_title.setText(messageEntry.getInfo_title());
		// Turns relative upload paths into absolute ones by prefixing Constants.PicturePath,
		// because the body loads with a null base URL. "/txy/upload/ckfinder/userfiles/a.png"
		// becomes PicturePath + "txy/upload/ckfinder/userfiles/a.png", with the leading slash
		// dropped.
		info_content = info_content.replaceAll("/txy/upload/ckfinder/userfiles", Constants.PicturePath + "txy/upload/ckfinder/userfiles");
		info_content = HtmlRegexpUtil.changeWidthAndHeight(info_content, getApplicationContext()); // 为了判断图片大小,修改长度
		wb_content.loadDataWithBaseURL(null, info_content, "text/html", "UTF-8", null);
		tv_num = (TextView) findViewById(R.id.tv_num);
		ArrayList<FileResultBean> selectAttachments = messageEntry.getSelectFileResult();
		// The attachment section stays in its layout state when the list is null or empty.
		if (selectAttachments != null && selectAttachments.size() != 0) {
			tv_num.setText("附件:共" + selectAttachments.size() + "个");
			ll_attachment.setVisibility(View.VISIBLE);
			for (int i = 0; i < selectAttachments.size(); i++) {
				View inflate = View.inflate(getApplicationContext(), R.layout.item_attachment, null);
				TextView tv_name = (TextView) inflate.findViewById(R.id.tv_name);
				ImageView iv_icon = (ImageView) inflate.findViewById(R.id.iv_icon);
				tv_name.setText(selectAttachments.get(i).getFILE_NAME());
				inflate.setOnClickListener(clickListener);
				// The row id is set to the list index, so clickListener can find the matching
				// FileResultBean through v.getId().
				inflate.setId(i);
				// The extension is taken after the last dot and lowercased, so "Plan.DOCX" gives
				// "docx". A name without a dot gives lastIndexOf -1, so the whole name is looked
				// up as the extension.
				String filemime=MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(selectAttachments.get(i).getFILE_NAME()
						.substring(selectAttachments.get(i).getFILE_NAME().lastIndexOf(".")+1).toLowerCase());
				// Related MIME types collapse to one stored type, for example docx becomes
				// application/msword. That value travels with the bean to AttachmentActivity. A
				// type that matches no branch keeps the default icon and its MIMETYPE is not set
				// here.
				if ("application/msword".equals(filemime)||"application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(filemime)) {
					iv_icon.setImageResource(R.drawable.doc);
					selectAttachments.get(i).setMIMETYPE("application/msword");
				} else if ("application/vnd.ms-excel".equals(filemime)||"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(filemime)) {
					iv_icon.setImageResource(R.drawable.xls);
					selectAttachments.get(i).setMIMETYPE("application/vnd.ms-excel");
				} else if ("application/zip".equals(filemime)||"application/rar".equals(filemime)) {
					iv_icon.setImageResource(R.drawable.rar);
					selectAttachments.get(i).setMIMETYPE("application/zip");
				} else if ("text/plain".equals(filemime)) {
					iv_icon.setImageResource(R.drawable.txt);
					selectAttachments.get(i).setMIMETYPE("text/plain");
				} else if ("image/png".equals(filemime)||"image/jpeg".equals(filemime)||"image/JPG".equals(filemime)) {
					iv_icon.setImageResource(R.drawable.jpg);
					selectAttachments.get(i).setMIMETYPE("image/png");
				} else if ("application/pdf".equals(filemime)) {
					iv_icon.setImageResource(R.drawable.pdf);
					selectAttachments.get(i).setMIMETYPE("application/pdf");
				} else if ("application/vnd.ms-powerpoint".equals(filemime)) {
					iv_icon.setImageResource(R.drawable.ppt);
					selectAttachments.get(i).setMIMETYPE("application/vnd.ms-powerpoint");
				} else if ("application/x-shockwave-flash".equals(filemime)) {
					iv_icon.setImageResource(R.drawable.wav);
					selectAttachments.get(i).setMIMETYPE("application/x-shockwave-flash");
				}
				ll_attachment.addView(inflate);
			}
		}
		// Runs every time the screen is built, so each opening records a view.
		addClickNumber(messageEntry.getCuid());
		
		
	}

	// 添加点击量
	private void addClickNumber(String cuid) {
		// A fresh row id is generated for each request.
		String id = "" + KeyUtil.getTableID();
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(addClickLisener, getApplicationContext(), false, false);
		jsonAsynTask.setEndPoint(Constants.endPoint1);
		// Debug builds send this request to a different endpoint.
		if(LogUtils.DEBUG){
			jsonAsynTask.setEndPoint("http://ws.service.example/zk-ws/service/commonService");
		}
		jsonAsynTask.setArg0("TxyInfo");
		jsonAsynTask.setArg1("clickTxyInfoService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("id", id);
		hashMap.put("cuid", cuid);
		// type is fixed to "1014" for this service, and the user's own type goes in utype.
		hashMap.put("type", "1014");
		hashMap.put("operatorId",mAccounts);
		hashMap.put("tenantId", TENANT_ID);
		hashMap.put("utype", type);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}

	private void initData() {
		// Callers must put a messageEntry extra in the Intent, because every later step
		// dereferences it.
		messageEntry = (InformationMessageEntry) getIntent().getSerializableExtra("messageEntry");
		school_id = getIntent().getStringExtra("school_Id");
	}
	/**
	 * Shows the credit count carried in msg.obj as a gold toast. The view-count listener posts to
	 * it instead of showing the toast itself.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DvAppUtil.showToast_gold(ClassNewsPublishDetailActivity.this, (String)msg.obj);
		}
	};
	// 获取广告图
		private void getAd() {
			JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(adLisener, this, false, false);
			jsonAsynTask.setEndPoint("http://ws.service.example/zk-ws/service/commonService");
			jsonAsynTask.setArg0("TxyAd");
			jsonAsynTask.setArg1("getAdByAdpNumService");
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("adp_num", "ad06");
			hashMap.put("schoolId", school_id);
			String provincelist = PrefsUtils.readPrefs(this, "PROVINCE");
			String citylist = PrefsUtils.readPrefs(this, "CITY");
			String arealist = PrefsUtils.readPrefs(this, "DISTRICT");
			String province, city, area;
			if (provincelist.contains(",")) {
				province = provincelist.split(",")[0];
			} else {
				province = provincelist;
			}
			if (citylist.contains(",")) {
				city = citylist.split(",")[0];
			} else {
				city = citylist;
			}
			if (arealist.contains(",")) {
				area = arealist.split(",")[0];
			} else {
				area = arealist;
			}
			hashMap.put("province", province);
			hashMap.put("city", city);
			hashMap.put("area", area);
			jsonAsynTask.setParams(hashMap);
			jsonAsynTask.execute();
		}
		/**
		 * Opens the attachment whose list index equals the tapped row's id, as assigned in
		 * initView.
		 */
		private OnClickListener clickListener = new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(ClassNewsPublishDetailActivity.this, AttachmentActivity.class);
				intent.putExtra("fileResultBean", messageEntry.getSelectFileResult().get(v.getId()));
				startActivity(intent);
			}
		};
		// 添加点击量监听
		WebServiceListenerXml addClickLisener = new WebServiceListenerXml() {

			public void onComplete(String result) {
				// A null result is treated as a network failure and only shows a toast.
				if (result == null) {
					Toast.makeText(getApplicationContext(), "数据获取失败 ，请检查网络！", Toast.LENGTH_SHORT).show();
				} else {
					// Stored before parsing, so the unread screen can still receive the raw text
					// if parsing below fails.
					ClassNewsPublishDetailActivity.this.result = result;
					// The "1012" mode has no unread panel, so only the credit count is read.
					if ("1012".equals(type)) {
						try {
							JSONObject rootObject = new JSONObject(result);
							if(rootObject.has("getCredit")){
								JSONArray getCredit = rootObject.getJSONArray("getCredit");
								String num_dou = ((JSONObject)getCredit.get(0)).getString("COUNT");
								// The toast is skipped when COUNT is empty or "0".
								if(!"".equals(num_dou)&&!"0".equals(num_dou)){
									Message msg = new Message();
									msg.what=0;
									msg.obj=num_dou;
									handler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						try {
							JSONObject rootObject = new JSONObject(result);
							// notReadUser is required. If it is missing, getJSONArray throws and
							// the catch below leaves the panel empty.
							JSONArray notreadArray = rootObject.getJSONArray("notReadUser");
							if(rootObject.has("getCredit")){
								JSONArray getCredit = rootObject.getJSONArray("getCredit");
								String num_dou = ((JSONObject)getCredit.get(0)).getString("COUNT");
								if(!"".equals(num_dou)&&!"0".equals(num_dou)){
									Message msg = new Message();
									msg.what=0;
									msg.obj=num_dou;
									handler.sendMessage(msg);
								}
							}
							ArrayList<IconBean> iconBeanNoReadList = new ArrayList<IconBean>();
							for (int i = 0; i < notreadArray.length(); i++) {
								// No more than the first five unread users are shown as icons.
								if(i==5){
									break;
								}
								JSONObject notReadUser = (JSONObject) notreadArray.get(i);
								String NAME = notReadUser.getString("NAME");
								String USERNAME = notReadUser.getString("USERNAME");
								IconBean iconBean = new IconBean();
								iconBean.setNAME(NAME);
								iconBean.setUSERNAME(USERNAME);
								iconBeanNoReadList.add(iconBean);
							}
							IconAdapter iconNoReadAdapter = new IconAdapter(getApplicationContext());
							gv_icon_noread.setAdapter(iconNoReadAdapter);
							iconNoReadAdapter.setLists(iconBeanNoReadList);
							JSONArray haveReadUser = rootObject.getJSONArray("haveReadUser");
							// When the viewer is not yet in haveReadUser, one extra reader is
							// counted. With 3 read (without self) and 4 unread, count is 8 and the
							// label shows (4/8). With self among 3 read, count is 7 and it shows
							// (4/7). The numerator always equals the notReadUser length.
							if(!checkSelf(haveReadUser)){//已浏览列表中是否含有自己，false是未查看
								int count = haveReadUser.length() + 1 + rootObject.getJSONArray("notReadUser").length();
								tv_noread.setText("未浏览(" + (count - haveReadUser.length()-1) + "/" + count + ")");
							}else{//true是已查看
								int count = haveReadUser.length() + rootObject.getJSONArray("notReadUser").length();
								tv_noread.setText("未浏览(" + (count - haveReadUser.length()) + "/" + count + ")");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Returns true as soon as any reader's USERNAME equals the signed-in account.
			private boolean checkSelf(JSONArray readUserList) throws JSONException {
				for(int j=0;j<readUserList.length();j++){
					JSONObject readUser = (JSONObject)readUserList.get(j);
					String USERNAME = readUser.getString("USERNAME");
					if(USERNAME.equals(mAccounts)){//自己查看了
						return true;
					}
				}
				return false;
			}
		};
		// 获取广告图监听
		WebServiceListenerXml adLisener = new WebServiceListenerXml() {

			// The ad lists change only when returnCode is "000", and both getAdp and getAd must be
			// present or getJSONArray throws.
			public void onComplete(String result) {
				try {
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						String returnCode = jsonObject.getString("returnCode");
						if ("000".equals(returnCode)) {
							JSONArray adp = jsonObject.getJSONArray("getAdp");
							JSONArray ad = jsonObject.getJSONArray("getAd");
							if (ad != null || ad.length() != 0) {
								adlist.clear();
							}
							if (adp != null || adp.length() != 0) {
								adplist.clear();
							}
							// When there is no real ad, a default entry built from the first slot
							// record is used, with isAd "2". Otherwise the first real ad is used,
							// with isAd "1", but only when slot data is also present.
							if (ad == null || ad.length() == 0) { // 广告图没数据
								InformationMessageEntry messageEntry = new InformationMessageEntry();
								messageEntry.setCheckAd(true);
								messageEntry.setIsAd("2");
								messageEntry.setADP_NUM(adp.getJSONObject(0).getString("ADP_NUM"));
								messageEntry.setADP_WIDTH(adp.getJSONObject(0).getString("ADP_WIDTH"));
								messageEntry.setADP_HEIGHT(adp.getJSONObject(0).getString("ADP_HEIGHT"));
								messageEntry.setCLICK_NUM(adp.getJSONObject(0).getString("CLICK_NUM"));
								messageEntry.setIMG_PATH(adp.getJSONObject(0).getString("DEFAULT_IMG_PATH"));
								messageEntry.setLINK_SRC(adp.getJSONObject(0).getString("DEFAULT_SRC"));
								adplist.add(messageEntry);
							} else { // 广告图有数据
								if (adp != null && adp.length() != 0) {
									InformationMessageEntry messageEntry = new InformationMessageEntry();
									messageEntry.setCheckAd(true);
									messageEntry.setIsAd("1");
									messageEntry.setCUID(ad.getJSONObject(0).getString("CUID"));
									messageEntry.setADP_NUM(ad.getJSONObject(0).getString("ADP_NUM"));
									messageEntry.setTITLE(ad.getJSONObject(0).getString("TITLE"));
									messageEntry.setCLICK_NUM(ad.getJSONObject(0).getString("CLICK_NUM"));
									messageEntry.setIMG_PATH(ad.getJSONObject(0).getString("IMG_PATH"));// IMG_PATH
									messageEntry.setLINK_SRC(ad.getJSONObject(0).getString("LINK_SRC"));
									messageEntry.setCONTENT(ad.getJSONObject(0).optString("CONTENT"));
									adlist.add(messageEntry);
								}

							}
						}
						// The default slot entry shows the image alone, with title and content
						// hidden. When neither list has an entry, the banner keeps its layout
						// visibility.
						if (adlist.size() == 0 || adlist == null) { // web广告图
							if (adplist.size() == 0 || adplist == null) {
								// 原生广告图没数据

							} else {
								li_ad_detail.setVisibility(View.VISIBLE);
								title.setVisibility(View.GONE);
								content.setVisibility(View.GONE);
								String url = adplist.get(0).getIMG_PATH();
								if(url.contains("http://")||url.contains("https://")){
									Uri uri = Uri.parse(url);
									// Cached copies are evicted first, so an image replaced on the
									// server at the same URL is fetched again.
									changePhoto(uri);
									ad_image.setImageURI(uri);
								}else if(!"".equals(url)){
									 Uri uri = Uri.parse(Constants.imageGrowPath+url);
									 changePhoto(uri);
									 ad_image.setImageURI(uri);
								}
							}
						} else { // web广告图有数据
							li_ad_detail.setVisibility(View.VISIBLE);
							title.setText(adlist.get(0).getTITLE());
							content.setText(adlist.get(0).getCONTENT());
							String url = adlist.get(0).getIMG_PATH();
							 if(url.contains("http://")||url.contains("https://")){
								 Uri uri = Uri.parse(url);
								 changePhoto(uri);
								 ad_image.setImageURI(uri);
							 }else if(!"".equals(url)){
								 Uri uri = Uri.parse(Constants.imageGrowPath+url);
								 changePhoto(uri);
								 ad_image.setImageURI(uri);
							 }
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// 添加广告点击数监听
		WebServiceListenerXml addAdClickLisener = new WebServiceListenerXml() {

			public void onComplete(String result) {
			}
		};
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rr_title_back:
				finish();
				break;
			case R.id.tv_detail_noread:
				Intent intent = new Intent(ClassNewsPublishDetailActivity.this, InformationNoReadActivity.class);
				// Without a view-count response the tap does nothing.
				if (result != null) {
					intent.putExtra("result", result);
					startActivity(intent);
				}
				break;
			case R.id.tv_ok://删除
				alertDialog(cuid);
				break;
			case R.id.li_ad_detail:
				String adurl = "";
				// Uses the same preference as the banner. Only a real ad with a non-empty link has
				// its click counted, while the default slot link opens without counting.
				if (adlist.size() == 0 || adlist == null) { // web广告图
					if (adplist.size() == 0 || adplist == null) {
						// 原生广告图没数据
					} else {
						adurl = adplist.get(0).getLINK_SRC();
					}
				} else { // web广告图有数据
					adurl = adlist.get(0).getLINK_SRC();
					String ad_num = adlist.get(0).getADP_NUM();
					String ad_cuid = adlist.get(0).getCUID();
					if (!"".equals(adurl))
						addAdNumber(ad_num, ad_cuid);
				}
				if (!"".equals(adurl)) {
					Intent adintent = new Intent(ClassNewsPublishDetailActivity.this, WebViewActivity.class);
					adintent.putExtra("url", adurl);
					adintent.putExtra("activity", "ClassNewsPublishDetailActivity");
					startActivity(adintent);
				}
				break;
			}
		}

		// 广告点击数
		private void addAdNumber(String ad_num, String ad_cuid) {
			// Records one click for the given slot and ad cuid.
			JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(addAdClickLisener, getApplicationContext(), false, false);
			jsonAsynTask.setEndPoint("http://ws.service.example/zk-ws/service/commonService");
			jsonAsynTask.setArg0("TxyAd");
			jsonAsynTask.setArg1("clickAdService");
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("adp_num", ad_num);
			hashMap.put("cuid", ad_cuid);
			jsonAsynTask.setParams(hashMap);
			jsonAsynTask.execute();
		}
		// 改变照片
		private void changePhoto(Uri uri) {
			Fresco.getImagePipelineFactory().getMainDiskStorageCache().remove(new SimpleCacheKey(uri.toString()));
			Fresco.getImagePipelineFactory().getSmallImageDiskStorageCache().remove(new SimpleCacheKey(uri.toString()));
			Fresco.getImagePipeline().evictFromMemoryCache(uri);
		}
		/**
		 * The dialog is shown first, and then its window content is replaced by the custom confirm
		 * layout.
		 */
		private void alertDialog(final String cuid) {//弹窗提醒删除
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			Window window = dlg.getWindow();
			// 设置窗口的内容页面
			View view = View.inflate(this, R.layout.dialog_del, null);
			TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_exit.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					// Sends the delete and closes the dialog right away; the outcome is reported
					// later by delLisener.
					del(cuid);
					dlg.dismiss();

				}
			});
			tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					dlg.dismiss();

				}
			});
			window.setContentView(view);

		}
		private void del(String cuid) {
			JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(delLisener, this, true, false);
			jsonAsynTask.setEndPoint("http://ws.service.example/zk-ws/service/commonService");
			jsonAsynTask.setArg0("TxyInfo");
			jsonAsynTask.setArg1("deleteInfoService");
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("cuid", cuid);
			jsonAsynTask.setParams(hashMap);
			jsonAsynTask.execute();
		}
		WebServiceListenerXml delLisener = new WebServiceListenerXml() {
			
			// Success requires returnCode "000" and COLNUM "1". In that case it sets result code 1
			// for the calling screen and finishes. Every other path, including a parse error,
			// shows a failure toast.
			public void onComplete(String result) {
				if(result!=null){
					try {
						JSONObject rootObject = new JSONObject(result);
						String returnCode = rootObject.getString("returnCode");
						if("000".equals(returnCode)){
							JSONArray ja=rootObject.getJSONArray("deleteInfo");
							String colnum =((JSONObject)ja.get(0)).getString("COLNUM");
							if("1".equals(colnum)){
								Toast.makeText(ClassNewsPublishDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								setResult(1,new Intent());
								finish();
							}else{
								Toast.makeText(ClassNewsPublishDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ClassNewsPublishDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ClassNewsPublishDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ClassNewsPublishDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
}
