/*
 * Hosts one ConsumptionFragment in fl_orders, telling it through its arguments to list the
 * buyVideo kind; the title bar's add button is hidden.
 */
package com.minovan.txy.alipay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;
import com.minovan.txy.Fragment.ConsumptionFragment;

/** 我的订单: the user's video purchases, as the wallet's spending list of kind "buyVideo". */
public class OrderListActivity extends FragmentActivity implements OnInfoCallBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("我的订单");
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ConsumptionFragment fragment = new ConsumptionFragment();
		Bundle args = new Bundle();
		// Set before the transaction, because Fragment accepts arguments only before it is
		// attached.
		args.putString("consume_type", "buyVideo");
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_orders, fragment).commit();
	}

	/**
	 * Empty body, so load results reported by the fragment change nothing on this screen.
	 */
	@Override
	public void onInfoCallBack(String type, boolean isUp, int count) {
	}
}
