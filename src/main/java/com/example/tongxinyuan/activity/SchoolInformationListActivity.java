/*
 * Shows a pull-to-refresh list of notices with two tabs, received and sent, each filled by its own
 * web-service query. Each tab keeps its own list and has two listeners. The refresh listener
 * replaces the list with the first page, and the load-more listener appends the next page,
 * starting at the adapter's current count. The shared flag isRecice picks which list the adapter
 * shows, and every listener pushes data to the adapter only while its own tab is active. Tapping
 * an item updates its read counters in place and opens the detail screen; a result intent from
 * that screen or from the add screen reloads both tabs.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.gson.Gson;
import com.minovan.txy.bean.InformationMessageEntry;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯院
 */
public class SchoolInformationListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	// 添加通知
	private TextView tv_add;
	// 我的接收按钮
	private Button bt_myrecived;
	// 我的发布按钮
	private Button bt_mysend;
	/**
	 * Pull list whose pull-down and pull-up callbacks, set in initLisener, drive the server
	 * queries below.
	 */
	private AbPullListView lv_list;
	private String mAccounts;
	private InformationListAdapter adapter;
	protected static final String TAG = "SchoolInformationListActivity";
	// 通讯院通知消息model集合
	protected ArrayList<InformationMessageEntry> reciveLists;
	/**
	 * Like reciveLists, this stays null until the first response for its tab arrives, which is why
	 * onClick checks it before handing it to the adapter.
	 */
	private ArrayList<InformationMessageEntry> sendLists;
	private LinearLayout ll_bottom;
	private TextView tab_title_name;
	private RelativeLayout rr_title_back;
	/**
	 * Read from preferences in onCreate; the value "1012" hides both tab buttons, the bottom bar
	 * and the add entry in initView.
	 */
	private String type;
	/**
	 * Load-more handler for the received tab: appends the parsed selectTxyInfo page to reciveLists
	 * without clearing it. A non-"000" returnCode adds nothing, and a parse error stops adding at
	 * the failing element; either way the adapter block below still runs.
	 */
	WebServiceListenerXml reciveLisenerRefresh = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
			if (result != null) {
				try {
					if (reciveLists == null) {
						reciveLists = new ArrayList<InformationMessageEntry>();
					}

					JSONObject jsonObject = new JSONObject(result);

					if ("000".equals(jsonObject.getString("returnCode"))) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("selectTxyInfo");
						// 获取附件的json对象
						JSONArray attachments = null;
						// Attachments are optional; when the key is absent, entries are built with
						// no attachments matched.
						if (jsonObject.has("selectAttachments")) {
							attachments = jsonObject
									.getJSONArray("selectAttachments");
						}

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.get(i);
							// 赋值
							InformationMessageEntry messageEntry = getMessageEntryFromJson(
									jsonObject2, attachments);
							reciveLists.add(messageEntry);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the visible tab's list is bound to the adapter; reciveLists is still filled
				// so a later switch to this tab shows the new rows.
				if (isRecice) {
					adapter.notifyDataSetChanged();
					lv_list.stopLoadMore();
				}
			}
		}
	};
	/**
	 * Same append logic for the sent tab: reads the selectMyInfo array into sendLists and touches
	 * the adapter only while isRecice is false.
	 */
	WebServiceListenerXml sendLisenerRefresh = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
			if (result != null) {
				if (sendLists == null) {
					sendLists = new ArrayList<InformationMessageEntry>();
				}

				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("000".equals(jsonObject.getString("returnCode"))) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("selectMyInfo");
						// 获取附件的json对象
						JSONArray attachments = null;
						if (jsonObject.has("selectAttachments")) {
							attachments = jsonObject
									.getJSONArray("selectAttachments");
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.get(i);
							InformationMessageEntry messageEntry = getMessageEntryFromJson(
									jsonObject2, attachments);

							sendLists.add(messageEntry);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!isRecice) {
					adapter.notifyDataSetChanged();
					lv_list.stopLoadMore();
				}
			}
		}
	};
	
	/**
	 * Refresh handler for the received tab. reciveLists is cleared only after returnCode is "000"
	 * and the array has been read, so a failed response keeps the old entries; otherwise it is
	 * refilled with the first page.
	 */
	WebServiceListenerXml reciveLisener = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
			if (result != null) {
				try {
					if (reciveLists == null) {
						reciveLists = new ArrayList<InformationMessageEntry>();
					}

					JSONObject jsonObject = new JSONObject(result);

					if ("000".equals(jsonObject.getString("returnCode"))) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("selectTxyInfo");
						// 获取附件的json对象
						JSONArray attachments = null;
						if (jsonObject.has("selectAttachments")) {
							attachments = jsonObject
									.getJSONArray("selectAttachments");
						}
						reciveLists.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.get(i);
							// 赋值
							InformationMessageEntry messageEntry = getMessageEntryFromJson(
									jsonObject2, attachments);
							reciveLists.add(messageEntry);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isRecice) {
					// Rebinds the adapter to the refreshed list, passing the tab flag along with
					// it.
					adapter.setMessageEntryList(reciveLists, isRecice);
				}
				// a refresh pulled on this tab stops even when the other tab is shown by now
				lv_list.stopRefresh();
			}
		}
	};
	// true为查询收件表 否则查询发件表
	private boolean isRecice = true;

	/**
	 * Refresh handler for the sent tab, with the same clear-then-refill order on a "000" response.
	 * Like the received handler, it closes the pull header whatever tab is showing.
	 */
	WebServiceListenerXml sendLisener = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
			if (result != null) {
				if (sendLists == null) {
					sendLists = new ArrayList<InformationMessageEntry>();
				}

				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("000".equals(jsonObject.getString("returnCode"))) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("selectMyInfo");
						// 获取附件的json对象
						JSONArray attachments = null;
						if (jsonObject.has("selectAttachments")) {
							attachments = jsonObject
									.getJSONArray("selectAttachments");
						}
						sendLists.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.get(i);
							InformationMessageEntry messageEntry = getMessageEntryFromJson(
									jsonObject2, attachments);

							sendLists.add(messageEntry);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lv_list.stopRefresh();
				if (!isRecice) {
					adapter.setMessageEntryList(sendLists, isRecice);
				}
			}
		}
	};
	/**
	 * Read once in onCreate and used by both received-tab queries; the sent-tab queries read the
	 * preference again into a local of the same name.
	 */
	private String TENANT_ID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Paired with the removal in onDestroy.
		ProjectApplication.activitys.add(this); // 使activity可以销毁，方便推出程序

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_information);
		// These preferences must be read before initView, which checks type and fires the first
		// queries that send mAccounts and TENANT_ID.
		mAccounts = PrefsUtils.readPrefs(SchoolInformationListActivity.this, "mAccounts");
		type = PrefsUtils.readPrefs(getApplicationContext(), "type");
		TENANT_ID = PrefsUtils.readPrefs(this, "TENANT_ID");
		initData();
		initView();
		initLisener();
	}

	@Override
	protected void onDestroy() { // 使activity可以销毁，方便推出程序
		super.onDestroy();
		ProjectApplication.activitys.remove(SchoolInformationListActivity.this);
	}

	private void initLisener() {
		// 我的接收按钮
		bt_myrecived.setOnClickListener(this);
		// 我的发布按钮
		bt_mysend.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		
		rr_title_back.setOnClickListener(this);
		lv_list.setOnItemClickListener(this);
		// Pull-down reloads the first ten items of the visible tab; pull-up asks for ten more,
		// starting at the adapter's current count. Without network, each callback just closes its
		// own indicator.
		lv_list.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				if(!NetworkUtils.checkNet(SchoolInformationListActivity.this)){
					lv_list.stopRefresh();
				}else{
					// 如果为接收表
					if (isRecice) {
						getReciveInfoFromServer(0, 10, false,true);
					} else {
						getSendInfoFromServer(0, 10,false,true);
					}
				}
			}
			
			@Override
			public void onLoadMore() {
				if(!NetworkUtils.checkNet(SchoolInformationListActivity.this)){
					lv_list.stopLoadMore();
				}else{
					if (isRecice) {
						// Example: with 10 entries shown, the request carries "limit 10, 10", and
						// reciveLisenerRefresh appends the reply.
						getReciveInfoFromServerRefresh(adapter.getCount(), 10,false,true);
					} else {
						getSendInfoFromServerRefresh(adapter.getCount(), 10,false,true);
					}
				}
			}
		});
	}
	/**
	 * Builds the same selectTxyInfoService query as getReciveInfoFromServer but reports to
	 * reciveLisenerRefresh, which appends instead of replacing. isShow and isSheep are passed
	 * straight to JsonAsynTaskXml.
	 */
	private void getReciveInfoFromServerRefresh(int startNum,
			int endNum, boolean isShow,boolean isSheep) {

		// 接收表 查询 收件表
		
		String ORG_IDS = PrefsUtils.readPrefs(SchoolInformationListActivity.this, "ORG_IDS");

		// 参数
		JsonAsynTaskXml asynTaskXml = new JsonAsynTaskXml(reciveLisenerRefresh,
				SchoolInformationListActivity.this, isShow,isSheep);
		asynTaskXml.setEndPoint(Constants.endPoint1);
		// When LogUtils.DEBUG is set, a fixed endpoint replaces Constants.endPoint1.
		if(LogUtils.DEBUG){
			asynTaskXml.setEndPoint("http://ws.school-notice.example/ws/service/commonService");
		}
		// webservice参数
		asynTaskXml.setArg0("TxyInfo");
		asynTaskXml.setArg1("selectTxyInfoService");
		HashMap<String, String> params = new HashMap<String, String>();
		// 传递查询类型(必须)：接收表 查询 收件表
		params.put("type", "1013");
		// 传递机构id
		params.put("orgIds", ORG_IDS);
		// 传递操作人
		params.put("operatorId", mAccounts);
		// endNum is used as a page size, not an end index: (0, 10) gives "limit 0, 10", while an
		// endNum of 0 sends only the offset, e.g. "limit 20".
		if(endNum == 0){
			params.put("limitStr", "limit " + startNum );
		} else {
			params.put("limitStr", "limit " + startNum + ", " + endNum);
		}
		
		params.put("tenantId", TENANT_ID);
		asynTaskXml.setParams(params);
		asynTaskXml.execute();
		
	}
	
	/**
	 * Sent-tab load-more query: selectMyInfoService filtered by userid, answered by
	 * sendLisenerRefresh, which appends to sendLists.
	 */
	private void getSendInfoFromServerRefresh(int startNum, int endNum,
			boolean isShow,boolean isSheep) {
		// This local shadows the TENANT_ID field with a fresh read of the same preference.
		String TENANT_ID = PrefsUtils.readPrefs(SchoolInformationListActivity.this, "TENANT_ID");
		// 发件表 数据
		JsonAsynTaskXml asynTaskXml2 = new JsonAsynTaskXml(sendLisenerRefresh,
				SchoolInformationListActivity.this, isShow,isSheep);
		asynTaskXml2.setEndPoint(Constants.endPoint1);
		if(LogUtils.DEBUG){
			asynTaskXml2.setEndPoint("http://ws.school-notice.example/ws/service/commonService");
		}
		// webservice参数
		asynTaskXml2.setArg0("TxyInfo");
		asynTaskXml2.setArg1("selectMyInfoService");
		HashMap<String, String> params2 = new HashMap<String, String>();

		// 传递查询类型(必须)
		params2.put("type", "1013");
		// 我的发布 查询 发件表
		params2.put("userid", mAccounts);
		params2.put("tenantId", TENANT_ID);
		if(endNum == 0){
			params2.put("limitStr", "limit " + startNum );
		} else {
			params2.put("limitStr", "limit " + startNum + ", " + endNum);
		}
		asynTaskXml2.setParams(params2);

		asynTaskXml2.execute();
	}

	/**
	 * Binds the views, applies the role and type visibility rules, and attaches the adapter. It
	 * then requests the first page of both tabs with isShow true.
	 */
	private void initView() {

		tv_add = (TextView) findViewById(R.id.tv_add);
		String RoleMenu = PrefsUtils.readPrefs(getApplicationContext(), "RoleMenu");
		// The add entry is shown only when the stored RoleMenu string contains this menu id.
		if(!RoleMenu.contains("14032420032858080")){
			tv_add.setVisibility(View.GONE);
		}else{
			tv_add.setVisibility(View.VISIBLE);
		}
		bt_myrecived = (Button) findViewById(R.id.bt_myrecived);
		bt_mysend = (Button) findViewById(R.id.bt_mysend);
		lv_list = (AbPullListView) findViewById(R.id.lv_list);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		
		lv_list.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_list.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		
		
		// This type also hides the add entry regardless of the role check above; with the tab
		// buttons gone, isRecice stays true and only the received list is shown.
		if ("1012".equals(type)) {
			bt_mysend.setVisibility(View.GONE);
			bt_myrecived.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
			
			findViewById(R.id.tv_add).setVisibility(View.GONE);
		} 
		
		tab_title_name = (TextView) findViewById(R.id.tv_title_name);
		tab_title_name.setText("校内通知");

		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		// The received list is set into this adapter when the first reciveLisener response
		// arrives.
		adapter = new InformationListAdapter(this);

		// 设置适配器
		lv_list.setAdapter(adapter);
		
//		接受到通知
		String name = getIntent().getStringExtra("name");
		// A non-empty "name" extra is passed to ProjectApplication.deletChatNew; initData does the
		// same with the "ID" extra.
		if (name != null
				&& !"".equals(name)) {
			// 删除通知
			ProjectApplication.deletChatNew(name);
		}
		
		//第一次进来请求数据
		getReciveInfoFromServer(0,10, true,false);
		// Both tabs load at start so a tab switch needs no request; the responses may arrive in
		// any order, since each writes only its own list.
		getSendInfoFromServer(0,10, true,false);
	}

	/**
	 * Unlike initView, this passes the extra on even when it is an empty string.
	 */
	private void initData() {
//		接受到通知
		String name = getIntent().getStringExtra("ID");
		if (name != null
				) {
			// 删除通知
			ProjectApplication.deletChatNew(name);
		}
	}

	/**
	 * Redraws the rows on return from the detail screen, because onItemClick changed the tapped
	 * entry's counters in place.
	 */
	@Override
	protected void onRestart() {
		adapter.notifyDataSetChanged();
		super.onRestart();
	}

	/**
	 * First-page query for the sent tab, answered by sendLisener, which replaces sendLists.
	 */
	private void getSendInfoFromServer(int startNum, int endNum,
			boolean isShow, boolean isSheep) {
		String TENANT_ID = PrefsUtils.readPrefs(SchoolInformationListActivity.this, "TENANT_ID");
		// 发件表 数据
		JsonAsynTaskXml asynTaskXml2 = new JsonAsynTaskXml(sendLisener,
				SchoolInformationListActivity.this, isShow,isSheep);
		asynTaskXml2.setEndPoint(Constants.endPoint1);
		if(LogUtils.DEBUG){
			asynTaskXml2.setEndPoint("http://ws.school-notice.example/ws/service/commonService");
		}
		// webservice参数
		asynTaskXml2.setArg0("TxyInfo");
		asynTaskXml2.setArg1("selectMyInfoService");
		HashMap<String, String> params2 = new HashMap<String, String>();

		// 传递查询类型(必须)
		params2.put("type", "1013");
		// 我的发布 查询 发件表
		params2.put("userid", mAccounts);
		params2.put("tenantId", TENANT_ID);
		if(endNum == 0){
			params2.put("limitStr", "limit " + startNum );
		} else {
			params2.put("limitStr", "limit " + startNum + ", " + endNum);
		}
		asynTaskXml2.setParams(params2);

		asynTaskXml2.execute();
	}

	/**
	 * First-page query for the received tab, filtered by the stored ORG_IDS and the operator;
	 * answered by reciveLisener, which replaces reciveLists.
	 */
	private void getReciveInfoFromServer(int startNum, int endNum,
			boolean isShow, boolean isSheep) {

		// 接收表 查询 收件表
		
		String ORG_IDS = PrefsUtils.readPrefs(SchoolInformationListActivity.this, "ORG_IDS");

		// 参数
		JsonAsynTaskXml asynTaskXml = new JsonAsynTaskXml(reciveLisener,
				SchoolInformationListActivity.this, isShow,isSheep);
		asynTaskXml.setEndPoint(Constants.endPoint1);
		if(LogUtils.DEBUG){
			asynTaskXml.setEndPoint("http://ws.school-notice.example/ws/service/commonService");
		}
		// webservice参数
		asynTaskXml.setArg0("TxyInfo");
		asynTaskXml.setArg1("selectTxyInfoService");
		HashMap<String, String> params = new HashMap<String, String>();
		// 传递查询类型(必须)：接收表 查询 收件表
		params.put("type", "1013");
		// 传递机构id
		params.put("orgIds", ORG_IDS);
		// 传递操作人
		params.put("operatorId", mAccounts);
		if(endNum == 0){
			params.put("limitStr", "limit " + startNum );
		} else {
			params.put("limitStr", "limit " + startNum + ", " + endNum);
		}
		
		params.put("tenantId", TENANT_ID);
		asynTaskXml.setParams(params);
		asynTaskXml.execute();
	}

	/**
	 * Copies the row's fields into a new entry, then attaches every attachment whose TABLE_ID
	 * equals the entry's CUID. A missing key stops the field copying at that point, and the partly
	 * filled entry is still returned.
	 */
	private InformationMessageEntry getMessageEntryFromJson(
			JSONObject jsonObject, JSONArray attachments) {
		InformationMessageEntry messageEntry = new InformationMessageEntry();
		try {
			messageEntry.setCreate_time(jsonObject.getString("CREATE_TIME"));
			messageEntry.setCuid(jsonObject.getString("CUID"));
			messageEntry.setInfo_title(jsonObject.getString("INFO_TITLE"));
			messageEntry.setInfo_type(jsonObject.getString("INFO_TYPE"));
			messageEntry.setInfo_content(jsonObject.getString("INFO_CONTENT"));
			messageEntry.setCreate_user_name(jsonObject
					.getString("CREATE_USER_NAME"));
			messageEntry.setTenant_id(jsonObject.getString("TENANT_ID"));
			messageEntry.setRelease_time(jsonObject.getString("RELEASE_TIME"));
			messageEntry.setCreate_user(jsonObject.getString("CREATE_USER"));
			messageEntry.setDesc2(jsonObject.getString("DES2"));
			messageEntry.setSelfclick(jsonObject.getString("SELF_CLICK"));
			messageEntry.setDesc1(jsonObject.getString("DES1"));
			
			// An empty DES8 or READNUMBER becomes "0" so that onItemClick can parse it with
			// Integer.parseInt; TOTALNUMBER gets the same default.
			if("".equals(jsonObject.getString("DES8"))){
				messageEntry.setDesc8("0");
			}else{
				messageEntry.setDesc8(jsonObject.getString("DES8"));
			}
			
			if("".equals(jsonObject.getString("TOTALNUMBER"))){
				messageEntry.setTotalnumber("0");
			}else{
				messageEntry.setTotalnumber(jsonObject.getString("TOTALNUMBER"));
			}
			
			if("".equals(jsonObject.getString("READNUMBER"))){
				messageEntry.setReadnumber("0");
			}else{
				messageEntry.setReadnumber(jsonObject.getString("READNUMBER"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The whole attachments array is scanned for each entry; an element that fails to convert
		// or compare is skipped by the inner catch without losing the others.
		if (attachments != null) {
			for (int j = 0; j < attachments.length(); j++) {
				try {
					Gson gson = new Gson();
					// 转出json字符串
					String attachmentString = attachments.get(j).toString();
					FileResultBean attachmentEntry = gson.fromJson(
							attachmentString, FileResultBean.class);
					// 如果有附件 则 与 公告一致 则 添加附件对象
					if (messageEntry.getCuid().equals(
							attachmentEntry.getTABLE_ID())) {
						messageEntry.getSelectFileResult().add(attachmentEntry);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return messageEntry;
		}

		return messageEntry;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_title_back:
			// 点击返回键 结束当前Activity
			finish();
			break;
		// Opens the add screen only when the network is available; it is started with requestCode
		// 1, so onActivityResult reloads both tabs if the screen returns an intent.
		case R.id.tv_add:
			// 添加
			// 跳转至添加页面
			//判断网络
			if(!NetworkUtils.checkNet(SchoolInformationListActivity.this)){
				Toast.makeText(SchoolInformationListActivity.this, R.string.nonet, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(SchoolInformationListActivity.this,
						AddSchoolInformationActivity.class);
				startActivityForResult(intent, requestCode);
			}
			break;
		// Switching tabs only rebinds the cached list and sends no request. While sendLists is
		// null the previous rows stay until sendLisener fills the list and, seeing isRecice false,
		// binds it.
		case R.id.bt_mysend:
			// 发送按钮
			isRecice = false;
			bt_myrecived
					.setBackgroundResource(R.drawable.rb_back_unselect);
			bt_mysend.setBackgroundResource(R.drawable.rb_back_select);
			// 判断list集合
			if (sendLists != null) {
				adapter.setMessageEntryList(sendLists, false);
			}
			break;
		// Mirror of the sent case, rebinding reciveLists when it exists.
		case R.id.bt_myrecived:
			// 接收按钮
			isRecice = true;
			bt_mysend.setBackgroundResource(R.drawable.rb_back_unselect);
			bt_myrecived.setBackgroundResource(R.drawable.rb_back_select);
			// 判断list集合
			if (reciveLists != null) {
				adapter.setMessageEntryList(reciveLists,
						true);
			}
			break;

		}
	}

	/**
	 * Subtracts one from the click position to skip the pull list's header row, then opens the
	 * detail screen for that entry when the network is available.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 获取选中的model对象
		InformationMessageEntry entry = (InformationMessageEntry) adapter
				.getItem(position - 1);
		// 判断网络状态
		if (!NetworkUtils.checkNet(getApplicationContext())) {
			Toast.makeText(SchoolInformationListActivity.this, R.string.nonet, Toast.LENGTH_SHORT)
					.show();
		} else {

				// 跳转至详情界面
				if (isRecice) {
					Intent intent = new Intent(SchoolInformationListActivity.this,
							SchoolInfomationDetailActivity.class);
					// 传参数
					intent.putExtra("messageEntry", entry);
				
					String SELF_CLICK = entry.getSelfclick();
					// Example on the received tab: SELF_CLICK "0", READNUMBER "3" and DES8 "5"
					// become READNUMBER "4", DES8 "6" and SELF_CLICK "1"; a READNUMBER of 1 is
					// left at 1.
					int desc8 = Integer.parseInt(entry.getDesc8());
					if ("0".equals(SELF_CLICK)) {
						int readnumber = Integer.parseInt(entry.getReadnumber());
						if (readnumber != 1) {
							entry.setReadnumber(readnumber + 1 + "");
						}
					}	
					// Once SELF_CLICK is "1", a later tap no longer raises READNUMBER; only DES8
					// keeps growing.
					entry.setSelfclick("1");
					entry.setDesc8((desc8 + 1)+"");
					// 跳转
					startActivityForResult(intent, requestCode);
				} else {
					// Same counting as the received branch, except SELF_CLICK is not set, so every
					// tap while SELF_CLICK is "0" can raise READNUMBER again.
					Intent intent = new Intent(SchoolInformationListActivity.this,
							SchoolInfomationDetailActivity.class);
					// 传参数
					intent.putExtra("messageEntry", entry);
					
					String SELF_CLICK = entry.getSelfclick();
					int desc8 = Integer.parseInt(entry.getDesc8());
					if ("0".equals(SELF_CLICK)) {
						int readnumber = Integer.parseInt(entry.getReadnumber());
						if (readnumber != 1) {
							entry.setReadnumber(readnumber + 1 + "");
						}
					}	
					
					entry.setDesc8((desc8 + 1)+"");
					
					// 跳转
					startActivityForResult(intent, requestCode);
				}
		}
	}
	
	/**
	 * Used for both the add and detail screens; onActivityResult compares against the literal 1,
	 * which matches this value.
	 */
	private int requestCode = 1;



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the first page of both tabs, with isShow false, only when the returning screen
		// supplied an intent.
		if (requestCode == 1) {
			if (data != null) {
				getReciveInfoFromServer(0,10, false,false);
				getSendInfoFromServer(0,10, false,false);
				
			}
		}
	}

	/**
	 * Only logs the raw reply under TAG; result+"" prints "null" when there is no result.
	 */
	WebServiceListenerXml addClickLisener = new WebServiceListenerXml() {
		
		@Override
		public void onComplete(String result) {
			LogUtils.e(TAG, result+"");
		}
	};
}
