/*
 * Binds a list of album maps to item_album rows. The cover URI is Constants.imageGrowPath followed
 * by IMG_PATH, and the label joins ALBUM_NAME with COUNT in parentheses. setLists replaces the
 * data and refreshes, and until it is called the adapter reports no rows.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

/** The class albums: cover (IMG_PATH under Constants.imageGrowPath), name and photo count. */
public class AlbumAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> lists;

	public AlbumAdapter(Context context) {
		this.context = context;
	}

	public void setLists(List<HashMap<String, String>> lists) {
		// The caller's list is kept by reference; later changes to it show after
		// notifyDataSetChanged.
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_album, null);
		}
		// E.g. ALBUM_NAME "春游" with COUNT "12" shows "春游(12)", and a missing key appears as the
		// text null.
		HashMap<String, String> album = lists.get(position);
		((SimpleDraweeView) convertView.findViewById(R.id.iv_album))
				.setImageURI(Uri.parse(Constants.imageGrowPath + album.get("IMG_PATH")));
		((TextView) convertView.findViewById(R.id.tv_album_name))
				.setText(album.get("ALBUM_NAME") + "(" + album.get("COUNT") + ")");
		return convertView;
	}
}
