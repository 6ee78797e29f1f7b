/*
 * Asks for the child's sex and birthday, writes both to prefs and then replaces itself with the
 * main screen. The title's back button is hidden.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.MainActivity;
import com.example.tongxinyuan.util.PrefsUtils;

import java.util.Locale;

/**
 * First run: the child's sex and birthday, kept as prefs init_sex ("男"/"女") and init_age
 * (yyyy-MM-dd; the parenting reads are chosen by the age), then the main screen.
 */
public class InitYuErActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_yuer);
		((TextView) findViewById(R.id.tv_title_name)).setText("宝宝信息");
		findViewById(R.id.rr_title_back).setVisibility(View.GONE);
		final RadioButton rb_boy = (RadioButton) findViewById(R.id.rb_boy);
		final RadioButton rb_girl = (RadioButton) findViewById(R.id.rb_girl);
		final DatePicker dp_birthday = (DatePicker) findViewById(R.id.dp_birthday);
		// Birthdays in the future cannot be picked.
		dp_birthday.setMaxDate(System.currentTimeMillis());
		findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With neither button checked, a toast shows and nothing is saved.
				if (!rb_boy.isChecked() && !rb_girl.isChecked()) {
					Toast.makeText(InitYuErActivity.this, "请选择宝宝性别", Toast.LENGTH_SHORT).show();
					return;
				}
				PrefsUtils.writePrefs(InitYuErActivity.this, "init_sex", rb_boy.isChecked() ? "男" : "女");
				// DatePicker months start at 0, hence the +1; 2020, month 2, day 5 is stored as
				// "2020-03-05". Locale.US keeps the digits ASCII whatever the device language is.
				PrefsUtils.writePrefs(InitYuErActivity.this, "init_age", String.format(Locale.US, "%04d-%02d-%02d",
						dp_birthday.getYear(), dp_birthday.getMonth() + 1, dp_birthday.getDayOfMonth()));
				startActivity(new Intent(InitYuErActivity.this, MainActivity.class));
				// Finishing takes this screen off the back stack, so going back from the main
				// screen does not return here.
				finish();
			}
		});
	}
}
