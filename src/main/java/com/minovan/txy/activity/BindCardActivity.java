/*
 * Binds a card number to one student and lists the cards already bound. It reads the tenant id
 * from preferences and the student and class details from intent extras. It loads existing card
 * numbers into CardNumAdapter through getCardNum. When the user confirms the typed number in a
 * dialog, it sends a bind request through JsonAsynTaskXml. A reported success clears the input and
 * reloads the list.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.CardNumAdapter;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.utils.ToastAlone;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindCardActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rr_title_back;
    private Button btn_bind;
    private EditText et_cardnum;
    private ListView lv_card;
    private CardNumAdapter cardNumAdapter;
    private String tenantId;
    private String sname = "";
    private String childorg = "";
    private String snumber = "";
    private String scuid = "";
    private String childorgname = "";
    /**
     * flag defaults to "0" and changes only when the intent carries a "flag" extra. It is passed
     * through unchanged in the bind request.
     */
    private String flag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindcard);
        // initData must come before initView: the adapter is created there, and initView attaches
        // it to the list.
        initData();
        initView();
        initListener();
        getCardNum();
    }

    private void initListener() {
        rr_title_back.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
    }

    private void initView() {
        et_cardnum = (EditText) findViewById(R.id.et_cardnum);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        lv_card = (ListView) findViewById(R.id.lv_card);
        lv_card.setAdapter(cardNumAdapter);
        rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
    }

    private void initData() {
        tenantId = PrefsUtils.readPrefs(BindCardActivity.this, "TENANT_ID");
        cardNumAdapter = new CardNumAdapter(BindCardActivity.this, tenantId);
        Intent intent = getIntent();
        // The launching intent must carry extras, since getExtras() is dereferenced directly. An
        // absent key yields null, which replaces the "" default.
        sname = intent.getExtras().getString("SNAME");
        childorg = intent.getExtras().getString("childorg");
        snumber = intent.getExtras().getString("snumber");
        childorgname = intent.getExtras().getString("childorgname");
        scuid = intent.getExtras().getString("scuid");
        if (intent.getExtras().containsKey("flag")) {
            flag = intent.getExtras().getString("flag");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rr_title_back:
                this.finish();
                break;
            case R.id.btn_bind:
                // cardNum is final so the dialog listener can use it. Only an exactly empty string
                // is rejected; spaces pass.
                final String cardNum = et_cardnum.getText().toString();
                if ("".equals(cardNum)) {
                    ToastAlone.showToast(BindCardActivity.this, "请输入卡号", Toast.LENGTH_SHORT);
                } else {
                    // The bind request is sent only from the positive button, after the user has
                    // seen the number again.
                    new AlertDialog.Builder(this).setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bindCard(cardNum);
                                    dialog.cancel();
                                }
                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).setTitle("提示").setMessage("请再次核对卡号："+cardNum)
                            .create().show();
                }
                break;
            default:
                break;
        }
    }

    private void bindCard(String cardId) {
        JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(bindCardLisener,
                this, true, false);
        jsonAsynTask.setArg0("txyStudentInfo");
        jsonAsynTask.setArg1("bindCardService");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("tenantId", tenantId);
        hashMap.put("cardId", cardId);
        hashMap.put("stuId", scuid);
        hashMap.put("snumber", snumber);
        hashMap.put("name", sname);
        hashMap.put("classId", childorg);
        hashMap.put("className", childorgname);
        hashMap.put("flag", flag);
        jsonAsynTask.setParams(hashMap);
        jsonAsynTask.execute();
    }


    /**
     * This handles the bind response. Success needs returnCode "000" and COLNUM "1" in the first
     * bindCard entry. Another return code shows the server's msg text. A null result or a parse
     * error shows the generic failure.
     */
    WebServiceListenerXml bindCardLisener = new WebServiceListenerXml() {

        @Override
        public void onComplete(String result) {
            if (result != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if ("000".equals(jsonObject.getString("returnCode"))) {

                        String sign = ((JSONObject) jsonObject.getJSONArray(
                                "bindCard").get(0)).getString("COLNUM");
                        if ("1".equals(sign)) {
                            ToastAlone.showToast(BindCardActivity.this, "绑定成功！",
                                    Toast.LENGTH_SHORT);
                            et_cardnum.setText("");
                            // The list is reloaded so the newly bound card appears.
                            getCardNum();
                        } else {
                            ToastAlone.showToast(BindCardActivity.this, "绑定失败！",
                                    Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastAlone.showToast(BindCardActivity.this,
                                jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastAlone.showToast(BindCardActivity.this, "绑定失败！",
                            Toast.LENGTH_SHORT);
                }
            } else {
                ToastAlone.showToast(BindCardActivity.this, "绑定失败！",
                        Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * The same list instance is cleared and refilled on every refresh, then handed to the adapter
     * again.
     */
    ArrayList<String> lists = new ArrayList<String>();

    public void getCardNum() {
        // This request is built with (false, false), unlike bindCard's (true, false).
        JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(
                new WebServiceListenerXml() {
                    @Override
                    public void onComplete(String result) {
                        if (result != null) {
                            try {
                                JSONObject rootJson = new JSONObject(result);
                                // get() returns an Object, so this matches only when returnCode
                                // arrives as the string "000". Otherwise the list is left as it
                                // was.
                                if ("000".equals(rootJson.get("returnCode"))) {
                                    JSONArray cardList = rootJson.getJSONArray("selectStudentCard");
                                        lists.clear();
                                        for (int i = 0; i < cardList.length(); i++) {
                                            lists.add(cardList.getJSONObject(i).getString("CARD_ID"));
                                        }

                                        cardNumAdapter.setLists(lists);
                                        // The list is hidden when the student has no bound cards
                                        // and shown otherwise.
                                        if (lists.size() > 0) {

                                            lv_card.setVisibility(View.VISIBLE);

                                        } else {
                                            lv_card.setVisibility(View.GONE);
                                        }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                },
                BindCardActivity.this, false, false);
        jsonAsynTask.setArg0("txyUserinfo");
        jsonAsynTask.setArg1("selectStudentCardService");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("student_cuid", scuid);
        hashMap.put("tenant_id", tenantId);
        jsonAsynTask.setParams(hashMap);
        jsonAsynTask.execute();
    }
}
