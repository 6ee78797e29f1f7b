/*
 * Loads the week's recipes for the first school in prefs, maps listRecipes with Gson into
 * RecipesBean objects and hands them to RecipesAdapter, which is also given the "type" pref. Every
 * reply sets the adapter's list, and the empty view follows the adapter's count. getRecipes runs
 * on create and again when request 1 comes back with RESULT_OK.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.RecipesAdapter;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minovan.txy.bean.RecipesBean;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 营养食谱: the week's meals by day (RecipesAdapter). "add" (true unless the caller says false)
 * offers 添加, which creates a dish (CreateFoodActivity); a meal edited in EditFoodActivity
 * reloads the week.
 */
public class RecipesActivity extends Activity {

	private RecipesAdapter adapter;
	private TextView tv_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_simple_list);
		((TextView) findViewById(R.id.tv_title_name)).setText("营养食谱");
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setText("添加");
		// When the extra is missing, the add button shows.
		tv_add.setVisibility(getIntent().getBooleanExtra("add", true) ? View.VISIBLE : View.GONE);
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without asking for a result, so creating a dish does not reload the list
				// here.
				startActivity(new Intent(RecipesActivity.this, CreateFoodActivity.class));
			}
		});
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		adapter = new RecipesAdapter(this, PrefsUtils.readPrefs(this, "type"));
		((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
		getRecipes();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with RESULT_OK reloads; a cancelled edit leaves the list as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			getRecipes();
		}
	}

	private void getRecipes() {
		JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
			@Override
			public void onComplete(String result) {
				List<RecipesBean> beans = null;
				try {
					JSONObject root = new JSONObject(result);
					if ("000".equals(root.getString("returnCode"))) {
						beans = new Gson().fromJson(root.getJSONArray("listRecipes").toString(),
								new TypeToken<List<RecipesBean>>() {
								}.getType());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// beans stays null unless returnCode is "000" and the array parsed, and it is
				// passed on either way.
				adapter.setList(beans);
				tv_no_data.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		}, this, true, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
		// Only the first of the comma-separated SCHOOLID values is sent, the same as in the food
		// list request.
		params.put("schoolId", PrefsUtils.readPrefs(this, "SCHOOLID").split(",")[0]);
		task.setArg0("TxyFood");
		task.setArg1("listRecipesService");
		task.setParams(params);
		task.execute();
	}
}
