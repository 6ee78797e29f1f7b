/*
 * Shows and edits one student's profile. On creation it reads the account from preferences and the
 * student identifiers from the launching intent, then fills in name and class. If the device is
 * online, a background SOAP call fetches the stored record and copies its fields into the form.
 * Two list popups set sex and household type, and a date chooser sets the birth date. Submitting
 * checks the ID number against the birth date, maps the chosen labels to codes and sends an update
 * through JsonAsynTaskXml, whose listener closes the screen when the server reports one updated
 * row.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.SoapHeader;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PopupHelperUtil;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.utils.FamilyNumberUtil;
import com.minovan.txy.utils.ToastAlone;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class BabyPerfectInformationAtivity extends Activity implements
		View.OnClickListener {
	private TextView tv_title_name, add;
	private RelativeLayout back;
	private Button sumbit;
	private EditText et_baby_name, et_baby_class, nation, hukoutype,
			cardtype, cardnumber, bitherplace, hukouplace, juzhuplae, sex,
			birthtime;
	/**
	 * All of these are filled once in initDate: cuid keys the fetch, sumber keys the update and
	 * mAccounts feeds the SOAP header.
	 */
	private String sumber, babyclass, bbname, cuid, mAccounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_baby_perfectinformation);
		// initDate must run first, because initView writes bbname and babyclass into the form and
		// the fetch needs cuid and mAccounts.
		initDate();
		initView();
		if (NetworkUtils.checkNet(this)) {
			getBabyinformation();
		} else {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
		}
		initListener();
	}

	private void initDate() {
		mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
		sumber = getIntent().getStringExtra("snumber");
		babyclass = getIntent().getStringExtra("sclass");
		bbname = getIntent().getStringExtra("babyname");
		cuid = getIntent().getStringExtra("scuid");
	}

	private void initListener() {
		hukoutype.setOnClickListener(this);
		sumbit.setOnClickListener(this);
		back.setOnClickListener(this);
		birthtime.setOnClickListener(this);
		sex.setOnClickListener(this);
	}

	private void getBabyinformation() {
		GetBabyinformation getBabyinformationAsynTask = new GetBabyinformation();
		// cuid becomes params[0] in doInBackground. A missing extra is concatenated as the text
		// "null" into the query argument.
		getBabyinformationAsynTask.execute(cuid);
	}

	private void initView() {
		Date d = new Date();
		d.setTime(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		add = (TextView) findViewById(R.id.tv_add);
		add.setVisibility(View.GONE);
		nation = (EditText) findViewById(R.id.et_baby_nation);
		hukoutype = (EditText) findViewById(R.id.et_baby_accounttype);
		cardnumber = (EditText) findViewById(R.id.et_baby_cardnumber);
		bitherplace = (EditText) findViewById(R.id.et_baby_bitherplace);
		hukouplace = (EditText) findViewById(R.id.et_baby_hukouplace);
		juzhuplae = (EditText) findViewById(R.id.et_baby_juzhuplae);
		sex = (EditText) findViewById(R.id.et_baby_sex);
		birthtime = (EditText) findViewById(R.id.et_baby_babybirthtime);
		// The birth date starts as DateUtil.addBabyLeaveDate(today, 1) in yyyy-MM-dd form. A
		// successful fetch overwrites it with the stored BIRTHDAY; a failed fetch leaves it in
		// place, and it is submitted as is.
		birthtime.setText(format.format(DateUtil.addBabyLeaveDate(d, 1)));
		sumbit = (Button) findViewById(R.id.bt_submit);
		back = (RelativeLayout) findViewById(R.id.rr_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText(getResources().getString(
				R.string.tv_baby_information));
		et_baby_name = (EditText) findViewById(R.id.et_baby_name);
		et_baby_class = (EditText) findViewById(R.id.et_baby_class);
		et_baby_name.setText(bbname);
		et_baby_class.setText(babyclass);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_title_back:
			finish();
			break;
		case R.id.bt_submit:
			if (NetworkUtils.checkNet(this)) {
				submit();
			} else {
				Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.et_baby_sex:
			final PopupWindow sexWindow = PopupHelperUtil
					.newBasicPopupWindow(this);
			LayoutInflater sexInflater = (LayoutInflater) this
					.getSystemService(this.LAYOUT_INFLATER_SERVICE);
			View sexPopupView = sexInflater
					.inflate(R.layout.popup, null);
			final InformationAdapter1 sexAdapter = new InformationAdapter1();
			// lv_class is a shared field that both popups reassign. Each item listener captures
			// its own final adapter and window, so reassignment does not mix up the two popups.
			lv_class = (ListView) sexPopupView
					.findViewById(R.id.lv_class);
			lv_class.setAdapter(sexAdapter);
			lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItem returns the adapter's String label, so the field holds exactly "男"
					// or "女", which submit compares against.
					sex.setText(sexAdapter.getItem(position) + "");
					sexWindow.dismiss();
				}
			});
			sexWindow.setContentView(sexPopupView);
			int sexTotalHeight = this.getWindowManager().getDefaultDisplay()
					.getHeight();
			int[] sexLocation = new int[2];
			sex.getLocationOnScreen(sexLocation);
			// Placement depends on the field's top edge on screen. For example, with a display
			// height of 1280 and the field at y=500, 500 < 640, so the list drops down below the
			// field offset by (-5, 20). In the lower half, showLikeQuickAction positions it
			// instead.
			if (sexLocation[1] < (sexTotalHeight / 2.0)) {
				sexWindow.showAsDropDown(sex, -5, 20);
			} else {

				PopupHelperUtil.showLikeQuickAction(sexWindow, sexPopupView, sex,
						this.getWindowManager(), 0, 0);
			}
			break;
		case R.id.et_baby_babybirthtime:
			// The chosen date is used twice by submit: for ID validation and as the birthday
			// parameter.
			FamilyNumberUtil.setTextViewChooseDataTime(birthtime, this);
			break;
		case R.id.et_baby_accounttype:
			final PopupWindow window = PopupHelperUtil
					.newBasicPopupWindow(this);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(this.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater
					.inflate(R.layout.popup, null);
			final InformationAdapter adapter = new InformationAdapter();
			lv_class = (ListView) popupView
					.findViewById(R.id.lv_class);
			lv_class.setAdapter(adapter);
			lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					hukoutype.setText(adapter.getItem(position) + "");
					window.dismiss();
				}
			});
			window.setContentView(popupView);
			int totalHeight = this.getWindowManager().getDefaultDisplay()
					.getHeight();
			int[] location = new int[2];
			hukoutype.getLocationOnScreen(location);
			// This uses the same upper-half rule as the sex popup, measured on the household-type
			// field.
			if (location[1] < (totalHeight / 2.0)) {
				window.showAsDropDown(hukoutype, -5, 20);
			} else {

				PopupHelperUtil.showLikeQuickAction(window, popupView, hukoutype,
						this.getWindowManager(), 0, 0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * This handles the update response. Only returnCode "000" is acted on: COLNUM "1" in the first
	 * updateStudent entry shows success and finishes; any other COLNUM shows failure. Other return
	 * codes and a null result show nothing. A parse error, including an empty array, shows the
	 * server-error toast.
	 */
	WebServiceListenerXml lisener = new WebServiceListenerXml() {

		@Override
		public void onComplete(String result) {
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String returnCode = jsonObject.getString("returnCode");
					if ("000".equals(returnCode)) {
						String COLNUM = ((JSONObject) jsonObject
								.getJSONArray("updateStudent").get(0)).getString("COLNUM");
						if ("1".equals(COLNUM)) {
							Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT)
									.show();
							BabyPerfectInformationAtivity.this.finish();
						} else {
							Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "服务器异常,请稍后再试", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}
		}
	};

	private void submit() {
		String strcard = cardnumber.getText().toString();
		// Validation runs only for a non-empty ID number, so an empty ID is sent unchecked.
		// IDCardValidate signals a valid number with "". Any other returned text is shown and
		// aborts the submit, and a thrown exception is reported as a format error.
		if (!"".equals(strcard) && strcard != null) {
			try {
				String error = FamilyNumberUtil.IDCardValidate(cardnumber
						.getText().toString(), birthtime.getText().toString());
				if (!"".equals(error)) {
					ToastAlone.showToast(this, error, Toast.LENGTH_SHORT);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastAlone.showToast(this, "身份证号码格式错误", Toast.LENGTH_SHORT);
				return;
			}
		}
		JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(lisener, this,
				true, false);
		// arg0 and arg1 name the business and service key, the same pair of slots the SOAP fetch
		// fills with selectStudentService.
		jsonAsynTask.setArg0("txyUserinfo");
		jsonAsynTask.setArg1("updateStudentService");
		String bhtype = hukoutype.getText().toString();// 户口信息
		String bse = sex.getText().toString();

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("snumber", sumber);
		hashMap.put("ethnic", nation.getText().toString());
		// 账号属性
		if ("农业".equals(bhtype)) {
			hashMap.put("account_prop", "1");
		} else {
			hashMap.put("account_prop", "2");
		}

		// The ID type is always sent as "1"; the ID_TYPE value read during the fetch is discarded.
		hashMap.put("id_type", "1");
		hashMap.put("id_num", cardnumber.getText().toString());
		hashMap.put("place_of_birth", bitherplace.getText().toString());// 出生地
		hashMap.put("account_addr", hukouplace.getText().toString());
		hashMap.put("address", juzhuplae.getText().toString());
		hashMap.put("birthday", birthtime.getText().toString());
		// "男" maps to "1" and anything else to "2", matching onPostExecute, which shows "男" only
		// for "1".
		if ("男".equals(bse)) {
			hashMap.put("sex", "1");
		} else {
			hashMap.put("sex", "2");
		}

		jsonAsynTask.setParams(hashMap);
		jsonAsynTask.execute();

	}

	/**
	 * Returns true and shows the given toast when the text is null or empty; otherwise it returns
	 * false silently.
	 */
	public boolean checkNull(String text, String toast) {
		boolean isEmpty = false;
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(BabyPerfectInformationAtivity.this, toast, Toast.LENGTH_SHORT).show();
			isEmpty = true;
		}
		return isEmpty;
	}

	/**
	 * This task fetches the stored record. It builds an "execute" request with four arguments
	 * (business, service key, a student_cuid=... query and the reply format json). It adds the
	 * header from SoapHeader.getElement(mAccounts) and calls the service synchronously on the
	 * worker thread. Any exception leaves the result null.
	 */
	class GetBabyinformation extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// 生成调用WebService方法的SOAP请求信息。该信息由SoapObject对象描述
			String result = null;
			try {
				SoapObject rpc = new SoapObject(
						"http://agent.service.emss.zk.com/", "execute"); // 方法名

				// 设置方法的参数 业务名
				rpc.addProperty("arg0", "txyUserinfo");
				// 接口方法Key
				rpc.addProperty("arg1", "selectStudentService");

				// 接口参数
				rpc.addProperty("arg2", "student_cuid=" + params[0]);

				// 接口类型
				rpc.addProperty("arg3", "json");

				// 生成SOAP1.0版本的调用请求
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10); // 指定生成的SOAP版本为1.0
				envelope.bodyOut = rpc;

				Element[] header = SoapHeader.getElement(mAccounts);
				envelope.headerOut = header;
				// 创建HttpTransportSE对象
				String Url = "http://ws.service.example/app-ws/service/commonService";
				HttpTransportSE ht = new HttpTransportSE(Url);
				// 调用WebService
				ht.call(null, envelope);
				// getResponse().toString() yields the raw JSON text that onPostExecute parses.
				result = envelope.getResponse().toString();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// null means doInBackground failed, and only that case shows the failure toast. Parse
			// failures below are only logged, leaving the form unchanged.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "学生信息查询失败！", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject rootObject = new JSONObject(result);
					// Every value comes from the first selectStudent entry. All reads happen
					// before any setText, so one missing key throws and no field is updated at
					// all.
					String bsex = ((JSONObject) rootObject
							.getJSONArray("selectStudent").get(0))
							.getString("SEX");
					String bshengri = ((JSONObject) rootObject
							.getJSONArray("selectStudent").get(0))
							.getString("BIRTHDAY");
					String bnation = ((JSONObject) rootObject
							.getJSONArray("selectStudent").get(0))
							.getString("ETHNIC");
					String bhukoutype = ((JSONObject) rootObject
							.getJSONArray("selectStudent").get(0))
							.getString("ACCOUNT_PROP");
					((JSONObject) rootObject
							.getJSONArray("selectStudent").get(0))
							.getString("ID_TYPE");
					String bcardnumber = ((JSONObject) rootObject
							.getJSONArray("selectStudent").get(0))
							.getString("ID_NUM");
					String bbitherplace = ((JSONObject) rootObject
							.getJSONArray("selectStudent").get(0))
							.getString("PLACE_OF_BIRTH");
					String bhukouplace = ((JSONObject) rootObject
							.getJSONArray("selectStudent").get(0))
							.getString("ACCOUNT_ADDR");
					String bjuzhuplae = ((JSONObject) rootObject
							.getJSONArray("selectStudent").get(0))
							.getString("ADDRESS");
					// 1:男，其余:女
					if ("1".equals(bsex)) {
						sex.setText("男");
					} else {
						sex.setText("女");
					}
					birthtime.setText(bshengri);
					nation.setText(bnation);
					if ("1".equals(bhukoutype)) {
						hukoutype.setText("农业");
					} else {
						hukoutype.setText("非农业");
					}
					cardnumber.setText(bcardnumber);
					bitherplace.setText(bbitherplace);
					hukouplace.setText(bhukouplace);
					juzhuplae.setText(bjuzhuplae);

				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		}
	}

	/**
	 * This adapter offers a fixed two-item sex list. getView inflates a fresh row on every call
	 * without reusing convertView, and getItemId is always 0.
	 */
	private class InformationAdapter1 extends BaseAdapter {

		String[] lists = { "男", "女" };

		public int getCount() {
			return lists.length;
		}

		@Override
		public Object getItem(int position) {
			return lists[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View
					.inflate(getApplicationContext(), R.layout.item_class, null);
			TextView tv_class = (TextView) view.findViewById(R.id.tv_class);
			tv_class.setText(lists[position]);
			return view;
		}

	}

	private class InformationAdapter extends BaseAdapter {

		/**
		 * These labels must match the text that submit compares against "农业" to choose
		 * account_prop.
		 */
		String[] lists = { "农业", "非农业" };

		public int getCount() {
			return lists.length;
		}

		@Override
		public Object getItem(int position) {
			return lists[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View
					.inflate(getApplicationContext(), R.layout.item_class, null);
			TextView tv_class = (TextView) view.findViewById(R.id.tv_class);
			tv_class.setText(lists[position]);
			return view;
		}

	}

	/**
	 * This field is shared by both popups and holds whichever list was shown last.
	 */
	private ListView lv_class;

	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the add in onCreate, so the shared activity list does not keep finished
		// screens.
		ProjectApplication.activitys.remove(this);
	}
}
