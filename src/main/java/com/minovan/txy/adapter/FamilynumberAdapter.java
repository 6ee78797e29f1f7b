/*
 * Lists the family members of one tenant. Each row shows the member's name with a relation suffix,
 * an avatar loaded by user name, a background chosen by the relation, and the user name with its
 * middle hidden. setList swaps the data and refreshes at once; getView assumes the list is set,
 * while getCount treats null as empty. Rows reuse inflated views through a holder kept in the
 * view's tag.
 */
package com.minovan.txy.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.bean.FamilyNumberlistBean;

import java.util.ArrayList;

public class FamilynumberAdapter extends BaseAdapter{
	private ArrayList<FamilyNumberlistBean> list;
	private Context activity;
	private ViewHolder viewHolder;
	private String TENANT_ID;
	public FamilynumberAdapter(Context activity,String TENANT_ID) {
		this.activity = activity;
		this.TENANT_ID = TENANT_ID;
		
	}
	public void setList(ArrayList<FamilyNumberlistBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public ArrayList<FamilyNumberlistBean> getList() {
		return list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.familynumber_list_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_familynumber_name);
			viewHolder.nname = (TextView) convertView.findViewById(R.id.tv_familynumber_number);
			viewHolder.iv_set_usericon = (SimpleDraweeView) convertView.findViewById(R.id.iv_set_usericon);
			viewHolder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The relation code on the bean picks a suffix; an unknown or null code leaves it empty.
		String ptitle ="";
		if ("140520102558150124".equals(list.get(position).getPtitle())){
			ptitle = "(爸爸)";
		} else if ("140520102558150126".equals(list.get(position).getPtitle())){
			ptitle = "(妈妈)";
		} else if ("140520102558150127".equals(list.get(position).getPtitle())){
			ptitle = "(爷爷)";
		} else if ("140520102558150128".equals(list.get(position).getPtitle())){
			ptitle = "(奶奶)";
		} else if ("140520102558150129".equals(list.get(position).getPtitle())){
			ptitle = "(外公)";
		} else if ("140520102558150130".equals(list.get(position).getPtitle())){
			ptitle = "(外婆)";
		}
		// The three female relations get the woman background, and every other row, including rows
		// with no suffix, gets the man background. Setting it on each bind matters because
		// recycled rows keep their old background.
		if ("(妈妈)".equals(ptitle) || "(奶奶)".equals(ptitle) || "(外婆)".equals(ptitle)) {
			viewHolder.ll_parent.setBackground(activity.getResources().getDrawable(R.drawable.family_woman_bg));
		} else {
			viewHolder.ll_parent.setBackground(activity.getResources().getDrawable(R.drawable.family_man_bg));
		}
		// String concatenation turns a null name into the text "null" before the suffix.
		String sname = list.get(position).getPname()+ptitle;
		String snname = list.get(position).getUsername();
		viewHolder.name.setText(sname);
		
		// The avatar file is named after the user name and placed under the tenant id segment of
		// Constants.headicon.
		Uri uri = Uri.parse(Constants.headicon+TENANT_ID+"/"+snname+".jpg");
		viewHolder.iv_set_usericon.setImageURI(uri);
		// mask the middle of the user name, keeping the first and last three characters
		if (snname.length()>=3) {
			// For example, "abcdefgh" gives "abc*****fgh" and "abcd" gives "abc*****bcd" because
			// the two ends overlap; names under three characters show nothing.
			String three = snname.substring(0, 3);
			String five = "*****";
			String zone = snname.substring(snname.length()-3, snname.length());
			viewHolder.nname.setText(three+five+zone);
		} else {
			viewHolder.nname.setText("");
		}
		return convertView;
	}
	private static class ViewHolder {
		public TextView name;
		public TextView nname;
		public SimpleDraweeView iv_set_usericon;
		public LinearLayout ll_parent;
	}
}
