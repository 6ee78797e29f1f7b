/*
 * Shows a list of office supply items passed in through the intent, one inflated row per item with
 * its code, name, quantity and unit, and closes when the title bar's back area is tapped. initData
 * must run before initView, because initView iterates the list without a null check, so the caller
 * must supply the "selectExpenseDetailResult" extra.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.WorkDeatilBean;

import java.util.ArrayList;

public class WorkDetailActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout rr_back;
	private TextView tv_title;
	private LinearLayout ll_body;
	private ArrayList<WorkDeatilBean> selectExpenseDetailResult;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_work_detail);
		initData();
		initView();
		initLisener();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the shared activity list that onCreate added it to.
		ProjectApplication.activitys.remove(this);
	}

	private void initLisener() {
		rr_back.setOnClickListener(this);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title_name);
		tv_title.setText("办公用品明细");
		rr_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		ll_body = (LinearLayout) findViewById(R.id.ll_body);
		
		for (int i = 0; i < selectExpenseDetailResult.size(); i++) {
			LinearLayout item_process = (LinearLayout) View.inflate(this, R.layout.item_work, null);
			TextView tv_zaiyao = (TextView) item_process.findViewById(R.id.tv_zaiyao);
			TextView tv_code = (TextView) item_process.findViewById(R.id.tv_code);
			TextView tv_jine = (TextView) item_process.findViewById(R.id.tv_jine);
			TextView tv_bianhao = (TextView) item_process.findViewById(R.id.tv_bianhao);
			tv_bianhao.setText(selectExpenseDetailResult.get(i).getOBJ_CODE());
			tv_zaiyao.setText(selectExpenseDetailResult.get(i).getOBJ_NAME());
			// Quantity and unit are joined by two spaces, for example "5  box".
			tv_jine.setText(selectExpenseDetailResult.get(i).getOBJ_NUMBER() + "  " + selectExpenseDetailResult.get(i).getOBJ_UNIT() );
			// Every row gets the same fixed label.
			tv_code.setText("物品明细");
	 
			ll_body.addView(item_process);
		}
		
	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		selectExpenseDetailResult = (ArrayList<WorkDeatilBean>) getIntent().getSerializableExtra("selectExpenseDetailResult");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_title_back:
			finish();
			break;

		default:
			break;
		}

	}

}
