/*
 * Shows one user's wallet history as a pull-to-refresh list, either top-ups or spending, chosen by
 * the "sign" extra of the launching intent. onCreate reads that extra, builds the views, then
 * loads the first ten rows. The list's refresh and load-more callbacks call the same loaders with
 * different offsets. Each loader sends the user name and a "limit offset, count" string to a web
 * service, turns each returned JSON row into a string map, and merges the maps into the shared
 * lists field behind ConsumptionAdapter. Each response then toggles the empty-state text and stops
 * both list spinners.
 */
package com.minovan.txy.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.ConsumptionAdapter;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.AbOnListViewListener;
import com.example.tongxinyuan.view.AbPullListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BagListActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rr_title_back;
	private ConsumptionAdapter consumptionAdapter;
	private AbPullListView lv_list;
	private TextView tv_nodata;
	private TextView tv_add;
	String username = "";
	/**
	 * Picks which loader and title are used. initData replaces this default with the intent extra,
	 * and any value other than "recharge", including null, selects the spending branch.
	 */
	String sign = "recharge";

	/**
	 * Rows shown by the adapter. Refreshes replace its contents and load-more appends to it, so it
	 * grows page by page.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> lists1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_purchase_orderlist);
		// initData must run before initView, which reads sign to choose the title.
		initData();
		initView();
		initLisener();
		// Read before the first request, because every request and every row map carries it.
		username = PrefsUtils.readPrefs(this, "mAccounts");
		lists1 = new ArrayList<HashMap<String, String>>();
		if("recharge".equals(sign)){
			// First page is offset 0 and ten rows, appended to the still empty list.
			getInfo(0, 10, false);
		} else{
			getInfo_consumption(0, 10, false);
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_title_back:
			finish();
			break;
		default:
			break;
		}

	}

	protected void initData() {
		Intent intent = getIntent();
		// The launching intent must carry extras, or getExtras returns null and this line throws.
		sign= intent.getExtras().getString("sign");

	}

	protected void initView() {
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setVisibility(View.GONE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
		if("recharge".equals(sign)){
			tv_title.setText("充值记录");
		}else{
			tv_title.setText("消费记录");
		}
		tv_title.setVisibility(View.VISIBLE);
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);

		lv_list = (AbPullListView) findViewById(R.id.lv_list);
		lv_list.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		lv_list.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		consumptionAdapter = new ConsumptionAdapter(this);
		lv_list.setAdapter(consumptionAdapter);
		// Refresh asks again from offset 0 for as many rows as are loaded now and replaces the
		// list, so with 20 rows it sends "limit 0, 20". Load-more asks for the next ten after the
		// current count, for example "limit 20, 10".
		lv_list.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				if("recharge".equals(sign)){
					getInfo(0, consumptionAdapter.getCount(), true);
				}else{
					getInfo_consumption(0, consumptionAdapter.getCount(), true);
				}
				
			}

			@Override
			public void onLoadMore() {
				if("recharge".equals(sign)){
					getInfo(consumptionAdapter.getCount(), 10, false);
				}else{
					getInfo_consumption(consumptionAdapter.getCount(), 10, false);
				}
				
			}
		});

	}

	protected void initLisener() {
		rr_title_back.setOnClickListener(this);
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}


	/**
	 * When isUp is true the response replaces the list; when false it is appended. An endNum of 0
	 * becomes a count of 10, so refreshing an empty list sends "limit 0, 10".
	 */
	private void getInfo(int startNum, int endNum, final boolean isUp) {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				if (result != null) {
					try {
						JSONObject rootJson = new JSONObject(result);
						if ("000".equals(rootJson.get("returnCode"))) {
							JSONArray rankList = rootJson.getJSONArray("listAdvanceLog");
							// An empty array leaves lists and the adapter untouched, so a refresh
							// that returns nothing keeps the old rows on screen.
							if (rankList.length() > 0) {
								ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
								// Every field is read with getString, so one row missing a key
								// throws. The catch below then drops the whole page, because temps
								// is merged only after the loop finishes.
								for (int i = 0; i < rankList.length(); i++) {
									JSONObject object = rankList.getJSONObject(i);
									HashMap<String, String> hm = new HashMap<String, String>();

									hm.put("LOG_ID",object.getString("LOG_ID"));
									hm.put("MEMBER_ID", object.getString("MEMBER_ID"));
									hm.put("MONEY",object.getString("MONEY"));
									hm.put("MTIME",object.getString("MTIME"));
									hm.put("ORDER_ID",object.getString("ORDER_ID"));
									hm.put("PAYMETHOD",object.getString("PAYMETHOD"));
										hm.put("IMPORT_MONEY",object.getString("IMPORT_MONEY"));
										hm.put("EXPLODE_MONEY",object.getString("EXPLODE_MONEY"));
										hm.put("CONSUME_TYPE",object.getString("CONSUME_TYPE"));

									hm.put("username", username);
									temps.add(hm);
								}
								if (isUp) {
									lists.clear();
									lists.addAll(temps);
								} else {
									lists.addAll(temps);
								}
								// The second argument is 0 here and 1 in the spending loader.
								consumptionAdapter.setLists(lists,0);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs after every response, failed or not, so the empty text always follows the
				// adapter's count and both spinners are stopped.
				if (consumptionAdapter.getCount() == 0) {
					tv_nodata.setText("暂无充值数据");
					tv_nodata.setVisibility(View.VISIBLE);
				} else {
					tv_nodata.setVisibility(View.GONE);
				}
				lv_list.stopLoadMore();
				lv_list.stopRefresh();

			}

		}, this, false, false);
		jsonAsynTask.setArg0("TxyVideoConsume");
		jsonAsynTask.setArg1("listAdvanceLogService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", username);
		if (endNum == 0) {
			hashMap.put("limit", "limit " + startNum + ", " + 10);
		} else {
			hashMap.put("limit", "limit " + startNum + ", " + endNum);
		}
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	/**
	 * Same request and parsing steps as getInfo. It differs only in adapter mode 1 and in the
	 * empty-state text.
	 */
	private void getInfo_consumption(int startNum, int endNum, final boolean isUp) {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				if (result != null) {
					try {
						JSONObject rootJson = new JSONObject(result);
						if ("000".equals(rootJson.get("returnCode"))) {
							JSONArray rankList = rootJson.getJSONArray("listAdvanceLog");
							if (rankList.length() > 0) {
								ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < rankList.length(); i++) {
									JSONObject object = rankList.getJSONObject(i);
									HashMap<String, String> hm = new HashMap<String, String>();

									hm.put("LOG_ID",object.getString("LOG_ID"));
									hm.put("MEMBER_ID", object.getString("MEMBER_ID"));
									hm.put("MONEY",object.getString("MONEY"));
									hm.put("MTIME",object.getString("MTIME"));
									hm.put("ORDER_ID",object.getString("ORDER_ID"));
									hm.put("PAYMETHOD",object.getString("PAYMETHOD"));
									hm.put("IMPORT_MONEY",object.getString("IMPORT_MONEY"));
									hm.put("EXPLODE_MONEY",object.getString("EXPLODE_MONEY"));
									hm.put("CONSUME_TYPE",object.getString("CONSUME_TYPE"));

									hm.put("username", username);
									temps.add(hm);
								}
								if (isUp) {
									lists.clear();
									lists.addAll(temps);
								} else {
									lists.addAll(temps);
								}
								consumptionAdapter.setLists(lists,1);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (consumptionAdapter.getCount() == 0) {
					tv_nodata.setText("暂无消费数据");
					tv_nodata.setVisibility(View.VISIBLE);
				} else {
					tv_nodata.setVisibility(View.GONE);
				}
				lv_list.stopLoadMore();
				lv_list.stopRefresh();

			}

		}, this, false, false);
		jsonAsynTask.setArg0("TxyVideoConsume");
		jsonAsynTask.setArg1("listAdvanceLogService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", username);
		if (endNum == 0) {
			hashMap.put("limit", "limit " + startNum + ", " + 10);
		} else {
			hashMap.put("limit", "limit " + startNum + ", " + endNum);
		}
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
}
