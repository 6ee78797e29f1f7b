package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.util.DateUtil;
import com.minovan.txy.bean.ChatEy;
import com.minovan.txy.bean.ChatNew;

import java.util.List;

/**
 * The 消息 tab's rows: a conversation, group, notice kind, 智慧考勤/系统通知 or 我的待办, with its
 * last message, time and unread count (ProjectApplication.mListChatNew; desc10 for 我的待办).
 * Pinned rows (desc5 "1") are tinted.
 */
public class ChatAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChatEy> mList;

	public ChatAdapter(Context context, List<ChatEy> list) {
		this.context = context;
		this.mList = list;
	}

	public List<ChatEy> getmList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_chat_list, null);
		}
		ChatEy chatEy = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(chatEy.getName());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(chatEy.getInfo());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtil.formatDateTime(chatEy.getTime()));
		int num = 0;
		if ("我的待办".equals(chatEy.getName())) {
			num = Integer.parseInt(chatEy.getDesc10());
		} else {
			// a conversation is counted under its ID (before "&"), a notice kind under its name
			String key = chatEy.getId() != null ? chatEy.getId().split("&")[0] : chatEy.getName();
			for (ChatNew chatNew : ProjectApplication.mListChatNew) {
				if (chatNew.getUser().equals(key)) {
					num = chatNew.getNum();
				}
			}
		}
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
		tv_num.setText(num + "");
		tv_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		convertView.setBackgroundResource("1".equals(chatEy.getDesc5()) ? R.color.pinned_bg : R.color.white);
		return convertView;
	}
}
