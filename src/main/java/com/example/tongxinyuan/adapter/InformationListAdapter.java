/*
 * Binds InformationMessageEntry items to one item_information layout. That layout holds both a
 * notice block and an ad block, and each row shows exactly one of them. The flag given to
 * setMessageEntryList decides how a notice shows its state: the reader's own read mark in received
 * lists, a read/total count in sent ones. A Holder stored in each view's tag saves repeated view
 * lookups on reused rows.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.bean.InformationMessageEntry;

import java.util.ArrayList;

/**
 * Rows of a notice list: a notice (title, sender and time, text, read state) or an ad (picture
 * and title). Received lists mark the notices not yet opened; sent lists show how many have read.
 */
public class InformationListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<InformationMessageEntry> lists;
	/**
	 * True for received lists; set only through setMessageEntryList.
	 */
	private boolean isRecive;

	public InformationListAdapter(Context context) {
		this.mContext = context;
	}

	/** Keeps the list itself: callers append to it and then call notifyDataSetChanged. */
	public void setMessageEntryList(ArrayList<InformationMessageEntry> lists, boolean isRecive) {
		this.lists = lists;
		this.isRecive = isRecive;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_information, null);
			holder = new Holder();
			holder.ll_notice = convertView.findViewById(R.id.ll_notice);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.ll_ad = convertView.findViewById(R.id.ll_ad);
			holder.iv_ad = (SimpleDraweeView) convertView.findViewById(R.id.iv_ad);
			holder.tv_ad_title = (TextView) convertView.findViewById(R.id.tv_ad_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		InformationMessageEntry entry = lists.get(position);
		// Any non-null isAd makes the row an ad. Both blocks' visibility is set on every bind
		// because rows are reused.
		boolean ad = entry.getIsAd() != null;
		holder.ll_notice.setVisibility(ad ? View.GONE : View.VISIBLE);
		holder.ll_ad.setVisibility(ad ? View.VISIBLE : View.GONE);
		if (ad) {
			// 预订的广告有标题, 广告位默认图没有
			holder.tv_ad_title.setText("1".equals(entry.getIsAd()) ? entry.getTITLE() : "广告");
			String url = entry.getIMG_PATH();
			// With an empty or missing path no URI is set. A path that does not start with "http"
			// is taken as relative to Constants.imageGrowPath.
			if (url != null && !"".equals(url)) {
				holder.iv_ad.setImageURI(Uri.parse(url.startsWith("http") ? url : Constants.imageGrowPath + url));
			}
			try {
				// Width over height, e.g. ADP_WIDTH 720 and ADP_HEIGHT 180 give 4.0. A missing or
				// non-numeric size falls back to a ratio of 4.
				holder.iv_ad.setAspectRatio(Float.parseFloat(entry.getADP_WIDTH()) / Float.parseFloat(entry.getADP_HEIGHT()));
			} catch (Exception e) {
				holder.iv_ad.setAspectRatio(4f);
			}
			// Ads return here, so the notice fields below are never set for them.
			return convertView;
		}
		holder.tv_title.setText(entry.getInfo_title());
		holder.tv_name.setText(entry.getCreate_user_name() + "  " + entry.getCreate_time());
		String content = entry.getInfo_content() == null ? "" : entry.getInfo_content();
		// Html.fromHtml drops the markup and leaves U+FFFC, the object replacement character,
		// where an embedded object such as an image was. That character is removed before
		// trimming.
		holder.tv_content.setText(Html.fromHtml(content).toString().replace("\uFFFC", "").trim());
		if (isRecive) {
			// Selfclick "0" shows 未读; any other value, null included, shows 已读.
			holder.tv_state.setText("0".equals(entry.getSelfclick()) ? "未读" : "已读");
		} else {
			// E.g. readnumber 3 and totalnumber 20 show "已读 3/20".
			holder.tv_state.setText("已读 " + entry.getReadnumber() + "/" + entry.getTotalnumber());
		}
		return convertView;
	}

	class Holder {
		View ll_notice, ll_ad;
		TextView tv_title, tv_name, tv_content, tv_state, tv_ad_title;
		SimpleDraweeView iv_ad;
	}
}
