/*
 * Sends one order to the Alipay SDK and reports the outcome. pay builds the order string and runs
 * the blocking payV2 on a new thread. It then returns to the UI thread to show a toast and, only
 * on success, send the broadcast.
 */
package com.minovan.txy.alipay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.tongxinyuan.application.Constants;

import java.util.Map;

/**
 * 支付宝支付: builds the order for Alipay's SDK and pays it off the main thread. On resultStatus 9000 it
 * broadcasts Constants.payorder; anything else is unpaid. The order is sent unsigned: the merchant
 * key is not in the app.
 */
public class PayUtils {
	private Activity activity;

	public PayUtils(Activity activity) {
		this.activity = activity;
	}

	/** extra comes back in Alipay's notice to the server (e.g. "recharge|user|0|"). */
	public void pay(String orderNo, String subject, String body, String money, String extra) {
		// Each value is wrapped in double quotes as a key="value" pair, and the pairs are joined
		// by &.
		final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + money + "\"&passback_params=\"" + extra + "\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts empty, so a thrown exception or a missing resultStatus ends in the
				// failure toast.
				String status = "";
				try {
					Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
					status = result.get("resultStatus");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String resultStatus = status;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(resultStatus)) {
							Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
							activity.sendBroadcast(new Intent(Constants.payorder));
						} else if ("8000".equals(resultStatus)) {
							Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
