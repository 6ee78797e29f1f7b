/*
 * Shows each ClassEntry's ORG_NAME in its own item_class row, taken from the list the caller
 * passes; a null list shows no rows.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.entry.ClassEntry;

import java.util.ArrayList;

/** The school/grade/class picker's rows: each org's ORG_NAME (the "返回上一级" row too). */
public class ClassAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference and has no setter, so the caller changes this list and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<ClassEntry> lists;

	public ClassAdapter(Context context, ArrayList<ClassEntry> lists) {
		this.context = context;
		this.lists = lists;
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
		// A reused row holds only one text view, so replacing its text fully rebinds it.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_class, null);
		}
		((TextView) convertView.findViewById(R.id.tv_class)).setText(lists.get(position).getORG_NAME());
		return convertView;
	}
}
