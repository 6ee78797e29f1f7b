/*
 * Renders the caller's list of ChatEy rows, each with a name, a preview from lastMessage, a
 * formatted time, an unread badge and a pinned background. Unread counts come from two places.
 * 我的待办 carries its number in desc10, and every other row is matched against the shared
 * ProjectApplication.mListChatNew by a key taken from its ID or its name. lastMessage is public
 * and static, so it needs no adapter instance.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.emoji.EmojiParser;
import com.example.tongxinyuan.emoji.ParseEmojiMsgUtil;
import com.example.tongxinyuan.util.DateUtil;
import com.minovan.txy.bean.ChatEy;
import com.minovan.txy.bean.ChatNew;

import org.json.JSONObject;

import java.util.List;

/**
 * The 消息 tab's rows: a conversation, group, notice kind, 智慧考勤/系统通知 or 我的待办, with its
 * last message, time and unread count (ProjectApplication.mListChatNew; desc10 for 我的待办).
 * Pinned rows (desc5 "1") are tinted.
 */
public class ChatAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * The caller's list, used directly; changes to it show after notifyDataSetChanged.
	 */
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
		((TextView) convertView.findViewById(R.id.tv_info)).setText(lastMessage(context, chatEy));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtil.formatDateTime(chatEy.getTime()));
		// Stays 0 when no ChatNew entry matches, which hides the badge.
		int num = 0;
		if ("我的待办".equals(chatEy.getName())) {
			num = Integer.parseInt(chatEy.getDesc10());
		} else {
			// a conversation is counted under its ID (before "&"), a notice kind under its name
			String key = chatEy.getId() != null ? chatEy.getId().split("&")[0] : chatEy.getName();
			// An ID such as "abc&def" is looked up as "abc". The loop does not stop at the first
			// match, so when a user appears twice the last entry's count is the one shown.
			for (ChatNew chatNew : ProjectApplication.mListChatNew) {
				if (chatNew.getUser().equals(key)) {
					num = chatNew.getNum();
				}
			}
		}
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
		tv_num.setText(num + "");
		tv_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		// The background is set on every bind because views are reused and would otherwise keep an
		// earlier row's tint. Any value other than "1", null included, gives white.
		convertView.setBackgroundResource("1".equals(chatEy.getDesc5()) ? R.color.pinned_bg : R.color.white);
		return convertView;
	}

	/**
	 * A row's last message as its chat screen shows it (ChatInfoAdapter): the text of a message's
	 * JSON, the title of a 系统通知 that has one, a word for a picture, voice, file, video or
	 * location; the info as it is for the notice kinds and 我的待办.
	 */
	public static CharSequence lastMessage(Context context, ChatEy chatEy) {
		// Media types are decided by the type code alone, so their info is never parsed as JSON.
		String type = chatEy.getType();
		if ("1000".equals(type) || "10000".equals(type)) {
			// a picture whose desc10 holds coordinates ("-") is a place
			return chatEy.getDesc10() != null && chatEy.getDesc10().contains("-") ? "[位置]" : "[图片]";
		} else if ("3".equals(type) || "4".equals(type)) {
			return "[语音]";
		} else if ("30000".equals(type)) {
			return "[文件]";
		} else if ("5".equals(type)) {
			return "[视频]";
		}
		try {
			// Info that is not JSON, or JSON without an info key that is not a titled 系统通知, ends
			// in the catch and is returned unchanged.
			JSONObject json = new JSONObject(chatEy.getInfo());
			if ("系统通知".equals(chatEy.getId()) && json.has("title") && json.has("content")) {
				return json.getString("title");
			}
			// The text goes through EmojiParser first, and its output then goes through
			// ParseEmojiMsgUtil. The result is a CharSequence that tv_info shows as it is.
			String text = EmojiParser.getInstance(context).parseEmoji(json.getString("info"));
			return ParseEmojiMsgUtil.getExpressionString(context, text);
		} catch (Exception e) {
			return chatEy.getInfo();
		}
	}
}
