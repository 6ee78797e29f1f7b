/*
 * Feeds a grid of users, drawing each row's name and its head icon. Fresco loads the icon from a
 * URL built from the stored tenant and the user's account.
 */
package com.minovan.txy.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.util.PrefsUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.bean.IconBean;

import java.util.ArrayList;

/** A grid of users: each one's head icon and name. */
public class IconAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<IconBean> lists;

	public IconAdapter(Context context) {
		this.mContext = context;
	}

	public void setLists(ArrayList<IconBean> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setLists the list is null, so the grid shows no rows.
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one, so only its text and image are reset.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_icon, null);
		}
		// The tenant is read from preferences for every row; with tenant t1 and account u1 the URL
		// is Constants.headicon followed by t1/u1.jpg.
		IconBean bean = lists.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getNAME());
		// 头像与"我"页面同一地址: headicon/租户/账号.jpg
		String tenant = PrefsUtils.readPrefs(mContext, "TENANT_ID");
		((SimpleDraweeView) convertView.findViewById(R.id.iv_icon)).setImageURI(
				Uri.parse(Constants.headicon + tenant + "/" + bean.getUSERNAME() + ".jpg"));
		return convertView;
	}
}
