/*
 * First step of password recovery. It checks the entered phone number, then asks the
 * getVcodeService operation for a code on a background thread. The SOAP response is parsed as
 * JSON, and the number and VCODE go on to RecivieSmsActivity before this screen finishes. Failures
 * show a toast or are only logged, and the user stays on this screen.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.dialog.CustomProgressDialog;
import com.example.tongxinyuan.net.SoapHeader;
import com.example.tongxinyuan.util.StringUtilsTxy;

import java.io.IOException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class ForgotPasswordActivity extends Activity {
	private Button bt_next;
	private EditText et_phonenumber;
	private TextView tv_title_name;
	private RelativeLayout rr_title_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_forgot_password);
		initData();
		initView();
		initLisener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}

	private void initLisener() {
		bt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mAccounts = et_phonenumber.getText().toString();
				// The empty check comes first, so isMobile only sees non-empty input.
				if("".equals(mAccounts)) {
					Toast.makeText(getApplicationContext(), "号码不能为空", Toast.LENGTH_SHORT).show();
				}else if(!StringUtilsTxy.isMobile(mAccounts)) {
					Toast.makeText(getApplicationContext(), "电话号码格式不正确", Toast.LENGTH_SHORT).show();
				}else {
				getCode(mAccounts);
				}
			}

		});
		rr_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  finish();
			}
		});	
	}

	private void initView() {
		bt_next = (Button) findViewById(R.id.bt_next);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		tv_title_name.setText(R.string.check_username);
	}

	private void initData() {
		
	}
	private void getCode(String mAccounts) {
				// Each click makes a new task, because an AsyncTask instance can run only once.
				GetCodeAsynTask getCodeAsynTask = new GetCodeAsynTask();
				getCodeAsynTask.execute(mAccounts);
	}
	class GetCodeAsynTask extends AsyncTask<String, String, String> {

		/**
		 * Shown in onPreExecute and dismissed at the start of onPostExecute, so every outcome
		 * closes it.
		 */
		private CustomProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new CustomProgressDialog(
					ForgotPasswordActivity.this, R.style.progressDialog);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// On any exception this stays null, which onPostExecute reports as a failed account
			// check.
			String result = null;
			try {
				String nameSpace = "http://agent.service.emss.zk.com/";
				String methodName = "execute";
				SoapObject soapObject = new SoapObject(nameSpace, methodName);
				soapObject.addProperty("arg0", "TxyCommon");
				soapObject.addProperty("arg1", "getVcodeService");
				// The number is passed as a single "operatorId=<number>" string in arg2.
				soapObject.addProperty("arg2", "operatorId=" + params[0]);
				// Asks for a JSON response text, which onPostExecute parses with JSONObject.
				soapObject.addProperty("arg3", "json");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				envelope.bodyOut=soapObject;
				
			    // The SOAP header is also built from the entered number.
			    Element[] header = SoapHeader.getElement(params[0]);
				envelope.headerOut = header;
				
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						"https://ws.example/zk-ws/service/commonService");
				httpTransportSE.call(null, envelope);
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

			progressDialog.dismiss();
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(getApplicationContext(), "账号验证不通过", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject rootObject = new JSONObject(result);
					// The number sent to the next screen is read again from the field when the
					// response arrives, not taken from the task's parameter.
					String mAccounts = et_phonenumber.getText().toString();
					JSONObject suObject = (JSONObject) rootObject
							.getJSONArray("getVcode").get(0);
					String code = suObject.getString("VCODE");
					Intent it = new Intent(
							ForgotPasswordActivity.this,
							RecivieSmsActivity.class);
					it.putExtra("mAccounts", mAccounts);
					it.putExtra("code", code);
					startActivity(it);
					// This screen is finished, so going back from the SMS screen does not return
					// here.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
