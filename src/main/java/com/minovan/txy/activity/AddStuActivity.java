/*
 * Collects a new student's name, student number, parent name, parent phone, sex and parent title,
 * then submits them to the insertStudentInfoService web service for the class named in the
 * launching Intent. onCreate binds the views and wires one shared click listener. It then reads
 * school, account and tenant values from preferences and starts an asynchronous getPtitle request
 * that fills hm and list. The title popup shows list, and on submit the chosen display text is
 * looked up in hm to get the id sent as ptitle. A reply with returnCode "000" sets result 0 and
 * closes the screen.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PopupHelperUtil;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddStuActivity extends Activity {

	private Button bt_upload;
	private RelativeLayout tab_backx;
	private EditText et_name;
	private EditText et_num;
	private EditText et_parent_name;
	private EditText et_parent_phone;
	private String ORG_ID;
	private String ORG_NAME;
	private TextView tv_classname;
	private Button bt_down;
	private ImageView iv_down;
	private TextView tv_title_name;
	/**
	 * Holds the label of the checked radio button; it stays empty until the user picks one, and
	 * addStu turns that empty value into the "2" code.
	 */
	private String sex = "";
	private String school_id;
	private String create_user;
	private String tenant_id;
	private String ptitle;
	private TextView tv_ptitle;
	/**
	 * Maps each title CODENAME shown to the user to its AUTOID, while list holds the same
	 * CODENAMEs in server order for the popup; both are filled only by getPtitle and stay empty if
	 * that request fails or there is no network.
	 */
	private HashMap<String, String> hm = new HashMap<String, String>();
	private ArrayList<String> list = new ArrayList<String>();
	private ItemAdapter itemAdapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_stu);
		// initView must find the views before initListener attaches to them and before initData
		// writes the class name into tv_classname.
		initView();
		initListener();
		initData();						
	}
	
	private void initData() {
		school_id = PrefsUtils.readPrefs(this, "SCHOOLID");
		create_user = PrefsUtils.readPrefs(this, "mAccounts");
		tenant_id = PrefsUtils.readPrefs(this, "TENANT_ID");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras ORG_ID and ORG_NAME stay null and are later sent as a null class_id and
		// class_name.
		if (bundle !=null) {
			ORG_ID = bundle.getString("ORG_ID");
			ORG_NAME = bundle.getString("ORG_NAME");
			tv_classname.setText(ORG_NAME);
		}
		getPtitle();
		RadioGroup group = (RadioGroup)this.findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The checked id is read again from the group and looked up on the activity; its
				// label becomes sex and is also stored under "init_sex".
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)AddStuActivity.this.findViewById(radioButtonId);
				sex = rb.getText().toString();
				PrefsUtils.writePrefs(AddStuActivity.this, "init_sex",sex);
			}
		});
	}

	private void initListener() {
		bt_upload.setOnClickListener(listener);
		bt_down.setOnClickListener(listener);
		tab_backx.setOnClickListener(listener);
		tv_ptitle.setOnClickListener(listener);
	}

	private void initView() {
		bt_upload = (Button)findViewById(R.id.bt_upload);
		tab_backx = (RelativeLayout)findViewById(R.id.tab_backx);
		bt_down = (Button)findViewById(R.id.bt_appellation);
		iv_down = (ImageView)findViewById(R.id.iv_down);
		iv_down.setVisibility(View.GONE);
		bt_down.setText("添加");
		bt_down.setVisibility(View.GONE);
		tv_title_name = (TextView)findViewById(R.id.tv_title_name);
		tv_title_name.setText("添加学生");
		et_name = (EditText)findViewById(R.id.et_name);
		tv_classname = (TextView)findViewById(R.id.tv_classname);
		et_num = (EditText)findViewById(R.id.et_num);
		et_parent_name = (EditText)findViewById(R.id.et_parent_name);
		et_parent_phone	= (EditText)findViewById(R.id.et_parent_phone);
		tv_ptitle = (TextView)findViewById(R.id.tv_ptitle);
	}	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_upload:
				String name = et_name.getText().toString().trim();
				String num = et_num.getText().toString().trim();
				String parent_name = et_parent_name.getText().toString().trim();
				String parent_phone = et_parent_phone.getText().toString().trim();				
				// The title field shows a CODENAME; hm turns it into the AUTOID, giving null if
				// nothing was chosen or the titles have not loaded yet.
				ptitle = hm.get(tv_ptitle.getText().toString().trim());
				// The title is not part of this check, so a student can be submitted with a null
				// ptitle.
				if (!"".equals(name) && !"".equals(num) && !"".equals(parent_name) && !"".equals(parent_phone) && !"".equals(parent_phone)) {
					addStu(name,parent_name,parent_phone,num);
				} else {
					Toast.makeText(AddStuActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tab_backx:
				finish();
				break;
			case R.id.tv_ptitle:
				showPopuWindow(list, tv_ptitle);
				break;
			default:
				break;
			}
		}
	};
	
	
	/*
	 *     school_id ：  学校编号
          class_id	：  班级编号
          class_name  :  班级名称
          tenant_id  ：  商户
          create_user ： 创建人
          sname ：  学生姓名
          panme ：  家长姓名
          phone ：  电话号码
          ptitle : 称呼
          id_num ：  学号
	 */
	private void addStu(String sname,String panme,String phone,String id_num){
		// Nothing is sent without a connection, only a toast; otherwise the listener runs when the
		// task completes, and only a non-null reply whose returnCode is "000" counts as success,
		// every other outcome showing the failure toast.
		if(NetworkUtils.checkNet(this)){
			JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
				@Override
				public void onComplete(String result) {
					if(result != null){
						try {
							JSONObject jsonObject = new JSONObject(result);
							String returnCode = jsonObject.getString("returnCode");
							if("000".equals(returnCode)){
								Toast.makeText(AddStuActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
								setResult(0);
								finish();
							} else {
								Toast.makeText(AddStuActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AddStuActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
						}
						// The raw reply is saved under "erge_json" whether or not it parsed.
						PrefsUtils.writePrefs(AddStuActivity.this, "erge_json", result);
					}  else {
						Toast.makeText(AddStuActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
					}
					
				}
			}, AddStuActivity.this, true, false);
			
			task.setArg0("txyStudentInfo");
			task.setArg1("insertStudentInfoService");
						
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("school_id", school_id);
			params.put("class_id", ORG_ID);
			params.put("class_name", ORG_NAME);
			params.put("tenant_id", tenant_id);
			params.put("create_user",create_user);
			params.put("sname", sname);
			params.put("panme", panme);
			params.put("phone", phone);
			params.put("ptitle",ptitle);
			params.put("id_num",id_num);
			// The radio label "女" sends "1"; any other label, including the empty default when no
			// button was checked, sends "2".
			if ("女".equals(sex)) {
				params.put("sex", "1");
			} else {
				params.put("sex", "2");
			}
			task.setParams(params);
			task.execute();
		} else {
			Toast.makeText(AddStuActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fetches the parent titles; each entry appends its CODENAME to list and puts a CODENAME to
	 * AUTOID pair in hm, so a second call would repeat list items while hm keeps one per name. A
	 * returnCode other than "000" leaves both untouched without a message.
	 */
	private void getPtitle(){
		if(NetworkUtils.checkNet(this)){
			JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
						
				@Override
				public void onComplete(String result) {
					if(result != null){
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
						
						
						String returnCode = jsonObject.getString("returnCode");
						if("000".equals(returnCode)){
							JSONArray jsonArray = jsonObject.getJSONArray("queryParentsPtitle");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject ptitleObject = jsonArray.getJSONObject(i);
								hm.put(ptitleObject.getString("CODENAME"),ptitleObject.getString("AUTOID") );
								list.add(ptitleObject.getString("CODENAME"));
							}
						} 
						
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AddStuActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
						PrefsUtils.writePrefs(AddStuActivity.this, "erge_json", result);
					} 
					
				}
			}, AddStuActivity.this, true, false);
			
			task.setArg0("Umicms");
			task.setArg1("queryParentsPtitleService");
			task.execute();
		} else {
			Toast.makeText(AddStuActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds a fresh popup over the given list each time; tapping a row copies its text into
	 * tv_ptitle and closes it. If the field's top is above mid-screen, e.g. y 600 on a 1920-pixel
	 * display since 600 < 960, it drops down under the field, otherwise PopupHelperUtil places it.
	 */
	private void showPopuWindow(final ArrayList<String> list,View tv){
		final PopupWindow window = PopupHelperUtil.newBasicPopupWindow(this);
		View popupView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup, null);
		
		itemAdapter = new ItemAdapter(AddStuActivity.this, list);
		ListView lv_class = (ListView)popupView.findViewById(R.id.lv_class);
		lv_class.setAdapter(itemAdapter);
		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_ptitle.setText(list.get(position));
				window.dismiss();
			}
		});
		
	
		window.setContentView(popupView);
		int totalHeight = getWindowManager().getDefaultDisplay().getHeight();
		int[] location = new int[2];
		tv_ptitle.getLocationOnScreen(location);
		if (location[1] < totalHeight / 2.0) {
			window.showAsDropDown(tv_ptitle, 0, 0);
		} else {
			PopupHelperUtil.showLikeQuickAction(window, popupView, tv_ptitle, getWindowManager(),0,0);
		}
	}
}
