/*
 * Shows the family members linked to a student, lets users with either of two PTITLE values add or
 * delete members, and opens card binding for the student. onCreate reads the account values from
 * preferences and the student values from the intent, then builds the views, which fires the first
 * getNumberList request. Every list response goes through numberlistLisener, which refills
 * reciveLists and the adapter. A long press opens a confirm dialog whose button calls sure. sure's
 * response goes to listLisener, which closes the shared dlg and reloads the list on success.
 * Pull-to-refresh and a 111 result from the add screen also reload the list.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.OnRefreshListViewListener;
import com.example.tongxinyuan.view.PullListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.adapter.FamilynumberAdapter;
import com.minovan.txy.bean.FamilyNumberlistBean;
import com.minovan.txy.utils.ToastAlone;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyNumberListActivity extends Activity {
	/**
	 * Members from the latest successful list response. It is cleared and refilled on each one,
	 * and the long-press handler indexes it by list position minus one.
	 */
	private ArrayList<FamilyNumberlistBean> reciveLists;
	private LinearLayout add,ll_bind;
	private RelativeLayout back;
	private TextView tv_sch,tv_title_name,tv_class,tv_name;
	private PullListView lv_list;
	private SimpleDraweeView set_userimage;
	/**
	 * Filled from intent extras and preferences in initData. The student values are shown in the
	 * header and forwarded to the add and bind-card screens.
	 */
	private String name,TENANT_ID,schName,snumber,sname,className,childorg,scuid;
	/**
	 * Shared between the long-press handler, which creates it, and listLisener, which dismisses it
	 * when the delete response arrives.
	 */
	AlertDialog dlg ; 
	/**
	 * Read from preferences in onCreate. PTITLE decides whether adding and deleting are allowed,
	 * and CUID is the key sent with every list request.
	 */
	private String PTITLE,CUID,username;
	private FamilynumberAdapter familynumberAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so ProjectApplication.activitys holds this
		// activity only while it is alive.
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_familynumber_list);
		reciveLists = new ArrayList<FamilyNumberlistBean>();
		// The preferences are read before initView, because initView tests PTITLE and its
		// getNumberList call sends CUID.
		PTITLE =PrefsUtils.readPrefs(getApplicationContext(), "PTITLE");
		CUID =PrefsUtils.readPrefs(getApplicationContext(), "CUID");
		username = PrefsUtils.readPrefs(getApplicationContext(), "mAccounts");
		// initData must run before initView, which uses TENANT_ID, sname, snumber and className.
		// initlistener must run last, because it attaches to the views found in initView.
		initData();
		initView();
		initlistener();

	}
	private void initData() {
		name = getIntent().getStringExtra("name");
		sname = getIntent().getStringExtra("SNAME");
		className =getIntent().getStringExtra("childorgname");
		TENANT_ID = getIntent().getStringExtra("TENANT_ID");
		schName =PrefsUtils.readPrefs(this, "company_name");
		snumber = getIntent().getStringExtra("snumber");
		childorg = getIntent().getStringExtra("childorg");
		scuid = getIntent().getStringExtra("scuid");
	}
	private void initView() {
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		tv_sch= (TextView) findViewById(R.id.tv_sch);
		tv_class= (TextView) findViewById(R.id.tv_class);
		add = (LinearLayout) findViewById(R.id.ll_add);
		ll_bind = (LinearLayout) findViewById(R.id.ll_bind);
		lv_list = (PullListView) findViewById(R.id.lv_familynumberlist);
		lv_list.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		// Only pull-down refresh is turned on. Load-more stays off.
		lv_list.setPullLoadEnable(false);
		lv_list.setPullRefreshEnable(true);
		lv_list.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_list.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		 // The adapter starts without data. numberlistLisener supplies the members through setList
		 // once the service answers.
		 familynumberAdapter = new FamilynumberAdapter(this,TENANT_ID);
		lv_list.setAdapter(familynumberAdapter);
		back = (RelativeLayout) findViewById(R.id.rr_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("我的家庭");
		// The add entry is shown only when PTITLE equals one of these two fixed values. The
		// long-press handler uses the same test to allow deletion.
		if("140520102558150124".equals(PTITLE)||"140520102558150126".equals(PTITLE)) {
			add.setVisibility(View.VISIBLE);
		}else {
			add.setVisibility(View.GONE);
		}
		// The request starts before the header texts below are set. Its result arrives later,
		// through numberlistLisener.
		getNumberList();
		tv_name= (TextView) findViewById(R.id.tv_persion_name);
		tv_name.setText(sname);
		set_userimage = (SimpleDraweeView) findViewById(R.id.iv_set_usericon);
		// The photo URL is Constants.studentPicDownLoad + TENANT_ID + "/" + snumber + ".jpg". For
		// example, TENANT_ID "t1" and snumber "20" end in "t1/20.jpg".
		Uri uri = Uri.parse(Constants.studentPicDownLoad+ TENANT_ID + "/"+ snumber+ ".jpg");
		set_userimage.setImageURI(uri);
		tv_sch.setText(schName);
		tv_class.setText(className);	
	}
	
	/**
	 * Asks the selectParentsService operation for the members of student_cuid, taken from the CUID
	 * preference rather than the intent's scuid. It runs at startup, on pull refresh, after a
	 * successful delete and after the add screen returns 111.
	 */
	private void getNumberList() {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(numberlistLisener,
				this, true, false);
		jsonAsynTask.setArg0("txyUserinfo");
		jsonAsynTask.setArg1("selectParentsService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("student_cuid",CUID);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
		
		
	}
				/**
				 * Only returnCode "000" replaces the list, built from each selectParents entry's
				 * NAME, USERNAME, PNAME and PTITLE. Any other code, a null result or a parse
				 * exception leaves the current list as it is.
				 */
				WebServiceListenerXml numberlistLisener = new WebServiceListenerXml() {
					public void onComplete(String result) {
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if("000".equals(jsonObject.getString("returnCode"))) {
									JSONArray parents = jsonObject.getJSONArray("selectParents");
									// Clearing before the refill keeps repeated refreshes from
									// appending the same members twice.
									if(reciveLists.size()>0) {
										reciveLists.clear();
									}
									for (int i = 0; i < parents.length(); i++) {
										JSONObject data = parents.getJSONObject(i);
										FamilyNumberlistBean familyNumber = new FamilyNumberlistBean();
										familyNumber.setName(data.getString("NAME").toString());
										familyNumber.setUsername(data.getString("USERNAME").toString());
										familyNumber.setPname(data.getString("PNAME").toString());
										familyNumber.setPtitle(data.getString("PTITLE").toString());
										reciveLists.add(familyNumber);
										familynumberAdapter.setList(reciveLists);
										lv_list.setAdapter(familynumberAdapter);
									}
									// The list view is redrawn once, after all members have been
									// added.
									familynumberAdapter.notifyDataSetChanged();
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// This is outside the null check, so the pull header stops spinning even
						// when the request fails.
						lv_list.stopRefresh();
					}
				};
	private void initlistener() {
	lv_list.setOnRefreshListViewListener(new OnRefreshListViewListener() {
		
		@Override
		public void onRefresh() {
			getNumberList();
		}
		
		@Override
		public void onLoadMore() {
		}
	});
		// The add screen is opened with request code 222. onActivityResult reloads the list when
		// it answers 111 with data.
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(FamilyNumberListActivity.this,AddFamilyNumberAtivity.class);
				it.putExtra("name", name);
				startActivityForResult(it, 222);
			}
		});
		// Passes the student's name, class, number and ids on to BindCardActivity, unchanged.
		ll_bind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FamilyNumberListActivity.this,BindCardActivity.class);
				intent.putExtra("SNAME", sname);
				intent.putExtra("childorg", childorg);
				intent.putExtra("snumber", snumber);
				intent.putExtra("scuid", scuid);
				intent.putExtra("childorgname", className);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
		
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View itemView, int position, long id) {
				// Deletion is offered only to the same two PTITLE values that show the add entry.
				if("140520102558150124".equals(PTITLE)||"140520102558150126".equals(PTITLE)) {
					// the list's pull header takes position 0
					int num = position-1;
				// Captured as final so that the confirm button's handler can pass this member's
				// username to sure.
				final String username=	reciveLists.get(num).getUsername();
				String memberName= reciveLists.get(num).getName();
				// A member whose name contains either of these two words gets a toast, and no
				// dialog opens.
				if(memberName.contains("爸爸")||memberName.contains("妈妈")) {
					ToastAlone.showToast(FamilyNumberListActivity.this, "无权限删除此信息", Toast.LENGTH_SHORT);
				}else {
				// The custom layout is set on the dialog's window after show(), replacing the
				// default alert content.
				dlg = new AlertDialog.Builder(FamilyNumberListActivity.this).create();
				dlg.show();
				Window window = dlg.getWindow();
				View view = View.inflate(FamilyNumberListActivity.this, R.layout.familynumber_dialog, null);
				window.setContentView(view);
				Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
				Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
				bt_sure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog stays open after this click. listLisener dismisses it once
						// the delete response arrives.
						sure(username);
					}
				});
				bt_cancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						dlg.dismiss();
					}
				});
				bt_cancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				}
				}
				return false;
			}
		});
	}
	/**
	 * Sends the chosen member's username to the deleteParentsService operation, and the answer
	 * goes to listLisener.
	 */
	private void sure(String username) {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(listLisener,
				this, true, false);
		jsonAsynTask.setArg0("txyUserinfo");
		jsonAsynTask.setArg1("deleteParentsService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username",username);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
		
		
	}
	/**
	 * With returnCode "000", it reads the first element of four result arrays, but only
	 * deleteOfuser's COLNUM decides the outcome. "1" closes the dialog, shows a success toast and
	 * reloads the list; any other value closes it with a failure toast. A null result, another
	 * code or an exception leaves the dialog open.
	 */
	WebServiceListenerXml listLisener = new WebServiceListenerXml() {
		public void onComplete(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if("000".equals(jsonObject.getString("returnCode"))) {
						JSONObject deleteOrg = (JSONObject) jsonObject.getJSONArray("deleteOrg").get(0);
						JSONObject deleteRole = (JSONObject) jsonObject.getJSONArray("deleteRole").get(0);
						JSONObject deleteParents = (JSONObject) jsonObject.getJSONArray("deleteParents").get(0);
						JSONObject deleteOfuser = (JSONObject) jsonObject.getJSONArray("deleteOfuser").get(0);
						String usernum = 	deleteOfuser.getString("COLNUM");
						if("1".equals(usernum)) {
							dlg.dismiss();
							ToastAlone.showToast(FamilyNumberListActivity.this, "删除成功！", Toast.LENGTH_SHORT);
							getNumberList();
						}else {
							dlg.dismiss();
							ToastAlone.showToast(FamilyNumberListActivity.this, "删除失败！", Toast.LENGTH_SHORT);
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request with result code 111 and non-null data reloads the list. The request code is
		// not checked.
		if(data!=null&&resultCode == 111) {
			getNumberList();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}
}
