/*
 * Shows one row per attendance record, with the record's day and three colored status cells chosen
 * from the record's sign and CUID fields. The list comes in through the constructor and is read
 * directly in getCount and getView, and each row's views are cached in a ViewHolder kept as the
 * view's tag.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.entry.AttenceInfoEntry;

import java.util.List;

public class AttendanceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held as a field but set again at the start of every getView, so it only refers to the row
	 * being bound.
	 */
	private ViewHolder holder;
	private List<AttenceInfoEntry> lists;

	public AttendanceAdapter(Context context, List<AttenceInfoEntry> attendList) {
		super();
		this.context = context;
		this.lists = attendList;
	}

	@Override
	public int getCount() {
		// The constructor must receive a non-null list, because size is called on it directly.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_attendance, null);
			holder = new ViewHolder();
			holder.iv_sangxue = (TextView) convertView.findViewById(R.id.iv_sangxue);
			holder.iv_baojian = (TextView) convertView.findViewById(R.id.iv_baojian);
			holder.iv_fangxue = (TextView) convertView.findViewById(R.id.iv_fangxue);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_right_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Longer values are cut to their first 10 characters, so a "yyyy-MM-dd HH:mm:ss" value
		// shows only its "yyyy-MM-dd" part.
		String time = lists.get(position).getCURRENT_DAY();
		if(time.length()>10){
			holder.tv_time.setText(time.substring(0,10));
		}else{
			holder.tv_time.setText(time);
		}
		// HEALTH_SIGN "1" gives green, "0" yellow and "-1" red; any other value leaves the
		// background unchanged, so a recycled row keeps its earlier color.
		if ("1".equals(lists.get(position).getHEALTH_SIGN())) {
			holder.iv_baojian.setBackgroundResource(R.color.green);
		}else if("0".equals(lists.get(position).getHEALTH_SIGN())) {
			holder.iv_baojian.setBackgroundResource(R.color.yellow);
		}else if("-1".equals(lists.get(position).getHEALTH_SIGN())) {
			holder.iv_baojian.setBackgroundResource(R.color.red);
		}
		// With both CUID1 and CUID2 empty the first and third cells follow START_SIGN and
		// END_SIGN, where "1" or an empty value gives green and anything else red; otherwise a
		// non-empty CUID1 makes the first cell red and a non-empty CUID2 the third, and the signs
		// are ignored.
		if("".equals(lists.get(position).getCUID1())
				&&"".equals(lists.get(position).getCUID2())){
			if ("1".equals(lists.get(position).getSTART_SIGN())
					||"".equals(lists.get(position).getSTART_SIGN())) {
				holder.iv_sangxue.setBackgroundResource(R.color.green);
			}else {
				holder.iv_sangxue.setBackgroundResource(R.color.red);
			}
			if ("1".equals(lists.get(position).getEND_SIGN())
					||"".equals(lists.get(position).getEND_SIGN())) {
				holder.iv_fangxue.setBackgroundResource(R.color.green);
			}else {
				holder.iv_fangxue.setBackgroundResource(R.color.red);
			}
		}else{
			if (!"".equals(lists.get(position).getCUID1())) {
				holder.iv_sangxue.setBackgroundResource(R.color.red);
			}else{
				holder.iv_sangxue.setBackgroundResource(R.color.green);
			}
			if (!"".equals(lists.get(position).getCUID2())) {
				holder.iv_fangxue.setBackgroundResource(R.color.red);
			}else{
				holder.iv_fangxue.setBackgroundResource(R.color.green);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView iv_baojian;
		public TextView iv_fangxue;
		public TextView iv_sangxue;
		public TextView tv_time;
	}
}
