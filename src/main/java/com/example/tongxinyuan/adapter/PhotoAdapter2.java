/*
 * Renders photo rows that are already grouped. Each list element is a map with one entry: its key
 * is the group's date text and its value is that group's photos. getView reads that entry, shows
 * the date only when the key ends in the marker, and rebuilds the row's photo strip from scratch
 * on each bind.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An album's photos, one row per group of up to 4 photos of a day. Each group is a one-entry map
 * keyed by its date; a key ending in "年月日" marks the day's first group, which shows the date.
 */
public class PhotoAdapter2 extends BaseAdapter {
	private static final String DATE_MARK = "年月日";
	private Context context;
	private List<HashMap<String, List<HashMap<String, String>>>> lists;

	public PhotoAdapter2(Context context) {
		this.context = context;
	}

	public void setLists(List<HashMap<String, List<HashMap<String, String>>>> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_photo, null);
		}
		// Only the first entry of the map is read, so each group map is expected to hold exactly
		// one entry.
		Map.Entry<String, List<HashMap<String, String>>> group = lists.get(position).entrySet().iterator().next();
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		boolean first = group.getKey().endsWith(DATE_MARK);
		tv_date.setVisibility(first ? View.VISIBLE : View.GONE);
		// The marker is cut off before the date is shown, e.g. the key "周一年月日" shows "周一".
		tv_date.setText(first ? group.getKey().substring(0, group.getKey().length() - DATE_MARK.length()) : "");
		LinearLayout ll_photos = (LinearLayout) convertView.findViewById(R.id.ll_photos);
		// A reused row is cleared first; otherwise its old photos would stay beside the new ones.
		ll_photos.removeAllViews();
		for (HashMap<String, String> photo : group.getValue()) {
			SimpleDraweeView image = new SimpleDraweeView(context);
			// 80 dp in pixels, e.g. 160 px at density 2.0, with a right margin of a sixteenth of
			// that, 10 px.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = size / 16;
			// URL1 is appended to Constants.imageGrowPath.
			image.setImageURI(Uri.parse(Constants.imageGrowPath + photo.get("URL1")));
			ll_photos.addView(image, params);
		}
		return convertView;
	}
}
