/*
 * Shows the user's wallet (avatar, nickname, credit figure and balance) and runs recharge and
 * withdrawal through chained dialogs and remote calls made with JsonAsynTaskXml. Recharge runs
 * getOutTradeNo, then an amount dialog, then a payment-method dialog: the Alipay path has
 * rechargeService log the order before PayUtils starts payment, and the WeChat path gets signed
 * fields from paymentService for WXPayUtil. Both paths read the shared orderKey field, so the
 * order number has to exist before the amount dialog opens. Withdrawal collects an amount, then a
 * receiver name and account, and posts them to balanceOutService. The balance label is reloaded by
 * getMoney on every resume and whenever a Constants.payorder broadcast arrives.
 */
package com.minovan.txy.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.TongDouDetailActivity;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.filter.CashierInputFilter;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.DeviceUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.MyEditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.utils.ToastAlone;
import com.minovan.txy.wxpay.WXPayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks: initListener points every clickable view of the main layout at onClick,
 * which dispatches on the view id.
 */
public class BagActivity extends Activity implements OnClickListener{
	
	private SimpleDraweeView set_userimage;
	/**
	 * Tenant id from the launch intent, used only to build the avatar URL.
	 */
	private String TENANT_ID;
	/**
	 * Account name from the launch intent. It forms the avatar file name, is the username for the
	 * balance and withdrawal calls, and is both member_id and payment_id for WeChat payment.
	 */
	private String mAccounts;
	/**
	 * Any broadcast with action Constants.payorder reloads the balance, so the label updates after
	 * a payment reports back without the user leaving the screen.
	 */
	BroadcastReceiver moneySuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent arg1) {
			getMoney();
		}
	};
	private TextView tv_headphoto;
	private Button btn_chongzhi;
	private RelativeLayout rr_title_back;
	private TextView tv_name;
	private TextView tv_persion_credit;
	private RelativeLayout rr_consumption;
	private RelativeLayout rr_recharge;
	private RelativeLayout rr_exchange;
	private Button btn_tixian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bag);

		Intent intent = getIntent();
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; the TENANT_ID, mAccounts and core keys are read from them.
		TENANT_ID= intent.getExtras().getString("TENANT_ID");
		mAccounts= intent.getExtras().getString("mAccounts");
		
		set_userimage = (SimpleDraweeView) findViewById(R.id.iv_set_usericon);
		// Avatar URL is headicon + tenant + "/" + account + ".jpg"; for tenant "t1" and account
		// "u9" the path part is "t1/u9.jpg".
		Uri uri = Uri.parse(Constants.headicon + TENANT_ID + "/"+mAccounts + ".jpg");
		set_userimage.setImageURI(uri);
		String nikeName = PrefsUtils.readPrefs(getApplicationContext(),
				"nikeName");
		tv_name = (TextView) findViewById(R.id.tv_persion_name);
		tv_name.setText(nikeName);
		
		tv_persion_credit = (TextView) findViewById(R.id.tv_persion_creditnum);
		String coreNum = intent.getExtras().getString("core");
		tv_persion_credit.setText(coreNum);
		
		tv_headphoto = (TextView) findViewById(R.id.tv_headphoto);
		// The cached balance is shown at once and is replaced when getMoney, called from onResume,
		// gets a reply; an empty stored value leaves the layout's default text.
		String money_left = PrefsUtils.readPrefs(this, "MONEY");
		if(!"".equals(money_left)){
		   tv_headphoto.setText(money_left);
		}
		//返回键
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		//充值按钮
		btn_chongzhi = (Button) findViewById(R.id.btn_chongzhi);
		rr_consumption = (RelativeLayout) findViewById(R.id.rr_consumption);
		rr_recharge = (RelativeLayout) findViewById(R.id.rr_recharge);
		rr_exchange = (RelativeLayout) findViewById(R.id.rr_exchange);
		//提现按钮
		btn_tixian = (Button) findViewById(R.id.btn_tixian);
		// Must run after every findViewById above, since it calls setOnClickListener on these
		// fields and would throw on a null one.
		initListener();
		
		//注册广播
		IntentFilter intentFilter = new IntentFilter(Constants.payorder);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(moneySuccessReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(moneySuccessReceiver!=null){
			// Pairs with the registration in onCreate; without it the receiver would stay
			// registered after the activity is gone.
			unregisterReceiver(moneySuccessReceiver);
		}
	}
	
	public void initListener(){
		rr_title_back.setOnClickListener(this);
		btn_chongzhi.setOnClickListener(this);
		rr_recharge.setOnClickListener(this);
		rr_consumption.setOnClickListener(this);
		rr_exchange.setOnClickListener(this);
		btn_tixian.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rr_title_back :
			finish();
			break;
		case R.id.btn_chongzhi:
			//获取支付订单号
			getOutTradeNo();
			alertDialog();
			break;
		case R.id.btn_tixian: 
			cashDialog();
			break;
		case R.id.rr_recharge :
			Intent intentRecharge = new Intent(BagActivity.this, BagListActivity.class);
			intentRecharge.putExtra("sign", "recharge");
			startActivity(intentRecharge);
			break;
		case R.id.rr_consumption :
			Intent intentConsumption = new Intent(BagActivity.this, BagListActivity.class);
			intentConsumption.putExtra("sign", "consumption");
			startActivity(intentConsumption);
			break;
		case R.id.rr_exchange :
			startActivity(new Intent(this, TongDouDetailActivity.class));
			break;
		}
	}
	
	/**
	 * Last order number from getOutTradeNo, read later by the payment-method dialog.
	 */
	private String orderKey;
	private String getOutTradeNo() {  
        // Builds the order number from ten date digits (month, day, hour, minute, second) followed
        // by five random digits, 15 characters. Example: 0312143005 with 12345 gives
        // "031214300512345".
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");  
        Date date = new Date();  
        String key = format.format(date);  
        
        Random r = new Random();  
        // nextInt(100000) gives 0 to 99999 and %05d pads it to five digits, so 42 becomes "00042".
        key = key + String.format(Locale.US, "%05d", r.nextInt(100000));  
        // Ten date digits plus five padded digits already make 15 characters, so this cut leaves
        // the key as it is.
        key = key.substring(0, 15);  
        orderKey = key;
        return orderKey;  
    }
	
	private void alertDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create(); 
		// The dialog is shown first so its window is set up, then its content is replaced with the
		// custom layout.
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
		//取消
		View tv_cancle = view.findViewById(R.id.tv_cancle);
		
		//取消
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		//点击事件
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				String money = "";
				switch (v.getId()) {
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
				alertDialog2(money);
			}
		};
		
		tv_bag0.setOnClickListener(listener);
		tv_bag1.setOnClickListener(listener);
		tv_bag2.setOnClickListener(listener);
		tv_bag3.setOnClickListener(listener);
		tv_bag4.setOnClickListener(listener);
		tv_bag5.setOnClickListener(listener);
	}

	
	//充值
	public void recharge(final String account_money,final String orderNum) {
		// This call sends the username saved in preferences, not the mAccounts extra used by the
		// other calls.
		final String username = PrefsUtils.readPrefs(this, "username");
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				// A null result means no usable reply, and it is reported the same way as a
				// rejected order.
				if (result == null) {
					showToast("充值失败");
					return;
				}

				try {
					JSONObject rootJson = new JSONObject(result);
					String returnCode = rootJson.getString("returnCode");
					JSONArray jsonObject = rootJson.getJSONArray("insertAdvanceLog");
					String jsonResult = jsonObject.getJSONObject(0).getString("COLNUM");

					// Payment starts only when the server answers "000" and the first row of
					// insertAdvanceLog has COLNUM "1", meaning the recharge record was written.
					if ("000".equals(returnCode) && "1".equals(jsonResult)) {
							
						PayUtils payUtils = new PayUtils(BagActivity.this);
						// PayUtils gets the order number, a title from resources, the body text,
						// the amount and a pipe-separated string built as recharge|username|0|.
						payUtils.pay(orderNum, getResources().getString(R.string.moneybag_apily), "钱包充值", account_money, "recharge|"+username+"|0|");
						
					} else {
						showToast("充值失败");
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast("充值失败");
				}
			}
		}, this, true, false);
		jsonAsynTask.setArg0("TxyVideoConsume");
		jsonAsynTask.setArg1("rechargeService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", username);
		hashMap.put("order_id", orderNum);
		hashMap.put("money", account_money);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}

	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	

	//调用接口，获取金额
	private void getMoney(){
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				// A null reply, a non-"000" code or a parse error leaves the label showing its
				// current value.
				if (result != null) {
					try {
						JSONObject rootJson = new JSONObject(result);
						String returnCode = rootJson.getString("returnCode");
						if ("000".equals(returnCode)) {
							JSONArray jsonArray = rootJson.getJSONArray("getUserCredit");
							String jsonResult = jsonArray.getJSONObject(0).getString("MONEY");
							// The first row of getUserCredit supplies MONEY as text, and it is
							// shown without formatting.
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
		// Balance is looked up by the account extra.
		hashMap.put("username",mAccounts);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	
	//提现dialog
	private void cashDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create(); 
		dlg.show();
		Window window = dlg.getWindow();
		
		View view = View.inflate(this, R.layout.dialog_cash, null);
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		final EditText et_money_num = (EditText) view.findViewById(R.id.et_money_num);
		
		CashierInputFilter [] inputFilter = {new CashierInputFilter()};
		et_money_num.setFilters(inputFilter);
		
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel:
					dlg.dismiss();
					break;
				case R.id.tv_ok:
					String monty = et_money_num.getText().toString().trim();
					// Empty input gets a prompt; otherwise the text is parsed and must be above
					// zero, so "0" or "0.00" shows the not-enough toast.
					if(!"".equals(monty)){
						Double m = Double.parseDouble(monty);
						if(m>0){
							// The amount goes on as the trimmed text the user typed, not the
							// parsed number.
							bindDialog(monty);
							dlg.dismiss();
						}else{
							Toast.makeText(BagActivity.this, "提现金额不足！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(BagActivity.this, "请输入提现金额！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
		tv_ok.setOnClickListener(onClickListener);
		tv_cancel.setOnClickListener(onClickListener);
		window.setContentView(view);
		// Clearing this flag lets the EditText in the alert dialog bring up the soft keyboard.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	//提现收款信息dialog
	private void bindDialog(final String money) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create(); 
		dlg.show();
		Window window = dlg.getWindow();
		
		View view = View.inflate(this, R.layout.dialog_cash_bind, null);
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		final MyEditText et_realname = (MyEditText) view.findViewById(R.id.et_realname);
		final MyEditText et_usernumer = (MyEditText) view.findViewById(R.id.et_usernumer);
		
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel:
					dlg.dismiss();
					break;
				case R.id.tv_ok:
					String realname= et_realname.getText().toString().trim();
					String receive_account = et_usernumer.getText().toString().trim();
					// "".endsWith(s) is true only when s is empty, so any non-empty account
					// passes; only the account is checked here.
					if (!"".endsWith(receive_account)) {
						tiXian(realname,receive_account,mAccounts,money);
						dlg.dismiss();
					}else{
						Toast.makeText(BagActivity.this, "请将信息填写完整！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
		
		//只含汉字的输入被拒绝
		InputFilter inputFilter = new InputFilter() {
			Pattern pattern = Pattern.compile("[^\\u4e00-\\u9fa5]");
			@Override
			public CharSequence filter(CharSequence source,int arg1, int arg2, Spanned arg3,
					int arg4, int arg5) {
				Matcher matcher = pattern.matcher(source);
				// A chunk containing at least one character outside that range is kept whole (null
				// keeps the input); a chunk made only of such ideographs is replaced by empty
				// text, with a toast.
				if (matcher.find()) {
					return null;
				} else {
					Toast.makeText(BagActivity.this,"不支持汉字", Toast.LENGTH_SHORT).show();
					return "";
				}
			}
		};
		// The filter applies only to the account field; the real-name field has none.
		et_usernumer.setFilters(new InputFilter[]{inputFilter});
		
		tv_ok.setOnClickListener(onClickListener);
		tv_cancel.setOnClickListener(onClickListener);
		window.setContentView(view);
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	//提现提交成功
	private void bindSuccessDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create(); 
		dlg.show();
		Window window = dlg.getWindow();
		
		View view = View.inflate(this, R.layout.dialog_cash_bind_success, null);
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_ok:
					dlg.dismiss();
					break; 
				}
			}
		};
		tv_ok.setOnClickListener(onClickListener);
		window.setContentView(view);
	}
	
	//提现
	private void tiXian(String realname, String receive_account,String username, String money) {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(
				new WebServiceListenerXml() {
					@Override
					public void onComplete(String result) {
						if (result != null) {
							try {
								JSONObject rootJson = new JSONObject(result);
								String returnCode = rootJson
										.getString("returnCode");
								// On "000", the success dialog opens only if the first row of
								// insertEsAdvanceLog has COLNUM "1"; any other COLNUM shows
								// nothing.
								if ("000".equals(returnCode)) {
									JSONArray jsonObject = rootJson
											.getJSONArray("insertEsAdvanceLog");
									String COLNUM = jsonObject.getJSONObject(0).getString("COLNUM");
									if ("1".equals(COLNUM)) {
										bindSuccessDialog();
									}
								} else {
									String msg = rootJson.getString("msg");
									Toast.makeText(BagActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, this, true, false);
		jsonAsynTask.setArg0("TxyPayment");
		jsonAsynTask.setArg1("balanceOutService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("receive_name", realname);
		hashMap.put("receive_account", receive_account);
		hashMap.put("username", username);
		hashMap.put("money", money);
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}
	
	public void showKeyboard( EditText editText ) {
		// Focus is requested before showSoftInput because the input method attaches to the focused
		// view; a null argument does nothing.
		if ( editText != null ) {
			editText.setFocusable( true );
			editText.setFocusableInTouchMode( true );// 声明可以获得焦点
			editText.requestFocus();// 获得焦点

			InputMethodManager inputManager = (InputMethodManager) editText
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE );// 得到InputMethodManager的实例
			inputManager.showSoftInput( editText, 0 );
		}
	}
	
	private void alertDialog2(final String money) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create(); 
		dlg.show();
		Window window = dlg.getWindow();
				
		View view = View.inflate(this, R.layout.dialog_zs_change, null);
		ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
		LinearLayout ll_pay_alipay = (LinearLayout) view.findViewById(R.id.ll_pay_alipay);
		LinearLayout ll_pay_wallet = (LinearLayout) view.findViewById(R.id.ll_pay_wallet);
		LinearLayout ll_pay_wechat = (LinearLayout) view.findViewById(R.id.ll_pay_wechat);
		
		// The wallet option is hidden, so only WeChat and Alipay can be chosen, though the
		// listener is also set on it.
		ll_pay_wallet.setVisibility(View.GONE);
		
		OnClickListener onChangeClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_pay_wechat:
					zanshang(money,orderKey);
					break;
				case R.id.ll_pay_alipay:
					recharge(money,orderKey);
					break;
				}
				// Any option tap closes the dialog after starting its payment call.
				dlg.dismiss();
			}
		};

		ll_pay_wechat.setOnClickListener(onChangeClickListener);
		ll_pay_wallet.setOnClickListener(onChangeClickListener);
		ll_pay_alipay.setOnClickListener(onChangeClickListener);
		
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		window.setContentView(view);		
	}
	
	//使用微信支付
	public void zanshang(final String account_money, final String orderNum) {
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(
				new WebServiceListenerXml() {
					@Override
					public void onComplete(String result) {
						if (result == null) {
							ToastAlone.showToast(BagActivity.this, "充值失败", Toast.LENGTH_SHORT);
							return;
						}
						try {
							JSONObject rootJson = new JSONObject(result);
							// The reply's status and payment fields all come from the first row of
							// getVcode, with RETURNCODE as the success code.
							JSONArray jsonArray = rootJson.getJSONArray("getVcode");
							JSONObject getVcode = jsonArray.getJSONObject(0);
							String jsonResult = getVcode.getString("RETURNCODE");
							if ("000".equals(jsonResult)) {
								new PayUtils(BagActivity.this);
								String APPID = getVcode.getString("APPID");
								String NONCESTR = getVcode.getString("NONCESTR");
								String PACKAGE = getVcode.getString("PACKAGE");
								String PARTNERID = getVcode.getString("PARTNERID");
								String PREPAYID = getVcode.getString("PREPAYID");
								String SIGN = getVcode.getString("SIGN");
								String TIMESTAMP = getVcode.getString("TIMESTAMP");
								
								WXPayUtil wxPayUtil = new WXPayUtil(BagActivity.this);
								// The seven signed fields are passed in this order: APPID,
								// PARTNERID, PREPAYID, NONCESTR, TIMESTAMP, PACKAGE, SIGN.
								wxPayUtil.pay(APPID, PARTNERID, PREPAYID, NONCESTR, TIMESTAMP, PACKAGE, SIGN);
							} else {
								// On a non-"000" code the row's MSG text is shown in place of a
								// generic failure.
								String msg = getVcode.getString("MSG");
								ToastAlone.showToast(BagActivity.this, msg, Toast.LENGTH_SHORT);
							}

						} catch (Exception e) {
							e.printStackTrace();
							ToastAlone.showToast(BagActivity.this, "充值失败", Toast.LENGTH_SHORT);
						}
					}

				}, this, true, false);
		jsonAsynTask.setArg0("TxyPayment");
		jsonAsynTask.setArg1("paymentService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// article_id and pw are sent as "0", and consume_type marks this payment as a wallet
		// recharge by WeChat.
		hashMap.put("article_id", "0");
		hashMap.put("pw", "0");
		hashMap.put("member_id", mAccounts);
		hashMap.put("order_id", orderNum);
		hashMap.put("total_fee", account_money);
		hashMap.put("payment_id", mAccounts);
		hashMap.put("paymethod", "weixin");
		hashMap.put("consume_type", "recharge");
		// The device IP is sent as the spbill_create_ip field.
		hashMap.put("spbill_create_ip", DeviceUtils.getIp(this));
		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the balance each time the screen returns to the foreground, for example after a
		// payment flow or a list screen opened from here.
		getMoney();
	}
}
