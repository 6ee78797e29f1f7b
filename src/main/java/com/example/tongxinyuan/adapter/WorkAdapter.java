/*
 * Builds the grid's item list once, in the constructor, from the user type in prefs. Teachers get
 * one Assistant per RoleMenu entry, and everyone else gets the fixed parent names. Each cell shows
 * its name, plus a dot when the map passed to setUnreadData has that name as a key. For parents,
 * taps are handled by position, so the order of PARENT_ITEMS decides what each cell opens.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The 发现 tab's grid. A parent gets the 13 fixed items in the positions MainActivity's grid click
 * handles; a teacher (prefs type "1010") gets the menus of the role, prefs RoleMenu
 * ([{MENU_ID, NAME, ACTIVITY}], ACTIVITY the screen's class name). An item shows a dot while
 * there are unread messages under its name.
 */
public class WorkAdapter extends BaseAdapter {

	/**
	 * Positions, not names, decide each parent item's action, so reordering this array changes
	 * what the taps open.
	 */
	private static final String[] PARENT_ITEMS = { "宝宝信息", "智慧考勤", "宝宝课程", "营养食谱", "视频监控",
			"班级圈", "幼儿园资讯", "班级通知", "宝宝请假", "我的家庭", "宝宝荣誉", "优米秀", "成长档案" };

	public static class Assistant {
		private final String name;
		private final String activity;

		public Assistant(String name, String activity) {
			this.name = name;
			this.activity = activity;
		}

		public String getName() {
			return name;
		}

		public String getActivity() {
			return activity;
		}
	}

	private final Context context;
	private final List<Assistant> items = new ArrayList<Assistant>();
	private HashMap<String, Integer> unread;

	public WorkAdapter(Context context) {
		this.context = context;
		// Prefs are read only here, so a later change to type or RoleMenu shows only in a new
		// adapter.
		if ("1010".equals(PrefsUtils.readPrefs(context, "type"))) {
			try {
				JSONArray menus = new JSONArray(PrefsUtils.readPrefs(context, "RoleMenu"));
				for (int i = 0; i < menus.length(); i++) {
					JSONObject menu = menus.getJSONObject(i);
					// ACTIVITY may be absent, and the Assistant then holds null, as every parent
					// item does.
					items.add(new Assistant(menu.getString("NAME"), menu.optString("ACTIVITY", null)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			for (String name : PARENT_ITEMS) {
				items.add(new Assistant(name, null));
			}
		}
	}

	/** Unread counts by name (null: none). */
	public void setUnreadData(HashMap<String, Integer> unread) {
		// This does not refresh the grid; call notifyDataSetChanged afterwards.
		this.unread = unread;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_work_grid, null);
		}
		String name = items.get(position).getName();
		((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
		// Any key present counts, so a name mapped to 0 still shows the dot.
		boolean dot = unread != null && unread.containsKey(name);
		convertView.findViewById(R.id.tv_dot).setVisibility(dot ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
