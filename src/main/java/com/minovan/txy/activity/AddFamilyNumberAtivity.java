/*
 * A form that adds a family member. onCreate wires up the views and starts getPtitle, which loads
 * the relation names into names and into a name-to-id map. Tapping the relation field opens a
 * popup of those names, and the chosen name is written into the field. submit maps the shown text
 * back to its id, checks the form and posts it. When the server reports one row added, the
 * activity closes with result code 111.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PopupHelperUtil;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.util.StringUtilsTxy;
import com.minovan.txy.adapter.ItemAdapter;
import com.minovan.txy.utils.ToastAlone;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adds a family member (name, mobile number, relation) to the family of the child in prefs CUID,
 * through txyUserinfo/insertParentsService. Returns resultCode 111 with an Intent when one was added.
 */
public class AddFamilyNumberAtivity extends Activity {
	private EditText et_pname, et_phone;
	private TextView tv_ptitle;
	/**
	 * Relation name to its server id. submit finds the id by the text on screen.
	 */
	private HashMap<String, String> ptitles = new HashMap<String, String>();
	/**
	 * Names in server order. The popup shows these, so a list position is also an index here.
	 */
	private ArrayList<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_familynumber);
		((TextView) findViewById(R.id.tv_title_name)).setText("添加家庭成员");
		et_pname = (EditText) findViewById(R.id.et_pname);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_ptitle = (TextView) findViewById(R.id.tv_ptitle);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_ptitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PopupWindow window = PopupHelperUtil.newBasicPopupWindow(AddFamilyNumberAtivity.this);
				View popupView = View.inflate(AddFamilyNumberAtivity.this, R.layout.popup, null);
				ListView lv_class = (ListView) popupView.findViewById(R.id.lv_class);
				// Reads names as it is at the moment of the tap. If getPtitle has not finished or
				// failed, the popup is empty.
				lv_class.setAdapter(new ItemAdapter(AddFamilyNumberAtivity.this, names));
				lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						tv_ptitle.setText(names.get(position));
						window.dismiss();
					}
				});
				window.setContentView(popupView);
				window.showAsDropDown(tv_ptitle, 0, 0);
			}
		});
		findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		getPtitle();
	}

	/** The relations on offer: Umicms/queryParentsPtitleService, CODENAME -> AUTOID. */
	private void getPtitle() {
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					JSONArray rows = new JSONObject(result).getJSONArray("queryParentsPtitle");
					for (int i = 0; i < rows.length(); i++) {
						// A duplicate CODENAME keeps the last id but is listed twice in names.
						ptitles.put(rows.getJSONObject(i).getString("CODENAME"), rows.getJSONObject(i).getString("AUTOID"));
						names.add(rows.getJSONObject(i).getString("CODENAME"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this, true, false);
		task.setArg0("Umicms");
		task.setArg1("queryParentsPtitleService");
		task.execute();
	}

	private void submit() {
		String pname = et_pname.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		// Null until a relation has been chosen from the popup, because the field's starting text
		// is not a key.
		String ptitle = ptitles.get(tv_ptitle.getText().toString());
		// The name and relation are checked before the phone, so an empty form reports
		// incompleteness first.
		if ("".equals(pname) || ptitle == null) {
			ToastAlone.showToast(this, "请将信息填写完整", Toast.LENGTH_SHORT);
			return;
		}
		if (!StringUtilsTxy.isMobile(phone)) {
			ToastAlone.showToast(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			return;
		}
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if ("000".equals(json.getString("returnCode"))
							&& "1".equals(json.getJSONArray("insertParents").getJSONObject(0).getString("COLNUM"))) {
						ToastAlone.showToast(AddFamilyNumberAtivity.this, "添加成功", Toast.LENGTH_SHORT);
						setResult(111, new Intent());
						finish();
					} else {
						ToastAlone.showToast(AddFamilyNumberAtivity.this, json.optString("msg", "添加失败"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					ToastAlone.showToast(AddFamilyNumberAtivity.this, "添加失败", Toast.LENGTH_SHORT);
				}
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		// The student, tenant and creator come from prefs. The new member's phone number is sent
		// as their username.
		params.put("student_cuid", PrefsUtils.readPrefs(this, "CUID"));
		params.put("tenant_id", PrefsUtils.readPrefs(this, "TENANT_ID"));
		params.put("create_user", PrefsUtils.readPrefs(this, "mAccounts"));
		params.put("pname", pname);
		params.put("username", phone);
		params.put("ptitle", ptitle);
		task.setArg0("txyUserinfo");
		task.setArg1("insertParentsService");
		task.setParams(params);
		task.execute();
	}
}
