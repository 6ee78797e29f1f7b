/*
 * Shows credit-change records, each a map with CREATE_TIME, DESCRIPTION, TYPE and CREDIT, as rows
 * of time, description and a signed credit amount. setLists stores the list by reference and
 * redraws, and a null list shows no rows.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;

import java.util.HashMap;
import java.util.List;

public class TDDetailAdapter extends BaseAdapter{
	private Context mContext;
	private List<HashMap<String, String>> lists;
	protected static final String TAG = "NewsAdapter";
	public TDDetailAdapter(Context context) {
		this.mContext = context;
	}

	public void setLists(List<HashMap<String, String>> lists) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> hm = lists.get(position);
		 Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_tddetail, null);
			holder = new Holder();
			holder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
			convertView.setTag(holder);
		}else{
			holder =(Holder) convertView.getTag();
		}
		holder.tv_createtime.setText(hm.get("CREATE_TIME"));
		holder.tv_description.setText(hm.get("DESCRIPTION"));
		//TYPE为1时加分，其余为减分
		if("1".equals(hm.get("TYPE"))){
			// Example: CREDIT "5" shows "+5" here and "-5" in the else branch; a missing CREDIT
			// prints the sign followed by "null".
			holder.tv_credit.setText("+"+hm.get("CREDIT"));
		}else{
			holder.tv_credit.setText("-"+hm.get("CREDIT"));
		}
		return convertView;
	}
	
	class Holder{
		TextView tv_createtime;
		TextView tv_description;
		TextView tv_credit;
	}
	
}
