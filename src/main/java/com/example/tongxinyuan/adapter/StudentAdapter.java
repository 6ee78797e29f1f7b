/*
 * Shows each StudentEntry's SNAME and a photo built from Constants.studentPicDownLoad, the tenant
 * ID, and SNUMBER with ".jpg". The tenant ID is read from prefs once, in the constructor, so
 * showing another tenant needs a new adapter.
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
import com.example.tongxinyuan.entry.StudentEntry;
import com.example.tongxinyuan.util.PrefsUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/** The grid of a class's students: photo and name. */
public class StudentAdapter extends BaseAdapter {
	private Context context;
	private List<StudentEntry> list;
	private String tenantId;

	public StudentAdapter(Context context, List<StudentEntry> list) {
		this.context = context;
		// The caller's list by reference; a null list shows an empty grid.
		this.list = list;
		tenantId = PrefsUtils.readPrefs(context, "TENANT_ID");
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			convertView = View.inflate(context, R.layout.item_student, null);
		}
		// E.g. SNUMBER 57 under tenant T gives the base path followed by "T/57.jpg".
		StudentEntry student = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(student.getSNAME());
		((SimpleDraweeView) convertView.findViewById(R.id.iv_student)).setImageURI(
				Uri.parse(Constants.studentPicDownLoad + tenantId + "/" + student.getSNUMBER() + ".jpg"));
		return convertView;
	}
}
