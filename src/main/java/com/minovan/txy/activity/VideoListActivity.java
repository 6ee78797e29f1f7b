/*
 * Activity with two tabs: a school's camera feeds and its photo albums. onCreate reads login and
 * intent values, starts the video SDKs, binds views and listeners, and then asks the web service
 * for the camera list. That response can carry an access token. With a token,
 * GetCamersInfoListTask fetches each camera's details off the main thread and then adds one row
 * per camera to ll_video; without one, every row is shown offline. The album tab loads albums into
 * a grid, and tapping an album pages its photos three at a time into a pull-to-refresh list,
 * grouped for display. All camera rows share one EZPlayer, one surface holder and one mStatus,
 * which startRealPlay and stopRealPlay use as a gate, while isPhoto decides whether back returns
 * to the grid or closes the screen.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.AlbumAdapter;
import com.example.tongxinyuan.adapter.PhotoAdapter2;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.ChildEntry;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.OpenYSService;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.AbOnListViewListener;
import com.example.tongxinyuan.view.AbPullListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.ui.realplay.RealAllVideoActivity;
import com.videogo.universalimageloader.core.DisplayImageOptions;
import com.videogo.universalimageloader.core.ImageLoader;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.Utils;
import com.minovan.txy.bean.SchoolCameraBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宝贝视频
 *
 */
