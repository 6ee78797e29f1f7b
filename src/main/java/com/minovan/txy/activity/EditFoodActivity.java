/*
 * Loads the school's full dish list and shows it as a multiple-choice list, with the meal's dishes
 * already checked. The meal's dishes come from its comma-separated FOOD_IDS. Saving joins the
 * checked rows' ids back into a comma list and posts it with the meal's CUID. Only a "000" reply
 * closes the screen with RESULT_OK; any other reply shows a toast and keeps the screen open. The
 * foods list is shared by the adapter and both requests, and its order is the order of the
 * positions the ListView checks.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.bean.RecipesBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Edits one meal ("recipesBean"): the school's dishes with the meal's own checked; 保存 stores the
 * checked ones and returns RESULT_OK.
 */
public class EditFoodActivity extends Activity {

	private RecipesBean recipesBean;
	private ListView lv_class;
	private ClassAdapter classAdapter = new ClassAdapter();
	private List<HashMap<String, String>> foods = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is in the app-wide activity list for as long as it lives, and onDestroy
		// takes it out again.
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_simple_list);
		recipesBean = (RecipesBean) getIntent().getSerializableExtra("recipesBean");
		((TextView) findViewById(R.id.tv_title_name)).setText("编辑食谱");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_info = (TextView) findViewById(R.id.tv_info);
		tv_info.setVisibility(View.VISIBLE);
		tv_info.setText(recipesBean.getDATE() + " " + recipesBean.getDINE_TYPE());
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText("保存");
		tv_ok.setVisibility(View.VISIBLE);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		lv_class = (ListView) findViewById(R.id.lv_list);
		// In multiple-choice mode the ListView keeps the checked state for each position, and save
		// reads that state back.
		lv_class.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_class.setAdapter(classAdapter);
		getFoods();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}

	private void getFoods() {
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					JSONObject root = new JSONObject(result);
					if ("000".equals(root.getString("returnCode"))) {
						JSONArray listFood = root.getJSONArray("listFood");
						// FOOD_IDS such as "3,7" becomes ["3","7"]; contains compares whole ids,
						// so "3" does not match "13".
						List<String> chosen = Arrays.asList(recipesBean.getFOOD_IDS().split(","));
						for (int i = 0; i < listFood.length(); i++) {
							HashMap<String, String> food = new HashMap<String, String>();
							food.put("FOOD_ID", listFood.getJSONObject(i).getString("FOOD_ID"));
							food.put("NAME", listFood.getJSONObject(i).getString("NAME"));
							foods.add(food);
						}
						// Rows are appended and the adapter is notified before any checks are set,
						// so position i always refers to foods.get(i).
						classAdapter.notifyDataSetChanged();
						for (int i = 0; i < foods.size(); i++) {
							lv_class.setItemChecked(i, chosen.contains(foods.get(i).get("FOOD_ID")));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
		// Only the first of the comma-separated SCHOOLID values is sent; "12,15" sends "12".
		params.put("schoolId", PrefsUtils.readPrefs(this, "SCHOOLID").split(",")[0]);
		task.setArg0("TxyFood");
		task.setArg1("listFoodService");
		task.setParams(params);
		task.execute();
	}

	private void save() {
		String foodIds = "";
		// Builds the id list in row order; rows 0 and 2 checked with ids 5 and 9 give "5,9", and
		// nothing checked gives "".
		for (int i = 0; i < foods.size(); i++) {
			if (lv_class.isItemChecked(i)) {
				foodIds += ("".equals(foodIds) ? "" : ",") + foods.get(i).get("FOOD_ID");
			}
		}
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				try {
					// Any code other than "000", or a reply that cannot be parsed, falls through
					// to the failure toast.
					if ("000".equals(new JSONObject(result).getString("returnCode"))) {
						setResult(RESULT_OK);
						finish();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cuid", recipesBean.getCUID());
		params.put("foodIds", foodIds);
		params.put("username", PrefsUtils.readPrefs(this, "mAccounts"));
		task.setArg0("TxyFood");
		task.setArg1("updateRecipesService");
		task.setParams(params);
		task.execute();
	}

	/** The school's dishes, one checkable row each. */
	public class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return foods.size();
		}

		@Override
		public Object getItem(int position) {
			return foods.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since a row's FOOD_ID is a string.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; the platform's multiple-choice row is a CheckedTextView, so the
			// cast to TextView holds and the ListView draws the tick from its checked state.
			if (convertView == null) {
				convertView = View.inflate(EditFoodActivity.this,
						android.R.layout.simple_list_item_multiple_choice, null);
			}
			((TextView) convertView).setText(foods.get(position).get("NAME"));
			return convertView;
		}
	}
}
