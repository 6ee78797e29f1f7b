/*
 * Wallet screen that shows the balance, two tabs of top-up and spending history, and a top-up
 * flow. The balance first comes from the cached "MONEY" preference. It is then replaced by the
 * value from getUserCreditService and fetched again whenever a Constants.payorder broadcast
 * arrives. Pressing the top-up button makes a new order number, then opens a bottom dialog of six
 * fixed amounts. Choosing one registers the order through rechargeService, and only if the server
 * confirms the insert are the order number and amount handed to PayUtils to start payment.
 */
package com.minovan.txy.alipay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.cn.umi.R;
import com.example.tongxinyuan.adapter.MyPagerAdapter;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.Fragment.ConsumptionFragment;
import com.minovan.txy.Fragment.RechargeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class MoneyBagActivity extends FragmentActivity implements View.OnClickListener, OnInfoCallBack {
	private TextView tv_add;
	private RelativeLayout rr_title_back;
	private TextView tv_headphoto;
	private Button btn_chongzhi;
	private ConsumptionFragment consumptionFragment;
	private RechargeFragment rechargeFragment;
	/**
	 * Set by getOutTradeNo on each press of the top-up button and read later by the amount
	 * listener, so the dialog uses the number made for that press.
	 */
	private String orderKey;
	/**
	 * Account name from the "mAccounts" preference, sent with the balance request.
	 */
	String username = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_moneybag);
		initData();
		initView();
		initLisener();
		getMoney();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_title_back:
			finish();
			break;
		case R.id.btn_chongzhi:
			getOutTradeNo();
			alertDialog();
			break;
		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Registered in initData and unregistered in onDestroy, so balance refreshes last as long as
	 * the activity does.
	 */
	BroadcastReceiver moneySuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getMoney();

		}
	};
	protected void initData() {
		username = PrefsUtils.readPrefs(this, "mAccounts");
		// Because it is registered during onCreate, a payorder broadcast is still handled while
		// the activity is stopped, until onDestroy.
		IntentFilter intentFilter = new IntentFilter(Constants.payorder);
		registerReceiver(moneySuccessReceiver, intentFilter);


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (moneySuccessReceiver != null)
			unregisterReceiver(moneySuccessReceiver);
	}
	protected void initView() {

		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setVisibility(View.GONE);
		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("我的钱包");
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		tv_headphoto = (TextView) findViewById(R.id.tv_headphoto);
		String money_left = PrefsUtils.readPrefs(this, "MONEY");
		// An empty cached value leaves the layout's default text until getMoney answers.
		if(!"".equals(money_left)){
			tv_headphoto.setText(money_left);
		}
		btn_chongzhi = (Button) findViewById(R.id.btn_chongzhi);
		// Bind the tabs to the ViewPager
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setDividerColor(getResources().getColor(android.R.color.transparent));
		tabs.setShouldExpand(true);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Stores a one-based page number, so the first tab gives 1.
				index = position + 1;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// With only two pages, a limit of 3 keeps both fragments within the retained range while
		// switching tabs.
		pager.setOffscreenPageLimit(3);
		List<String> titles = new ArrayList<String>();
		titles.add("充值记录");
		titles.add("消费记录");

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		consumptionFragment = new ConsumptionFragment();
	    rechargeFragment = new RechargeFragment();

		// Added in the same order as titles, so the first tab shows recharge history.
		fragments.add(rechargeFragment);
		fragments.add(consumptionFragment);

		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), titles, fragments);
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels; at a density of 2.0 this is 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);



	}

	protected void initLisener() {
		rr_title_back.setOnClickListener(this);
		btn_chongzhi.setOnClickListener(this);
	}

	@Override
	public void onInfoCallBack(String type,boolean isUp,int count) {
	}

	private int index;

	/**
	 * Formats the current month, day and time as ten digits, appends a random int, and keeps the
	 * first 15 characters. That is the ten time digits plus the first five characters of the
	 * random number's text: a random 987654321 contributes 98765, and a negative one contributes
	 * its minus sign first.
	 */
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);
		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		orderKey = key;
		return orderKey;
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Only on returnCode "000" is the first entry's MONEY shown. Other codes and parse errors
	 * leave the current text unchanged.
	 */
	private void getMoney() {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				if (result != null) {
					try {
						JSONObject rootJson = new JSONObject(result);
						String returnCode = rootJson.getString("returnCode");
						
						if ("000".equals(returnCode)) {
							String jsonResult = rootJson.getJSONArray("getUserCredit").getJSONObject(0).getString("MONEY");
							tv_headphoto.setText(jsonResult);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}, this, true, false);
		jsonAsynTask.setArg0("TxyCommon");
		jsonAsynTask.setArg1("getUserCreditService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username",username );
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	private void alertDialog(){
		AlertDialog dlg=new AlertDialog.Builder(MoneyBagActivity.this).create();
		// The custom layout is installed after show, so it replaces the content the dialog builds
		// when first shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		View view = View.inflate(this, R.layout.dialog_select_money, null);
		window.setContentView(view);
		View tv_bag0 = view.findViewById(R.id.tv_bag0);
		View tv_bag1 = view.findViewById(R.id.tv_bag1);
		View tv_bag2 = view.findViewById(R.id.tv_bag2);
		View tv_bag3 = view.findViewById(R.id.tv_bag3);
		View tv_bag4 = view.findViewById(R.id.tv_bag4);
		View tv_bag5 = view.findViewById(R.id.tv_bag5);
		View tv_cancle = view.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dlg.dismiss();
					}
				}
		);

		// One listener serves all six amount views. It maps the tapped id to a fixed amount,
		// closes the dialog, and starts recharge with the order number made before the dialog
		// opened.
		View.OnClickListener listener = 	new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				String money = "";
				switch (v.getId()){
					case R.id.tv_bag0:
						money = "100";
						break;
					case R.id.tv_bag1:
						money = "200";
						break;
					case R.id.tv_bag2:
						money = "500";
						break;
					case R.id.tv_bag3:
						money = "800";
						break;
					case R.id.tv_bag4:
						money = "1000";
						break;
					case R.id.tv_bag5:
						money = "2000";
						break;
				}
				recharge(money, orderKey);
			}

		};
		tv_bag0.setOnClickListener(listener);
		tv_bag1.setOnClickListener(listener);
		tv_bag2.setOnClickListener(listener);
		tv_bag3.setOnClickListener(listener);
		tv_bag4.setOnClickListener(listener);
		tv_bag5.setOnClickListener(listener);


	}

	/**
	 * 钱包充值接口
	 */
	public void recharge(String account_money,String orderNum) {
		// This local name comes from the "username" preference and shadows the field, so both the
		// server record and the payment passback use it.
		String username = PrefsUtils.readPrefs(this, "username");
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				if(result==null){
					showToast("充值失败");
				}else
				{
					try {
						JSONObject rootJson = new JSONObject(result);
						String returnCode = rootJson.getString("returnCode");
						// COLNUM is read before the code check, so a response without
						// insertAdvanceLog throws into the catch and shows no failure toast.
						String jsonResult = rootJson.getJSONArray("insertAdvanceLog").getJSONObject(0).getString("COLNUM");
						if("000".equals(returnCode)&&"1".equals(jsonResult)){
							PayUtils payUtils = new PayUtils(MoneyBagActivity.this);
							// Payment starts only after the server has recorded the order. The
							// last argument joins type, user and 0 with bars, for example
							// "recharge|u1|0|" for user u1.
							payUtils.pay(orderNum, getResources().getString(R.string.moneybag_apily), "钱包充值", account_money, "recharge|"+username+"|"+"0"+"|");

						}else{
							showToast("充值失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}, this, true, false);
		// The server call receives the same order number and amount that are later passed to
		// PayUtils.
		jsonAsynTask.setArg0("TxyVideoConsume");
		jsonAsynTask.setArg1("rechargeService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", username);
		hashMap.put("order_id", orderNum);
		hashMap.put("money", account_money);

		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
}
