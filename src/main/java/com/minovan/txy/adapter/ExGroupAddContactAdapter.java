/*
 * Shows contact groups as an expandable list where each group row has a checkbox and each contact
 * row shows the contact's avatar, name and a checkbox. Selection lives in the ISCHECK flags of the
 * group and contact beans, and the checkboxes are set from those flags on every bind. Checking a
 * group rewrites the flags of all its contacts and then refreshes the list. setList must be given
 * a list before rows are requested, since only getGroupCount handles a null list. Avatars load
 * from a URI built from Constants.headicon, the tenant id read from preferences at construction,
 * and the contact's operator id.
 */
package com.minovan.txy.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.util.PrefsUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.bean.ContactBean;
import com.minovan.txy.bean.ContactGroupBean;

import java.util.ArrayList;

public class ExGroupAddContactAdapter extends BaseExpandableListAdapter { 
    private Context context;
    private ArrayList<ContactGroupBean> list;
    private GroupViewHolder groupViewHolder;
    private ChildViewHolder childViewHolder;
    private String TENANT_ID;
 
    public ExGroupAddContactAdapter(Context context) {
    	// Read once here, so a later change to the stored tenant id does not reach this adapter's
    	// avatar URIs.
    	TENANT_ID = PrefsUtils.readPrefs(context, "TENANT_ID");
        this.context = context;
    }
 
	/**
	 * Does not call notifyDataSetChanged, unlike the group checkbox listener.
	 */
	public void setList(ArrayList<ContactGroupBean> list) {
		this.list = list;
	}
	
	@Override
	public int getGroupCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no contact list shows no children.
		return list.get(groupPosition).getContactBeanList() == null ? 0
				: list.get(groupPosition).getContactBeanList().size();
	}
    
	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}
 
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getContactBeanList().get(childPosition);
	}
 
	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are all 0 and hasStableIds is false, so the ids carry no identity.
		return 0;
	}
 
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
 
	@Override
	public boolean hasStableIds() {
		return false;
	}
   
	@Override
	 public View getGroupView(final int groupPosition, boolean isExpanded,
	   View convertView, ViewGroup parent) {
	  if (convertView == null) {
	   groupViewHolder = new GroupViewHolder();
	   convertView = View.inflate(context, R.layout.item_group_select, null);
	   groupViewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
	   groupViewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
	   convertView.setTag(groupViewHolder);
	  } else {
	   groupViewHolder = (GroupViewHolder) convertView.getTag();
	  }
	  
	  
	  // A fresh listener is attached on every bind so it captures this call's groupPosition; a
	  // recycled checkbox would otherwise act on the group it showed before.
	  groupViewHolder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override  
            public void onCheckedChanged(CompoundButton buttonView,  
                    boolean isChecked) {
            	// Checking or unchecking a group sets the same state on every contact in it and on
            	// the group itself. It then redraws so the child checkboxes follow. Restoring the stored
            	// flag on a recycled row changes nothing.
            	if (isChecked == list.get(groupPosition).isISCHECK()) {
            		return;
            	}
            	if(isChecked){
            		ArrayList<ContactBean> contactBeanList = list.get(groupPosition).getContactBeanList();
            		// For example, checking a group of three contacts sets all three contact flags
            		// true, then the group flag, before the redraw.
            		for (int i = 0; i < contactBeanList.size(); i++) {
            			contactBeanList.get(i).setISCHECK(true);
					}
            		list.get(groupPosition).setISCHECK(isChecked);
            	}else{
            		ArrayList<ContactBean> contactBeanList = list.get(groupPosition).getContactBeanList();
            		for (int i = 0; i < contactBeanList.size(); i++) {
            			contactBeanList.get(i).setISCHECK(false);
					}
            		list.get(groupPosition).setISCHECK(isChecked);
            	}
            	// Redrawing rebinds the child rows, whose checkboxes then read the new flags.
            	ExGroupAddContactAdapter.this.notifyDataSetChanged();  
            }
        });
	   
	  // The listener is already attached at this point. If the recycled checkbox differs from the
	  // stored flag, restoring it runs the listener, which finds that flag stored already and
	  // leaves this group's contacts as they are.
	  groupViewHolder.cb_select.setChecked(list.get(groupPosition).isISCHECK());
	  groupViewHolder.tv_group_name.setText(list.get(groupPosition).getGROUPNAME());
	  return convertView;
	 }
 
	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_child_select, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.iv_usericon = (SimpleDraweeView) convertView.findViewById(R.id.iv_usericon);
			childViewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			childViewHolder.cb_user_chat = (CheckBox) convertView.findViewById(R.id.cb_user_chat);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		final String operatorId = list.get(groupPosition).getContactBeanList().get(childPosition).getOPERATOR_ID();
		// The URI joins Constants.headicon, the tenant id, a slash, the operator id and ".jpg";
		// tenant T and operator 42 give headicon followed by "T/42.jpg".
		Uri uri = Uri.parse(Constants.headicon+TENANT_ID+"/"+operatorId+".jpg");
		childViewHolder.iv_usericon.setImageURI(uri);
		// Set from the stored flag on each bind, so the child checkbox follows a group toggle once
		// the list redraws.
		childViewHolder.cb_user_chat.setChecked(list.get(groupPosition).getContactBeanList().get(childPosition).isISCHECK());
		childViewHolder.tv_username.setText(list.get(groupPosition).getContactBeanList().get(childPosition).getNAME());
		return convertView;
	}
 
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Contact rows are selectable, so the list can deliver clicks on them.
		return true;
	}
	
	 /** 
     * ViewHolder静态类 
     *  
     */  
    private static class GroupViewHolder {  
    	public TextView tv_group_name; 
    	public CheckBox cb_select;
    }
    
    private static class ChildViewHolder {  
    	public SimpleDraweeView iv_usericon;
    	public CheckBox cb_user_chat;
    	public TextView tv_username;
    }

}
