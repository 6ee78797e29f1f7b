/*
 * Shows a pull-to-refresh list of school articles loaded page by page from a web service. onCreate
 * reads the tenant and account values from preferences before building the adapter, and onResume,
 * onActivityResult and the pull listeners all request pages through getReadInfo. Each response is
 * cached in preferences and parsed by setReadData into string maps. These are merged into the
 * shared reads list, which is then handed to the adapter.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.AddArticleActivity2;
import com.example.tongxinyuan.adapter.ArticleAdapter;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.AbOnListViewListener;
import com.example.tongxinyuan.view.AbPullListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleActivity extends Activity {

	/**
	 * Read once in initData and sent as the tenantId parameter of every page request.
	 */
	private String tenantId;
	private AbPullListView lv_yu;
	private ArticleAdapter articleAdapter;
    private String mAccounts, mPassword;

	private Button bt_down;
	private ImageView iv_down; //箭头
	private TextView tv_title_name; //标题
	private RelativeLayout tab_backx; //标题左边整个区域 又返回键
	/**
	 * Child age in whole years, recomputed in getRead from the stored birthday; stays 0 when no
	 * birthday is stored.
	 */
	private int age = 0;

	// 触摸事件
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab_backx:
				finish();
				break;
			case R.id.bt_appellation:
				startActivity(new Intent(ArticleActivity.this,
						AddArticleActivity2.class));
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articlelist);
		// 先读取账号信息，适配器创建时需要
		initData();
		initView();
		initListener();
	}

	private void initView() {
		tab_backx = (RelativeLayout) findViewById(R.id.tab_backx);
		bt_down = (Button) findViewById(R.id.bt_appellation);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		iv_down.setVisibility(View.GONE);
		bt_down.setText("秀一秀");
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("优米秀");
		
		lv_yu = (AbPullListView) findViewById(R.id.lv_yu);
		// 设置进度条的样式
		lv_yu.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		lv_yu.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// Both pull directions are enabled here, but they only trigger requests once initListener
		// registers the AbOnListViewListener.
		lv_yu.setPullLoadEnable(true);
		lv_yu.setPullRefreshEnable(true);
		articleAdapter = new ArticleAdapter(this, mAccounts, mPassword);
		lv_yu.setAdapter(articleAdapter);

	}

	private void initData() {
		tenantId = PrefsUtils.readPrefs(this, "TENANT_ID");
        mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
        mPassword = PrefsUtils.readPrefs(this, "password");

	}

	protected void onResume() {
		super.onResume();
		getRead();
	}

	private void initListener() {
		tab_backx.setOnClickListener(listener);
		bt_down.setOnClickListener(listener);
		// 设置监听器
		lv_yu.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts from offset 0, and setReadData then replaces the whole
				// list.
				getReadInfo(age + "", 0, true, 10, false);
			}

			@Override
			public void onLoadMore() {
				// The current row count is the next offset, so with 10 rows loaded the request
				// asks for "limit 10,10". If only the empty placeholder row is shown, the offset
				// is 1.
				int listsize = articleAdapter.getCount();
				getReadInfo(age + "", listsize, false, 10, false);
			}
		});

	}

	/**
	 * Accumulated rows shared by all requests: cleared on refresh, appended on load-more, and
	 * passed to the adapter as the same list object each time.
	 */
	ArrayList<HashMap<String, String>> reads = new ArrayList<HashMap<String, String>>();

	private void getRead() {
		try {
			if (NetworkUtils.checkNet(getApplicationContext())) {
				String birthday = PrefsUtils.readPrefs(this, "init_age");// yyyy-MM-dd
																			// 出生日期
				if (!"".equals(birthday)) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					// A birthday that does not match yyyy-MM-dd throws ParseException, which skips
					// the request entirely and leaves age unchanged.
					Date date = formatter.parse(birthday);
					age = DateUtil.getAge(date); // 返回宝宝年龄
				}
				// More than one row means real data is already shown, because an empty result
				// leaves exactly one placeholder row. The last flag is therefore true only for the
				// first load or after an empty result.
				if (articleAdapter.getCount() > 1) {

					getReadInfo(age + "", 0, true, 10, false);
				} else {

					getReadInfo(age + "", 0, true, 10, true);
				}
			} else {
				Toast.makeText(getApplicationContext(), "没有网络", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * end is a row count rather than an end index, so start 20 and end 10 builds "limit 20,10",
	 * meaning rows 21 to 30.
	 */
	private void getReadInfo(String age, int start, final boolean isRefresh,
			int end, boolean isshow) { // 优阅的网络请求
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
				new WebServiceListenerXml() {

					@Override
					public void onComplete(String result) {
						// Only a non-null response is cached under yuer_json. setReadData still
						// runs on null so that the pull indicators are stopped.
						if (result != null) {
							PrefsUtils.writePrefs(ArticleActivity.this,
									"yuer_json", result);
						}
						setReadData(isRefresh, result);
					}
				}, this, isshow, false);

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("tenantId", tenantId);

		hashMap.put("limitStr", "limit " + start + "," + end);

		jsonAsynTaskXml.setArg0("TxyArticleManagment"); // 函数名
		jsonAsynTaskXml.setArg1("schoolArticleService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();
	}

	// 设置优阅列表的数据
	private void setReadData(boolean isRefresh, String result) {
		ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();   //装读物的类表
		try {
			if (result != null) {
				JSONObject rootObject = new JSONObject(result);
				String returnCode = rootObject.getString("returnCode");
				// For any code other than "000" a toast is shown, and temps stays empty. A refresh
				// then clears the list.
				if (!("000".equals(returnCode))) {
					showToast("获取数据失败");
				} else {
					JSONArray listYuerInfo = rootObject
							.getJSONArray("schoolArticle"); // 服务器返回的文章列表
					for (int i = 0; i < listYuerInfo.length(); i++) {
						// getString throws when any of these keys is missing. Control then jumps
						// to the catch below, and the adapter is not updated for this response.
						JSONObject object = (JSONObject) listYuerInfo.get(i);
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("CUID", object.getString("CUID"));  //文章id
						hm.put("TITLE", object.getString("TITLE"));   //文章标题
						hm.put("IMG_SRC", object.getString("IMG_SRC"));  //文章图片
						hm.put("TITLECOLOR",object.getString("TITLECOLOR"));  //标题颜色
						hm.put("AUTHOR",object.getString("AUTHOR"));  //作者
						hm.put("CREATE_TIME", object.getString("CREATE_TIME")); //发布时间
						hm.put("ISCOMMENT",object.getString("ISCOMMENT"));
						hm.put("CLICKNUM", object.getString("CLICKNUM")); // 点击数值
						hm.put("DES1", object.getString("DES1"));
						hm.put("COMMENTNUM", object.getString("COMMENTNUM")); //评论数量
						temps.add(hm);
					}

				}

			}
			// Both branches append the parsed rows; only a refresh discards the previous rows
			// first.
			if (isRefresh) {
				reads.clear();
				reads.addAll(temps);
			} else {
				reads.addAll(temps);
			}
			
			// An all-empty placeholder row keeps the list from being empty, so reads never reaches
			// the adapter with zero entries.
			if(reads.size()==0){
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("CUID", "");   //这个id是没有的  只为了后面for判断
				hm.put("TITLE", "");
				hm.put("IMG_SRC", "");
				hm.put("TITLECOLOR", "");
				hm.put("AUTHOR", "");
				hm.put("CREATE_TIME", "");
				hm.put("ISCOMMENT", "");
				hm.put("CLICKNUM", "");
				hm.put("DES1", "");
				hm.put("COMMENTNUM", "");
				reads.add(hm);
			}

			articleAdapter.setLists(reads);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These calls sit outside the try, so the header and footer stop spinning even when
		// parsing fails.
		lv_yu.stopRefresh();
		lv_yu.stopLoadMore();
	}

	// 提示方法
	public void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the list in the same way as onResume whenever a started activity returns a
		// result.
		getRead();
	}
}
