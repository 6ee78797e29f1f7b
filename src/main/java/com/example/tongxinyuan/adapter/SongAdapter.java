/*
 * Binds song or story maps to item_song rows through a Holder kept in each view's tag. setLists
 * replaces the data and refreshes, and until then the adapter reports no rows.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Song and story list rows: the cover (IMG_SRC), the title (TITLE) and how often it was played
 * (CLICKNUM).
 */
public class SongAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> lists;

	public SongAdapter(Context context) {
		this.mContext = context;
	}

	public void setLists(ArrayList<HashMap<String, String>> lists) {
		this.lists = lists;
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
		// With a null list getCount is 0, so getView is reached only once setLists has given a
		// list.
		HashMap<String, String> hm = lists.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_song, null);
			holder = new Holder();
			holder.iv_cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover);
			holder.tv_song_name = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.tv_clicknum = (TextView) convertView.findViewById(R.id.tv_clicknum);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// IMG_SRC is used as a complete URI; no base path is added.
		holder.iv_cover.setImageURI(Uri.parse(hm.get("IMG_SRC")));
		holder.tv_song_name.setText(hm.get("TITLE"));
		// E.g. CLICKNUM "25" shows "播放25次", and a missing key shows "播放null次".
		holder.tv_clicknum.setText("播放" + hm.get("CLICKNUM") + "次");
		return convertView;
	}

	class Holder {
		SimpleDraweeView iv_cover;
		TextView tv_song_name;
		TextView tv_clicknum;
	}
}
