/*
 * Shows a two-tab list of information messages: received ones from selectTxyInfoService and the
 * user's own from selectMyInfoService, paged ten at a time through pull-to-refresh and load-more.
 * A first-page reply replaces its tab's list and then asks for the "ad01" slot, whose entries go
 * in at index 1. The first load-more of that page asks for the "ad02" slot, whose entries go in at
 * index 12. adlistcount counts the ad rows in the list so that load-more offsets skip them.
 * isRecice picks which list the shared adapter shows and which request a refresh sends. Taps open
 * either the detail screen or an ad's web page.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.InformationListAdapter;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.FileResultBean;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.AbOnListViewListener;
import com.example.tongxinyuan.view.AbPullListView;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.minovan.txy.activity.WebViewActivity;
import com.minovan.txy.bean.InformationMessageEntry;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both the two-tab data and the network listeners live here; every listener runs its result back
 * into the same adapter, so the field isRecice decides whose list is displayed at any moment.
 */
public class KindergartenConsulteListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	protected static final String TAG = "KindergartenConsulteActivity";
	private String mAccounts;
	private String TENANT_ID;
	private TextView tv_add;
	private String type;
	/**
	 * Created lazily by the first received reply; first-page replies clear and refill it,
	 * load-more replies append to it, and adLisener inserts ad rows into it.
	 */
	protected ArrayList<InformationMessageEntry> reciveLists;
	private TextView tab_title_name;
	private RelativeLayout tab_back_button;
	private AbPullListView lv_list;
	private InformationListAdapter adapter;
	private Button bt_myrecived;
	private Button bt_mysend;
	/**
	 * Stays null until the sent tab is first opened or a send request is made; onClick uses that
	 * null to decide whether to fetch instead of showing the cached list.
	 */
	private ArrayList<InformationMessageEntry> sendLists;
	/**
	 * True while the received tab is showing; listeners only push their list into the adapter and
	 * stop the spinner when this matches their tab.
	 */
	private boolean isRecice = true;
	/**
	 * Passed to startActivityForResult for both the add and the detail screens; onActivityResult
	 * compares against the literal 1, which equals this value.
	 */
	private int requestCode = 1;
	private LinearLayout ll_bottom;
	private String schoolidlist;
	private String adnum;
	/**
	 * Number of ad rows in the current list. A first-page reply resets it to 0 and each inserted
	 * ad adds 1. Example: 10 messages plus one ad give an adapter count of 11, so load-more asks
	 * the server for offset 11 - 1 = 10.
	 */
	private int adlistcount;
	private String typestr;
	/**
	 * These two counters are 0 until a load-more reply arrives for their tab; they make the "ad02"
	 * request happen only once after each first page.
	 */
	private int reviceloadmorenum;
	private int sendloadmorenum;
	/**
	 * Set only inside getAdServer to the first school id, and forwarded to the detail screen; it
	 * is null until the first ad request has been built.
	 */
	private String school_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_kindergarten_consulte);
		// The account and tenant must be read before initView, because initView starts the first
		// received request with them.
		mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
		TENANT_ID = PrefsUtils.readPrefs(this, "TENANT_ID");
		type = PrefsUtils.readPrefs(getApplicationContext(), "type");
		schoolidlist = PrefsUtils.readPrefs(getApplicationContext(), "SCHOOLID");
		initData();
		initView();
		initLisener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}
	
	@Override
	protected void onResume() {
		// When the "photo_ad" preference is the empty string, nothing is evicted.
		String photo_ad = PrefsUtils.readPrefs(this, "photo_ad");
		if (!"".equals(photo_ad)) {
			Uri uri = Uri.parse(photo_ad);
			// 清除缓存对应的内存和硬盘缓存
			Fresco.getImagePipelineFactory().getMainDiskStorageCache()
					.remove(new SimpleCacheKey(uri.toString()));
			Fresco.getImagePipelineFactory().getSmallImageDiskStorageCache()
					.remove(new SimpleCacheKey(uri.toString()));
			Fresco.getImagePipeline().evictFromMemoryCache(uri);
		}
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		// Redraws rows when returning to this screen, so read counts changed in onItemClick become
		// visible.
		adapter.notifyDataSetChanged();
		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the current tab's first page only when the launched screen returned a data
		// intent; the spinner stays hidden (isShow false).
		if (requestCode == 1 && data != null) {
			if (isRecice) {
				getReciveInfoFromServer(0, 10, false, false);
			} else {
				getSendInfoFromServer(0, 10, false, false);
			}
		}
	}

	private void initLisener() {
		tv_add.setOnClickListener(this);
		tab_back_button.setOnClickListener(this);
		lv_list.setOnItemClickListener(this);
		bt_myrecived.setOnClickListener(this);
		bt_mysend.setOnClickListener(this);
		// Without a network, both callbacks stop the header or footer spinner at once, so it does
		// not hang waiting for a request that was never sent.
		lv_list.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				if (!NetworkUtils.checkNet(KindergartenConsulteListActivity.this)) {
					lv_list.stopRefresh();
				} else {
					if(isRecice){
						getReciveInfoFromServer(0, 10, true, false);
					}else{
						getSendInfoFromServer(0, 10, true, false);
					}
				}
			}
			
			@Override
			public void onLoadMore() {
				if (!NetworkUtils.checkNet(KindergartenConsulteListActivity.this)) {
					lv_list.stopLoadMore();
				} else {
					if(isRecice){
						// The offset is the number of real messages loaded so far. Example: 12
						// rows of which 2 are ads give "limit 10, 10".
						getReciveInfoFromServerRefresh(adapter.getCount() - adlistcount, 10, false, false);
					}else{
						getSendInfoFromServerRefresh(adapter.getCount() - adlistcount, 10, false, false);
					}
				}
				
			}
		});
	}
	

	private void initView() {
		tv_add = (TextView) findViewById(R.id.tv_add);
		// The add entry is visible only when the "RoleMenu" preference string contains this id.
		if(!PrefsUtils.readPrefs(getApplicationContext(), "RoleMenu").contains("14032420022858080")){
			tv_add.setVisibility(View.GONE);
		}else{
			tv_add.setVisibility(View.VISIBLE);
		}
		bt_myrecived = (Button)findViewById(R.id.bt_myrecived);
		bt_mysend = (Button)findViewById(R.id.bt_mysend);
		lv_list = (AbPullListView)findViewById(R.id.lv_list);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// Both the pull header and the load-more footer use the same circular progress drawable.
		lv_list.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		lv_list.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		tv_add = (TextView) findViewById(R.id.tv_add);
		// For this user type, the add button, both tab buttons and the bottom bar are hidden,
		// leaving only the received list, which is the tab shown by default.
		if("1012".equals(type)){
			tv_add.setVisibility(View.GONE);
			bt_mysend.setVisibility(View.GONE);
			bt_myrecived.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
			findViewById(R.id.tv_add).setVisibility(View.GONE);
		}
		
		tab_title_name = (TextView)findViewById(R.id.tv_title_name);
		tab_title_name.setText(R.string.kindergartenInformation);
		tab_back_button = (RelativeLayout)findViewById(R.id.rr_title_back);
		adapter = new InformationListAdapter(KindergartenConsulteListActivity.this);
		lv_list.setAdapter(adapter);
		// The "name" extra, when present and not empty, is passed to deletChatNew, as initData
		// does with the "ID" extra.
		String name = getIntent().getStringExtra("name");
		if (name != null && !"".equals(name)) {
			ProjectApplication.deletChatNew(name);
		}
		// Both load-more counters start at 0 so that the first load-more of each tab requests
		// "ad02"; then the received first page is fetched with the spinner shown.
		reviceloadmorenum = 0;
		sendloadmorenum= 0;
		getReciveInfoFromServer(0, 10, true, false);

	}

	private void initData() {
		String id = getIntent().getStringExtra("ID");
		if (id != null) {
			ProjectApplication.deletChatNew(id);
		}
	}
	//获取广告
	private void getAdServer(String ad, String type) {
			// adLisener reads these two fields when the reply arrives, so a reply is always placed
			// according to whichever call ran last.
			adnum = ad;
			typestr = type;
			JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(adLisener, KindergartenConsulteListActivity.this, false, false);
			jsonAsynTask.setEndPoint("http://ws.school-service.example/zk-ws/service/commonService");
			jsonAsynTask.setArg0("TxyAd");
			jsonAsynTask.setArg1("getAdByAdpNumService");
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("adp_num", ad);
			/*多个幼儿园时取第一个*/
			if (schoolidlist.contains(",")) {
				school_id = schoolidlist.split(",")[0];
			} else {
				school_id = schoolidlist;
			}
			hashMap.put("schoolId", school_id);
			// Province, city and district preferences may hold comma-separated lists; like the
			// school id, only the first element is sent. Example: "a,b" sends "a", and "a" sends
			// "a".
			String provincelist = PrefsUtils.readPrefs(this, "PROVINCE");
			String citylist = PrefsUtils.readPrefs(this, "CITY");
			String arealist = PrefsUtils.readPrefs(this, "DISTRICT");
			String province;
			String city;
			String area;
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
	 * Needs returnCode "000". The first element of getAd becomes an ad row with isAd "1"; the
	 * first element of getAdp becomes a row with isAd "2", using the default image and link. Both
	 * are placed by the same rules, and the getAd row is tried first.
	 */
	WebServiceListenerXml adLisener = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
			try {
				if (null != result) {
					JSONObject jsonObject = new JSONObject(result);
					if ("000".equals(jsonObject.getString("returnCode"))) {
						JSONArray adp = jsonObject.getJSONArray("getAdp");
						JSONArray ad = jsonObject.getJSONArray("getAd");
						InformationMessageEntry messageEntry;
						// Placement: "ad01" goes in at index 1 only while the list holds 1 to 10
						// items, and takes item 0's create time; "ad02" goes in at index 12 only
						// when more than 12 items exist, and takes item 11's time.
						if (ad.length() != 0) {
							messageEntry = new InformationMessageEntry();
							messageEntry.setCheckAd(true);
							messageEntry.setIsAd("1");
							messageEntry.setCUID(ad.getJSONObject(0).getString("CUID"));
							messageEntry.setADP_NUM(ad.getJSONObject(0).getString("ADP_NUM"));
							messageEntry.setTITLE(ad.getJSONObject(0).getString("TITLE"));
							messageEntry.setCLICK_NUM(ad.getJSONObject(0).getString("CLICK_NUM"));
							messageEntry.setIMG_PATH(ad.getJSONObject(0).getString("IMG_PATH"));
							messageEntry.setLINK_SRC(ad.getJSONObject(0).getString("LINK_SRC"));
							messageEntry.setCLICK_NUM(ad.getJSONObject(0).getString("CLICK_NUM"));
							// Worked case: 10 received messages. The getAd row goes in at index 1
							// (size 11, adlistcount 1); the getAdp check 11 < 11 then fails, so
							// that row is skipped. With 9 messages, both rows go in.
							if ("ad01".equals(adnum)) {
								if ("recive".equals(typestr)) {
									if (reciveLists.size() > 0 && reciveLists.size() < 11) {
										messageEntry.setCreate_time(reciveLists.get(0).getCreate_time());
										reciveLists.add(1, messageEntry);
										adapter.setMessageEntryList(reciveLists, true);
										adlistcount = adlistcount + 1;
									}
								} else if ("send".equals(typestr)) {
									if (sendLists.size() > 0 && sendLists.size() < 11) {
										messageEntry.setCreate_time(sendLists.get(0).getCreate_time());
										sendLists.add(1, messageEntry);
										adapter.setMessageEntryList(sendLists, false);
										adlistcount = adlistcount + 1;
									}
								}
							} else if ("ad02".equals(adnum)) {
								if ("recive".equals(typestr)) {
									if (reciveLists.size() > 12) {
										messageEntry.setCreate_time(reciveLists.get(11).getCreate_time());
										reciveLists.add(12, messageEntry);
										adapter.setMessageEntryList(reciveLists, true);
										adlistcount = adlistcount + 1;
									}
								} else if ("send".equals(typestr)) {
									if (sendLists.size() > 12) {
										messageEntry.setCreate_time(sendLists.get(11).getCreate_time());
										sendLists.add(12, messageEntry);
										adapter.setMessageEntryList(sendLists, false);
										adlistcount = adlistcount + 1;
									}
								}
							}
						}
						// This block runs after the getAd insertion, so its size checks see the
						// list already grown by one.
						if (adp.length() != 0) {
							messageEntry = new InformationMessageEntry();
							messageEntry.setCheckAd(true);
							messageEntry.setIsAd("2");
							messageEntry.setADP_NUM(adp.getJSONObject(0).getString("ADP_NUM"));
							messageEntry.setADP_WIDTH(adp.getJSONObject(0).getString("ADP_WIDTH"));
							messageEntry.setADP_HEIGHT(adp.getJSONObject(0).getString("ADP_HEIGHT"));
							messageEntry.setCLICK_NUM(adp.getJSONObject(0).getString("CLICK_NUM"));
							messageEntry.setIMG_PATH(adp.getJSONObject(0).getString("DEFAULT_IMG_PATH"));
							messageEntry.setLINK_SRC(adp.getJSONObject(0).getString("DEFAULT_SRC"));
							if ("ad01".equals(adnum)) {
								if ("recive".equals(typestr)) {
									if (reciveLists.size() > 0 && reciveLists.size() < 11) {
										messageEntry.setCreate_time(reciveLists.get(0).getCreate_time());
										reciveLists.add(1, messageEntry);
										adapter.setMessageEntryList(reciveLists, true);
										adlistcount = adlistcount + 1;
									}
								} else if ("send".equals(typestr)) {
									if (sendLists.size() > 0 && sendLists.size() < 11) {
										messageEntry.setCreate_time(sendLists.get(0).getCreate_time());
										sendLists.add(1, messageEntry);
										adapter.setMessageEntryList(sendLists, false);
										adlistcount = adlistcount + 1;
									}
								}
							} else if ("ad02".equals(adnum)) {
								if ("recive".equals(typestr)) {
									if (reciveLists.size() > 12) {
										messageEntry.setCreate_time(reciveLists.get(11).getCreate_time());
										reciveLists.add(12, messageEntry);
										adapter.setMessageEntryList(reciveLists, true);
										adlistcount = adlistcount + 1;
									}
								} else if ("send".equals(typestr)) {
									if (sendLists.size() > 12) {
										messageEntry.setCreate_time(sendLists.get(11).getCreate_time());
										sendLists.add(12, messageEntry);
										adapter.setMessageEntryList(sendLists, false);
										adlistcount = adlistcount + 1;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any missing key or malformed JSON ends this handler; rows inserted before the
				// error stay in the list.
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles a first-page reply for the sent tab. A null result changes nothing, including the
	 * refresh spinner.
	 */
	WebServiceListenerXml sendLisener = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
			if(null != result){
				if(sendLists == null){
					sendLists = new ArrayList<InformationMessageEntry>();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if("000".equals(jsonObject.getString("returnCode"))){
						JSONArray selectTxyInfo = jsonObject.getJSONArray("selectMyInfo");
						JSONArray selectAttachments = null;
						if (jsonObject.has("selectAttachments")) {
							selectAttachments = jsonObject.getJSONArray("selectAttachments");
						}
						// Clearing first makes a refresh replace the list rather than append to
						// it.
						sendLists.clear();
						for (int i = 0; i < selectTxyInfo.length(); i++) {
							sendLists.add(getMessageEntryFromJson((JSONObject)selectTxyInfo.get(i), selectAttachments));
						}
						// Resets the ad count before requesting "ad01", because the cleared list
						// no longer holds any ad rows.
						adlistcount = 0;
						getAdServer("ad01", "send");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The adapter is filled now, before the ad reply, and adLisener sets it again once
				// it inserts an ad. Resetting sendloadmorenum lets the next load-more request
				// "ad02" again.
				if(!isRecice){
					lv_list.stopRefresh();
					adapter.setMessageEntryList(sendLists, false);
					sendloadmorenum = 0;
				}
			}
		}
	};
	
	/**
	 * Load-more reply for the sent tab: it appends to sendLists without clearing, and stops the
	 * footer rather than the header.
	 */
	WebServiceListenerXml sendLisenerRefresh = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
			if(null != result){
				if(sendLists == null){
					sendLists = new ArrayList<InformationMessageEntry>();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if("000".equals(jsonObject.getString("returnCode"))){
						JSONArray selectTxyInfo = jsonObject.getJSONArray("selectMyInfo");
						JSONArray selectAttachments = null;
						if (jsonObject.has("selectAttachments")) {
							selectAttachments = jsonObject.getJSONArray("selectAttachments");
						}
						for (int i = 0; i < selectTxyInfo.length(); i++) {
							sendLists.add(getMessageEntryFromJson((JSONObject)selectTxyInfo.get(i), selectAttachments));
						}
						// The "ad02" request runs only on the first load-more after a first page.
						if (sendloadmorenum == 0) {
							getAdServer("ad02", "send");
							sendloadmorenum++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!isRecice){
					adapter.setMessageEntryList(sendLists, false);
					lv_list.stopLoadMore();
				}
			}
		}
	};
	/**
	 * Retry counter for received first-page requests. A null reply triggers a new request while
	 * the counter is below 3, so three failures in a row end after four requests in total; any
	 * non-null reply resets it to 0.
	 */
	int recive = 0;
	
	WebServiceListenerXml reciveLisener = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
			if(null != result){
				try {
					// The list is created inside the try block; a parse failure before clearing
					// leaves the previous contents in place.
					if(reciveLists == null){
						reciveLists = new ArrayList<InformationMessageEntry>();
					}
					JSONObject jsonObject = new JSONObject(result);
					if("000".equals(jsonObject.getString("returnCode"))){
						JSONArray selectTxyInfo = jsonObject.getJSONArray("selectTxyInfo");
						JSONArray selectAttachments = null;
						if (jsonObject.has("selectAttachments")) {
							selectAttachments = jsonObject.getJSONArray("selectAttachments");
						}
						reciveLists.clear();
						for (int i = 0; i < selectTxyInfo.length(); i++) {
							reciveLists.add(getMessageEntryFromJson((JSONObject)selectTxyInfo.get(i), selectAttachments));
						}
						// Same order as the sent tab: clear, fill, reset adlistcount, then request
						// "ad01" for the received list.
						adlistcount = 0;
						getAdServer("ad01", "recive");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(isRecice){
					adapter.setMessageEntryList(reciveLists, true);
					lv_list.stopRefresh();
					reviceloadmorenum = 0;
				}
				recive = 0;
			} else {
				// 请求失败时最多重试3次
				if (recive < 3) {
					recive++;
					getReciveInfoFromServer(0, 10, true, false);
				}
			}
		}
	};
	
	/**
	 * Load-more reply for the received tab: it appends without clearing, and asks for "ad02" only
	 * while reviceloadmorenum is still 0.
	 */
	WebServiceListenerXml reciveLisenerRefresh = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
			if(null != result){
				if(reciveLists == null){
					reciveLists = new ArrayList<InformationMessageEntry>();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if("000".equals(jsonObject.getString("returnCode"))){
						JSONArray selectTxyInfo = jsonObject.getJSONArray("selectTxyInfo");
						JSONArray selectAttachments = null;
						if (jsonObject.has("selectAttachments")) {
							selectAttachments = jsonObject.getJSONArray("selectAttachments");
						}
						for (int i = 0; i < selectTxyInfo.length(); i++) {
							reciveLists.add(getMessageEntryFromJson((JSONObject)selectTxyInfo.get(i), selectAttachments));
						}
						if (reviceloadmorenum == 0) {
							getAdServer("ad02", "recive");
							reviceloadmorenum++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(isRecice){
					adapter.setMessageEntryList(reciveLists, true);
					lv_list.stopLoadMore();
				}
			}
		}
	};
	
	/**
	 * endNum is a row count, not an end index: (20, 10) sends "limit 20, 10", and endNum 0 sends
	 * only "limit 20". The debug flag replaces the endpoint after it was set from Constants.
	 */
	private void getSendInfoFromServer(int startNum, int endNum, boolean isShow, boolean isSheep) {
		if(sendLists == null){
			sendLists = new ArrayList<InformationMessageEntry>();
		}
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(sendLisener, this, isShow, isSheep);
		jsonAsynTask.setEndPoint(Constants.endPoint1);
		if(LogUtils.DEBUG){
			jsonAsynTask.setEndPoint("http://ws.school-service.example/zk-ws/service/commonService");
		}
		jsonAsynTask.setArg0("TxyInfo");
		jsonAsynTask.setArg1("selectMyInfoService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("type", "1010,1011,1012");
		hashMap.put("userid", mAccounts);
		hashMap.put("tenantId", TENANT_ID);
		if(endNum==0){
			hashMap.put("limitStr", "limit "+startNum);
		}else{
			hashMap.put("limitStr", "limit "+startNum+", "+endNum);
		}
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	
	/**
	 * Identical request to getSendInfoFromServer, except that the reply goes to
	 * sendLisenerRefresh, which appends instead of replacing.
	 */
	private void getSendInfoFromServerRefresh(int startNum, int endNum, boolean isShow, boolean isSheep) {
		if(sendLists == null){
			sendLists = new ArrayList<InformationMessageEntry>();
		}
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(sendLisenerRefresh, this, isShow, isSheep);
		jsonAsynTask.setEndPoint(Constants.endPoint1);
		if(LogUtils.DEBUG){
			jsonAsynTask.setEndPoint("http://ws.school-service.example/zk-ws/service/commonService");
		}
		jsonAsynTask.setArg0("TxyInfo");
		jsonAsynTask.setArg1("selectMyInfoService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("type", "1010,1011,1012");
		hashMap.put("userid", mAccounts);
		hashMap.put("tenantId", TENANT_ID);
		if(endNum==0){
			hashMap.put("limitStr", "limit "+startNum);
		}else{
			hashMap.put("limitStr", "limit "+startNum+", "+endNum);
		}
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	
	/**
	 * Received requests send orgIds and operatorId in place of userid, and read TENANT_ID from
	 * preferences again rather than from the field.
	 */
	private void getReciveInfoFromServer(int startNum, int endNum, boolean isShow, boolean isSheep) {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(reciveLisener, this, isShow, isSheep);
		jsonAsynTask.setEndPoint(Constants.endPoint1);
		if(LogUtils.DEBUG){
			jsonAsynTask.setEndPoint("http://ws.school-service.example/zk-ws/service/commonService");
		}
		jsonAsynTask.setArg0("TxyInfo");
		jsonAsynTask.setArg1("selectTxyInfoService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("type", "1010,1011,1012");
		hashMap.put("orgIds", PrefsUtils.readPrefs(this, "ORG_IDS"));
		hashMap.put("operatorId", mAccounts);
		if(endNum==0){
			hashMap.put("limitStr", "limit "+startNum);
		}else{
			hashMap.put("limitStr", "limit "+startNum+", "+endNum);
		}
		hashMap.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	
	/**
	 * Same as getReciveInfoFromServer but routed to reciveLisenerRefresh, and it reads the
	 * operator id from preferences instead of mAccounts.
	 */
	private void getReciveInfoFromServerRefresh(int startNum, int endNum, boolean isShow, boolean isSheep) {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(reciveLisenerRefresh, this, isShow, isSheep);
		jsonAsynTask.setEndPoint(Constants.endPoint1);
		if(LogUtils.DEBUG){
			jsonAsynTask.setEndPoint("http://ws.school-service.example/zk-ws/service/commonService");
		}
		jsonAsynTask.setArg0("TxyInfo");
		jsonAsynTask.setArg1("selectTxyInfoService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("type", "1010,1011,1012");
		hashMap.put("orgIds", PrefsUtils.readPrefs(this, "ORG_IDS"));
		hashMap.put("operatorId", PrefsUtils.readPrefs(this, "mAccounts"));
		if(endNum==0){
			hashMap.put("limitStr", "limit "+startNum);
		}else{
			hashMap.put("limitStr", "limit "+startNum+", "+endNum);
		}
		hashMap.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rr_title_back:
			finish();
			break;
		case R.id.tv_add:
			intent = new Intent(KindergartenConsulteListActivity.this, AddKindergartenConsulteActivity.class);
			startActivityForResult(intent, requestCode);
			break;
		// Switching to the sent tab shows the cached list if there is one; the network is only
		// used when sendLists is still null.
		case R.id.bt_mysend:
			isRecice = false;
			bt_myrecived.setBackgroundResource(R.drawable.rb_back_unselect);
			bt_mysend.setBackgroundResource(R.drawable.rb_back_select);
			if(sendLists != null){
				adapter.setMessageEntryList(sendLists, false);
			}else{
				getSendInfoFromServer(0, 10, true, false);
			}
			
			break;
		// No request is made here; if the received reply has not arrived yet, reciveLisener fills
		// the adapter when it does, because isRecice is now true.
		case R.id.bt_myrecived:
			isRecice = true;
			bt_mysend.setBackgroundResource(R.drawable.rb_back_unselect);
			bt_myrecived.setBackgroundResource(R.drawable.rb_back_select);
			if (reciveLists != null) {
				adapter.setMessageEntryList(reciveLists, true);
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is shifted down by one to get the adapter index, so position 1 maps to
		// item 0. Taps do nothing without a network.
		InformationMessageEntry messageEntry = (InformationMessageEntry) adapter.getItem(position -1);
		if (NetworkUtils.checkNet(getApplicationContext())) {
			// Only adLisener gives entries an isAd value, so this branch handles ad rows.
			if (null != messageEntry.getIsAd()) {
				String ad_num = messageEntry.getADP_NUM();
				String ad_cuid = messageEntry.getCUID();
				// Clicks are reported only when a CUID exists; adLisener sets one only on getAd
				// rows, never on getAdp rows.
				if (null != ad_cuid) {
					getClickAdnum(ad_num, ad_cuid);
				}
				String adurl = messageEntry.getLINK_SRC();
				if (!"".equals(adurl)) {
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("url", adurl);
					intent.putExtra("activity", "KindergartenConsulteListActivity");
					startActivity(intent);
				}
			} else {
				// Both branches differ only in the order of the extras. Example: selfclick "0",
				// readnumber "3", desc8 "5" become "4" and "6". readnumber "1" is never increased,
				// and desc8 goes up on every tap.
				if(isRecice){
					Intent intent = new Intent(KindergartenConsulteListActivity.this, KindergartenConsulteDetailActivity.class);
					intent.putExtra("school_Id", school_id);
					intent.putExtra("messageEntry", messageEntry);
					/*本人未点击过时才增加阅读人数*/
					String selfclick = messageEntry.getSelfclick();
					int desc8 = Integer.parseInt(messageEntry.getDesc8());
					if ("0".equals(selfclick)) {
						int readnumber = Integer.parseInt(messageEntry.getReadnumber());
						if (readnumber != 1) {
							messageEntry.setReadnumber(readnumber + 1 + "");
						}
					}
					// Setting selfclick to "1" means later taps on the same entry no longer raise
					// readnumber. The entry changes in place, which onRestart's redraw then shows.
					messageEntry.setSelfclick("1");
					messageEntry.setDesc8(desc8 + 1 + "");
					startActivityForResult(intent, requestCode);
				}else{
					Intent intent = new Intent(KindergartenConsulteListActivity.this, KindergartenConsulteDetailActivity.class);
					intent.putExtra("messageEntry", messageEntry);
					intent.putExtra("school_Id", school_id);
					/*本人未点击过时才增加阅读人数*/
					String selfclick = messageEntry.getSelfclick();
					int desc8 = Integer.parseInt(messageEntry.getDesc8());
					if ("0".equals(selfclick)) {
						int readnumber = Integer.parseInt(messageEntry.getReadnumber());
						if (readnumber != 1) {
							messageEntry.setReadnumber(readnumber + 1 + "");
						}
					}
					messageEntry.setSelfclick("1");
					messageEntry.setDesc8(desc8 + 1 + "");
					startActivityForResult(intent, requestCode);
				}
			}
		}
	}

	/* 
	 * 	上报广告点击
	 */
	private void getClickAdnum(String ad_num, String ad_cuid) {
		// The click report runs with the application context, no progress UI, and a listener that
		// ignores the reply.
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(addAdClickLisener, this.getApplicationContext(), false, false);
		jsonAsynTask.setEndPoint("http://ws.school-service.example/zk-ws/service/commonService");
		jsonAsynTask.setArg0("TxyAd");
		jsonAsynTask.setArg1("clickAdService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("adp_num", ad_num);
		hashMap.put("cuid", ad_cuid);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	
	/**
	 * The click-report reply is deliberately unused.
	 */
	WebServiceListenerXml addAdClickLisener = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
		}
	};
	
	/**
	 * Each getString throws on a missing key, and the catch below then returns a partly filled
	 * entry; later keys in the list are left unset.
	 */
	private InformationMessageEntry getMessageEntryFromJson(JSONObject jsonObject, JSONArray selectAttachments) {
		InformationMessageEntry messageEntry = new InformationMessageEntry();
		try {
			messageEntry.setCreate_time(jsonObject.getString("CREATE_TIME"));
			messageEntry.setCuid(jsonObject.getString("CUID"));
			messageEntry.setInfo_title(jsonObject.getString("INFO_TITLE"));
			messageEntry.setInfo_type(jsonObject.getString("INFO_TYPE"));
			messageEntry.setInfo_content(jsonObject.getString("INFO_CONTENT"));
			messageEntry.setCreate_user_name(jsonObject.getString("CREATE_USER_NAME"));
			messageEntry.setTenant_id(jsonObject.getString("TENANT_ID"));
			messageEntry.setRelease_time(jsonObject.getString("RELEASE_TIME"));
			messageEntry.setDesc2(jsonObject.getString("DES2"));
			messageEntry.setCreate_user(jsonObject.getString("CREATE_USER"));
			messageEntry.setDesc1(jsonObject.getString("DES1"));
			messageEntry.setSelfclick(jsonObject.getString("SELF_CLICK"));
			// Empty DES8, TOTALNUMBER and READNUMBER become "0", so the Integer.parseInt calls in
			// onItemClick get a number.
			if("".equals(jsonObject.getString("DES8"))){
				messageEntry.setDesc8("0");
			}else{
				messageEntry.setDesc8(jsonObject.getString("DES8"));
			}
			if ("".equals(jsonObject.getString("TOTALNUMBER"))) {
				messageEntry.setTotalnumber("0");
			} else {
				messageEntry.setTotalnumber(jsonObject.getString("TOTALNUMBER"));
			}
			if ("".equals(jsonObject.getString("READNUMBER"))) {
				messageEntry.setReadnumber("0");
			} else {
				messageEntry.setReadnumber(jsonObject.getString("READNUMBER"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every attachment is parsed with Gson for every message and kept only when its TABLE_ID
		// equals this message's cuid. A failure on one attachment is logged and the scan goes on.
		if(selectAttachments != null){
			for (int i = 0; i < selectAttachments.length(); i++) {
				try {
					Gson gson = new Gson();
					String attachmentString = selectAttachments.get(i).toString();
					FileResultBean attachmentEntry = gson.fromJson(attachmentString, FileResultBean.class);
					if (messageEntry.getCuid().equals(attachmentEntry.getTABLE_ID())) {
						messageEntry.getSelectFileResult().add(attachmentEntry);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Both exits return the same entry; attachments are simply skipped when the array is
			// null.
			return messageEntry;
		}
		return messageEntry;
	}
	
}
