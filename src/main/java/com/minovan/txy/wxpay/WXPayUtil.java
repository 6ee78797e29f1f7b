/*
 * Builds a WeChat Pay request from order fields supplied by the caller and hands it to the WeChat
 * SDK. Progress and errors are shown as toasts. The constructor creates the API handle that pay
 * sends through.
 */
package com.minovan.txy.wxpay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付封装
 */
public class WXPayUtil {
	/** 微信 API 实例 */
	private IWXAPI api;

	/**
	 * Kept only so pay can show its toasts.
	 */
	private Context context;

	public WXPayUtil(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);

	}

	/**
	 * 拉起微信支付
	 */
	public void pay(String appid, String partnerid, String prepayId, String noncestr, String timestamp,
			String package_str, String sign) {

		try {
			PayReq req = new PayReq();
			req.appId = appid;
			req.partnerId = partnerid;
			req.prepayId = prepayId;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.packageValue = package_str;
			req.sign = sign;
			// The same fixed extra data goes with every request.
			req.extData = "app data";
			// Shown before sendReq, so it appears whether or not the send succeeds.
			Toast.makeText(context, "正常调起支付", Toast.LENGTH_SHORT).show();
			api.sendReq(req);
		} catch (Exception e) {
			// Any exception from building or sending is logged and toasted, not rethrown, so the
			// caller gets no failure signal.
			Log.e("PAY_GET", "异常：" + e.getMessage());
			Toast.makeText(context, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
