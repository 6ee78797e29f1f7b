/*
 * Shows the students of one class in a grid and lets a teacher step through an organization
 * hierarchy stored in the local "grade" database to pick a different class. onCreate runs initData
 * to choose the starting level. initView then binds views and, if that level has entries, starts
 * StudentInfoThread for the first entry. The thread calls a SOAP service, parses the JSON reply
 * with Gson and posts it to handler, which fills the grid on the UI thread. A popup opened from
 * the spinner button walks levels "1" to "3", kept in type, by swapping the contents of the shared
 * listClassEntry in place; choosing a level-3 entry reloads the students.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.ClassAdapter;
import com.example.tongxinyuan.adapter.StudentAdapter;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.ClassEntry;
import com.example.tongxinyuan.entry.ListStudentEntry;
import com.example.tongxinyuan.net.SoapHeader;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.PopupHelperUtil;
import com.example.tongxinyuan.util.PrefsUtils;
import com.google.gson.Gson;
import com.minovan.txy.activity.AddStuActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class ClassmateActivity extends Activity implements View.OnClickListener {

	private RelativeLayout tab_backx;// 回退
	private TextView tab_title_name;// 标题
	private Button spinner;// 称谓
	private FrameLayout fl_select;

	private GridView gv_title;// “全班”左侧以及全班格子
	private ListStudentEntry listStudentEntry;

	private ListView lv_class;

	private String org_NAME;
	/**
	 * Holds the current drill level as "1", "2" or "3"; initData sets it from whichever query
	 * first returns rows, and each popup tap moves it one step up or down.
	 */
	private String type = "1";
	private Button bt_upload;
	private ImageView iv_down;

	/**
	 * The one list behind both the popup's ClassAdapter and the spinner text; the popup refills it
	 * in place instead of assigning a new list, so the adapter sees the change after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ClassEntry> listClassEntry;
	private ClassAdapter classAdapter;

	/**
	 * Snapshot of the level-1 list, used to restore that level on "返回上一级"; it is filled only while
	 * empty, so later level-1 taps keep the first snapshot.
	 */
	private ArrayList<ClassEntry> arrayListSchool;
	/**
	 * Snapshot of the level-2 list, including its leading "返回上一级" entry, used to come back from
	 * level 3; it is cleared whenever a new level-1 entry is chosen, so a list from another branch
	 * is never restored.
	 */
	private ArrayList<ClassEntry> arrayListClass;

	private String ORG_ID;
	private String ORG_NAME;

	/**
	 * Read before the layout is built, so the account is ready when StudentInfoThread builds the
	 * SOAP header.
	 */
	private String mAccounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(ClassmateActivity.this);
		mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
		setContentView(R.layout.activity_classmate);
		// initData must run before initView, which reads listClassEntry to set the spinner text
		// and to start the first student fetch.
		initData();
		initView();
		initLisener();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listClassEntry = null;
		listStudentEntry = null;
		classAdapter = null;
		arrayListClass = null;
		arrayListSchool = null;
		ProjectApplication.activitys.remove(ClassmateActivity.this);
	}

	/**
	 * Picks the starting level by falling through three queries: rows from "1010" give type "1",
	 * else rows from "1011" give type "2", else the "1012" result gives type "3" even when it is
	 * empty. listClassEntry is therefore never null afterwards, which initView relies on.
	 */
	private void initData() {
		arrayListSchool = new ArrayList<ClassEntry>();
		arrayListClass = new ArrayList<ClassEntry>();
		DBManager dbManager = DBManager.getDbInstance(this, "grade");
		// 根据数据库查询班级
		ArrayList<ClassEntry> schools = dbManager.queryGradeType("1010");
		if (schools.size() == 0) {
			ArrayList<ClassEntry> gradges = dbManager.queryGradeType("1011");
			if (gradges.size() == 0) {
				type = "3";
				ArrayList<ClassEntry> classes = dbManager.queryGradeType("1012");
				listClassEntry = new ArrayList<ClassEntry>();
				listClassEntry.addAll(classes);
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
		// 默认取第一项的名称
		if (listClassEntry.size() != 0) {
			org_NAME = listClassEntry.get(0).getORG_NAME();
		}
	}

	private void initLisener() {
		bt_upload.setOnClickListener(this);
		spinner.setOnClickListener(this);
		tab_backx.setOnClickListener(this);
		gv_title.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击单个孩子名字
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// listStudentEntry is assigned in handler before the grid gets an adapter, so any
				// clickable cell has data at the same position; the currently selected ORG_NAME is
				// sent along with the child's own fields.
				String snumber = listStudentEntry.getSelectStuByTeaOrg()
						.get(position).getSNUMBER();
				String childorg = listStudentEntry.getSelectStuByTeaOrg()
						.get(position).getORG_ID();
				String SNAME = listStudentEntry.getSelectStuByTeaOrg()
						.get(position).getSNAME();
				Intent intent = new Intent(ClassmateActivity.this,
						BabyInformationActivity.class);
				intent.putExtra("snumber", snumber);
				intent.putExtra("childorg", childorg);
				intent.putExtra("SNAME", SNAME);
				intent.putExtra("childorgname", ORG_NAME);
				ClassmateActivity.this.startActivity(intent);
			}
		});
	}

	private void initView() {
		bt_upload = (Button) findViewById(R.id.bt_upload);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		spinner = (Button) findViewById(R.id.bt_appellation);
		// With no entries there is nothing to choose, so the selector and its arrow are hidden and
		// no fetch is started below.
		if (listClassEntry.size() == 0) {
			spinner.setVisibility(View.GONE);
			iv_down.setVisibility(View.GONE);
		} else {
			spinner.setText(listClassEntry.get(0).getORG_NAME());
			ORG_NAME = listClassEntry.get(0).getORG_NAME();
		}
		tab_backx = (RelativeLayout) findViewById(R.id.tab_backx);
		tab_title_name = (TextView) findViewById(R.id.tv_title_name);
		fl_select = (FrameLayout) findViewById(R.id.fl_select);
		tab_title_name.setText("学生管理");

		gv_title = (GridView) findViewById(R.id.gv_title);
		gv_title.setSelector(new ColorDrawable(Color.TRANSPARENT));

		if (listClassEntry.size() != 0) {
			getStudentInfo(listClassEntry.get(0).getORG_ID());
			ORG_ID = listClassEntry.get(0).getORG_ID();
		}
	}

	/**
	 * 在后台线程中获取该班级的学生列表
	 * 
	 * @param orgId
	 */
	private void getStudentInfo(String orgId) {
		StudentInfoThread studentInfoThread = new StudentInfoThread(orgId);
		studentInfoThread.start();
	}

	/**
	 * Does the blocking network call off the UI thread and never touches views; its result reaches
	 * handler only as a message with what 8000.
	 */
	class StudentInfoThread extends Thread {
		private String orgId;

		public StudentInfoThread(String orgId) {
			this.orgId = orgId;
		}

		@Override
		public void run() {
			String namespace = "http://agent.service.emss.soap.example/";// 命名空间
			String method = "execute";// 方法名
			SoapObject request = new SoapObject(namespace, method);
			request.addProperty("arg0", "txyTeacherInfo");// 固定写法
			request.addProperty("arg1", "selectStuByTeaOrgService");// 服务接口
			// Parameters travel as "key=value;" text; an orgId of 42 is sent as "orgid=42;".
			request.addProperty("arg2", "orgid=" + orgId + ";");// 班级ID
			request.addProperty("arg3", "json");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);

			envelope.bodyOut = request;
			Element[] header = SoapHeader.getElement(mAccounts);// 传入当前用户账号

			envelope.headerOut = header;
			HttpTransportSE se = new HttpTransportSE(
					"http://ws.school-backend.example/zk-ws/service/commonService");// 服务器地址
			try {
				// call blocks until the reply arrives; any failure, including a reply Gson cannot
				// parse, is caught and only printed, so the grid keeps its previous contents.
				se.call(null, envelope);// 调用
				String infos = envelope.getResponse().toString();
				if (infos != null) {
					Gson gson = new Gson();
					ListStudentEntry fromJson = gson.fromJson(infos,
							ListStudentEntry.class);
					// Only a reply whose return code is "000" is posted; any other code is dropped
					// without notice.
					if ("000".equals(fromJson.getReturnCode())) {
						Message msg = Message.obtain();
						msg.what = 8000;
						msg.obj = fromJson;
						handler.sendMessage(msg);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on that thread
	 * and may set the grid's adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8000:
				if (msg.obj != null) {
					listStudentEntry = (ListStudentEntry) msg.obj;
					StudentAdapter studentAdapter = new StudentAdapter(
							ClassmateActivity.this,
							listStudentEntry.getSelectStuByTeaOrg());
					gv_title.setAdapter(studentAdapter);
					// fl_select is shown when the class has no students and hidden otherwise.
					if (studentAdapter == null || studentAdapter.getCount() == 0) {
						fl_select.setVisibility(View.VISIBLE);
					} else {
						fl_select.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_upload:// 添加学生
			if (TextUtils.isEmpty(ORG_ID) || TextUtils.isEmpty(ORG_NAME)) {
				Toast.makeText(ClassmateActivity.this, "请选择班级", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent(ClassmateActivity.this,
					AddStuActivity.class);
			intent.putExtra("ORG_ID", ORG_ID);
			intent.putExtra("ORG_NAME", ORG_NAME);
			startActivityForResult(intent, 0);
			break;
		case R.id.tab_backx:// 结束本界面
			finish();
			break;
		case R.id.bt_appellation:// 年级弹窗
			// A fresh popup and ClassAdapter are built on every tap over the current
			// listClassEntry, so the popup opens at whatever level type records.
			final PopupWindow window = PopupHelperUtil.newBasicPopupWindow(ClassmateActivity.this);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View mPopView = mInflater.inflate(R.layout.popup, null);
			classAdapter = new ClassAdapter(ClassmateActivity.this,
					listClassEntry);
			lv_class = (ListView) mPopView.findViewById(R.id.lv_class);
			lv_class.setAdapter(classAdapter);
			lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DBManager dbManager = DBManager.getDbInstance(
							ClassmateActivity.this, "grade");
					// Level 1: the tapped entry's children are looked up by ORG_ID, and the list
					// becomes a "返回上一级" entry at index 0 followed by those children. With two
					// children the list holds three and the spinner shows index 1; with none it
					// shows the back text.
					if ("1".equals(type)) {
						ClassEntry item = (ClassEntry) classAdapter.getItem(position);
						ArrayList<ClassEntry> queryDesc1 = dbManager
								.queryDesc1(item.getORG_ID());
						// addAll copies the elements, so clearing listClassEntry below leaves this
						// snapshot intact.
						if (arrayListSchool.size() == 0) {
							arrayListSchool.addAll(listClassEntry);
						}
						// 换了学校，上次保存的年级列表作废
						arrayListClass.clear();
						listClassEntry.clear();
						ClassEntry classEntry = new ClassEntry();
						classEntry.setORG_NAME("返回上一级");
						listClassEntry.add(classEntry);
						listClassEntry.addAll(queryDesc1);
						if (listClassEntry.size() != 1) {
							spinner.setText(listClassEntry.get(1).getORG_NAME());
						} else {
							spinner.setText("返回上一级");
						}
						type = "2";
						classAdapter.notifyDataSetChanged();
					} else if ("2".equals(type)) {
						// At levels 2 and 3, index 0 is the back entry, recognised by name; only
						// its name is set, so it must be caught before any ORG_ID lookup.
						if (listClassEntry.get(position).getORG_NAME()
								.equals("返回上一级")) {
							listClassEntry.clear();
							listClassEntry.addAll(arrayListSchool);
							spinner.setText(listClassEntry.get(0)
									.getORG_NAME());
							classAdapter.notifyDataSetChanged();
							type = "1";
						} else {
							ClassEntry item = (ClassEntry) classAdapter.getItem(position);
							ArrayList<ClassEntry> queryDesc1 = dbManager
									.queryDesc1(item.getORG_ID());
							// Saves the level-2 list with its back entry so that leaving level 3
							// restores both.
							if (arrayListClass.size() == 0) {
								arrayListClass.addAll(listClassEntry);
							}
							listClassEntry.clear();
							ClassEntry classEntry = new ClassEntry();
							classEntry.setORG_NAME("返回上一级");
							listClassEntry.add(classEntry);
							listClassEntry.addAll(queryDesc1);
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
						if (listClassEntry.get(position).getORG_NAME()
								.equals("返回上一级")) {
							listClassEntry.clear();
							listClassEntry.addAll(arrayListClass);
							spinner.setText(listClassEntry.get(0)
									.getORG_NAME());
							classAdapter.notifyDataSetChanged();
							type = "2";
						} else {
							// Level-3 leaf: fetches that class's students, records it as the class
							// used for adding students, and closes the popup; type stays "3", so
							// the next popup opens at the same level.
							ClassEntry item = (ClassEntry) classAdapter.getItem(position);
							getStudentInfo(item.getORG_ID());
							spinner.setText(item.getORG_NAME());
							ORG_ID = item.getORG_ID();
							ORG_NAME = item.getORG_NAME();
							window.dismiss();
						}
					}
				}

			});
			window.setContentView(mPopView);
			int totalHeight = getWindowManager().getDefaultDisplay().getHeight();
			int[] location = new int[2];
			spinner.getLocationOnScreen(location);
			// On a 1920-pixel-high display, a spinner whose top is at y=300 is above 960, so the
			// popup drops 20 pixels below it; a lower spinner uses showLikeQuickAction instead.
			if (location[1] < totalHeight / 2d) {
				window.showAsDropDown(spinner, 0, 20);
			} else {
				PopupHelperUtil.showLikeQuickAction(window, mPopView, spinner, ClassmateActivity.this.getWindowManager(), 0, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is Activity.RESULT_CANCELED, so the students are fetched again whenever AddStuActivity
		// returns with that code, including a plain back press; requestCode is not checked.
		if (resultCode == 0) {
			getStudentInfo(ORG_ID);
		}
	}

}
