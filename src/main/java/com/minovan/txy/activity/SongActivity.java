/*
 * Shows a pageable list of children's songs fetched from a remote web service, with three category
 * tabs, a ranking tab and a title search, and opens the player when a row is tapped. The field
 * isPaiHang records which of three request modes last filled the list, and the pull-to-refresh and
 * load-more callbacks use it to pick the matching request. All three fetch methods put the parsed
 * rows into the shared songs list, push it to the adapter and stop the pull indicators. The last
 * category reply is cached in preferences, so the cached copy can be shown before the first
 * network reply arrives.
 */
package com.minovan.txy.activity;

import android.app.Activity;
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

public class SongActivity extends Activity {
	/**
	 * Category id sent with category and search requests; the radio tabs overwrite it, and it
	 * starts on the same value the first tab sets.
	 */
	private String parent_id= "12360718044744200";
	private EditText et_search;
	private LinearLayout ll_search;
	private RadioGroup rg_type;
	private AbPullListView lv_song;
	private SongAdapter songAdapter;
	private TextView tv_no_data;
	/**
	 * Request mode: 0 is a category list, 1 is the ranking list and 2 is a search; refresh and
	 * load-more branch on it.
	 */
	private int isPaiHang=0;
	/**
	 * Backing rows for the adapter and the list handed to the player; the fetch callbacks replace
	 * it on refresh and append to it on load more.
	 */
	ArrayList<HashMap<String, String>> songs = new ArrayList<HashMap<String, String>>();
	/**
	 * Stays 0 when no birthday is stored or it fails to parse, so requests then send "0".
	 */
	private int age;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song);
		et_search = (EditText) findViewById(R.id.et_search);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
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
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SongActivity.this.finish();
			}
		});
		
		// The birthday must be in yyyy-MM-dd form; a parse failure is only logged and leaves age
		// unchanged.
		try {
			String birthday = PrefsUtils.readPrefs(SongActivity.this,"init_age");
			if(!"".equals(birthday)){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = dateFormat.parse(birthday); // birthday 即为出生日期
				age = DateUtil.getAge(date);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		lv_song.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// In search mode (2), refresh re-runs the search with the current text instead of
				// fetching a page.
				if(isPaiHang==1){
					getPaiHangInfo(age+"",0, true, 10,false);
				}else if(isPaiHang==0){
					getReadInfo(age+"",parent_id,0, true, 10,false);
				}else{
					getSearchInfo(age+"", et_search.getText().toString(), false);
				}
				
			}

			@Override
			public void onLoadMore() {
				// The next page starts at the current row count: with 20 rows loaded, the request
				// carries "limit 20,10".
				int listsize = songAdapter.getCount();
				// Load-more has no branch for search mode, so a pull-up after a search requests
				// nothing.
				if(isPaiHang==1){
					getPaiHangInfo(age+"",listsize, false, 10,false);
				}else if(isPaiHang==0){
					getReadInfo(age+"",parent_id,listsize, false, 10,false);
				}
			}
		});

		//读取本地数据
		String result = PrefsUtils.readPrefs(this,"erge_json");
		// The cache holds the last raw category reply, which is parsed as a refresh so the list is
		// not empty while the first request runs.
		if(!"".equals(result)){
			setSongData(true,result);
		}
		// The first request shows the progress dialog; refresh and load-more pass false, because
		// the pull views show their own progress.
		getReadInfo(age+"",parent_id,0, true, 10,true);
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id = group.getCheckedRadioButtonId();
				// Any tab other than ranking switches back to category mode before its case runs,
				// so the list callbacks then fetch by parent_id.
				if(R.id.rb_paihang!=id){
					isPaiHang=0;
				}
				switch (id) {
				case R.id.rb_tongyao:
					parent_id = "12360718044744200";
					getReadInfo(age+"",parent_id,0, true, 10,true);
					break;
				case R.id.rb_zhong:
					parent_id = "13260718194734200";
					getReadInfo(age+"",parent_id,0, true, 10,true);
					break;
				case R.id.rb_ying:
					parent_id = "14260708024734123";
					getReadInfo(age+"",parent_id,0, true, 10,true);
					break;
				case R.id.rb_paihang:
					isPaiHang=1;
					getPaiHangInfo(age+"",0, true, 10,true);
					break;
				default:
					break;
				}
			}
		});
		// Tapping the search bar swaps it for the edit field, gives that field focus and brings up
		// the soft keyboard.
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_search.setVisibility(View.GONE);
				et_search.setVisibility(View.VISIBLE);
				et_search.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit sends a new search, including one with empty text when the field is
				// cleared, and switches to search mode if the network is up.
				getSearchInfo(age+"", et_search.getText().toString(), false);
			}
		});

		lv_song.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SongActivity.this, SongPlayerActivity.class);
				// The whole current list goes to the player together with the tapped row's adapter
				// position.
				intent.putExtra("list", songs);
				intent.putExtra("position", position);
				intent.putExtra("type", "儿歌");
				startActivity(intent);
				// When the stored flag is "0", the music service is stopped and the flag is set to
				// "1"; other values leave the service as it is.
				String isServiceRunning = PrefsUtils.readPrefs(SongActivity.this,"isServiceRunning");
				if("0".equals(isServiceRunning)){
					stopService(new Intent(SongActivity.this, MusicService.class));
					PrefsUtils.writePrefs(SongActivity.this,"isServiceRunning","1");
				}
				// The list carries a header view, so the song index is the position minus one:
				// tapping position 1 reads songs[0].
				getDetailInfo(songs.get(position-1).get("CUID"),false);
			}
		});
	}

	/**
	 * @param age 年龄
	 * @param parent_id栏目id
	 * @param start 开始位置
	 * @param isRefresh是否刷新
	 * @param end 结束位置
	 * @param isshow 是否显示等待进度条
	 */
	private void getReadInfo(String age, final String parent_id,int start, final boolean isRefresh,
			int end, boolean isshow) {
		// With no network nothing is requested and the pull indicators are stopped here.
		if (NetworkUtils.checkNet(this)) {
			JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
					new WebServiceListenerXml() {
						@Override
						public void onComplete(String result) {
							// Only non-null replies overwrite the cache, whatever category they
							// came from, so the next launch shows the last category fetched.
							if(result!=null){
								PrefsUtils.writePrefs(SongActivity.this,"erge_json",result);
							}
							setSongData(isRefresh, result);
						}
					}, this, isshow, false);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("age ", age);
			hashMap.put("parent_id ",parent_id);
			// Builds the paging clause from start and end: start 0 and end 10 give "limit 0,10".
			hashMap.put("limitStr", "limit "+start+","+end);
			jsonAsynTaskXml.setArg0("Umicms");
			jsonAsynTaskXml.setArg1("listYuerergeService");
			jsonAsynTaskXml.setParams(hashMap);
			jsonAsynTaskXml.execute();
		} else {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			lv_song.stopRefresh();
			lv_song.stopLoadMore();
		}
	}
	
	/**
	 * Parses a category reply into rows and applies them to the list; isRefresh decides whether
	 * they replace songs or are appended to it.
	 */
	private void setSongData(boolean isRefresh, String result) {
		ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
		try {
			// A null reply leaves temps empty, so a refresh with no reply clears the list and
			// shows the no-data text.
			if (result != null) {
				JSONObject rootObject = new JSONObject(result);
				String returnCode = rootObject.getString("returnCode");
				// Any return code other than "000" shows a toast and adds no rows; on a refresh
				// this still empties the list.
				if (!"000".equals(returnCode)) {
					Toast.makeText(SongActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				} else {
					JSONArray listYuerInfo = rootObject
							.getJSONArray("listYuererge");
					for (int i = 0; i < listYuerInfo.length(); i++) {
						// Each field is read with getString, so an entry missing any of these keys
						// throws and skips the rest of the parse.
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
				}
			}

			// All parsing finishes before songs is touched, so a JSON exception leaves the current
			// list unchanged.
			if (isRefresh) {
				songs.clear();
				songs.addAll(temps);
			} else {
				songs.addAll(temps);
			}
			// The no-data text follows the list size after the merge, not the size of this reply.
			if (songs.size() == 0) {
				tv_no_data.setVisibility(View.VISIBLE);
			} else {
				tv_no_data.setVisibility(View.GONE);
			}

			songAdapter.setLists(songs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the try block whatever happens in it, so both pull indicators stop even after
		// a parse failure.
		lv_song.stopRefresh();
		lv_song.stopLoadMore();
	}
	
	/**
	 * @param age 年龄
	 * @param start 开始位置
	 * @param isRefresh是否刷新
	 * @param end 结束位置
	 * @param isshow 是否显示等待进度条
	 */
	private void getPaiHangInfo(String age,int start, final boolean isRefresh,
			int end, boolean isshow) {
		// Fetches rows ranked by click count; this mode sends no parent_id and does not write the
		// reply to the cache.
		if (NetworkUtils.checkNet(this)) {
			JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
					new WebServiceListenerXml() {
						@Override
						public void onComplete(String result) {
							// Repeats the parsing rules of setSongData, but reads the array under
							// the key listYuerergebyClickNum.
							ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
							try {
								if (result != null) {
									JSONObject rootObject = new JSONObject(result);
									String returnCode = rootObject.getString("returnCode");
									if (!"000".equals(returnCode)) {
										Toast.makeText(SongActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
									} else {
										JSONArray listYuerInfo = rootObject
												.getJSONArray("listYuerergebyClickNum");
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
									}
								}

								if (isRefresh) {
									songs.clear();
									songs.addAll(temps);
								} else {
									songs.addAll(temps);
								}
								if (songs.size() == 0) {
									tv_no_data.setVisibility(View.VISIBLE);
								} else {
									tv_no_data.setVisibility(View.GONE);
								}

								songAdapter.setLists(songs);
							} catch (Exception e) {
								e.printStackTrace();
							}

							lv_song.stopRefresh();
							lv_song.stopLoadMore();
						}
					}, this, isshow, false);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("age ", age);
			// Uses the same paging clause as the category request, so load-more pages through the
			// ranking the same way.
			hashMap.put("limitStr", "limit "+start+","+end);
			jsonAsynTaskXml.setArg0("Umicms");
			jsonAsynTaskXml.setArg1("listYuerergebyClickNumService");
			jsonAsynTaskXml.setParams(hashMap);
			jsonAsynTaskXml.execute();
		} else {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			lv_song.stopRefresh();
			lv_song.stopLoadMore();
		}
	}
	
	/**
	 * @param age 年龄
	 * @param title 标题
	 * @param isshow 是否显示等待进度条
	 */
	private void getSearchInfo(String age,String title, boolean isshow) {
		// Search mode is set only when the network check passes; offline, isPaiHang keeps its
		// earlier value.
		if (NetworkUtils.checkNet(this)) {
			isPaiHang=2;
			JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
					new WebServiceListenerXml() {
						@Override
						public void onComplete(String result) {
							// Parses the reply like the category request, but reads the array
							// under the key searchYuererge.
							ArrayList<HashMap<String, String>> temps = new ArrayList<HashMap<String, String>>();
							try {
								if (result != null) {
									JSONObject rootObject = new JSONObject(result);
									String returnCode = rootObject.getString("returnCode");
									if (!"000".equals(returnCode)) {
										Toast.makeText(SongActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
									} else {
										JSONArray listYuerInfo = rootObject
												.getJSONArray("searchYuererge");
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
									}
								}

								// Search results always replace the list, since search mode has no
								// paging.
								songs.clear();
								songs.addAll(temps);
								
								if (songs.size() == 0) {
									tv_no_data.setVisibility(View.VISIBLE);
								} else {
									tv_no_data.setVisibility(View.GONE);
								}

								songAdapter.setLists(songs);
							} catch (Exception e) {
								e.printStackTrace();
							}

							lv_song.stopRefresh();
							lv_song.stopLoadMore();
						}
					}, this, isshow, false);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("age ", age);
			hashMap.put("title", title);
			// The search is scoped by the current parent_id, so a search run from the ranking tab
			// uses the last category tab selected.
			hashMap.put("parent_id ", parent_id);
			jsonAsynTaskXml.setArg0("Umicms");
			jsonAsynTaskXml.setArg1("searchYuerergeService");
			jsonAsynTaskXml.setParams(hashMap);
			jsonAsynTaskXml.execute();
		} else {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			lv_song.stopRefresh();
			lv_song.stopLoadMore();
		}
	}
	
	/**
	 * Sends the tapped song's CUID to the content service; the reply listener takes no action on
	 * it.
	 */
	private void getDetailInfo(String cuid, boolean isshow) {
		if (NetworkUtils.checkNet(this)) {
			JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
					new WebServiceListenerXml() {
						@Override
						public void onComplete(String result) {
						}
					}, this, isshow, false);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("cuid", cuid);
			jsonAsynTaskXml.setArg0("Umicms");
			jsonAsynTaskXml.setArg1("listYuerergeContentService");
			jsonAsynTaskXml.setParams(hashMap);
			jsonAsynTaskXml.execute();
		} else {
			// Offline, only the toast is shown; the player has already been started by the click
			// handler.
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
		}
	}
}
