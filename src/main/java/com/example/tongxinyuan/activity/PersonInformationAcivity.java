/*
 * Fills a read-only profile screen once, in onCreate, from the preferences the login saved; only
 * the name can be overridden, through the "name" extra.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.util.PrefsUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The user's own details as the login left them: picture, name (extra name, else prefs nikeName),
 * account, mobile, school and role (a teacher's role_name; a parent is 家长).
 */
public class PersonInformationAcivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_information);
		((TextView) findViewById(R.id.tv_title_name)).setText("个人信息");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The account fills tv_account and also names the head picture, whose URL is
		// Constants.headicon + TENANT_ID + "/" + account + ".jpg"; for example, tenant t1 and
		// account a1 give headicon + "t1/a1.jpg".
		String account = PrefsUtils.readPrefs(this, "mAccounts");
		// This is null when the caller passes no name, which sends the name view to the saved
		// nikeName. The role row below shows role_name only for type "1010" and 家长 for any other
		// value.
		String name = getIntent().getStringExtra("name");
		((SimpleDraweeView) findViewById(R.id.iv_head)).setImageURI(Uri.parse(Constants.headicon
				+ PrefsUtils.readPrefs(this, "TENANT_ID") + "/" + account + ".jpg"));
		((TextView) findViewById(R.id.tv_name)).setText(name != null ? name : PrefsUtils.readPrefs(this, "nikeName"));
		((TextView) findViewById(R.id.tv_account)).setText(account);
		((TextView) findViewById(R.id.tv_mobile)).setText(PrefsUtils.readPrefs(this, "MOBILE"));
		((TextView) findViewById(R.id.tv_school)).setText(PrefsUtils.readPrefs(this, "company_name"));
		((TextView) findViewById(R.id.tv_role)).setText("1010".equals(PrefsUtils.readPrefs(this, "type"))
				? PrefsUtils.readPrefs(this, "role_name") : "家长");
	}
}
