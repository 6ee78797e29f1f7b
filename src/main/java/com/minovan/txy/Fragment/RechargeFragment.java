/*
 * A pull-to-refresh page of wallet records. onRefresh reloads from row 0 and onLoadMore asks for
 * the next 10, starting at the adapter's count. Each reply turns JSON rows into string maps and
 * appends them to lists. A refresh clears the list first. Every reply, even a failed one, ends
 * both loading spinners and reports type, refresh flag and row count to the host activity.
 */
package com.minovan.txy.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.ConsumptionAdapter;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.AbOnListViewListener;
import com.example.tongxinyuan.view.AbPullListView;
import com.minovan.txy.alipay.OnInfoCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值记录: the wallet records (TxyVideoConsume/listAdvanceLogService) in pages of 10, shown as income
 * rows. Each load is reported to the activity's OnInfoCallBack.
 */
public class RechargeFragment extends Fragment {
	/**
	 * The name passed to the activity callback. Subclasses set it in their constructor.
	 */
	protected String type = "recharge";
	/**
	 * Handed to the adapter with the rows. 0 here and 1 in ConsumptionFragment.
	 */
	protected int sign = 0;
	private ConsumptionAdapter adapter;
	private AbPullListView lv_list;
	private TextView tv_nodata;
	/**
	 * Keeps every loaded page. The adapter is given this same list after each reply.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bag_list, container, false);
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		lv_list = (AbPullListView) view.findViewById(R.id.lv_list);
		lv_list.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_list.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		adapter = new ConsumptionAdapter(getActivity());
		lv_list.setAdapter(adapter);
		lv_list.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				getInfo(0, true);
			}

			@Override
			public void onLoadMore() {
				// The next page starts after the rows already shown. For example, with 20 shown
				// the request is "limit 20, 10".
				getInfo(adapter.getCount(), false);
			}
		});
		getInfo(0, true);
		return view;
	}

	private void getInfo(int start, final boolean isUp) {
		final String username = PrefsUtils.readPrefs(getActivity(), "mAccounts");
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				// The reply can arrive after the fragment has left its activity. Then getActivity
				// is null and nothing is touched.
				if (getActivity() == null) {
					return;
				}
				// Stays 0 when the reply fails or is not "000", so the callback can tell an empty
				// or failed load.
				int count = 0;
				try {
					JSONObject rootJson = new JSONObject(result);
					if ("000".equals(rootJson.getString("returnCode"))) {
						JSONArray rows = rootJson.getJSONArray("listAdvanceLog");
						if (isUp) {
							// Cleared only after a successful reply, so a failed refresh keeps the
							// old rows.
							lists.clear();
						}
						for (int i = 0; i < rows.length(); i++) {
							JSONObject row = rows.getJSONObject(i);
							HashMap<String, String> hm = new HashMap<String, String>();
							Iterator<String> keys = row.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								hm.put(key, row.getString(key));
							}
							// Every row also gets the logged-in account, which the adapter can
							// read.
							hm.put("username", username);
							lists.add(hm);
						}
						count = rows.length();
						adapter.setLists(lists, sign);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tv_nodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				lv_list.stopRefresh();
				lv_list.stopLoadMore();
				((OnInfoCallBack) getActivity()).onInfoCallBack(type, isUp, count);
			}
		}, getActivity(), false, false);
		task.setArg0("TxyVideoConsume");
		task.setArg1("listAdvanceLogService");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", username);
		hashMap.put("limit", "limit " + start + ", " + 10);
		if (getArguments() != null) {
			// only the records of one kind, e.g. OrderListActivity's "buyVideo"
			hashMap.put("consume_type", getArguments().getString("consume_type"));
		}
		task.setParams(hashMap);
		task.execute();
	}
}
