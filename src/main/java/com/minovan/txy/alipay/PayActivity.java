/*
 * Takes an order key and amount from the launching intent and lets the user settle that order
 * through one of three buttons: a password-protected wallet payment sent to a web service, a
 * direct PayUtils call, or a server round trip whose signed fields are handed to WXPayUtil.
 * onCreate must run initData before initView before initLisener, because the listeners are
 * attached to views that initView looks up. Success on the wallet path is announced by
 * broadcasting Constants.payorder, which this activity's own receiver catches to open
 * VideoListActivity and close itself. tenantId, childorg, mAccounts, money and orderKey are read
 * once at creation and shared by every payment path.
 */
package com.minovan.txy.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.ChildEntry;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.DeviceUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.MyEditText;
import com.minovan.txy.activity.VideoListActivity;
import com.minovan.txy.utils.ToastAlone;
import com.minovan.txy.wxpay.WXPayUtil;

import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.util.LogUtils;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {
	private TextView tv_weixin;
	private TextView tv_moneypay;
	private TextView tv_title_name;
	private TextView tv_zhifubao;
	private RelativeLayout rr_title_back;
	private TextView tv_add;
	/**
	 * An empty string marks "no order"; every payment button checks for it before doing anything.
	 */
	private String orderKey = "";
	
	String tenantId;
	String childorg;
	String mAccounts;
	
	String money = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_pay);
		initData();
		initView();
		initLisener();
	}

	private void initLisener() {
		tv_weixin.setOnClickListener(this);
		tv_moneypay.setOnClickListener(this);
		tv_zhifubao.setOnClickListener(this);
		rr_title_back.setOnClickListener(this);
	}

	private void initView() {
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		tv_moneypay = (TextView) findViewById(R.id.tv_moneypay);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setVisibility(View.GONE);
		tv_title_name.setText("视频监控");
	}

	private void initData() {
		IntentFilter intentFilter = new IntentFilter(Constants.payorder);
		// Registered here so the broadcast sent from onPayment's callback reaches this same
		// instance and triggers the hand-off to the video list.
		registerReceiver(orderSuccessReceiver, intentFilter);
		tenantId = PrefsUtils.readPrefs(PayActivity.this, "TENANT_ID");
		mAccounts = PrefsUtils.readPrefs(PayActivity.this, "mAccounts");
		
		DBManager dbInstance = DBManager.getDbInstance(this, "child");
		List<ChildEntry> childEntry = dbInstance.queryChildDesc1();
		// With no rows, childorg stays null and the receiver passes null as the orgId extra.
		if (childEntry.size() != 0) {
			childorg = childEntry.get(0).getCHILDORG();
		}
		
		Intent intent = getIntent();
		// Without extras, money and orderKey keep their empty defaults, so every payment button
		// then closes the page with the invalid-order toast.
		if (intent.getExtras() != null) {
			money = intent.getExtras().getString("money");
			orderKey = intent.getExtras().getString("orderKey");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_title_back:
			finish();
			break;
		case R.id.tv_moneypay:
			// The same invalid-order guard is repeated for each of the three payment buttons.
			if ("".equals(orderKey)) {
				finish();
				Toast.makeText(PayActivity.this, "订单无效请重新购买", Toast.LENGTH_SHORT).show();
			} else {
				setPwdDialog();
			}
			break;
		case R.id.tv_zhifubao:
			if ("".equals(orderKey)) {
				finish();
				Toast.makeText(PayActivity.this, "订单无效请重新购买", Toast.LENGTH_SHORT).show();
			} else {
				PayUtils payUtils = new PayUtils(PayActivity.this);
				// For example, account "a1" yields "buyVideo|a1|0|", passed as the last argument
				// of pay; the same string resource fills both the subject and body arguments.
				String userIP = "buyVideo|"+mAccounts+"|0|";
				payUtils.pay(orderKey, getResources().getString(R.string.video_apily), getResources().getString(R.string.video_apily), money,userIP);
			}
			break;
		case R.id.tv_weixin:
			if ("".equals(orderKey)) {
				finish();
				Toast.makeText(PayActivity.this, "订单无效请重新购买", Toast.LENGTH_SHORT).show();
			} else {
				zanshang(money,orderKey);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 输入密码对话框
	 */
	private void setPwdDialog() {
		final MyEditText et = new MyEditText(this);
		// Combining the text class with the password variation masks the typed characters.
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle("请输入支付密码").setView(et).setNegativeButton("确认付款", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String input = et.getText().toString();
				// AlertDialog buttons dismiss the dialog on click, so after the empty-input toast
				// the user must tap the wallet button again to retry.
				if ("".equals(input)) {
					showToast("请输入支付密码");
				} else {
					onPayment(money,orderKey,input);
					dialog.cancel();
				}
			}
		}).create().show();
	}
	
	BroadcastReceiver orderSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The type is read from preferences when the broadcast arrives, not at creation, so it
			// reflects the latest stored value.
			String type = PrefsUtils.readPrefs(PayActivity.this, "type");
			Intent intent3 = new Intent(PayActivity.this, VideoListActivity.class);
			intent3.putExtra("TENANT_ID", tenantId);
			intent3.putExtra("orgId", childorg);
			// NEW_TASK is set on the launch intent, and finish() then removes this payment page
			// from the back stack.
			intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent3.putExtra("mAccounts", mAccounts);
			intent3.putExtra("type", type);
			startActivity(intent3);
			finish();
		}
	};
	
	/**
	 * 支付操作
	 * @param account_money
	 * @param orderNum
	 * @param pay_pwd
	 */
	private void onPayment(String account_money,String orderNum,String pay_pwd){
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				LogUtils.i("TAG", "钱包支付1："+result);
				// A null result is treated as a failed call and only shows a toast.
				if (null == result) {
					showToast("钱包支付失败");
				} else {
					JSONObject rootJson = null;
					try {
						rootJson = new JSONObject(result);
						String returnCode = rootJson.getString("returnCode");
						String colnum = rootJson.getJSONArray("updateAccMoney").getJSONObject(0).getString("COLNUM");
						// Success needs both returnCode "000" and COLNUM "1" in the first
						// updateAccMoney entry; for example, "000" with COLNUM "0" takes the
						// failure branch, and a missing key throws into the catch.
						if("000".equals(returnCode) && "1".equals(colnum)){//支付成功
							showToast("钱包支付成功");
							Intent mIntent = new Intent(Constants.payorder);
							sendBroadcast(mIntent);
							//在要接收的页面写广播接受者接受广播，然后关闭页面
						}else{//支付失败
							if(rootJson.getJSONArray("getVcode") != null){
								// Only when the first getVcode entry's RETURNCODE is "005" is the
								// server's MSG shown; any other code gets the generic failure
								// toast.
								if("005".equals(rootJson.getJSONArray("getVcode").getJSONObject(0).getString("RETURNCODE"))){
									showToast(rootJson.getJSONArray("getVcode").getJSONObject(0).getString("MSG"));
								}else{
									showToast("钱包支付失败");
								}
							}else{
								showToast("钱包支付失败");
							}
							
						}
					} catch (Exception e) {
						// If the result was not valid JSON, rootJson is still null here, so the
						// inner block throws and only the stack trace is printed, with no toast.
						try {
							if(rootJson.getJSONArray("getVcode") == null
									&& !"005".equals(rootJson.getJSONArray("getVcode").getJSONObject(0).getString("RETURNCODE"))
									&& !"006".equals(rootJson.getJSONArray("getVcode").getJSONObject(0).getString("RETURNCODE"))){
								showToast("钱包支付失败");
							}else{
								showToast(rootJson.getJSONArray("getVcode").getJSONObject(0).getString("MSG"));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
				}
			}
		}, this, true, false);
		jsonAsynTask.setEndPoint("https://ws.service.example/zk-ws/service/commonService");
		// The wallet call names TxyVideoConsume and pursePaymentService on an explicit endpoint,
		// whereas zanshang sets no endpoint.
		jsonAsynTask.setArg0("TxyVideoConsume");
		jsonAsynTask.setArg1("pursePaymentService");
		HashMap<String, String> paramsToServer = new HashMap<String, String>();
		paramsToServer.put("username", mAccounts);
		paramsToServer.put("money", account_money);
		paramsToServer.put("order_id", orderNum);
		// logged before the password is added so it never reaches the log
		LogUtils.i("TAG", "钱包支付上传参数："+paramsToServer.toString());
		// The password is added only after the parameter map has been logged.
		paramsToServer.put("pw", pay_pwd);
		jsonAsynTask.setParams(paramsToServer);
		// The request runs asynchronously, so this method returns at once and all result handling
		// happens in onComplete.
		jsonAsynTask.execute();
	}
	
	private void showToast(String string) {
		Toast.makeText(PayActivity.this, string, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 微信支付
	 * @param account_money
	 * @param orderNum
	 */
	public void zanshang(String account_money,String orderNum){
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				if (null == result) {
					ToastAlone.showToast(PayActivity.this, "支付失败", 0);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// Only the first entry of getVcode is read; a missing array or entry
						// throws and ends in the generic failure toast.
						JSONObject jsresult = json.getJSONArray("getVcode").getJSONObject(0);
						String jsonResult = jsresult.getString("RETURNCODE");
						
						if ("000".equals(jsonResult)) {
							// This constructs a PayUtils instance and keeps no reference to it.
							new PayUtils(PayActivity.this);
							String APPID = jsresult.getString("APPID");
							String NONCESTR = jsresult.getString("NONCESTR");
							String PACKAGE = jsresult.getString("PACKAGE");
							String PARTNERID = jsresult.getString("PARTNERID");
							String PREPAYID = jsresult.getString("PREPAYID");
							String SIGN = jsresult.getString("SIGN");
							String TIMESTAMP = jsresult.getString("TIMESTAMP");
							WXPayUtil wxPay = new WXPayUtil(PayActivity.this);
							// The argument order differs from the order the fields were read: app
							// id, partner id, prepay id, nonce, timestamp, package, sign.
							wxPay.pay(APPID, PARTNERID, PREPAYID, NONCESTR, TIMESTAMP, PACKAGE, SIGN);
						} else {
							ToastAlone.showToast(PayActivity.this, jsresult.getString("MSG"), 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastAlone.showToast(PayActivity.this, "支付失败", 0);
					}

				}
			}
		}, this, true, false);
		jsonAsynTask.setArg0("TxyPayment");
		jsonAsynTask.setArg1("paymentService");
		HashMap<String, String> paramsToServer = new HashMap<String, String>();
		// article_id and pw are sent as fixed "0", and the account fills both member_id and
		// payment_id.
		paramsToServer.put("article_id", "0");
		paramsToServer.put("pw", "0");
		paramsToServer.put("member_id", mAccounts);
		paramsToServer.put("order_id", orderNum);
		paramsToServer.put("total_fee", account_money);
		paramsToServer.put("payment_id", mAccounts);
		paramsToServer.put("paymethod", "weixin");
		paramsToServer.put("consume_type", "recharge");
		// The device address from DeviceUtils.getIp is sent as spbill_create_ip alongside the fee
		// and order id.
		paramsToServer.put("spbill_create_ip", DeviceUtils.getIp(PayActivity.this));
		jsonAsynTask.setParams(paramsToServer);
		jsonAsynTask.execute();
	}
}
