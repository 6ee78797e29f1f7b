/*
 * Turns the caller's JSON price list into rows showing each name and its money in 元. A tap starts
 * PayActivity with that row's MONEY string and a fresh order key. The prices array is kept in a
 * field so the tap handler can read the tapped position, which lines up because names was filled
 * in the same order.
 */
package com.minovan.txy.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 购买视频: the video-monitoring prices (extra selectVideoPrice, rows NAME, MONEY, DAYS). Picking one
 * opens PayActivity with its money and a new order number; the title bar's 我的钱包 opens the wallet.
 */
public class PayOrderActivity extends Activity {
	private JSONArray prices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		((TextView) findViewById(R.id.tv_title_name)).setText("购买视频");
		TextView tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setText("我的钱包");
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PayOrderActivity.this, MoneyBagActivity.class));
			}
		});
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ArrayList<String> names = new ArrayList<String>();
		// A missing or malformed extra throws here and leaves names empty, or cut short at the
		// first bad row; the list then shows only what parsed.
		try {
			prices = new JSONArray(getIntent().getStringExtra("selectVideoPrice"));
			for (int i = 0; i < prices.length(); i++) {
				names.add(prices.getJSONObject(i).getString("NAME") + "  " + prices.getJSONObject(i).getString("MONEY") + "元");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView lv_price = (ListView) findViewById(R.id.lv_price);
		lv_price.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds the pay request for the tapped row. The order key's random part is
				// nextInt(90000) plus 10000, which always gives five digits from 10000 to 99999.
				Intent intent = new Intent(PayOrderActivity.this, PayActivity.class);
				try {
					intent.putExtra("money", prices.getJSONObject(position).getString("MONEY"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// a 15-digit order number like the wallet's: ten date digits and five random ones
				intent.putExtra("orderKey", new SimpleDateFormat("MMddHHmmss").format(new Date()) + (10000 + new Random().nextInt(90000)));
				startActivity(intent);
			}
		});
	}
}