public class VideoListActivity extends Activity implements View.OnClickListener,
		OpenYSService.OpenYSServiceListener {

	private Button btn_video, btn_album;
	private LinearLayout ll_babyvideo;
	private GridView gv_album;
	private AlbumAdapter albumAdapter;

	private PhotoAdapter2 photoAdapter2;// 照片adapter

	private String mAccounts;
	private DisplayImageOptions options;
	private String type;
	private ImageLoader mImageLoader;
	private String orgId;
	private boolean isPhoto = false;// 是否是照片 返回判断
	private RelativeLayout rr_title_back;
	private String tenantId;
	private TextView tv_photo_name;
	private LinearLayout ll_tab;
	private TextView no_data;
	private LinearLayout tv_vedio_info;
	private LinearLayout ll_video;

	/**
	 * Playback state shared by every camera row; startRealPlay only proceeds from INIT or STOP,
	 * and stopRealPlay always resets it to STOP.
	 */
	private int mStatus = STATUS_INIT;
	/**
	 * One player for the whole screen: each row's play button replaces it, and the first live
	 * row's background thread creates it if it is still null.
	 */
	EZPlayer mRealPlayMgr = null;

	private EZDeviceInfo mDeviceInfo = null;
	/**
	 * Holder handed to the player at start; it is set both by surfaceCreated callbacks and by the
	 * play button, so the latest assignment wins.
	 */
	private SurfaceHolder mRealPlaySh = null;
	private String mRtspUrl = null;
	private EZOpenSDK mEZOpenSDK = null;
	private static final int STATUS_INIT = 0;
	private static final int STATUS_PLAY = 1;
	private static final int STATUS_STOP = 2;
	private static final int STATUS_PAUSE = 3;
	private AbPullListView lv_photo_video;
	/**
	 * Album maps filled by getAlbum; the camera callback in getVideoList uses its own local list
	 * of the same name.
	 */
	List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	/**
	 * Photo groups for PhotoAdapter2; each element is a map with exactly one key (a day, possibly
	 * marked) and a list of up to four photo maps.
	 */
	List<HashMap<String, List<HashMap<String, String>>>> list_hm_list_hm = new ArrayList<HashMap<String, List<HashMap<String, String>>>>();
	private String SCHOOLID;
	private String ORG_IDS;
	private EzvizAPI mEzvizAPI;
	/**
	 * Set only after a non-empty access token has been applied to mEZOpenSDK; it decides between
	 * offline rows and the camera info task.
	 */
	private boolean isAccessKey = false;
	private int currPage = 0;// 0 视频 1相册 2相册包含的照片
	private String album_id = "";
	/**
	 * Page size for photo requests, also the step by which onLoadMore advances count.
	 */
	private final int limit = 3;
	/**
	 * Offset of the last requested photo page: reset to 0 on refresh and raised by limit on each
	 * load-more.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the application's shared activity list and removed again in onDestroy.
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_video_list);
		// Order matters: initData fills type, orgId, tenantId and mAccounts and sets up
		// mEZOpenSDK, which initView and getVideoList read; initView binds the views before
		// initLisener attaches handlers to them.
		initData();
		initView();
		initLisener();
		getVideoList();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
		// Stops the shared player when the screen goes away and leaves mStatus at STOP.
		stopRealPlay();
	}

	/**
	 * 获取该学校的所有视频
	 */
	private void getVideoList() {
		// The school id is the first 8 characters of orgId. For example, a 12-character orgId
		// sends its first 8 characters, a shorter one is sent whole, and a null one sends an empty
		// string.
		String schoolId = "";
		if (orgId!=null){
			if (orgId.length() >= 8) {
				schoolId = orgId.substring(0, 8);
			} else {
				schoolId = orgId;
			}
		}

		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
				new WebServiceListenerXml() {

					@Override
					public void onComplete(String result) {
						// Local list that hides the album field lists; it collects one bean per
						// camera entry in the response.
						List<SchoolCameraBean> lists = new ArrayList<SchoolCameraBean>();
						if (result != null) {
							try {
								JSONObject rootJson = new JSONObject(result);

								String returnCode = rootJson
										.getString("returnCode");
								// Only the "000" code is parsed, so any other code leaves the list
								// empty and shows the no-video message below.
								if ("000".equals(returnCode)) {

									JSONArray listSchoolCamerasArray = rootJson
											.getJSONArray("listSchoolCameras");
									// getString throws on a missing key, so one incomplete entry
									// jumps to the outer catch and skips both token handling and
									// row building for all cameras.
									for (int i = 0; i < listSchoolCamerasArray
											.length(); i++) {
										String deviceId = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"DEVICE_ID");
										String deviceIype = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"DEVICE_TYPE");
										String description = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"DESCRIPTION");
										String tenantId = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"TENANT_ID");
										String schoolId = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"SCHOOL_ID");
										String devName = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"DEV_NAME");
										String address = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"ADDRESS");
										String valCode = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"VAL_CODE");

										String AM_START_TIME = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"AM_START_TIME");
										String AM_END_TIME = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"AM_END_TIME");
										String PM_START_TIME = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"PM_START_TIME");
										String PM_END_TIME = listSchoolCamerasArray
												.getJSONObject(i).getString(
														"PM_END_TIME");

										SchoolCameraBean schoolCameraBean = new SchoolCameraBean();
										schoolCameraBean
												.setAM_START_TIME(AM_START_TIME);
										schoolCameraBean
												.setAM_END_TIME(AM_END_TIME);
										schoolCameraBean
												.setPM_START_TIME(PM_START_TIME);
										schoolCameraBean
												.setPM_END_TIME(PM_END_TIME);

										schoolCameraBean.setDEVICE_ID(deviceId);
										schoolCameraBean
												.setDEVICE_TYPE(deviceIype);
										schoolCameraBean
												.setDESCRIPTION(description);
										schoolCameraBean.setTENANT_ID(tenantId);
										schoolCameraBean.setSCHOOL_ID(schoolId);
										schoolCameraBean.setDEV_NAME(devName);
										schoolCameraBean.setADDRESS(address);
										schoolCameraBean.setVAL_CODE(valCode);
										lists.add(schoolCameraBean);
									}

									// The token sits in nested JSON: tokenDetail[0].TOKEN_JSON is
									// itself JSON text that is parsed again, then
									// result.data.accessToken is read. org.json's getJSONArray and
									// getJSONObject throw rather than return null, so a missing
									// level lands in the catch below.
									try {
										// 获取视频token
										JSONArray tokenDetail = rootJson
												.getJSONArray("tokenDetail");
										if (tokenDetail.length() > 0) {
											JSONObject tokenJson = new JSONObject(
													tokenDetail.getJSONObject(0)
															.getString(
																	"TOKEN_JSON"));
											if (tokenJson != null) {
												JSONObject jsonResult = tokenJson
														.getJSONObject("result");
												if (jsonResult != null) {
													JSONObject jsonData = jsonResult
															.getJSONObject("data");
													if (jsonData != null) {
														String accessToken = jsonData
																.getString("accessToken");
														if (accessToken != null
																&& !"".equals(accessToken)) {
															isAccessKey = true;
															mEZOpenSDK
																	.setAccessToken(accessToken);
														}
													}
												}
											}
										}
									} catch (Exception e) {
										// Fallback when the response has no usable token: reuse
										// the token, expire and fetch time that getToKen cached in
										// prefs.
										e.printStackTrace();
										String token = PrefsUtils.readPrefs(
												VideoListActivity.this, "token");
										String expire = PrefsUtils.readPrefs(
												VideoListActivity.this,
												"expire");
										Long getTokenTime = PrefsUtils
												.readPrefs_long(
														VideoListActivity.this,
														"getTokenTime");

										// Three outcomes: nothing cached means a new token is
										// fetched; a cached token whose elapsed time is past
										// expire is refetched; otherwise the cached token is
										// applied. The elapsed time uses the same
										// currentTimeMillis()*1000 scale that getToKen stores.
										if ("".endsWith(token)
												&& "".equals(expire)
												&& 0 == getTokenTime) {
											token = getToKen();
										} else {
											if (System.currentTimeMillis()
													* 1000 - getTokenTime > Long
														.parseLong(expire)) {
												token = getToKen();
											} else {
												isAccessKey = true;
												mEZOpenSDK
														.setAccessToken(token);
											}
										}

									}

									// Without a token no camera details can be fetched, so each
									// camera gets a static offline row that shows its name and
									// opening hours.
									if (!isAccessKey) {
										for (int i = 0; i < lists.size(); i++) {
											SchoolCameraBean schoolCameraBean = lists
													.get(i);
											View view = View
													.inflate(
															VideoListActivity.this,
															R.layout.item_small_camera,
															null);
											// Offline look: the play button is hidden and the
											// offline marker is shown.
											view.findViewById(
													R.id.item_play_btn)
													.setVisibility(View.GONE);
											view.findViewById(R.id.iv_offline)
													.setVisibility(
															View.VISIBLE);
											TextView tv_dev_name = (TextView) view
													.findViewById(R.id.tv_dev_name);
											TextView tv_callback = (TextView) view
													.findViewById(R.id.tv_callback);
											tv_callback
													.setText("开放时间:"
															+ schoolCameraBean
																	.getAM_START_TIME()
															+ "-"
															+ schoolCameraBean
																	.getAM_END_TIME()
															+ " "
															+ schoolCameraBean
																	.getPM_START_TIME()
															+ "-"
															+ schoolCameraBean
																	.getPM_END_TIME());
											tv_dev_name
													.setText(schoolCameraBean
															.getDEV_NAME());
											ll_video.addView(view);
										}
									} else {
										// With a token, camera details are fetched in the
										// background, and the rows are built in onPostExecute.
										GetCamersInfoListTask getCamersInfoListTask = new GetCamersInfoListTask();
										getCamersInfoListTask
												.execute(new List[] { lists });
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Runs for every outcome, including a null result. The message depends
						// only on whether any camera entries were parsed, even when the rows
						// themselves arrive later from the task.
						if (lists.size() == 0) {
							tv_vedio_info.setVisibility(View.VISIBLE);
							no_data.setText("暂无视频资料");
						} else {
							tv_vedio_info.setVisibility(View.GONE);
						}

					}

					// Asks the SDK for a fresh token; a non-empty token is cached with its expire
					// value and fetch time, applied to mEZOpenSDK and flagged in isAccessKey.
					private String getToKen() {
						EZAccessToken eztoken = mEZOpenSDK.getEZAccessToken();
						String token = eztoken.getAccessToken();
						if (!"".equals(token)) {
							PrefsUtils.writePrefs(VideoListActivity.this,
									"token", token);
							PrefsUtils.writePrefs(VideoListActivity.this,
									"expire", eztoken.getExpire() + "");
							PrefsUtils.writePrefs(VideoListActivity.this,
									"getTokenTime", System
											.currentTimeMillis() * 1000);

							isAccessKey = true;
							mEZOpenSDK.setAccessToken(token);
						}
						return token;
					}
				}, this, true, false);

		// The student cuid is sent only when type is not "1010", and it is taken from the first
		// ChildEntry of queryChildDesc1; with no children it stays empty.
		String cuid = "";
		if (!"1010".equals(type)) {
			DBManager dbInstance = DBManager.getDbInstance(VideoListActivity.this, "child");
			List<ChildEntry> childEntry = dbInstance.queryChildDesc1();
			if (childEntry.size() != 0) {
				cuid = childEntry.get(0).getCUID();
			}

		}
		// schoolId is the prefix derived above, while getAlbum sends the stored SCHOOLID instead.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("tenantId", tenantId);
		hashMap.put("schoolId", schoolId);
		hashMap.put("username", mAccounts);
		hashMap.put("student_cuid", cuid);//传递孩子的cuid
		jsonAsynTaskXml.setArg0("TxyCommon");
		jsonAsynTaskXml.setArg1("listSchoolCamerasService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();

	}

	/**
	 * 获取相册列表
	 */
	private void getAlbum() {
		// Hides the video panel so the album grid can take its place.
		ll_babyvideo.setVisibility(View.GONE);

		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
				new WebServiceListenerXml() {

					@Override
					public void onComplete(String result) {
						if (result != null) {
							try {
								JSONObject rootJson = new JSONObject(result);

								String returnCode = rootJson
										.getString("returnCode");
								if ("000".equals(returnCode)) {
									// Cleared only on success, so a failed request leaves the
									// earlier albums in the adapter.
									lists.clear();

									JSONArray listAlbum = rootJson
											.getJSONArray("listAlbum");
									for (int i = 0; i < listAlbum.length(); i++) {
										JSONObject album = (JSONObject) listAlbum
												.get(i);

										// One map per album with the five keys AlbumAdapter and
										// the grid click handler read, such as ALBUM_ID and
										// ALBUM_NAME.
										HashMap<String, String> hm = new HashMap<String, String>();
										hm.put("ORG_ID",
												album.getString("ORG_ID"));
										hm.put("ALBUM_ID",
												album.getString("ALBUM_ID"));
										hm.put("ALBUM_NAME",
												album.getString("ALBUM_NAME"));
										hm.put("IMG_PATH",
												album.getString("IMG_PATH"));
										hm.put("COUNT",
												album.getString("COUNT"));
										lists.add(hm);
									}
									gv_album.setAdapter(albumAdapter);
									albumAdapter.setLists(lists);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Checked for every outcome, using the adapter's count rather than this
						// response.
						if (albumAdapter.getCount() == 0) {
							tv_vedio_info.setVisibility(View.VISIBLE);
							no_data.setText("暂无相册");
						} else {
							tv_vedio_info.setVisibility(View.GONE);
						}

					}
				}, this, true, false);

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("tenantId", tenantId);
		hashMap.put("schoolIds", SCHOOLID);
		hashMap.put("orgIds", ORG_IDS);
		hashMap.put("type", type);
		hashMap.put("username", mAccounts);
		jsonAsynTaskXml.setArg0("TxySpace");
		jsonAsynTaskXml.setArg1("listAlbumService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();

	}


	/**
	 * 获取宝贝相册，有分页
	 * startNum  开始位置
	 * onRefresh 刷新
	 * onLoadMore 加载
	 * @param albumId
	 */
	private void getImgAndVideo(final int startNum, boolean isSheep , final boolean isUp,String albumId) {
		// isSheep is not read; startNum is the row offset, and isUp true replaces the collected
		// groups while false appends to them.
		ll_babyvideo.setVisibility(View.GONE);
		JsonAsynTaskXml jsonAsynTaskXml = new JsonAsynTaskXml(
				new WebServiceListenerXml() {

					@Override
					public void onComplete(String result) {
						if (result != null) {
							try {
								JSONObject rootJson = new JSONObject(result);

								String returnCode = rootJson
										.getString("returnCode");

								// Cleared before the return code is checked, so a refresh empties
								// the collected groups even when the code is not "000".
								if (isUp) {
									list_hm_list_hm.clear();
								}

								if ("000".equals(returnCode)) {

									JSONArray listPhotoes = rootJson
											.getJSONArray("listPhotoes");

									// First pass: the photo JSON texts are joined into
									// comma-terminated chunks, and a chunk closes when sign has
									// reached 3 or the day changes. For example, five photos on
									// one day give chunks of 4 and 1. Days A then B give one chunk
									// holding both, because the photo with the new day is appended
									// before the check.
									int sign = 0;
									String date_curr = "";
									List<String> list_reuslt = new ArrayList<String>();
									String strs = "";
									LogUtils.i("TAG", listPhotoes.toString());
									for (int i = 0; i < listPhotoes.length(); i++) {
										JSONObject photos = (JSONObject) listPhotoes
												.get(i);
										String date = photos
												.getString("CREATE_TIME");
										// Keeps only the text before the first space of
										// CREATE_TIME, so photos are compared by day.
										String date_new = date.split(" ")[0];

										strs += photos.toString() + ",";
										if ("".equals(date_curr)) {
											date_curr = date_new;
										}

										if (sign != 3 && date_curr.equals(date_new)) {
											sign++;
										} else {
											list_reuslt.add(strs);
											sign = 0;
											strs = "";
										}

										if (!date_curr.equals(date_new)) {
											date_curr = date_new;
										}

									}
									// 如果最后一次不满3次，那就直接放到最后
									if (!"".equals(strs)) {
										list_reuslt.add(strs);
									}

									// Reset so the first group of this response always gets the
									// marked key, including the first group of a load-more page.
									date_curr = "";
									for (int i = 0; i < list_reuslt.size(); i++) {// 先分组
										// Each chunk ends in a comma, so lastIndexOf finds that
										// trailing one. For example, "p0,p1," becomes "[p0,p1]"
										// and parses as an array.
										JSONArray array = new JSONArray(
												"["
														+ list_reuslt.get(i)
														.substring(
																0,
																list_reuslt
																		.get(i)
																		.lastIndexOf(","))
														+ "]");

										LinkedHashMap<String,List<HashMap<String, String>>> photos = new LinkedHashMap<String,List<HashMap<String, String>>>();
										List<HashMap<String, String>> list_hm = new ArrayList<HashMap<String, String>>();

										for (int k = 0; k < array.length(); k++) {
											JSONObject photo = array.getJSONObject(k);
											HashMap<String, String> hm = new HashMap<String, String>();
											hm.put("TYPE", photo.getString("TYPE"));
											hm.put("MTYPE",photo.getString("MTYPE"));
											hm.put("CREATE_USER",photo.getString("CREATE_USER"));
											hm.put("FILE_NAME",photo.getString("FILE_NAME"));
											hm.put("URL1", photo.getString("URL1"));
											hm.put("URL2", photo.getString("URL2"));

											String date = photo.getString("CREATE_TIME");
											String date_new = date.split(" ")[0];
											// Only the day part is stored, which the key
											// comparison below relies on.
											hm.put("CREATE_TIME",date_new);
											list_hm.add(hm);
										}

										// The key comes from the group's first photo and is
										// compared with the previous group's first day: equal
										// gives the plain day as key, different gives the marked
										// one.
										if (date_curr.equals(list_hm.get(0).get("CREATE_TIME"))) {
											photos.put(list_hm.get(0).get("CREATE_TIME"), list_hm);
										} else {
											// 新日期的第一组在键上加标记，用于显示日期
											photos.put(list_hm.get(0).get("CREATE_TIME") + "年月日",list_hm);
											date_curr = list_hm.get(0).get("CREATE_TIME");
										}
										list_hm_list_hm.add(photos);
									}

									// The adapter gets the same list object every time; for
									// load-more it already holds the earlier pages as well.
									photoAdapter2.setLists(list_hm_list_hm);

									lv_photo_video.setVisibility(View.VISIBLE);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Both pull indicators are stopped whatever the response was.
						lv_photo_video.stopLoadMore();
						lv_photo_video.stopRefresh();

						if (albumAdapter.getCount() == 0) {
							tv_vedio_info.setVisibility(View.VISIBLE);
							no_data.setText("暂无照片");
						} else {
							tv_vedio_info.setVisibility(View.GONE);
						}

					}
				}, this, true, false);

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("tenantId", tenantId);
		hashMap.put("albumId", albumId);
		// Both branches build the same MySQL-style clause; for example, startNum 6 gives "limit 6,
		// 3".
		if (startNum == 0) {
			hashMap.put("limitStr", "limit " + 0 + ", " + limit);
		} else {
			hashMap.put("limitStr", "limit " + startNum + ", " + limit);
		}

		jsonAsynTaskXml.setArg0("TxySpace");
		jsonAsynTaskXml.setArg1("listPhotoesService");
		jsonAsynTaskXml.setParams(hashMap);
		jsonAsynTaskXml.execute();

	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initLisener() {

		rr_title_back.setOnClickListener(this);
		/**
		 * 照片，视频
		 */
		btn_album.setOnClickListener(this);
		btn_video.setOnClickListener(this);

		/**
		 * 相册listener
		 */
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is one of the album maps that getAlbum stored in lists.
				@SuppressWarnings("unchecked")
				HashMap<String, String> hm = (HashMap<String, String>) parent.getAdapter().getItem(position);
				album_id = hm.get("ALBUM_ID");
				// Starts a fresh first page of the album, with isUp true to clear any earlier
				// album's groups.
				getImgAndVideo(0, false, true, album_id);
				lv_photo_video.setVisibility(View.VISIBLE);
				gv_album.setVisibility(View.GONE);
				// Makes back (title bar or key) return to the album grid instead of closing the
				// screen.
				isPhoto = true;
				ll_tab.setVisibility(View.GONE);
				tv_photo_name.setText(hm.get("ALBUM_NAME"));
				currPage = 2;
			}
		});

		lv_photo_video.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh starts from offset 0 and replaces the list.
				count = 0;
				getImgAndVideo(0,false, true, album_id);

			}

			@Override
			public void onLoadMore() {
				// Load-more asks for the next page. For example, count goes 0, 3, 6 and requests
				// "limit 3, 3" and then "limit 6, 3", appending each.
				count += limit;
				getImgAndVideo(count,false, false, album_id);

			}
		});
	}

	private void initView() {
		tv_photo_name = (TextView) findViewById(R.id.tv_photo_name);
		ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
		no_data = (TextView) findViewById(R.id.no_data);
		//下拉刷新
		lv_photo_video = (AbPullListView) findViewById(R.id.lv_photo_video);
		// Uses the app's circular progress drawable for both the pull-down header and the
		// load-more footer.
		lv_photo_video.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		lv_photo_video.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		//设置下拉刷新和加载更多
		lv_photo_video.setPullLoadEnable(true);
		lv_photo_video.setPullRefreshEnable(true);

		//设个数据
		photoAdapter2 = new PhotoAdapter2(this);
		lv_photo_video.setAdapter(photoAdapter2);


		/**
		 * 照片，视频
		 */
		btn_video = (Button) findViewById(R.id.btn_video);
		btn_album = (Button) findViewById(R.id.btn_album);

		gv_album = (GridView) findViewById(R.id.gv_album);
		ll_babyvideo = (LinearLayout) findViewById(R.id.ll_babyvideo);

		/**
		 * 宝贝视频
		 */
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		/**
		 * 返回
		 */
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);

		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("视频监控");

		tv_vedio_info = (LinearLayout) findViewById(R.id.li_video_list_info);

		////////////////////////视频控件///////////////////////
		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		//初始个人空间
		try {
			// Only for type "1012": shows the child's name, class, photo and school, looked up by
			// orgId.
			if ("1012".equals(type)) {
				RelativeLayout rr_student_info = (RelativeLayout) findViewById(R.id.rr_student_info);
				rr_student_info.setVisibility(View.VISIBLE);
				TextView tv_name = (TextView) findViewById(R.id.tv_name);
				TextView tv_school = (TextView) findViewById(R.id.tv_school);
				TextView tv_class = (TextView) findViewById(R.id.tv_class);

				DBManager dbManager = DBManager.getDbInstance(VideoListActivity.this, "CHILD");

				ChildEntry childInfo = dbManager.queryChildInfo(orgId);

				tv_name.setText(childInfo.getSNAME());

				tv_class.setText("所在班级:" + childInfo.getCHILDORGNAME());
				SimpleDraweeView iv_icon = (SimpleDraweeView) findViewById(R.id.iv_icon);
				// The photo address is built from the student picture base, tenantId and the
				// child's SNUMBER.
				Uri uri = Uri.parse(Constants.studentPicDownLoad+ tenantId + "/" + childInfo.getSNUMBER() + ".jpg");
				iv_icon.setImageURI(uri);


				// The school list is cached in a file named after the account; the loop keeps
				// overwriting, so the last entry whose SCHOOL_ID matches the first 8 characters of
				// orgId gives the name, and no match leaves it empty.
				JSONArray rootArray = new JSONArray(FileUtils.readStringObject(this, mAccounts + "selectSchoolInfo"));
				String SCHOOL_ID = "";
				String SCHOOL_NAME = "";

				for (int i = 0; i < rootArray.length(); i++) {

					SCHOOL_ID = rootArray.getJSONObject(i)
							.getString("SCHOOL_ID");

					// 根据schoolID判断是否是在当前学校
					if (SCHOOL_ID.equals(orgId.substring(0, 8))) {
						SCHOOL_NAME = rootArray.getJSONObject(i).getString(
								"SCHOOL_NAME");
					}
				}

				tv_school.setText("学校:" + SCHOOL_NAME);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void initData() {

		albumAdapter = new AlbumAdapter(this);

		/**
		 * 登录信息
		 */
		ORG_IDS = PrefsUtils.readPrefs(this, "ORG_IDS");
		// Drops one trailing comma. For example, "a,b," becomes "a,b".
		if (ORG_IDS.endsWith(",")) {
			ORG_IDS = ORG_IDS.substring(0, ORG_IDS.length() - 1);
		}

		SCHOOLID = PrefsUtils.readPrefs(this, "SCHOOLID");
		// The intent value wins, and the stored preference is used only when the intent has none.
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = PrefsUtils.readPrefs(this, "type");
		}
		mAccounts = getIntent().getStringExtra("mAccounts");

		orgId = getIntent().getStringExtra("orgId");


		tenantId = getIntent().getStringExtra("TENANT_ID");

		/*
	 * 视频 SDK 初始化
	 */
		EzvizAPI.init(getApplication(), Constants.APP_KEY);
		EzvizAPI.getInstance().setServerUrl(Constants.API_URL, Constants.WEB_URL);
		EzvizAPI.getInstance().setAccessToken("YOUR_EZVIZ_ACCESS_TOKEN");
		mEzvizAPI = EzvizAPI.getInstance();


		EZOpenSDK.initLib(getApplication(), Constants.APP_KEY, "");
		EZOpenSDK.getInstance().setAccessToken("YOUR_EZVIZ_ACCESS_TOKEN");
		mEZOpenSDK = EZOpenSDK.getInstance();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rr_title_back:
				// Inside an album this only goes back to the grid; otherwise the activity
				// finishes.
				if (isPhoto) {
					isPhoto = false;
					gv_album.setVisibility(View.VISIBLE);
					ll_tab.setVisibility(View.VISIBLE);
					tv_photo_name.setText("");
					lv_photo_video.setVisibility(View.GONE);
					ll_babyvideo.setVisibility(View.GONE);
				} else {
					finish();
				}

				break;

			case R.id.btn_video:
				btn_video.setTextColor(getResources().getColor(R.color.white));
				btn_album.setTextColor(getResources().getColor(R.color.blue_text));
				btn_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_lan_left));
				btn_album.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_right));
				// Camera rows were built once from onCreate, so switching to this tab only changes
				// visibility and refetches nothing.
				ll_babyvideo.setVisibility(View.VISIBLE);
				gv_album.setVisibility(View.GONE);
				lv_photo_video.setVisibility(View.GONE);
				currPage = 0;
				no_data.setText("暂无视频资料");
				tv_vedio_info.setVisibility(View.GONE);
				break;

			case R.id.btn_album:

				btn_video.setTextColor(getResources().getColor(R.color.blue_text));
				btn_album.setTextColor(getResources().getColor(R.color.white));
				btn_album.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_lan_right));
				btn_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_left));
				// Albums are requested again on every tap of this tab.
				getAlbum();
				gv_album.setVisibility(View.VISIBLE);
				lv_photo_video.setVisibility(View.GONE);
				ll_babyvideo.setVisibility(View.GONE);
				currPage = 1;
				no_data.setText("暂无相册");
				tv_vedio_info.setVisibility(View.GONE);
				break;
			default:
				break;
		}

	}

	/**
	 * Sets the list's height to fit all rows, so it can sit inside a scrolling parent. For
	 * example, 3 rows of 100px with a 2px divider give 300 + 2×2 = 304. measure(0, 0) measures
	 * each row with no size limit.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		EditFoodActivity.ClassAdapter listAdapter = (EditFoodActivity.ClassAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目

			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Mirrors the title bar back. Inside an album, super is skipped, so the default back
		// handling that would close the activity does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPhoto) {
				isPhoto = false;
				gv_album.setVisibility(View.VISIBLE);
				ll_tab.setVisibility(View.VISIBLE);
				tv_photo_name.setText("");
				lv_photo_video.setVisibility(View.GONE);
				ll_babyvideo.setVisibility(View.GONE);
			} else {
				handled = super.onKeyDown(keyCode, event);
			}

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Fetches each camera's CameraInfo off the main thread, then builds one row per camera on the
	 * main thread.
	 */
	private class GetCamersInfoListTask extends
			AsyncTask<List<SchoolCameraBean>, Void, List<SchoolCameraBean>> {

		@Override
		protected List<SchoolCameraBean> doInBackground(
				List<SchoolCameraBean>... params) {

			// Returns null when the activity is finishing or there is no network; onPostExecute
			// then adds no rows.
			if (!isFinishing() && ConnectionDetector.isNetworkAvailable(VideoListActivity.this)) {
				for (int i = 0; i < params[0].size(); i++) {
					try {

						SchoolCameraBean schoolCameraBean = params[0].get(i);
						// Each camera is tried on its own, so one failure does not stop the
						// others; the bean keeps whatever CameraInfo it had before. The same list
						// object is returned, with the beans filled in.
						CameraInfo cameraInfo = mEzvizAPI.getCameraInfo(1,
								schoolCameraBean.getDEVICE_ID());
						schoolCameraBean.setCameraInfo(cameraInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return params[0];
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<SchoolCameraBean> result) {
			super.onPostExecute(result);
			// No views are added once the activity is finishing.
			if (!isFinishing()) {
				if (result != null) {

					for (int i = 0; i < result.size(); i++) {
						final SchoolCameraBean schoolCameraBean = result.get(i);

						String val_clde = schoolCameraBean.getVAL_CODE();
						String device_id = schoolCameraBean.getDEVICE_ID();
						final CameraInfo cameraInfo = schoolCameraBean
								.getCameraInfo();

						// The validate code for every camera is passed to the SDK before its row
						// is built, whether the camera turns out live or offline.
						mEZOpenSDK.setValidateCode(val_clde, device_id);

						boolean amDate = DateUtil.comparisonDate(
								schoolCameraBean.getAM_START_TIME(),
								schoolCameraBean.getAM_END_TIME());
						boolean pmDate = DateUtil.comparisonDate(
								schoolCameraBean.getPM_START_TIME(),
								schoolCameraBean.getPM_END_TIME());

						// For type "1012", a camera for which neither DateUtil.comparisonDate
						// check on the AM and PM windows returns true gets status 0, so it falls
						// to the offline branch below.
						if (cameraInfo != null && "1012".equals(type)) {
							if (amDate || pmDate) {
								if (amDate || pmDate) {
									boolean true_false = amDate || pmDate;
									LogUtils.e("wwwwwwwww", true_false+"");
								}
							} else {
								cameraInfo.setStatus(0);
							}
						}

						// A live row needs fetched CameraInfo with a non-zero status; anything
						// else gets the offline row.
						if (cameraInfo != null && cameraInfo.getStatus() != 0) {
							View view = View.inflate(VideoListActivity.this,
									R.layout.item_small_camera, null);

							final ProgressBar pb_progess = (ProgressBar) view
									.findViewById(R.id.pb_progess);
							final SurfaceView realplay_sv = (SurfaceView) view
									.findViewById(R.id.realplay_sv);
							final ImageButton item_play_btn = (ImageButton) view
									.findViewById(R.id.item_play_btn);
							final TextView tv_dev_name = (TextView) view
									.findViewById(R.id.tv_dev_name);
							final RelativeLayout item_icon_area = (RelativeLayout) view
									.findViewById(R.id.item_icon_area);

							TextView tv_callback = (TextView) view
									.findViewById(R.id.tv_callback);
							final ImageView iv_all_pin = (ImageView) view
									.findViewById(R.id.iv_all_pin);
							final ImageView item_icon = (ImageView) view
									.findViewById(R.id.item_icon);

							// Background work on the shared player: the first live row creates it
							// from this camera's id, and later rows take a captured picture from
							// that player as their cover image.
							new Thread() {
								@Override
								public void run() {
									super.run();
									try {

										if (mRealPlayMgr == null) {

											mRealPlayMgr = mEZOpenSDK
													.createPlayer(
															VideoListActivity.this,
															cameraInfo
																	.getCameraId());
										} else {
											Bitmap bmp = mRealPlayMgr
													.capturePicture();
											if (item_icon != null) {
												item_icon.setImageBitmap(bmp);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();

							tv_callback.setText("开放时间:"
									+ schoolCameraBean.getAM_START_TIME() + "-"
									+ schoolCameraBean.getAM_END_TIME() + " "
									+ schoolCameraBean.getPM_START_TIME()
									+ "-" + schoolCameraBean.getPM_END_TIME());
							tv_dev_name.setText(schoolCameraBean.getDEV_NAME());

							// Full-screen button: stops the inline stream and opens
							// RealAllVideoActivity with this row's CameraInfo.
							iv_all_pin.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									pb_progess.setVisibility(View.GONE);
									iv_all_pin.setVisibility(View.GONE);
									tv_dev_name.setVisibility(View.VISIBLE);
									stopRealPlay();

									Intent intent = new Intent(
											VideoListActivity.this,
											RealAllVideoActivity.class);
									intent.putExtra("camerainfo", schoolCameraBean.getCameraInfo());
									startActivity(intent);

								}
							});

							// When the surface goes away the play button and cover come back; when
							// it is created its holder becomes the shared mRealPlaySh.
							realplay_sv.getHolder().addCallback(
									new SurfaceHolder.Callback() {

										@Override
										public void surfaceDestroyed(
												SurfaceHolder holder) {
											item_play_btn
													.setVisibility(View.VISIBLE);
											item_icon.setVisibility(View.VISIBLE);
										}

										@Override
										public void surfaceCreated(
												SurfaceHolder holder) {
											mRealPlaySh = holder;
										}

										@Override
										public void surfaceChanged(
												SurfaceHolder holder, int format,
												int width, int height) {

										}
									});

							// Places this surface above the window and makes it translucent, so
							// the video layer shows over the row.
							realplay_sv.setZOrderOnTop(true);
							realplay_sv.getHolder().setFormat(
									PixelFormat.TRANSLUCENT);

							// The tag carries "validateCode,deviceId", which the click handler
							// splits on the comma; this assumes neither value contains a comma.
							item_play_btn.setTag(val_clde + "," + device_id);

							item_play_btn
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(final View v) {

											// Each tap builds a new player for this camera and
											// replaces the shared one, so the handler and surface
											// below belong to this row.
											mRealPlayMgr = mEZOpenSDK
													.createPlayer(
															VideoListActivity.this,
															cameraInfo
																	.getCameraId());

											String[] strs = v.getTag()
													.toString().split(",");

											mEZOpenSDK.setValidateCode(strs[0],
													strs[1]);

											// Only message 102 is handled: it hides the progress
											// bar and cover and shows the full-screen button.
											mRealPlayMgr
													.setHandler(new Handler() {
														@Override
														public void handleMessage(
																Message msg) {
															super.handleMessage(msg);
															switch (msg.what) {
																// 播放成功
																case 102:
																	pb_progess.setVisibility(View.GONE);
																	item_icon.setVisibility(View.GONE);
																	iv_all_pin.setVisibility(View.VISIBLE);
																	break;

																default:
																	break;
															}
														}
													});

											item_icon.setVisibility(View.GONE);
											iv_all_pin.setVisibility(View.VISIBLE);
											// The player draws on this row's surface, whether or not it is made yet.
											mRealPlaySh = realplay_sv.getHolder();
											// startRealPlay does nothing unless mStatus is INIT or
											// STOP, so a tap on a second row while another is
											// playing creates a player but starts nothing.
											startRealPlay(cameraInfo);
											pb_progess.setVisibility(View.VISIBLE);
											v.setVisibility(View.GONE);
											// Marks this camera's bean as playing; a tap on the
											// surface clears it again.
											schoolCameraBean.setPlay(true);
											item_icon_area
													.setBackgroundColor(VideoListActivity.this
															.getResources()
															.getColor(
																	R.color.black));
											realplay_sv
													.setVisibility(View.VISIBLE);
											tv_dev_name
													.setVisibility(View.GONE);

										}
									});

							realplay_sv
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Tapping the video stops playback if it is not
											// already stopped, otherwise it starts it; either way
											// the row is then put back to its cover with the play
											// button.
											schoolCameraBean.setPlay(false);
											item_play_btn
													.setVisibility(View.VISIBLE);

											if (mStatus != STATUS_STOP) {
												stopRealPlay();
											} else {
												startRealPlay(cameraInfo);
											}
											item_icon_area
													.setBackgroundColor(VideoListActivity.this
															.getResources()
															.getColor(
																	android.R.color.transparent));
											realplay_sv
													.setVisibility(View.GONE);
											pb_progess.setVisibility(View.GONE);
											item_icon.setVisibility(View.VISIBLE);
											tv_dev_name
													.setVisibility(View.VISIBLE);
											iv_all_pin
													.setVisibility(View.GONE);

										}
									});
							ll_video.addView(view);
						} else {
							// Offline row: same layout with the play button hidden and the offline
							// marker shown, plus name and opening hours only.
							View view = View.inflate(VideoListActivity.this,
									R.layout.item_small_camera, null);

							view.findViewById(R.id.item_play_btn)
									.setVisibility(View.GONE);
							view.findViewById(R.id.iv_offline).setVisibility(
									View.VISIBLE);

							TextView tv_callback = (TextView) view
									.findViewById(R.id.tv_callback);
							tv_callback.setText("开放时间:"
									+ schoolCameraBean.getAM_START_TIME() + "-"
									+ schoolCameraBean.getAM_END_TIME() + " "
									+ schoolCameraBean.getPM_START_TIME()
									+ "-" + schoolCameraBean.getPM_END_TIME());

							TextView tv_dev_name = (TextView) view
									.findViewById(R.id.tv_dev_name);
							tv_dev_name.setText(schoolCameraBean.getDEV_NAME());

							ll_video.addView(view);
						}
					}
				}
			}
		}
	}

	/**
	 * 开始播放 显示预览画面
	 */
	private void startRealPlay(CameraInfo cameraInfo) {

		// Guards against a second start while playing or paused.
		if (mStatus == STATUS_PLAY || mStatus == STATUS_PAUSE) {
			return;
		}

		// Set before the worker thread starts, so a repeat call returns at once even if the player
		// has not started yet.
		mStatus = STATUS_PLAY;

		if (cameraInfo != null) {

			final String cameraId = Utils.getCameraId(cameraInfo.getCameraId());

			Runnable run = new Runnable() {
				@Override
				public void run() {
					// The row's play button has made this camera's player, with its handler.
					if (null == mRealPlayMgr) {
						mRealPlayMgr = mEZOpenSDK.createPlayer(VideoListActivity.this,
								cameraId);
					}

					if (null != mRealPlayMgr) {
						// Device info is fetched only once and kept in mDeviceInfo for later
						// starts, including those for other cameras; if the fetch fails the thread
						// returns without starting.
						if (null == mDeviceInfo) {
							try {
								// 获取设备详细信息接口，通过该接口获取设备是否在线以及当前的加密状态
								mDeviceInfo = mEZOpenSDK.getDeviceInfoBySerial(cameraInfo.getDeviceSerial());
							} catch (BaseException e) {
								e.printStackTrace();
								return;
							}
						}

						// mRealPlaySh is the holder of the row whose play button was tapped.
						mRealPlayMgr.setSurfaceHold(mRealPlaySh);
						mRealPlayMgr.startRealPlay();
					}
				}
			};
			// Player creation, the device lookup and the start are network work, so they run off
			// the main thread.
			new Thread(run).start();
		} else if (mRtspUrl != null) {

			// Without CameraInfo, playback is tried from mRtspUrl on the calling thread.
			mRealPlayMgr = mEZOpenSDK.createPlayerWithUrl(this, mRtspUrl);

			if (null != mRealPlayMgr) {

				mRealPlayMgr.setSurfaceHold(mRealPlaySh);
				mRealPlayMgr.startRealPlay();
			}
		}
	}

	/**
	 * 停止预览 显示封面
	 */
	private void stopRealPlay() {
		// STOP is set before the player is told to stop, which lets the next startRealPlay call
		// proceed.
		mStatus = STATUS_STOP;

		if (null != mRealPlayMgr) {
			mRealPlayMgr.stopRealPlay();
		}
	}

	@Override
	public void onOpenYSService(int result) {

	}

}
