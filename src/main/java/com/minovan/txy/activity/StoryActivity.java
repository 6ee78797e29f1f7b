/*
 * Shows a pull-to-refresh list of stories fetched from a web service in three modes: the full
 * list, a list ranked by click count, and a title search. Each mode builds a parameter map, runs a
 * JsonAsynTaskXml request, and parses the reply into maps of the same fields held in songs, which
 * backs songAdapter. The isPaiHang field records the mode so that a pull refresh or load-more
 * repeats the right request. The age derived from a stored birthday goes with every list request.
 * A cached reply from preferences is shown at startup before the first network reply, and tapping
 * a row opens the player with the whole list.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.SongAdapter;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.service.MusicService;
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

public class StoryActivity extends Activity  {
	private LinearLayout ll_search;
	private EditText et_search;
	private RadioGroup rg_type;
	private TextView tv_no_data;
	private AbPullListView lv_song;
	private SongAdapter songAdapter;
	/**
	 * Mode switch read by the list listener: 1 repeats the ranked request, 0 the full list, and
	 * any other value the search. getSearchInfo sets it to 2, and load-more only pages in modes 0
	 * and 1.
	 */
	private int isPaiHang = 0;
	/**
	 * Shared by every fetch: each reply either replaces or extends it before it is handed to
	 * songAdapter, and item clicks read rows from it and pass it to the player.
	 */
	ArrayList<HashMap<String,String>> songs = new ArrayList<HashMap<String,String>>();
	/**
	 * Stays 0 when no birthday is stored or the stored text fails to parse.
	 */
	private int age;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		et_search = (EditText) findViewById(R.id.et_search);
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		lv_song = (AbPullListView) findViewById(R.id.lv_song);
		lv_song = (AbPullListView) findViewById(R.id.lv_song);
		lv_song.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		lv_song.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		lv_song.setPullLoadEnable(true);
		lv_song.setPullRefreshEnable(true);
		songAdapter = new SongAdapter(this);
		lv_song.setAdapter(songAdapter);
		try {
			// A stored value in yyyy-MM-dd form is parsed and turned into an age by
			// DateUtil.getAge; an empty value skips this and leaves age at 0.
			String birthday = PrefsUtils.readPrefs(this, "init_age");
			if (!"".equals(birthday)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = dateFormat.parse(birthday);
				age = DateUtil.getAge(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		lv_song.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				// A pull refresh restarts at offset 0 with isRefresh true, so the reply replaces
				// the list instead of extending it.
				if(isPaiHang == 1){
					getPaiHangInfo(age+"", 0, true, 10, false);
				}else if(isPaiHang == 0){
					getReadInfo(age+"", 0, true, 10, false);
				} else{
					getSearchInfo(age+"", et_search.getText().toString(), false);
				}
			}
			
			@Override
			public void onLoadMore() {
				//加载更多获取的数据
				int listsize = songAdapter.getCount(); 
				if(isPaiHang == 1){
					getPaiHangInfo(age+"", listsize, false, 10, false);
				}else if(isPaiHang == 0){
					getReadInfo(age+"", listsize, false, 10, false);
				} 
			}
		});
		// The last cached full-list reply fills the list at once; the request on the next line
		// then replaces it with fresh data.
		String result = PrefsUtils.readPrefs(this, "gushi_json");
		if(!"".equals(result)){
			setStoryData(true,result);
		}
		getReadInfo(age+"", 0, true, 10, true);
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				// Switching tabs reloads the first page of the chosen mode and sets isPaiHang, so
				// later refreshes and load-mores follow that tab.
				switch (radioButtonId) {
				case R.id.rb_all:
					getReadInfo(age+"", 0, true, 10, true);
					 isPaiHang = 0;
					break;
				case R.id.rb_paihang:
					isPaiHang = 1;
					getPaiHangInfo(age+"", 0, true, 10, true);
					break;
				default:
					break;
				}
			}
		});
		
		 ll_search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Swaps the search bar for the text field, focuses it and toggles the soft
					// keyboard so typing can start at once.
					ll_search.setVisibility(View.GONE);
					et_search.setVisibility(View.VISIBLE);
					et_search.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(
			                Context.INPUT_METHOD_SERVICE); 
			        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				}
			});
		 et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit sends a new search with the whole current text, including an empty
				// text after the field is cleared.
				getSearchInfo(age+"", et_search.getText().toString(), false);
			}
		});
		 lv_song.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(StoryActivity.this,SongPlayerActivity.class);
				// The player receives the full songs list and the raw row position, not the index
				// used for the CUID lookup below.
				intent.putExtra("list", songs);
				intent.putExtra("position", position);
				intent.putExtra("type", "故事");
	            startActivity(intent);
	            // Stops MusicService only when the stored isServiceRunning flag is exactly "0".
	            String isServiceRunning = PrefsUtils.readPrefs(StoryActivity.this, "isServiceRunning");
	            if("0".equals(isServiceRunning)){
	            	Intent intentSV = new Intent(StoryActivity.this,
							MusicService.class);
	            	stopService(intentSV);
	            }
	            // Reads the song one index below position for its CUID and requests that story's
	            // content.
	            getDetailInfo(songs.get(position-1).get("CUID"), false);
			}
		});
		 
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StoryActivity.this.finish();
			}
		});
	}
	/**
	 * Requests one page of the full story list: start is the row offset and end the page size.
	 * Without a network it only shows a toast and stops the list's refresh indicators.
	 */
	private void getReadInfo(String age,final int start,final boolean isRefresh ,int end,boolean isshow) {
		// Without a network the request is skipped, and both list indicators are stopped so a pull
		// gesture does not keep spinning.
		if(NetworkUtils.checkNet(this)){
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
				new WebServiceListenerXml() {

					@Override
					public void onComplete(String result) {
						// Any non-null reply is cached whatever its returnCode; onCreate replays
						// this cache at the next start.
						if(result!= null){
							PrefsUtils.writePrefs(StoryActivity.this, "gushi_json", result);
						}
						setStoryData(isRefresh, result);
					}

				}, StoryActivity.this, isshow, false);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("age ", age);
		hashMap.put("parent_id ", "18060710004000211");
		// The offset and page size are joined into one string: start 0 and end 10 give "limit
		// 0,10".
		hashMap.put("limitStr", "limit " + start + "," + end);
		jsonAsynTaskXml.setArg0("Umicms");
		jsonAsynTaskXml.setArg1("listYuergushiService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();
		}else{
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			lv_song.stopRefresh();
			lv_song.stopLoadMore();
		}

	}
	/**
	 * Parses a full-list reply into rows of thirteen string fields and either replaces songs
	 * (isRefresh) or appends to it, then updates the empty-state text and the adapter.
	 */
	private void setStoryData(boolean isRefresh,String result){
		ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
		try {
			// A null reply adds no rows; with isRefresh set, the list is then cleared and the
			// no-data text appears.
			if (result != null) {
				JSONObject rootObject = new JSONObject(result);
				String returnCode = rootObject.getString("returnCode");
				// Only returnCode "000" is read as success; any other code shows a toast and adds
				// no rows.
				if ("000".equals(returnCode)) {
					JSONArray listYuerInfo = rootObject
							.getJSONArray("listYuergushi");
					for (int i = 0; i < listYuerInfo.length(); i++) {
						JSONObject object = (JSONObject) listYuerInfo.get(i);
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("CUID", object.getString("CUID"));
						hm.put("TITLE", object.getString("TITLE"));
						hm.put("IMG_SRC", object.getString("IMG_SRC"));
						hm.put("TITLECOLOR", object.getString("TITLECOLOR"));
						hm.put("AUTHOR", object.getString("AUTHOR"));
						hm.put("CREATE_TIME", object.getString("CREATE_TIME"));
						hm.put("ISCOMMENT", object.getString("ISCOMMENT"));
						hm.put("CONTENT", object.getString("CONTENT"));
						hm.put("SOURCE", object.getString("SOURCE"));
						hm.put("CLICKNUM", object.getString("CLICKNUM"));
						hm.put("DES1", object.getString("DES1"));
						hm.put("DES4", object.getString("DES4"));
						hm.put("DES5", object.getString("DES5"));
						temps.add(hm);
					}
				} else {
					Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
			// Rows are collected in temps before songs is touched, so a JSON error thrown while
			// parsing leaves the current list unchanged.
			if(isRefresh){
				songs.clear();
				songs.addAll(temps);
			}else{
				songs.addAll(temps);
			}
			// The no-data text follows the combined list, so an empty page appended to existing
			// rows keeps it hidden.
			if(songs.size()==0){
				tv_no_data.setVisibility(View.VISIBLE);
			}else{
				tv_no_data.setVisibility(View.GONE);
			}
			songAdapter.setLists(songs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 // Runs after the try/catch, so the indicators stop whether parsing succeeds or throws.
		 lv_song.stopRefresh();
         lv_song.stopLoadMore();
	}
	/**
	 * Requests one page of the list ranked by click count; the paging and isRefresh rules match
	 * getReadInfo, but replies are not cached.
	 */
	private void getPaiHangInfo(String age, final int start,final boolean isRefresh ,
			int end, boolean isshow) {
		if(NetworkUtils.checkNet(this)){
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
				new WebServiceListenerXml() {

					@Override
					public void onComplete(String result) {
						ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
						try {
							if (result != null) {
								JSONObject rootObject = new JSONObject(result);
								String returnCode = rootObject.getString("returnCode");
								if ("000".equals(returnCode)) {
									// Same fields and merge rules as setStoryData, read from the
									// listYuergushibyClickNum array instead of listYuergushi.
									JSONArray listYuerInfo = rootObject.getJSONArray("listYuergushibyClickNum");
									for (int i = 0; i < listYuerInfo.length(); i++) {
										JSONObject object = (JSONObject) listYuerInfo.get(i);
										HashMap<String, String> hm = new HashMap<String, String>();
										hm.put("CUID", object.getString("CUID"));
										hm.put("TITLE", object.getString("TITLE"));
										hm.put("IMG_SRC", object.getString("IMG_SRC"));
										hm.put("TITLECOLOR", object.getString("TITLECOLOR"));
										hm.put("AUTHOR", object.getString("AUTHOR"));
										hm.put("CREATE_TIME", object.getString("CREATE_TIME"));
										hm.put("ISCOMMENT", object.getString("ISCOMMENT"));
										hm.put("CONTENT", object.getString("CONTENT"));
										hm.put("SOURCE", object.getString("SOURCE"));
										hm.put("CLICKNUM", object.getString("CLICKNUM"));
										hm.put("DES1", object.getString("DES1"));
										hm.put("DES4", object.getString("DES4"));
										hm.put("DES5", object.getString("DES5"));
										temps.add(hm);
									}
								} else {
									Toast.makeText(StoryActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
								}
							}
							if(isRefresh){
								songs.clear();
								songs.addAll(temps);
							}else{
								songs.addAll(temps);
							}
							if(songs.size()==0){
								tv_no_data.setVisibility(View.VISIBLE);
							}else{
								tv_no_data.setVisibility(View.GONE);
							}
							songAdapter.setLists(songs);
						} catch (Exception e) {
							e.printStackTrace();
						}
						 lv_song.stopRefresh();
				         lv_song.stopLoadMore();
					}

				}, StoryActivity.this, isshow, false);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("age ", age);
		// Unlike the full-list request, no parent_id is sent here.
		hashMap.put("limitStr", "limit " + start + "," + end);
		jsonAsynTaskXml.setArg0("Umicms");
		jsonAsynTaskXml.setArg1("listYuergushibyClickNumServic");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();
		}else{
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			lv_song.stopRefresh();
			lv_song.stopLoadMore();
		}

	}
	/**
	 * 获取故事的搜索信息
	 * 
	 * @param age
	 * @param title
	 */
	private void getSearchInfo(String age, String title, boolean isshow) {
		if(NetworkUtils.checkNet(this)){
		// Mode 2 is set only when the request is actually sent, so with no network the previous
		// mode stays in effect.
		isPaiHang = 2;
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
				new WebServiceListenerXml() {

					@Override
					public void onComplete(String result) {
						ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
						try {
							if (result!=null) {
								JSONObject rootObject = new JSONObject(result);
								String returnCode = rootObject.getString("returnCode");
								if ("000".equals(returnCode)) {
									JSONArray listYuerInfo = rootObject.getJSONArray("searchYuergushi");
									for (int i = 0; i < listYuerInfo.length(); i++) {
										JSONObject object = (JSONObject) listYuerInfo.get(i);
										HashMap<String, String> hm = new HashMap<String, String>();
										hm.put("CUID", object.getString("CUID"));
										hm.put("TITLE", object.getString("TITLE"));
										hm.put("IMG_SRC", object.getString("IMG_SRC"));
										hm.put("TITLECOLOR", object.getString("TITLECOLOR"));
										hm.put("AUTHOR", object.getString("AUTHOR"));
										hm.put("CREATE_TIME", object.getString("CREATE_TIME"));
										hm.put("ISCOMMENT", object.getString("ISCOMMENT"));
										hm.put("CONTENT", object.getString("CONTENT"));
										hm.put("SOURCE", object.getString("SOURCE"));
										hm.put("CLICKNUM", object.getString("CLICKNUM"));
										hm.put("DES1", object.getString("DES1"));
										hm.put("DES4", object.getString("DES4"));
										hm.put("DES5", object.getString("DES5"));
										temps.add(hm);
									}
								} else {
									Toast.makeText(StoryActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
								}
							}
							// Search results always replace the list; there is no append path for
							// searches.
							songs.clear();
							songs.addAll(temps);
							if(songs.size()==0){
								tv_no_data.setVisibility(View.VISIBLE);
							}else{
								tv_no_data.setVisibility(View.GONE);
							}
							songAdapter.setLists(songs);
						} catch (Exception e) {
							e.printStackTrace();
						}
						 lv_song.stopRefresh();
				         lv_song.stopLoadMore();
					}

				}, StoryActivity.this, isshow, false);
		// No limitStr is sent, so a search returns its whole result in one reply, and load-more
		// sends no request in this mode.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("age ", age);
		hashMap.put("title", title);
		hashMap.put("parent_id ", "18060710004000211");
		jsonAsynTaskXml.setArg0("Umicms");
		jsonAsynTaskXml.setArg1("searchYuergushiService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();
		}else{
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			lv_song.stopRefresh();
			lv_song.stopLoadMore();
		}
	}
	/**
	 * Sends a content request for one story by its CUID; the reply is not read, and isshow is
	 * passed to the task as given.
	 */
	private void getDetailInfo(String cuid,boolean isshow) {
		if(NetworkUtils.checkNet(this)){
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
				new WebServiceListenerXml() {

					@Override
					public void onComplete(String result) {
					}
				}, StoryActivity.this, isshow, false);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("cuid", cuid);
		jsonAsynTaskXml.setArg0("Umicms");
		jsonAsynTaskXml.setArg1("listYuergushiContentService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();
		}else{
			// Only a toast is shown here, because this request does not drive the list's refresh
			// or load-more indicators.
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
		}
	}
}
