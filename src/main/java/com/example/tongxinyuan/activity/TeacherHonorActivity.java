/*
 * Lets a teacher award stars to students of one class: the teacher drills down from a school or
 * grade list to a class, picks unrated students in a grid, sets a star rating and a comment, and
 * submits. onCreate reads the account and tenant, then initData fetches comment templates and
 * picks the starting level from the local GRADE database. initView loads the first entry's
 * students through StudentInfoThread, which posts the parsed result to the handler under code
 * 8001, where a new HonorAdapter is built. Grid taps toggle selection or open student details, and
 * bt_ok submits through TeacherHonorAsynTask, whose listener reloads org_id's students on success.
 * listClassEntry, type, org_id and honorAdapter are shared across these steps.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.ClassAdapter;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.ClassEntry;
import com.example.tongxinyuan.entry.DocumentEntry;
import com.example.tongxinyuan.entry.ListHonorEntry;
import com.example.tongxinyuan.entry.StudentEntry;
import com.example.tongxinyuan.net.JsonAsynTask;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.SoapHeader;
import com.example.tongxinyuan.net.WebServiceListener;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PopupHelperUtil;
import com.example.tongxinyuan.util.PrefsUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

/**
 * 荣誉榜
 */
public class TeacherHonorActivity extends Activity implements
		OnItemClickListener, OnClickListener {
	/**
	 * 日志TAG
	 */
	public static final String MSG = "TeacherHonorActivity";
	private Button bt_ok;
	private RatingBar roomRatingBar;
	private ImageView iv_down;
	private Button spinner;
	private ImageButton ib_modle;
	private EditText et_pingyu;
	/**
	 * Saved copies of the level-2 and level-1 lists, put back into listClassEntry when the "返回上一级"
	 * entry is picked.
	 */
	private ArrayList<ClassEntry> arrayListClass;
	private ArrayList<ClassEntry> arrayListSchool;
	public ListHonorEntry fromJson;
	private ClassAdapter classAdapter;
	private HonorAdapter honorAdapter;
	private GridView gv_honor;
	private ListView lv_class;
	private String mAccounts;
	private String TENANT_ID;
	/**
	 * Level held by listClassEntry: "1" for grade type 1010 rows, "2" for 1011 rows or children of
	 * a level-1 pick, "3" for 1012 rows or children of a level-2 pick; only a pick at level "3"
	 * loads students.
	 */
	private String type = "1";
	private RelativeLayout tab_backx;
	private TextView tab_title_name;
	/**
	 * Last result the handler received; its student list is the one the grid draws and onItemClick
	 * indexes.
	 */
	private ListHonorEntry listStudentEntry;
	/**
	 * Template titles shown in the dialog; stays null until getPingYu's response arrives, and hm
	 * maps each title to its content.
	 */
	private String[] items;
	private ArrayList<ClassEntry> listClassEntry;
	HashMap<String, String> hm;
	/**
	 * Id of the class whose students are shown; the submit task sends it and the submit listener
	 * reloads it.
	 */
	private String org_id;
	boolean isF = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The account goes into every SOAP header and the tenant into photo URLs and the detail
		// request, so both are read before any request starts.
		mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
		// Registered in the shared activity list here and removed in onDestroy, so the list does
		// not keep a finished screen.
		ProjectApplication.activitys.add(this);
		TENANT_ID = PrefsUtils.readPrefs(this, "TENANT_ID");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_honor);
		// initData must run before initView, which reads listClassEntry; initLisener runs last
		// because it needs the views initView found.
		initData();
		initView();
		initLisener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}

	/**
	 * handler 接收 异步线程发消息
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Code 8001 comes only from StudentInfoThread; a fresh adapter replaces the old one,
			// so every reload clears all selections.
			switch (msg.what) {
			case 8001:
				if (msg.obj != null) {
					listStudentEntry = (ListHonorEntry) msg.obj;
					honorAdapter = new HonorAdapter(
							listStudentEntry.getSelectHonor());
					gv_honor.setAdapter(honorAdapter);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The request is asynchronous, so the template button reports no templates until the
		// response has filled items.
		getPingYu();
		arrayListSchool = new ArrayList<ClassEntry>();
		arrayListClass = new ArrayList<ClassEntry>();
		DBManager dbManager = DBManager.getDbInstance(getApplicationContext(),
				"GRADE");
		// The first non-empty grade type of 1010, 1011, 1012 sets the level; e.g. 1010 empty and
		// 1011 giving 3 rows sets type "2" with those 3 entries, and all empty leaves the list
		// empty with type "3".
		ArrayList<ClassEntry> schools = dbManager.queryGradeType("1010");
		if (schools.size() == 0) {
			ArrayList<ClassEntry> gradges = dbManager.queryGradeType("1011");
			if (gradges.size() == 0) {
				type = "3";
				ArrayList<ClassEntry> classs = dbManager.queryGradeType("1012");
				listClassEntry = new ArrayList<ClassEntry>();
				listClassEntry.addAll(classs);
			} else {
				type = "2";
				listClassEntry = new ArrayList<ClassEntry>();
				listClassEntry.addAll(gradges);
			}
		} else {
			type = "1";
			listClassEntry = new ArrayList<ClassEntry>();
			listClassEntry.addAll(schools);
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initLisener() {
		gv_honor.setOnItemClickListener(this);
		spinner.setOnClickListener(this);
		tab_backx.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		ib_modle.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		et_pingyu = (EditText) findViewById(R.id.et_pingyu);
		et_pingyu.clearFocus();
		ib_modle = (ImageButton) findViewById(R.id.ib_model);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		spinner = (Button) findViewById(R.id.bt_appellation);
		// With no entries the selector is hidden and no students load, so honorAdapter stays null
		// and bt_ok does nothing.
		if (listClassEntry.size() == 0) {
			spinner.setVisibility(View.GONE);
			iv_down.setVisibility(View.GONE);
		}
		roomRatingBar = (RatingBar) findViewById(R.id.roomRatingBar);
		bt_ok = (Button) findViewById(R.id.bt_ok);

		tab_title_name = (TextView) findViewById(R.id.tv_title_name);
		tab_backx = (RelativeLayout) findViewById(R.id.tab_backx);
		tab_title_name.setText("荣誉榜");

		gv_honor = (GridView) findViewById(R.id.gv_honor);
		gv_honor.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if (listClassEntry.size() != 0) {
			// Students of the first entry load at once, whatever level that entry belongs to.
			getStudentInfo(listClassEntry.get(0).getORG_ID());
			spinner.setText(listClassEntry.get(0).getORG_NAME());
			org_id = listClassEntry.get(0).getORG_ID();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StudentEntry honorEntry = honorAdapter.getLists().get(position);

		// A tap on an unrated entry (empty JL_LEVEL) selects it, or deselects it when selected. A
		// tap on a rated entry opens that student's details instead.
		if (!honorEntry.isCheck()) {
			if ("".equals(honorEntry.getJL_LEVEL())) {
				honorEntry.setCheck(true);
				honorEntry.setShow(true);
				isF = false;
			} else {
				getBabyInfomation(honorEntry.getSNUMBER(),
						honorEntry.getORG_ID(), TENANT_ID);
			}
		} else {
			if ("".equals(honorEntry.getJL_LEVEL())) {
				honorEntry.setCheck(false);
				honorEntry.setShow(false);
				isF = true;
			} else {
				getBabyInfomation(honorEntry.getSNUMBER(),
						honorEntry.getORG_ID(), TENANT_ID);
			}
		}

		// Redraws the grid so each cell's checkbox follows the changed isShow and isCheck flags.
		honorAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			// Counts checked students; submitting needs at least one and a rating of at least one
			// whole star.
			int index = 0;
			if (honorAdapter != null) {
				for (int i = 0; i < honorAdapter.getLists().size(); i++) {
					if (honorAdapter.getLists().get(i).isCheck()) {
						index++;
					}
				}
				if (index == 0) {
					Toast.makeText(getApplicationContext(), "没有选择学生!",
							Toast.LENGTH_SHORT).show();
				} else {
					// The rating is cut to an int, so 0.5 stars becomes 0 and is refused.
					int rating = (int) roomRatingBar.getRating();
					if ("0".equals(rating + "")) {
						Toast.makeText(getApplicationContext(), "至少选择一朵小红花",
								Toast.LENGTH_SHORT).show();
						break;
					}
					// The string argument is not read by doInBackground; the task reads the grid,
					// rating bar and comment field itself.
					new TeacherHonorAsynTask(lisener).execute("");
				}
			}
			break;
		case R.id.ib_model:

			if (items != null && items.length > 0) {
				openModelDialog(et_pingyu, items);
			} else {
				Toast.makeText(this, "没有模板", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tab_backx:
			finish();
			break;
		case R.id.bt_appellation:

			// The popup's adapter wraps listClassEntry itself, so the drill-down below edits that
			// list in place and notifyDataSetChanged shows the new level.
			final PopupWindow window = PopupHelperUtil.newBasicPopupWindow(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View popupView = inflater.inflate(R.layout.popup, null);
			classAdapter = new ClassAdapter(this, listClassEntry);
			lv_class = (ListView) popupView.findViewById(R.id.lv_class);
			lv_class.setAdapter(classAdapter);
			lv_class.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					DBManager dbManager = DBManager.getDbInstance(
							getApplicationContext(), "GRADE");
					// Level 1: the first drill-down saves the top-level list, the previous level-2
					// copy is dropped, and the list becomes a back entry plus the picked entry's
					// children; e.g. a school with 4 grades gives 5 rows with the first grade on
					// the button, and one with none gives only the back row.
					if ("1".equals(type)) {
						ClassEntry classEntry = (ClassEntry) classAdapter
								.getItem(position);
						ArrayList<ClassEntry> queryDesc = dbManager
								.queryDesc1(classEntry.getORG_ID());

						if (arrayListSchool.size() == 0) {
							arrayListSchool.addAll(listClassEntry);
						}
						// A level-2 list saved under another top-level entry no longer applies.
						arrayListClass.clear();

						listClassEntry.clear();
						ClassEntry classEntry2 = new ClassEntry();
						classEntry2.setORG_NAME("返回上一级");
						listClassEntry.add(classEntry2);
						listClassEntry.addAll(queryDesc);
						if (listClassEntry.size() != 1) {
							spinner.setText(listClassEntry.get(1).getORG_NAME());
						} else {
							spinner.setText("返回上一级");
						}
						classAdapter.notifyDataSetChanged();
						type = "2";
					} else if ("2".equals(type)) {
						// The back entry is recognised by its name alone; going back from level 2
						// restores the saved top-level list.
						if (listClassEntry.get(position).getORG_NAME()
								.equals("返回上一级")) {
							listClassEntry.clear();
							listClassEntry.addAll(arrayListSchool);
							spinner.setText(listClassEntry.get(0).getORG_NAME());
							classAdapter.notifyDataSetChanged();
							type = "1";
						} else {
							ClassEntry classEntry = (ClassEntry) classAdapter
									.getItem(position);
							ArrayList<ClassEntry> queryDesc = dbManager
									.queryDesc1(classEntry.getORG_ID());

							// Filled only while empty, so it keeps the level-2 list of the current
							// top-level entry.
							if (arrayListClass.size() == 0) {
								arrayListClass.addAll(listClassEntry);
							}
							listClassEntry.clear();
							ClassEntry classEntry2 = new ClassEntry();
							classEntry2.setORG_NAME("返回上一级");
							listClassEntry.add(classEntry2);
							listClassEntry.addAll(queryDesc);
							if (listClassEntry.size() != 1) {
								spinner.setText(listClassEntry.get(1)
										.getORG_NAME());
							} else {
								spinner.setText("返回上一级");
							}
							classAdapter.notifyDataSetChanged();
							type = "3";
						}
					} else if ("3".equals(type)) {
						// Level 3: back restores the saved level-2 list; any other pick becomes
						// org_id, loads its students and closes the popup.
						if (listClassEntry.get(position).getORG_NAME()
								.equals("返回上一级")) {
							listClassEntry.clear();
							listClassEntry.addAll(arrayListClass);
							spinner.setText(listClassEntry.get(0).getORG_NAME());
							classAdapter.notifyDataSetChanged();
							type = "2";
						} else {
							ClassEntry classEntry = (ClassEntry) classAdapter
									.getItem(position);
							org_id = classEntry.getORG_ID();
							getStudentInfo(classEntry.getORG_ID());
							spinner.setText(classEntry.getORG_NAME());
							window.dismiss();
						}

					}

				}
			});

			window.setContentView(popupView);
			// Opens downward 20 px below the button when its top is in the upper half of the
			// screen, e.g. y 300 on a 1920-pixel display; otherwise PopupHelperUtil places it.
			int totalHeight = getWindowManager().getDefaultDisplay().getHeight();
			int[] location = new int[2];
			spinner.getLocationOnScreen(location);

			if (location[1] < (totalHeight / 2.0)) {

				window.setAnimationStyle(R.style.Animations_PopDownMenuRight);
				window.showAsDropDown(spinner, 0, 20);
			} else {
				PopupHelperUtil.showLikeQuickAction(window, popupView,
						spinner, getWindowManager(), 0, 0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Runs the student query off the main thread; results reach the grid only through the handler,
	 * and a non-"000" return code or any exception sends nothing, leaving the grid as it was.
	 */
	class StudentInfoThread extends Thread {
		private String orgId;

		public StudentInfoThread(String orgId) {
			super();
			this.orgId = orgId;
		}

		@Override
		public void run() {

			// 请求body内容
			SoapObject request = new SoapObject(
					"http://agent.service.backend.example/", "execute");
			request.addProperty("arg0", "txyTeacherInfo");
			request.addProperty("arg1", "selectHonorService");
			String currentTime = DateUtil.getStringTimeForLong(
					System.currentTimeMillis(), "yyyy-MM-dd");
			// Params are semicolon-separated key=value pairs; orgId "42" gives
			// "orgid=42;currentDay=" followed by today's date as yyyy-MM-dd and ";".
			String params = "orgid=" + orgId + ";" + "currentDay="
					+ currentTime + ";";
			request.addProperty("arg2", params);// params
			request.addProperty("arg3", "json");// type

			// 创建SoapSerializationEnvelope对象，同时指定soap版本号
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			// 由于是发送请求，所以是设置bodyout
			envelope.bodyOut = request;

			// 在header中加入认证信息
			Element[] header = SoapHeader.getElement(mAccounts);
			// The header carries the account read in onCreate as authentication.
			envelope.headerOut = header;

			HttpTransportSE httpSE = new HttpTransportSE(
					"http://ws.backend.example/ws/service/commonService");

			try {
				// 调用webservice
				httpSE.call(null, envelope);

				String infos = envelope.getResponse().toString();// 取出soap消息

				Gson gson = new Gson();
				// Local to this thread: onItemClick indexes the list the adapter draws, which the
				// handler sets from the object it receives.
				ListHonorEntry fromJson = gson.fromJson(infos, ListHonorEntry.class);
				// Only return code "000" counts as success.
				if ("000".equals(fromJson.getReturnCode())) {
					Message msg = Message.obtain();
					msg.what = 8001;
					msg.obj = fromJson;
					handler.sendMessage(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 获取班级学生信息
	 */
	private void getStudentInfo(String orgId) {
		// Each call starts its own thread, so overlapping loads may finish in either order and the
		// last message handled decides what the grid shows.
		StudentInfoThread studentInfoThread = new StudentInfoThread(orgId);
		studentInfoThread.start();
	}
	
	
	/**
	 * 获取老师评语模板
	 */
	private void getPingYu() {
		// Without a network only a toast appears, and items stays null.
		if (NetworkUtils.checkNet(this)) {
			JsonAsynTaskXml jata = new JsonAsynTaskXml(
					new WebServiceListenerXml() {
						@Override
						public void onComplete(String response) {
							if (response != null) {
								try {
									JSONObject rootJson = new JSONObject(
											response);
									String state = rootJson
											.getString("returnCode");
									if ("000".equals(state)) {

										JSONArray pyTemplate = rootJson
												.getJSONArray("pyTemplate");
										// Both collections are rebuilt from the response; with two
										// templates of the same title, hm keeps the later content
										// and both dialog rows show it.
										items = new String[pyTemplate
												.length()];
										hm = new HashMap<String, String>();
										for (int i = 0; i < pyTemplate
												.length(); i++) {
											JSONObject jsonobject = pyTemplate
													.getJSONObject(i);
											items[i] = jsonobject.getString(
													"TEMPLATE_TITLE");
											hm.put(
													jsonobject
															.getString("TEMPLATE_TITLE"),
													jsonobject
															.getString("TEMPLATE_CONTENT"));
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The raw response is stored whenever it is non-null, even if the
								// code is not "000" or parsing failed.
								PrefsUtils.writePrefs(TeacherHonorActivity.this, "erge_json", response);
							}
						}

					}, this, true, false);
			jata.setArg0("txyStudentInfo");
			jata.setArg1("pyTemplateService");

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("template_type ", "1");
			jata.setParams(map);
			jata.execute();
		} else {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开评语模板对话框
	 */
	private void openModelDialog(final TextView tv,
			final String[] items) {
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Looks the chosen title up in hm and puts its content in the comment
						// field, replacing any text already there.
						et_pingyu.setText(hm.get(items[which]));
						dialog.cancel();
					}
				}).create();
		dialog.show();
	}

	// 提交按钮的回调
	WebServiceListener<String> lisener = new WebServiceListener<String>() {

		// Success needs return code "000" and COLNUM "0" in the first addHonor row; then the class
		// reloads, showing the new stars and clearing selections. Any other result or a parse
		// error shows the failure toast, and a null response shows nothing.
		@Override
		public void onComplete(String response) {
			if (response != null) {
				try {
					JSONObject rootJson = new JSONObject(response);
					String state = rootJson.getString("returnCode");
					if ("000".equals(state)) {
						JSONArray jsonArray = rootJson
								.getJSONArray("addHonor");
						JSONObject jsonObject = (JSONObject) jsonArray.get(0);
						String colnum = jsonObject.getString("COLNUM");
						if ("0".equals(colnum)) {
							Toast.makeText(getApplicationContext(), "添加成功 !",
									Toast.LENGTH_SHORT).show();
							getStudentInfo(org_id);
						} else {
							Toast.makeText(getApplicationContext(), "添加失败 !",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "添加失败 !",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "添加失败 !",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

		}
	};

	// 提交荣誉
	private class TeacherHonorAsynTask extends
			JsonAsynTask<String, Void, String> {
		private static final String TAG = "TeacherHonorAsynTask";

		public TeacherHonorAsynTask(WebServiceListener<String> lisener) {
			super(lisener, TeacherHonorActivity.this);

		}

		@Override
		protected String doInBackground(String... params) {
			String snumber = "";
			// 添加日期
			String currentTime = DateUtil.getStringTimeForLong(
					System.currentTimeMillis(), "yyyy-MM-dd");
			// 获取租户
			String tenantId = PrefsUtils.readPrefs(getApplicationContext(),
					"TENANT_ID");
			// 获取用户名
			String createUser = PrefsUtils
					.readPrefs(TeacherHonorActivity.this, "mAccounts");
			// 获取评语
			String remarks = et_pingyu.getText().toString();
			// 获取级别
			int rating = (int) roomRatingBar.getRating();

			// Takes students both checked and shown, joined with commas; onItemClick sets both
			// flags together.
			for (int i = 0; i < honorAdapter.getLists().size(); i++) {
				if (honorAdapter.getLists().get(i).isCheck()
						&& honorAdapter.getLists().get(i).isShow()) {
					snumber = snumber
							+ honorAdapter.getLists().get(i).getSNUMBER() + ",";
				}
			}
			// Drops the trailing comma, e.g. "a,b," becomes "a,b".
			snumber = snumber.substring(0, snumber.length() - 1);

			// 请求body内容
			SoapObject request = new SoapObject(
					"http://agent.service.backend.example/", "execute");
			request.addProperty("arg0", "txyTeacherInfo");
			request.addProperty("arg1", "addHonorService");
			// Sends the selected numbers, class id, date, tenant, creator, star count and comment
			// as semicolon-separated key=value pairs under the keys spelled here.
			String params2 = "ofusernames=" + snumber + ";" + "calssid="
					+ org_id + ";" + "currentday=" + currentTime + ";"
					+ "tenantid=" + tenantId + ";" + "createuser="
					+ createUser + ";" + "jllevel=" + rating + ";;" + "remarks="
					+ remarks + ";";
			request.addProperty("arg2", params2);// params

			request.addProperty("arg3", "json");// type

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;

			Element[] header = SoapHeader.getElement(mAccounts);
			envelope.headerOut = header;

			HttpTransportSE httpSE = new HttpTransportSE(
					"http://ws.backend.example/ws/service/commonService");

			try {
				// 调用webservice
				httpSE.call(null, envelope);
				// On any exception null is returned instead of a response.
				return envelope.getResponse().toString();// 接收到得信息
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Draws one cell per student from the list the handler passes in; getItem gives null, so
	 * callers read entries through getLists.
	 */
	class HonorAdapter extends BaseAdapter {
		private ViewHolder holder;
		private List<StudentEntry> lists;

		public HonorAdapter(List<StudentEntry> list) {
			this.lists = list;
		}

		public List<StudentEntry> getLists() {
			return lists;
		}

		@Override
		public int getCount() {
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_honor_grid, null);
				holder = new ViewHolder();
				holder.iv_honor = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_honor);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.cb_check = (CheckBox) convertView
						.findViewById(R.id.cb_check);
				holder.roomRatingBar1 = (RatingBar) convertView
						.findViewById(R.id.roomRatingBar1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The photo URL is the Constants prefix, then tenant, "/", SNUMBER and ".jpg"; e.g.
			// tenant "T" and SNUMBER "s1" end in "T/s1.jpg".
			Uri uri = Uri.parse(Constants.studentPicDownLoad + TENANT_ID + "/" + lists.get(position).getSNUMBER() + ".jpg");
			holder.iv_honor.setImageURI(uri);
			holder.tv_name.setText(lists.get(position).getSNAME());
			// JL_LEVEL is parsed as the star count; empty or null shows zero stars.
			if (!TextUtils.isEmpty(lists.get(position).getJL_LEVEL())) {
				holder.roomRatingBar1.setRating(Float.parseFloat(lists.get(
						position).getJL_LEVEL()));
			} else {
				holder.roomRatingBar1.setRating(0);
			}
			// The checkbox shows only for entries onItemClick selected.
			if (lists.get(position).isShow()) {
				holder.cb_check.setVisibility(View.VISIBLE);
				holder.cb_check.setChecked(lists.get(position).isCheck());
			} else {
				holder.cb_check.setVisibility(View.GONE);
			}
			// Rated entries show stars and hide and uncheck the checkbox, so only unrated ones
			// look selectable; unrated ones hide stars with INVISIBLE, which keeps the cell
			// layout. A null JL_LEVEL takes the rated branch here.
			if ("".equals(lists.get(position).getJL_LEVEL())) {
				holder.roomRatingBar1.setVisibility(View.INVISIBLE);
			} else {
				holder.roomRatingBar1.setVisibility(View.VISIBLE);
				holder.cb_check.setVisibility(View.GONE);
				holder.cb_check.setChecked(false);
			}
			return convertView;
		}
	}

	/**
	 * 获取学生详情
	 * 
	 */
	private void getBabyInfomation(final String snumber, final String childorg,
			String tenantId) {
		// Fetches one student's record and, if the response parses to a DocumentEntry, opens
		// HonorActivity with it as the "documentEntry" extra.
		JsonAsynTaskXml xjat = new JsonAsynTaskXml(new WebServiceListenerXml() {

			@Override
			public void onComplete(String response) {
				Gson gson = new Gson();
				DocumentEntry documentEntry = gson.fromJson(response,
						DocumentEntry.class);
				if (documentEntry != null) {
					Intent intent = new Intent(TeacherHonorActivity.this,
							HonorActivity.class);
					intent.putExtra("documentEntry", documentEntry);
					startActivity(intent);
				}

			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("snumber", snumber);
		params.put("childorg", childorg);
		params.put("tenantId", tenantId);
		xjat.setArg0("txyStudentInfo");
		xjat.setArg1("selectStudentInfoService");
		xjat.setParams(params);
		xjat.execute();
	}

	/**
	 * Holds one grid cell's views and is stored as the cell's tag, so a reused cell skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		public CheckBox cb_check;
		public SimpleDraweeView iv_honor;
		public TextView tv_name;
		public RatingBar roomRatingBar1;
	}
}
