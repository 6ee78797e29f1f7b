/*
 * Shows one child's details. The name, class and number come from the intent and are shown at
 * once, and the photo loads from Constants.studentPicDownLoad by tenant and student number. Sex
 * and birthday come from a web service call made in onResume. That call also fills in scuid when
 * the caller gave none, and the 完善信息 button passes scuid on to BabyPerfectInformationAtivity.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.activity.BabyPerfectInformationAtivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A child's information (extras SNAME, childorg, snumber, childorgname, optional scuid): photo, name,
 * class, number, sex and birthday from txyStudentInfo/selectStudentInfoService; "完善信息" opens the
 * profile editor.
 */
public class BabyInformationActivity extends Activity {
	/**
	 * scuid may be null on arrival; the first successful load fills it from the record's CUID.
	 * tenantId is read from preferences once, in onCreate.
	 */
	private String sname, childorg, snumber, childorgname, scuid, tenantId;
	private TextView tv_sex, tv_birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_information);
		Intent intent = getIntent();
		sname = intent.getStringExtra("SNAME");
		childorg = intent.getStringExtra("childorg");
		snumber = intent.getStringExtra("snumber");
		childorgname = intent.getStringExtra("childorgname");
		scuid = intent.getStringExtra("scuid");
		tenantId = PrefsUtils.readPrefs(this, "TENANT_ID");
		((TextView) findViewById(R.id.tv_title_name)).setText(R.string.tv_baby_information);
		((TextView) findViewById(R.id.tv_name)).setText(sname);
		((TextView) findViewById(R.id.tv_class)).setText(childorgname);
		((TextView) findViewById(R.id.tv_number)).setText(snumber);
		// These views are kept as fields because onResume's callback fills them after the views
		// are built.
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		((SimpleDraweeView) findViewById(R.id.iv_baby)).setImageURI(
				Uri.parse(Constants.studentPicDownLoad + tenantId + "/" + snumber + ".jpg"));
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_perfect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// scuid is still null here if the caller gave none and no load has answered yet.
				Intent perfect = new Intent(BabyInformationActivity.this, BabyPerfectInformationAtivity.class);
				perfect.putExtra("snumber", snumber);
				perfect.putExtra("sclass", childorgname);
				perfect.putExtra("babyname", sname);
				perfect.putExtra("scuid", scuid);
				startActivity(perfect);
			}
		});
	}

	/** Reloads on each return, so an edited profile shows at once. */
	@Override
	protected void onResume() {
		// onResume runs after onCreate and again each time the screen comes back to the front, so
		// every return queries the service again.
		super.onResume();
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					// Only the first entry of selectStudentBasicInfo is read. A missing or empty
					// array throws, and the exception is caught, which leaves sex and birthday as
					// they were.
					JSONObject basic = new JSONObject(result).getJSONArray("selectStudentBasicInfo").getJSONObject(0);
					tv_sex.setText(basic.optString("SEX"));
					tv_birthday.setText(basic.optString("BIRTHDAY"));
					// A scuid from the intent is never overwritten by the service's CUID.
					if (scuid == null) {
						scuid = basic.optString("CUID");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this, false, false);
		// The student is looked up by number, class id and tenant.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("snumber", snumber);
		map.put("childorg", childorg);
		map.put("tenantId", tenantId);
		task.setArg0("txyStudentInfo");
		task.setArg1("selectStudentInfoService");
		task.setParams(map);
		task.execute();
	}
}
