/*
 * Shows student health records, one row each with date, height, weight and temperature with units,
 * and yes/no answers for anorexia, cold and allergy. The list is fixed when the adapter is
 * constructed. getView binds each row through a cached holder.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.entry.StudentHealthEntry;

import java.util.List;

public class DocumentAdapter extends BaseAdapter {
	private Context context;
	private List<StudentHealthEntry> lists;
		
	/**
	 * Only the holder of the row last bound; getView reassigns it before every use.
	 */
	private ViewHolder holder;
	public DocumentAdapter(List<StudentHealthEntry> lists,
			Context context) {
		
		this.lists = lists;
		this.context = context;				
	}

	@Override
	public int getCount() {
		// A null list gives an empty view rather than an error.
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {

		// No record or id is exposed, so callers must keep their own list to map a position back
		// to its entry.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views are looked up once; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_document, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_right_time);
			holder.tv_height = (TextView) convertView.findViewById(R.id.tv_height);
			holder.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
			holder.tv_temperature = (TextView) convertView.findViewById(R.id.tv_temperature);
			holder.tv_anorexia = (TextView) convertView.findViewById(R.id.tv_anorexia);
			holder.tv_cold = (TextView) convertView.findViewById(R.id.tv_cold);
			holder.tv_allergy = (TextView) convertView.findViewById(R.id.tv_allergy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_time.setText(lists.get(position).getCURRENT_DAY());
		holder.tv_height.setText(lists.get(position).getHEIGHT()+" cm");
		holder.tv_weight.setText(lists.get(position).getWEIGHT()+" kg");	
		holder.tv_temperature.setText(lists.get(position).getTEMPERATURE()+" ℃");
		// Only the exact string "0" shows 否; any other value, null included, shows 是.
		if("0".equals(lists.get(position).getIS_ANOREXIA())){
			holder.tv_anorexia.setText("否");
		}else{
			holder.tv_anorexia.setText("是");
		}
		if("0".equals(lists.get(position).getIS_COLD())){
			holder.tv_cold.setText("否");
		}else{
			holder.tv_cold.setText("是");
		}
		if("0".equals(lists.get(position).getIS_ALLERGY())){
			holder.tv_allergy.setText("否");
		}else{
			holder.tv_allergy.setText("是");
		}
		
		return convertView;
	}
	
	/**
	 * Static, so it holds no reference to the adapter.
	 */
	static class ViewHolder {
		public TextView tv_time;
		public TextView tv_height;
		public TextView tv_weight;
		public TextView tv_temperature;
		public TextView tv_anorexia;
		public TextView tv_cold;
		public TextView tv_allergy;
	}
	
}
