/*
 * Backs a pinned-header expandable list. Each ContactGroupBean is a group row showing its name and
 * member count, and each ContactBean is a child row with a name, an online label and a head
 * picture. Online state comes from two sources. Presence types pushed in through
 * changeContactBeanStatus decide once they exist; before that, the MyRoster given to setRoster
 * decides. configureHeader fills both the real group rows and the list's pinned header from the
 * same group data.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.PinnedHeaderExpandableListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.bean.ContactBean;
import com.minovan.txy.bean.ContactGroupBean;
import com.myasmack.MyRoster;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The 通信录 tab: the contact groups LoginInterface saved, each contact with its picture and
 * whether it is online (from the XMPP roster, then from the presence broadcasts).
 */
public class ExContactAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {

	private final Context context;
	/**
	 * Never null, because setList swaps null for an empty list, so getGroupCount works before any
	 * data arrives.
	 */
	private ArrayList<ContactGroupBean> list = new ArrayList<ContactGroupBean>();
	private MyRoster roster;
	/** user JID (no resource) -> the Presence.Type name last broadcast for it */
	private final HashMap<String, String> status = new HashMap<String, String>();

	/**
	 * The list view argument is not kept.
	 */
	public ExContactAdapter(Context context, PinnedHeaderExpandableListView listView) {
		this.context = context;
	}

	public void setList(ArrayList<ContactGroupBean> list) {
		this.list = list != null ? list : new ArrayList<ContactGroupBean>();
		notifyDataSetChanged();
	}

	public void setRoster(MyRoster roster) {
		this.roster = roster;
		notifyDataSetChanged();
	}

	/**
	 * This only records the type; rows change after the caller calls notifyDataSetChanged. A JID
	 * like "a@host/phone" is stored as "a@host", the same form isOnline builds.
	 */
	public void changeContactBeanStatus(String userJid, String presenceTypeName) {
		if (userJid != null) {
			status.put(userJid.split("/")[0], presenceTypeName);
		}
	}

	private boolean isOnline(ContactBean contact) {
		// Contacts are keyed by OPERATOR_ID, "@" and Constants.openfireIp; e.g. ID 1001 gives
		// "1001@" followed by that value.
		String jid = contact.getOPERATOR_ID() + "@" + Constants.openfireIp;
		// A recorded status overrides the roster even when it is not online, and only the type
		// name "available" counts as online.
		if (status.containsKey(jid)) {
			return "available".equals(status.get(jid));
		}
		// With no roster set, every contact without a recorded status shows as offline.
		return roster != null && roster.getPresence(jid).isAvailable();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getContactBeanList().size();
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
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay stable across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.group_head, null);
		}
		configureHeader(convertView, groupPosition);
		return convertView;
	}

	@Override
	public void configureHeader(View header, int groupPosition) {
		ContactGroupBean group = list.get(groupPosition);
		((TextView) header.findViewById(R.id.tv_group_name)).setText(
				group.getGROUPNAME() + " (" + group.getContactBeanList().size() + ")");
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_contact, null);
		}
		// The head picture URI below is Constants.headicon, the TENANT_ID from prefs, a slash, and
		// OPERATOR_ID with ".jpg".
		ContactBean contact = (ContactBean) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(contact.getNAME());
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		boolean online = isOnline(contact);
		tv_status.setText(online ? "在线" : "离线");
		// Text and colour are set in both states because rows are reused.
		tv_status.setTextColor(context.getResources().getColor(online ? R.color.green : R.color.text_gray));
		((SimpleDraweeView) convertView.findViewById(R.id.iv_head)).setImageURI(Uri.parse(Constants.headicon
				+ PrefsUtils.readPrefs(context, "TENANT_ID") + "/" + contact.getOPERATOR_ID() + ".jpg"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
