/*
 * Lists the entries of a browsed folder, one name per row, with the rows handed in whole by
 * setLists.
 */
package com.minovan.txy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.minovan.txy.bean.FileInfo;

import java.util.ArrayList;

/** The entries of FileActivity's folder: folders end with "/". */
public class FileAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so the list shows no rows before the first setLists.
	 */
	private ArrayList<FileInfo> lists = new ArrayList<FileInfo>();

	public FileAdapter(Context context) {
		this.context = context;
	}

	public void setLists(ArrayList<FileInfo> lists) {
		// Keeps the caller's list rather than a copy, so later changes to it appear after the next
		// notifyDataSetChanged.
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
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
			convertView = View.inflate(context, R.layout.item_file, null);
		}
		FileInfo info = lists.get(position);
		((TextView) convertView.findViewById(R.id.tv_file_name)).setText(info.IsDir ? info.fileName + "/" : info.fileName);
		return convertView;
	}
}
