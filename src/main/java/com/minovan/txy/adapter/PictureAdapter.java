/*
 * Backs the notice composer's picture grid: each PictureBean becomes one cell, showing either the
 * add icon or a picture read from a local file path.
 */
package com.minovan.txy.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cn.umi.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.bean.PictureBean;

import java.io.File;
import java.util.ArrayList;

/** The picture grid of a notice being composed: the "add" tile, then the chosen pictures. */
public class PictureAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stays empty until setList hands in the caller's list.
	 */
	private ArrayList<PictureBean> list = new ArrayList<PictureBean>();

	public PictureAdapter(Context context) {
		this.context = context;
	}

	/** Keeps the list itself; callers change it and hand it back. */
	public void setList(ArrayList<PictureBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public ArrayList<PictureBean> getList() {
		// Returns the same list the adapter draws from, so edits to it change the grid once
		// notifyDataSetChanged runs.
		return list;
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
			convertView = View.inflate(context, R.layout.item_picture1, null);
		}
		SimpleDraweeView iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_picture);
		PictureBean bean = list.get(position);
		// The add flag wins over any path, wherever the bean sits in the list.
		if (bean.isAdd()) {
			iv.setImageResource(R.drawable.group_add);
		} else {
			iv.setImageURI(Uri.fromFile(new File(bean.getPicturePath())));
		}
		return convertView;
	}
}
