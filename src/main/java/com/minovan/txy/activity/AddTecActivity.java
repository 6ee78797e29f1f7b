/*
 * Shows the students of one organisation unit in a grid, letting the user drill down through a
 * popup list from the top level stored in the local "grade" database to a class. initData picks
 * the highest level that has rows and records it in type; initView then requests the students of
 * the first entry. Each request runs on its own StudentInfoThread making a SOAP call, and accepted
 * replies reach the main thread through handler, which rebuilds the grid adapter. Tapping a
 * student opens TecInformationActivity with the student number, org id, name and the current
 * org_NAME.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class AddTecActivity extends Activity implements View.OnClickListener {

	private TextView tab_title_name;
	private RelativeLayout tab_backx;
	private GridView gv_title;
	private ListStudentEntry listStudentEntry;
	private FrameLayout fl_select;
	private ArrayList<ClassEntry> listClassEntry;
	/**
	 * Level currently shown in the popup: "1" top, "2" middle, "3" lowest; only a pick at level
	 * "3" loads students.
	 */
	private String type = "1";
	private ListView lv_class;
	private ClassAdapter classAdapter;
	private String mAccounts;
	/**
	 * Keeps the top-level rows for going back from level 2, while arrayListClass keeps the level-2
	 * rows, back row included, for going back from level 3.
	 */
	private ArrayList<ClassEntry> arrayListSchool;
	private ArrayList<ClassEntry> arrayListClass;
	private ImageView iv_down;
	private Button spinner;
	private String org_NAME;
	// 最近一次请求学生的班级，之前请求的结果不再显示
	private volatile String lastOrgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity registers itself in ProjectApplication.activitys here and removes itself in
		// onDestroy.
		ProjectApplication.activitys.add(this);
		mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
		setContentView(R.layout.activity_classmate);
		// initData must run before initView, which reads listClassEntry to label the button and
		// choose the first request.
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
		ProjectApplication.activitys.remove(this);
	}

	private void initData() {
		arrayListSchool = new ArrayList<ClassEntry>();
		arrayListClass = new ArrayList<ClassEntry>();
		DBManager dbManager = DBManager.getDbInstance(this, "grade");
		ArrayList<ClassEntry> schools = dbManager.queryGradeType("1010");
		// With no "1010" rows but some "1011" rows, type becomes "2" and the list holds the 1011
		// rows; with neither, type is "3" and the list holds the 1012 rows, possibly none.
		if (schools.size() == 0) {
			ArrayList<ClassEntry> gradges = dbManager.queryGradeType("1011");
			if (gradges.size() == 0) {
				type = "3";
				ArrayList<ClassEntry> classes = dbManager
						.queryGradeType("1012");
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

		// org_NAME starts as the first entry's name so a student tapped before any popup choice
		// still carries a name.
		if (listClassEntry.size() != 0) {
			org_NAME = listClassEntry.get(0).getORG_NAME();
		}
	}

	private void initLisener() {
		spinner.setOnClickListener(this);
		tab_backx.setOnClickListener(this);
		gv_title.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions index the last delivered student list, the same list the grid adapter
				// was built from.
				String snumber = listStudentEntry.getSelectStuByTeaOrg()
						.get(position).getSNUMBER();
				String childorg = listStudentEntry.getSelectStuByTeaOrg()
						.get(position).getORG_ID();
				String SNAME = listStudentEntry.getSelectStuByTeaOrg()
						.get(position).getSNAME();
				Intent intent = new Intent(AddTecActivity.this,
						TecInformationActivity.class);
				intent.putExtra("snumber", snumber);
				intent.putExtra("childorg", childorg);
				intent.putExtra("SNAME", SNAME);
				intent.putExtra("childorgname", org_NAME);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		iv_down = (ImageView) findViewById(R.id.iv_down);
		spinner = (Button) findViewById(R.id.bt_appellation);

		// With no rows at any level the selector is hidden and no request is made, leaving the
		// grid empty.
		if (listClassEntry.size() == 0) {
			spinner.setVisibility(View.GONE);
			iv_down.setVisibility(View.GONE);
		} else {
			spinner.setText(listClassEntry.get(0).getORG_NAME());
		}

		tab_backx = (RelativeLayout) findViewById(R.id.tab_backx);
		tab_title_name = (TextView) findViewById(R.id.tv_title_name);

		fl_select = (FrameLayout) findViewById(R.id.fl_select);
		tab_title_name.setText("同学录");
		gv_title = (GridView) findViewById(R.id.gv_title);
		gv_title.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if (listClassEntry.size() != 0) {
			getStudentInfo(listClassEntry.get(0).getORG_ID());
		}
	}

	private void getStudentInfo(String ORG_ID) {
		// lastOrgId is set before the thread starts so any earlier thread still running sees the
		// newer id and drops its reply.
		lastOrgId = ORG_ID;
		new StudentInfoThread(ORG_ID).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_backx:
			finish();
			break;
		case R.id.bt_appellation:
			final PopupWindow window = PopupHelperUtil
					.newBasicPopupWindow(this);
			View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup, null);
			// The adapter wraps listClassEntry itself, so clearing and refilling that list and
			// calling notifyDataSetChanged redraws the open popup in place.
			classAdapter = new ClassAdapter(AddTecActivity.this,
					listClassEntry);
			lv_class = (ListView) popupView.findViewById(R.id.lv_class);
			lv_class.setAdapter(classAdapter);
			lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DBManager dbManager = DBManager.getDbInstance(
							AddTecActivity.this, "grade");
					// Level 1 to 2: the children of the tapped row are loaded and the list becomes
					// a back row at index 0 followed by them; the button shows the first child, or
					// the back label if there are none.
					if ("1".equals(type)) {
						ClassEntry classEntry = (ClassEntry) classAdapter
								.getItem(position);
						// 二级年级
						ArrayList<ClassEntry> classNames = dbManager
								.queryDesc1(classEntry.getORG_ID());
						// Filled only the first time, so it always holds the original top-level
						// rows.
						if (arrayListSchool.size() == 0) {
							arrayListSchool.addAll(listClassEntry);
						}
						listClassEntry.clear();
						ClassEntry backEntry = new ClassEntry();
						backEntry.setORG_NAME("返回上一级");
						listClassEntry.add(backEntry);
						listClassEntry.addAll(classNames);
						if (listClassEntry.size() != 1) {
							spinner.setText(listClassEntry.get(1).getORG_NAME());
						} else {
							spinner.setText("返回上一级");
						}

						type = "2";
						classAdapter.notifyDataSetChanged();
					} else if ("2".equals(type)) {
						ClassEntry classOne = listClassEntry.get(position);
						// The back row is recognised by its name alone.
						if (classOne.getORG_NAME().equals("返回上一级")) {
							listClassEntry.clear();
							listClassEntry.addAll(arrayListSchool);
							spinner.setText(listClassEntry.get(0).getORG_NAME());
							classAdapter.notifyDataSetChanged();
							type = "1";
						} else {
							ClassEntry classEntry = (ClassEntry) classAdapter
									.getItem(position);
							// 三级年级
							ArrayList<ClassEntry> classNames = dbManager
									.queryDesc1(classEntry.getORG_ID());
							// The snapshot includes this level's back row, so returning from level
							// 3 restores it at index 0 and the button then shows the back label.
							arrayListClass.clear();
							arrayListClass.addAll(listClassEntry);

							listClassEntry.clear();
							ClassEntry backEntry = new ClassEntry();
							backEntry.setORG_NAME("返回上一级");
							listClassEntry.add(backEntry);
							listClassEntry.addAll(classNames);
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
						ClassEntry classOne = listClassEntry.get(position);
						if (classOne.getORG_NAME().equals("返回上一级")) {
							listClassEntry.clear();
							listClassEntry.addAll(arrayListClass);
							spinner.setText(listClassEntry.get(0).getORG_NAME());
							classAdapter.notifyDataSetChanged();
							type = "2";
						} else {
							ClassEntry classEntry = (ClassEntry) classAdapter
									.getItem(position);
							// Only this branch loads students and closes the popup; at the other
							// levels the popup stays open for the next choice.
							getStudentInfo(classEntry.getORG_ID());
							spinner.setText(classEntry.getORG_NAME());
							org_NAME = classEntry.getORG_NAME();
							window.dismiss();
						}
					}
				}
			});

			window.setContentView(popupView);
			int totalHeight = getWindowManager().getDefaultDisplay().getHeight();
			int[] location = new int[2];
			spinner.getLocationOnScreen(location);
			// Same rule as elsewhere: a button above mid-screen gets a drop-down 20 pixels below
			// it, otherwise PopupHelperUtil places the popup.
			if (location[1] < totalHeight / 2.0) {
				window.showAsDropDown(spinner, 0, 20);
			} else {
				PopupHelperUtil.showLikeQuickAction(window, popupView, spinner,
						getWindowManager(), 0, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Makes one SOAP execute call for a fixed org id on a background thread, with a header built
	 * from mAccounts, and parses the JSON string reply into ListStudentEntry with Gson.
	 */
	class StudentInfoThread extends Thread {
		private String orgId;

		public StudentInfoThread(String orgId) {
			this.orgId = orgId;
		}

		@Override
		public void run() {
			// 指定WebService的命名空间和调用的方法名
			SoapObject rpc = new SoapObject("http://agent.service.backend.example/", "execute");
			rpc.addProperty("arg0", "txyTeacherInfo");
			rpc.addProperty("arg1", "selectStuByTeaOrgService");
			// For org id 42 this argument reads "orgid=42;".
			rpc.addProperty("arg2", "orgid=" + orgId + ";");
			rpc.addProperty("arg3", "json");
			// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本 SoapEnvelope.VER10为1.0版本
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = rpc;
			Element[] header = SoapHeader.getElement(mAccounts);
			envelope.headerOut = header;
			// 创建HttpTransportSE对象，传递WebService服务器地址
			HttpTransportSE httpTransportSE = new HttpTransportSE(
					"http://ws.backend.example/service/commonService");
			// 调用WebService
			try {
				httpTransportSE.call(null, envelope);
				// 获取返回的结果
                String infos = envelope.getResponse().toString();
				if (infos != null) {
					Gson gson = new Gson();
					ListStudentEntry entry = gson.fromJson(infos,
							ListStudentEntry.class);
					// A reply is posted only when returnCode is "000" and its org id is still the
					// latest; if the user picks class A and then B quickly, A's thread finds
					// lastOrgId set to B and discards its result, and any exception is only
					// logged.
					if ("000".equals(entry.getReturnCode()) && orgId.equals(lastOrgId)) {
						Message msg = Message.obtain();
						msg.what = 8000;
						msg.obj = entry;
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
	 * Created during activity construction on the main thread, so handleMessage runs where the
	 * grid and views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8000:
				if (msg.obj != null) {
					listStudentEntry = (ListStudentEntry) msg.obj;
					StudentAdapter adapter = new StudentAdapter(
							AddTecActivity.this, listStudentEntry
									.getSelectStuByTeaOrg());
					gv_title.setAdapter(adapter);
					// fl_select is shown when the reply holds no students and hidden otherwise.
					if (adapter == null || adapter.getCount() == 0) {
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
}
