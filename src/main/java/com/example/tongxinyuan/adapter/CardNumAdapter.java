/*
 * Lists bound card numbers, each with a delete icon that asks for confirmation and then sends an
 * unbind request for that card with the tenant id through JsonAsynTaskXml. The reply comes to
 * delBindCardLisener, which parses the JSON and, on success, asks the owning BindCardActivity to
 * reload its cards through getCardNum. The constructor casts its context to BindCardActivity, so
 * the adapter must be created with that activity.
 */
package com.example.tongxinyuan.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.minovan.txy.activity.BindCardActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class CardNumAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> lists;
	private String tenantId;
	/**
	 * Weak reference to the owning activity; get returns null once the activity has been
	 * collected.
	 */
	WeakReference<BindCardActivity>  weak;

	public CardNumAdapter(Context context,String tenantId) {
		this.mContext = context;
		this.tenantId = tenantId;
		// Throws ClassCastException if the context is not a BindCardActivity.
		weak = new WeakReference<BindCardActivity>((BindCardActivity) context) ;
	}

	public void setLists(ArrayList<String> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Made final so the dialog's button listener can capture the card number of this row.
		final String num = lists.get(position);

		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_cardnum, null);
			holder = new Holder();
			holder.tv_cardnum = (TextView) convertView
					.findViewById(R.id.tv_cardnum);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_cardnum.setText(num);
		// Set again on every bind, so a recycled row's icon always unbinds the card it now shows.
		holder.iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delBindCard(num);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setTitle("提示").setMessage("您確定解绑该考勤卡吗，解绑后该考勤卡将无法考勤").create().show();

			}
		});

		return convertView;
	}

	class Holder {
		TextView tv_cardnum;
		ImageView iv_del;
	}

	/**
	 * 解绑考勤卡
	 */
	WebServiceListenerXml delBindCardLisener = new WebServiceListenerXml() {

		// A null result does nothing and shows no toast; success needs returnCode "000" and COLNUM
		// "1" in the first element of delBindCard, so
		// {"returnCode":"000","delBindCard":[{"COLNUM":"1"}]} shows success and reloads the card
		// list, while a missing key or an empty array goes to the catch and shows the failure
		// toast.
		@Override
		public void onComplete(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String returnCode = jsonObject.getString("returnCode");
					if ("000".equals(returnCode)) {
						JSONArray jsonArray = jsonObject.getJSONArray("delBindCard");
						JSONObject tangObj = (JSONObject) jsonArray.get(0);
						String sign = tangObj.getString("COLNUM");
						if ("1".equals(sign)){
							showToast("解绑成功！");
							BindCardActivity activity = weak.get();
							activity.getCardNum();
						}else{
							showToast("解绑失败！");
						}
					}else{
						showToast("解绑失败！");	
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("解绑失败！");	
				}
			}
		}
	};
	/**
	 *  解绑考勤卡
	 * @param cardId
	 */
	private void delBindCard(String cardId) {
		// The service and method names go in arg0 and arg1 and the map holds the request
		// parameters; execute sends the request, and its reply reaches
		// delBindCardLisener.onComplete.
		JsonAsynTaskXml mJsonAsynTaskTxy = new JsonAsynTaskXml(delBindCardLisener, mContext, true, false);
		mJsonAsynTaskTxy.setArg0("txyStudentInfo");
		mJsonAsynTaskTxy.setArg1("delBindCardService");
		HashMap<String, String>hashMap = new HashMap<String, String>();
		hashMap.put("tenantId", tenantId);
		hashMap.put("cardId", cardId);
		mJsonAsynTaskTxy.setParams(hashMap);
		mJsonAsynTaskTxy.execute();
	}

	private void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
