/*
 * Feeds a popup list from a fixed list of strings, one text per row, using the item_class layout.
 */
package com.minovan.txy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;

import java.util.ArrayList;

/** The rows of a popup picker: one text each. */
public class ItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public ItemAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		// Keeps the given list, not a copy. There is no setter or notify call here, so a caller
		// that changes the list must notify the adapter itself.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_class, null);
		}
		((TextView) convertView.findViewById(R.id.tv_class)).setText(list.get(position));
		return convertView;
	}
}
