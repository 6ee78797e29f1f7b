/*
 * Loads the user's classes from the local GRADE store, shows their names in a multiple-choice list
 * and, on 确定, sends back the checked ClassBean objects as a Parcelable list. The names list is
 * built from the classes list in the same order, so a row's position is also its index into
 * classes, and the OK handler relies on that. Back finishes without a result.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.sqlite.DBManager;
import com.minovan.txy.bean.ClassBean;

import java.util.ArrayList;

/**
 * Picks the classes a notice goes to, from the user's classes kept at login (GRADE table);
 * 确定 returns the checked ones as "classbeanlist".
 */
public class SelectClassesActivity extends Activity {

	private ArrayList<ClassBean> classes;
	private ListView lv_class;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("选择班级");
		classes = DBManager.getDbInstance(this, "GRADE").queryClassBean();
		ArrayList<String> names = new ArrayList<String>();
		for (ClassBean classBean : classes) {
			names.add(classBean.className);
		}
		lv_class = (ListView) findViewById(R.id.lv_list);
		lv_class.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_class.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		findViewById(R.id.tv_no_data).setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText("确定");
		tv_ok.setVisibility(View.VISIBLE);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ClassBean> checked = new ArrayList<ClassBean>();
				// Walks every index and keeps the checked classes in list order; with none checked
				// the result is still RESULT_OK, carrying an empty list.
				for (int i = 0; i < classes.size(); i++) {
					if (lv_class.isItemChecked(i)) {
						checked.add(classes.get(i));
					}
				}
				setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("classbeanlist", checked));
				finish();
			}
		});
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves RESULT_CANCELED for the caller.
				finish();
			}
		});
	}
}
