/*
 * Lets a teacher pick a class from the hierarchy held in the local "grade" database, fetches that
 * class's students from a SOAP service on a worker thread, shows them in a grid, and opens
 * BindCardActivity for the student tapped. onCreate reads the account, then initData picks the
 * starting level and list, initView shows the first entry and requests its students, and
 * initLisener wires the clicks. The popup in onClick rewrites listClassEntry in place and tracks
 * the level in type, keeping earlier level lists for the "返回上一级" entries. StudentInfoThread hands
 * results to handler only while its orgId is still lastOrgId, so a late reply never replaces a
 * newer choice.
 */
package com.minovan.txy.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.ClassAdapter;
import com.example.tongxinyuan.adapter.StudentAdapter_bindcard;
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

/**
 * 绑定卡学生列表
 *
 */
@SuppressLint("HandlerLeak")
public class StuBindCardactivity extends Activity implements OnClickListener {

	// 头部的title
	private GridView gv_title;
	private FrameLayout fl_select;
	private TextView spinner;
	private RelativeLayout tab_backx;
	/**
	 * Shared by reference with every ClassAdapter built in onClick, so in-place clear/addAll plus
	 * notifyDataSetChanged is what refreshes the popup.
	 */
	private ArrayList<ClassEntry> listClassEntry;
	// 学校班级的适配器
	private ClassAdapter classAdapter;
	// 当前班级的记录
	private ListView lv_class;
	/**
	 * Sent to BindCardActivity as "childorgname"; it is set from the first entry at start and
	 * afterwards only when a class is picked at level 3.
	 */
	private String org_NAME;
	private String mAccounts;
	// 当前层级：1 学校，2 年级，3 班级
	private String type = "1";
	/**
	 * Filled only on the first drill-down from level 1, then restored when the user goes back from
	 * level 2.
	 */
	private ArrayList<ClassEntry> arrayListSchool;
	/**
	 * Copy of the level-2 list as it was shown, including its back entry when one is present,
	 * restored on going back from level 3.
	 */
	private ArrayList<ClassEntry> arrayListClass;
	private ListStudentEntry listStudentEntry;
	// 最近一次请求学生的班级，之前请求的结果不再显示
	private volatile String lastOrgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		// Read before any request thread starts, because StudentInfoThread builds its SOAP header
		// from it.
		mAccounts = PrefsUtils.readPrefs(StuBindCardactivity.this, "mAccounts");
		setContentView(R.layout.activity_stu_bindcard);
		// initData must run before initView, which reads listClassEntry to set the spinner text
		// and make the first request.
		initData();
		initView();
		initLisener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listClassEntry = null;
		listStudentEntry=null;
		classAdapter = null;
		arrayListClass = null;
		arrayListSchool = null;
		ProjectApplication.activitys.remove(this);
	}

	/**
	 * Runs on the main thread; message 8000 carries the ListStudentEntry that StudentInfoThread
	 * parsed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 8000:
				if (msg.obj != null) {
					// Kept so the grid's item click listener can index the same student list by
					// position.
					listStudentEntry = (ListStudentEntry) msg.obj;
					StudentAdapter_bindcard studentAdapter = new StudentAdapter_bindcard(
							StuBindCardactivity.this,
							listStudentEntry.getSelectStuByTeaOrg());
					gv_title.setAdapter(studentAdapter);
					if (listStudentEntry.getSelectStuByTeaOrg().size() > 0) {
						gv_title.setVisibility(View.VISIBLE);
					} else {
						gv_title.setVisibility(View.GONE);
					}
					// fl_select is shown exactly when the grid has no students, the opposite of
					// gv_title's visibility.
					if (studentAdapter != null && studentAdapter.getCount() != 0) {
						fl_select.setVisibility(View.GONE);
					} else {
						fl_select.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The first non-empty query among codes 1010, 1011 and 1012 sets the starting level; for
	 * example, no 1010 rows but some 1011 rows gives type "2" and those rows.
	 */
	private void initData() {
		arrayListSchool = new ArrayList<ClassEntry>();
		arrayListClass = new ArrayList<ClassEntry>();
		DBManager dbManager = DBManager.getDbInstance(
				StuBindCardactivity.this, "grade");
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
		// With an empty list, org_NAME stays null and initView hides the spinner and requests no
		// students.
		if (listClassEntry.size() != 0) {
			org_NAME = listClassEntry.get(0).getORG_NAME();
		}
	}

	private void initLisener() {
		spinner.setOnClickListener(this);
		tab_backx.setOnClickListener(this);
		gv_title.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only reachable after a message 8000 has set listStudentEntry, since the grid has
				// no adapter before then.
				String snumber = listStudentEntry.getSelectStuByTeaOrg()
						.get(position).getSNUMBER();
				String childorg = listStudentEntry.getSelectStuByTeaOrg()
						.get(position).getORG_ID();
				String SNAME = listStudentEntry.getSelectStuByTeaOrg()
						.get(position).getSNAME();
				String scuid = listStudentEntry.getSelectStuByTeaOrg()
						.get(position).getCUID();
				Intent intent = new Intent(StuBindCardactivity.this,
						BindCardActivity.class);	
				intent.putExtra("snumber", snumber);
				intent.putExtra("childorg", childorg);
				intent.putExtra("SNAME", SNAME);
				// The class name comes from org_NAME, not from the tapped student.
				intent.putExtra("childorgname", org_NAME);
				intent.putExtra("scuid", scuid);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		spinner = (TextView) findViewById(R.id.tv_add);
		if (listClassEntry.size() == 0) {
			spinner.setVisibility(View.GONE);
		} else {
			spinner.setText(listClassEntry.get(0).getORG_NAME());
		}
		tab_backx = (RelativeLayout) findViewById(R.id.rr_title_back);
		fl_select = (FrameLayout) findViewById(R.id.fl_select);
		gv_title = (GridView) findViewById(R.id.gv_title);
		gv_title.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if (listClassEntry.size() != 0) {
			getStudentInfo(listClassEntry.get(0).getORG_ID());
		}
	}

	/**
	 * lastOrgId is written before the thread starts, so any earlier thread still running has its
	 * result dropped; threads are never cancelled.
	 */
	private void getStudentInfo(String orgId) {
		lastOrgId = orgId;
		new StudentInfoThread(orgId).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_title_back:
			finish();
			break;
		case R.id.tv_add:
			// 1.获取popupwindow对象
			final PopupWindow popupWin = PopupHelperUtil
					.newBasicPopupWindow(this);

			// 2.创建需要填充的视图
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupWinView = mLayoutInflater
					.inflate(R.layout.popup, null);

			// A fresh adapter over the same listClassEntry each time, so the level reached
			// survives closing and reopening the popup.
			classAdapter = new ClassAdapter(StuBindCardactivity.this,
					listClassEntry);

			lv_class = (ListView) popupWinView.findViewById(R.id.lv_class);
			lv_class.setAdapter(classAdapter);
			lv_class.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DBManager dbManager = DBManager.getDbInstance(
							StuBindCardactivity.this, "grade");
					if ("1".equals(type)) {
						ClassEntry classentry = (ClassEntry) classAdapter
								.getItem(position);
						ArrayList<ClassEntry> queryDesc1 = dbManager
								.queryDesc1(classentry.getORG_ID());
						// Saving only when empty keeps the original top-level list even after
						// several round trips.
						if (arrayListSchool.size() == 0) {
							arrayListSchool.addAll(listClassEntry);
						}
						listClassEntry.clear();
						// The back entry sits at index 0 and is recognised later only by its name.
						// Example: queryDesc1 returns 3 children, so the list has 4 entries and
						// the spinner shows the child at index 1; with none, only the back entry
						// remains.
						ClassEntry back = new ClassEntry();
						back.setORG_NAME("返回上一级");
						listClassEntry.add(back);
						listClassEntry.addAll(queryDesc1);
						if (listClassEntry.size() != 1) {
							spinner.setText(listClassEntry.get(1).getORG_NAME());
						} else {
							spinner.setText("返回上一级");
						}
						type = "2";
						classAdapter.notifyDataSetChanged();
					} else if ("2".equals(type)) {
						// Any entry whose name equals the back text is treated as the back entry,
						// whatever its position.
						if (listClassEntry.get(position).getORG_NAME()
								.equals("返回上一级")) {
							listClassEntry.clear();
							listClassEntry.addAll(arrayListSchool);
							spinner.setText(listClassEntry.get(0).getORG_NAME());
							classAdapter.notifyDataSetChanged();
							type = "1";
						} else {
							ClassEntry classentry = (ClassEntry) classAdapter
									.getItem(position);
							ArrayList<ClassEntry> queryDesc1 = dbManager
									.queryDesc1(classentry.getORG_ID());
							// 记住当前年级列表，返回时使用
							arrayListClass.clear();
							arrayListClass.addAll(listClassEntry);
							listClassEntry.clear();
							ClassEntry back = new ClassEntry();
							back.setORG_NAME("返回上一级");
							listClassEntry.add(back);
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
							spinner.setText(listClassEntry.get(0).getORG_NAME());
							classAdapter.notifyDataSetChanged();
							type = "2";
						} else {
							// Choosing a class loads its students and closes the popup while type
							// stays "3", so reopening shows the same class list.
							ClassEntry classentry = (ClassEntry) classAdapter
									.getItem(position);
							getStudentInfo(classentry.getORG_ID());
							spinner.setText(classentry.getORG_NAME());
							org_NAME = classentry.getORG_NAME();
							popupWin.dismiss();
						}
					}
				}
			});
			popupWin.setContentView(popupWinView);
			// 按钮在屏幕上半部分时向下弹出，否则以快捷方式弹出
			int totalHigth = getWindowManager().getDefaultDisplay()
					.getHeight();
			int[] lo = new int[2];
			spinner.getLocationOnScreen(lo);
			if (lo[1] < totalHigth / 2.0) {
				popupWin.showAsDropDown(spinner, 0, 20);
			} else {
				PopupHelperUtil
						.showLikeQuickAction(popupWin, popupWinView, spinner,
								getWindowManager(), 0, 0);
			}
			break;
		default:
			break;
		}
	}

	class StudentInfoThread extends Thread {
		private String orgId;

		public StudentInfoThread(String orgId) {
			this.orgId = orgId;
		}

		@Override
		public void run() {
			// Calls the service's "execute" with the target names in arg0 and arg1, the org id as
			// "orgid=<id>;" in arg2 and the response format in arg3.
			SoapObject rpc = new SoapObject("http://agent.service.school.example/",
					"execute");
			rpc.addProperty("arg0", "txyTeacherInfo");
			rpc.addProperty("arg1", "selectStuByTeaOrgService");
			rpc.addProperty("arg2", "orgid=" + orgId + ";");
			rpc.addProperty("arg3", "json");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = rpc;
			envelope.headerOut = SoapHeader.getElement(mAccounts);
			HttpTransportSE ht = new HttpTransportSE(
					"http://ws.school.example/ws/service/commonService");
			try {
				// A blocking network call, which is why it runs here and not on the main thread.
				ht.call(null, envelope);
				String infos = envelope.getResponse().toString();
				if (infos != null) {
					Gson gson = new Gson();
					ListStudentEntry fromJson = gson.fromJson(infos,
							ListStudentEntry.class);
					// A reply is used only when its return code is "000" and no newer org has been
					// requested; otherwise it, and any exception below, leaves the screen
					// unchanged.
					if ("000".equals(fromJson.getReturnCode()) && orgId.equals(lastOrgId)) {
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
}
