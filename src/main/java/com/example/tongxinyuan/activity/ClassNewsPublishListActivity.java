/*
 * Shows a pull-to-refresh list of messages fetched from a web service, and picks one of two feeds
 * from the stored "type" preference. When type is "1010", pages come from selectMyInfoService into
 * sendLists; otherwise they come from selectTxyInfoService into reciveLists. A full load clears
 * its list and then asks adLisener for an "ad04" row at index 1. The first load-more after each
 * full load asks for an "ad05" row at index 12. adlistcount counts the inserted ad rows so that
 * paging offsets skip them. Tapping an ad row records a click and opens its link, while tapping a
 * message bumps local counters and opens the detail screen.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.adapter.InformationListAdapter;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.FileResultBean;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.KeyUtil;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.NetworkUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.AbOnListViewListener;
import com.example.tongxinyuan.view.AbPullListView;
import com.google.gson.Gson;
import com.minovan.txy.activity.WebViewActivity;
import com.minovan.txy.bean.InformationMessageEntry;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the title bar clicks itself, and for taps on list rows. The message lists and the ad
 * bookkeeping are fields shared by all the anonymous response listeners below.
 */
public class ClassNewsPublishListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

    protected static final String TAG = "ClassNewsPublishListActivity";

    private AbPullListView lv_list;

    private InformationListAdapter adapter;

    private String mAccounts;//记录用户名
    private String TENANT_ID;//租户id
    private LinearLayout ll_bottom;
    private Button bt_myrecived;
    private Button bt_mysend;

    private TextView tab_title_name;
    private RelativeLayout tab_back_button;
    private TextView tab_move;

    /**
     * Preference value compared against "1010" and "1012". It decides which feed the list loads,
     * which detail-launch rules apply, and what is sent as "utype".
     */
    private String type;


    /**
     * The preferences are read before initView runs, because initView starts the first request.
     * That request uses mAccounts and TENANT_ID, and the ad request it leads to uses schoolidlist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in the application-wide activity collection here and removed again in
        // onDestroy, so the two calls must stay paired.
        ProjectApplication.activitys.add(this);
        type = PrefsUtils.readPrefs(getApplicationContext(),"type");
        mAccounts = PrefsUtils.readPrefs(this, "mAccounts");
        TENANT_ID = PrefsUtils.readPrefs(this, "TENANT_ID");
        schoolidlist = PrefsUtils.readPrefs(getApplicationContext(), "SCHOOLID");
        setContentView(R.layout.activity_class_news_publish_list);
        initData();
        initView();
        // Must come after initView, because the views it attaches listeners to are only looked up
        // there.
        initLisener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProjectApplication.activitys.remove(this);
    }

    private void initLisener() {
        bt_myrecived.setOnClickListener(this);
        bt_mysend.setOnClickListener(this);
        tab_move.setOnClickListener(this);
        tab_back_button.setOnClickListener(this);

        lv_list.setOnItemClickListener(this);

        lv_list.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                if("1010".equals(type)){
                    // Pull-down restarts from offset 0 with a page of 10. The response goes to a
                    // listener that clears and rebuilds the list instead of appending.
                    getInfoTeacherFromServer(0,10,false,true);
                }else{
                    getInfoParentFromServer(0,10, false,true);
                }
            }

            @Override
            public void onLoadMore () {
                // The load-more offset is the adapter's row count minus the ad rows counted in
                // adlistcount. For example, 10 messages plus one ad04 row makes 11 rows, and 11 -
                // 1 = 10 gives "limit 10, 10".
                if("1010".equals(type)){
                    getSendInfoFromServerRefresh(adapter.getCount()-adlistcount,10, false,true);
                }else{
                    getInfoParentFromServerRefresh(adapter.getCount()-adlistcount,10,false,true);
                }
            }
        });

        lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        return false;
                    }
                });
                return false;
            }
        });
    }

    /**
     * Builds the same query as getInfoParentFromServer but re-reads ORG_IDS, mAccounts and
     * TENANT_ID from preferences. Results go to reciveLisenerRefresh, which appends rather than
     * replaces.
     */
    protected void getInfoParentFromServerRefresh(int startNum, int endNum, boolean isShow, boolean isSheep) {
        JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(
                reciveLisenerRefresh, this, isShow, isSheep);
        jsonAsynTask.setEndPoint(Constants.endPoint1);
        // In debug builds the fixed debug endpoint replaces Constants.endPoint1.
        if(LogUtils.DEBUG){
            jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        }
        jsonAsynTask.setArg0("TxyInfo");
        jsonAsynTask.setArg1("selectTxyInfoService");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "1014");

        String orgIds = PrefsUtils.readPrefs(this, "ORG_IDS");
        map.put("orgIds",orgIds);

        map.put("operatorId", PrefsUtils.readPrefs(this, "mAccounts"));
        // An endNum of 0 sends a bare "limit startNum". Otherwise it sends "limit startNum,
        // endNum", where endNum is the page size, not an end index: (10, 10) becomes "limit 10,
        // 10".
        if (endNum==0) {
            map.put("limitStr", "limit " + startNum);
        } else {
            map.put("limitStr", "limit "+ startNum + ", " + endNum);
        }
        map.put("tenantId", PrefsUtils.readPrefs(this, "TENANT_ID"));
        jsonAsynTask.setParams(map);
        jsonAsynTask.execute();
    }

    /**
     * Handles a load-more page of the receive feed. It appends to reciveLists and never clears it,
     * so the list keeps growing until the next full load.
     */
    WebServiceListenerXml reciveLisenerRefresh = new WebServiceListenerXml() {

        @Override
        public void onComplete(String result) {
            if (result != null) {
                // The list can still be null here if no full load has completed yet.
                if (reciveLists == null) {
                    reciveLists = new ArrayList<InformationMessageEntry>();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a returnCode of "000" adds rows. A different code or a parse exception
                    // still falls through to update the adapter and stop the footer. A null result
                    // skips all of it, including stopLoadMore.
                    if ("000".equals(jsonObject.getString("returnCode"))) {
                        JSONArray messageArray = jsonObject.getJSONArray("selectTxyInfo");
                        JSONArray attachmentArray = null;
                        // The attachments array is optional. When it is absent, null is passed on
                        // and entries get no attachments.
                        if (jsonObject.has("selectAttachments")) {
                            attachmentArray = jsonObject.getJSONArray("selectAttachments");
                        }
                        for (int i = 0; i < messageArray.length(); i++) {
                            InformationMessageEntry entry = getMessageEntryFromJson((JSONObject) messageArray.get(i), attachmentArray);
                            reciveLists.add(entry);
                        }

                        // reviceloadmorenum is reset to 0 by every full reload, so ad05 is
                        // requested only once per refresh cycle. Later pages skip it.
                        if(reviceloadmorenum==0){
                            getAdServer("ad05", "recive");
                            reviceloadmorenum++;
                        }

                    }
                } catch (
                        Exception e) {
                    e.printStackTrace();
                }
                // The boolean tells the adapter which list it is showing: true for the receive
                // list and false for the send list.
                adapter.setMessageEntryList(reciveLists, true);
                lv_list.stopLoadMore();
            }
        }

    };

    //刷新发件箱消息
    WebServiceListenerXml sendLisenerRefresh = new WebServiceListenerXml() {
        @Override
        public void onComplete(String result) {
            if (result != null) {
                if (sendLists == null) {
                    sendLists = new ArrayList<InformationMessageEntry>();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("000".equals(jsonObject.getString("returnCode"))) {
                        JSONArray messageArray = jsonObject.getJSONArray("selectMyInfo");
                        JSONArray attachmentArray = null;
                        if (jsonObject.has("selectAttachments")) {
                            attachmentArray = jsonObject.getJSONArray("selectAttachments");
                        }
                        for (int i = 0; i < messageArray.length(); i++) {
                            InformationMessageEntry entry = getMessageEntryFromJson((JSONObject) messageArray.get(i), attachmentArray);
                            sendLists.add(entry);
                        }

                        if(sendloadmorenum==0){
                            getAdServer("ad05", "send");
                            sendloadmorenum++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.setMessageEntryList(sendLists,false);
                lv_list.stopLoadMore();
            }
        }
    };


    //消息发件箱消息
    WebServiceListenerXml sendlisener = new WebServiceListenerXml() {

        @Override
        public void onComplete(String result) {
            if (result != null) {
                if (sendLists == null) {
                    sendLists = new ArrayList<InformationMessageEntry>();
                }
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    if ("000".equals(jsonObject.getString("returnCode"))) {
                        JSONArray messageArray = jsonObject.getJSONArray("selectMyInfo");
                        JSONArray attachmentArray = null;
                        if (jsonObject.has("selectAttachments")) {
                            attachmentArray = jsonObject.getJSONArray("selectAttachments");
                        }
                        sendLists.clear();
                        for (int i = 0; i < messageArray.length(); i++) {
                            InformationMessageEntry entry = getMessageEntryFromJson((JSONObject) messageArray.get(i), attachmentArray);
                            sendLists.add(entry);
                        }
                        // Reset before the ad request, because adLisener increments adlistcount
                        // for each ad row it inserts into the freshly cleared list.
                        adlistcount=0;
                        getAdServer("ad04", "send");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lv_list.stopRefresh();
                adapter.setMessageEntryList(sendLists,false);
                // Reset even when the response failed, so the next load-more asks for ad05 again.
                sendloadmorenum=0;
                adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Full reload of the receive feed, mirroring sendlisener. It clears reciveLists on a "000"
     * code, resets adlistcount, requests an ad04 row and re-arms the ad05 request.
     */
    WebServiceListenerXml reciveLisener = new WebServiceListenerXml() {
        @Override
        public void onComplete(String result) {
            if (result != null) {
                if (reciveLists == null) {
                    reciveLists = new ArrayList<InformationMessageEntry>();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("000".equals(jsonObject.getString("returnCode"))) {
                        JSONArray messageArray = jsonObject.getJSONArray("selectTxyInfo");
                        JSONArray attachmentArray = null;
                        if (jsonObject.has("selectAttachments")) {
                            attachmentArray = jsonObject.getJSONArray("selectAttachments");
                        }
                        reciveLists.clear();
                        for (int i = 0; i < messageArray.length(); i++) {
                            InformationMessageEntry entry = getMessageEntryFromJson((JSONObject) messageArray.get(i), attachmentArray);
                            reciveLists.add(entry);
                        }
                        adlistcount=0;
                        getAdServer("ad04", "recive");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.setMessageEntryList(reciveLists,true);
                lv_list.stopRefresh();
                reviceloadmorenum=0;
            }
        }
    };


    /**
     * 将json转为实体
     */
    private InformationMessageEntry getMessageEntryFromJson(JSONObject object, JSONArray attachmentArray) {
        InformationMessageEntry entry = new InformationMessageEntry();
        try {
            entry.setCreate_time(object.getString("CREATE_TIME"));
            entry.setCuid(object.getString("CUID"));
            entry.setInfo_title(object.getString("INFO_TITLE"));
            entry.setInfo_type(object.getString("INFO_TYPE"));
            entry.setInfo_content(object.getString("INFO_CONTENT"));
            entry.setCreate_user_name(object.getString("CREATE_USER_NAME"));
            entry.setTenant_id(object.getString("TENANT_ID"));
            entry.setRelease_time(object.getString("RELEASE_TIME"));
            entry.setCreate_user(object.getString("CREATE_USER"));
            entry.setDesc2(object.getString("DES2"));
            entry.setDesc1(object.getString("DES1"));
            entry.setSelfclick(object.getString("SELF_CLICK"));

            // Empty DES8, TOTALNUMBER and READNUMBER become "0". onItemClick later runs
            // Integer.parseInt on DES8 and READNUMBER, and an empty string would throw there.
            if("".equals(object.getString("DES8"))){
                entry.setDesc8("0");
            }else{
                entry.setDesc8(object.getString("DES8"));
            }
            if("".equals(object.getString("TOTALNUMBER"))){
                entry.setTotalnumber("0");
            }else{
                entry.setTotalnumber(object.getString("TOTALNUMBER"));
            }

            if("".equals(object.getString("READNUMBER"))){
                entry.setReadnumber("0");
            }else{
                entry.setReadnumber(object.getString("READNUMBER"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scans the whole attachment array for every message, so the cost is messages ×
        // attachments. An attachment is kept only when its TABLE_ID equals the entry's CUID.
        if (attachmentArray != null) {
            for (int j = 0; j < attachmentArray.length(); j++) {
                try {

                    Gson gson = new Gson();
                    String att = attachmentArray.get(j).toString();
                    FileResultBean attachment = gson.fromJson(att, FileResultBean.class);
                    if (entry.getCuid().equals(attachment.getTABLE_ID())) {
                        entry.getSelectFileResult().add(attachment);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return entry;
    }

    //数据初始化
    private void initData() {
        //获取到跳转过来的Intent对象
        Intent intent = getIntent();
        String ID = intent.getStringExtra("ID");
        if(ID!=null){
            ProjectApplication.deletChatNew(ID);
        }
    }


    //初始化自定义组件
    private void initView() {
        // Looks up the views, decides whether the add button is shown, and attaches the adapter.
        // It also starts the first load, so it must run after the preferences are read in
        // onCreate.
        tab_move = (TextView) this.findViewById(R.id.tv_add);
        bt_myrecived = (Button) this.findViewById(R.id.bt_myrecived);
        bt_mysend = (Button) this.findViewById(R.id.bt_mysend);
        lv_list = (AbPullListView) this.findViewById(R.id.lv_list);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

        lv_list.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        lv_list.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        // Re-reads the same "type" key that onCreate stored in the type field, so it holds the
        // same value.
        String thisType = PrefsUtils.readPrefs(getApplicationContext(), "type");

        // The add button shows only when type is not "1012" and the RoleMenu preference contains
        // that exact id string.
        if("1012".equals(thisType)){

            tab_move.setVisibility(View.GONE);
        }else {
            String rolemenu = PrefsUtils.readPrefs(getApplicationContext(), "RoleMenu");
            if(!rolemenu.contains("14032420042858080")){
                tab_move.setVisibility(View.GONE);
            }else{
                tab_move.setVisibility(View.VISIBLE);
            }
        }

        // The bottom bar and its two buttons are always hidden. onClick also has no case for their
        // ids.
        ll_bottom.setVisibility(View.GONE);
        bt_mysend.setVisibility(View.GONE);
        bt_myrecived.setVisibility(View.GONE);

        tab_title_name = (TextView) findViewById(R.id.tv_title_name);
        tab_title_name.setText("班级通知");
        tab_back_button = (RelativeLayout) findViewById(R.id.rr_title_back);

        // The adapter has to exist before any request starts, because every response listener
        // calls it.
        adapter = new InformationListAdapter(this);
        lv_list.setAdapter(adapter);

        //判断返回值，取消消息正在显示的小红点显示
        String name = getIntent().getStringExtra("name");
        if(name!=null && !"".equals(name)){
            ProjectApplication.deletChatNew(name);
        }


        //按登录用户类型加载消息
        if("1010".equals(type)){
            //初始化发件箱消息数据
            getInfoTeacherFromServer(0, 10, true,false);
        }
        if("1012".equals(type)){
            //初始化家长接收的消息数据
            getInfoParentFromServer(0, 10, true, false);
        }
    }

    /**
     * Both the add screen and the detail screen are started with requestCode 1. A full reload
     * happens only when the returning screen sets a result intent, since data must be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            if("1010".equals(type)){
                getInfoTeacherFromServer(0,10,true,false);
            }else{
                getInfoParentFromServer(0, 10, true, true);
            }
        }
    }

    /**
     * Full load of the receive feed. It uses the mAccounts and TENANT_ID cached in onCreate, plus
     * ORG_IDS read from preferences now, and hands the result to reciveLisener, which replaces the
     * list.
     */
    private void getInfoParentFromServer(int startNum, int endNum, boolean isShow, boolean isSheep) {
        String ORG_IDS = PrefsUtils.readPrefs(this, "ORG_IDS");
        JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(reciveLisener, this, isShow, isSheep);
        if(LogUtils.DEBUG){
            jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        }
        jsonAsynTask.setEndPoint(Constants.endPoint1);
        if(LogUtils.DEBUG){
            jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        }
        jsonAsynTask.setArg0("TxyInfo");
        jsonAsynTask.setArg1("selectTxyInfoService");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "1014");
        map.put("orgIds", ORG_IDS);
        map.put("operatorId", mAccounts);
        if (endNum==0) {
            map.put("limitStr", "limit " + startNum);
        } else {
            map.put("limitStr", "limit "+ startNum + ", " + endNum);
        }
        map.put("tenantId", TENANT_ID);
        jsonAsynTask.setParams(map);
        jsonAsynTask.execute();
    }

    /**
     * Full load of the send feed through selectMyInfoService. Unlike the receive query, it sends
     * "userid" instead of "operatorId" and no "orgIds", and its result goes to sendlisener.
     */
    private void getInfoTeacherFromServer(int startNum, int endNum, boolean isShow, boolean isSheep) {
        JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(sendlisener, this, isShow, isSheep);
        if(LogUtils.DEBUG){
            jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        }
        jsonAsynTask.setEndPoint(Constants.endPoint1);
        if(LogUtils.DEBUG){
            jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        }

        jsonAsynTask.setArg0("TxyInfo");
        jsonAsynTask.setArg1("selectMyInfoService");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "1014");
        map.put("tenantId", TENANT_ID);
        map.put("userid",mAccounts);
        if (endNum==0) {
            map.put("limitStr", "limit " + startNum);
        } else {
            map.put("limitStr", "limit "+ startNum + ", " + endNum);
        }
        jsonAsynTask.setParams(map);
        jsonAsynTask.execute();
    }

    /**
     * Sends a clickTxyInfoService request for the given message cuid, with a new id from
     * KeyUtil.getTableID. The reply goes to addClickLisener, which does nothing with it.
     */
    private void addClickNumber(String cuid) {
        String tableId = KeyUtil.getTableID()+"";
        JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(addClickLisener, getApplicationContext(), false, false);
        if(LogUtils.DEBUG){
            jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        }
        jsonAsynTask.setEndPoint(Constants.endPoint1);
        if(LogUtils.DEBUG){
            jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        }
        jsonAsynTask.setArg0("TxyInfo");
        jsonAsynTask.setArg1("clickTxyInfoService");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id",tableId);
        map.put("cuid", cuid);
        map.put("type", "1014");
        map.put("operatorId", mAccounts);
        map.put("tenantId", TENANT_ID);
        map.put("utype",type);
        jsonAsynTask.setParams(map);
        jsonAsynTask.execute();
    }

    /**
     * Ignores the click-count response, so a failed call has no visible effect.
     */
    WebServiceListenerXml addClickLisener = new WebServiceListenerXml() {

        @Override
        public void onComplete(String result) {


        }
    };


    //刷新发件箱消息
    protected void getSendInfoFromServerRefresh(int startNum, int endNum, boolean isShow, boolean isSheep) {

        if (sendLists == null) {
            sendLists = new ArrayList<InformationMessageEntry>();
        }
        JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(sendLisenerRefresh, this, isShow,
                isSheep);
        if(LogUtils.DEBUG){
            jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        }
        jsonAsynTask.setEndPoint(Constants.endPoint1);
        if(LogUtils.DEBUG){
            jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        }

        jsonAsynTask.setArg0("TxyInfo");
        jsonAsynTask.setArg1("selectMyInfoService");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "1014");
        map.put("userid", mAccounts);
        map.put("tenantId", TENANT_ID);
        if (endNum==0) {
            map.put("limitStr", "limit " + startNum);
        } else {
            map.put("limitStr", "limit "+ startNum + ", " + endNum);
        }
        jsonAsynTask.setParams(map);
        jsonAsynTask.execute();

    }

    /**
     * The back area finishes the activity. The add button first checks connectivity and shows the
     * no-network toast if offline, otherwise it opens the add screen for a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rr_title_back:
                finish();
                break;
            case R.id.tv_add:
                if (!NetworkUtils.checkNet(this)) {
                    Toast.makeText(ClassNewsPublishListActivity.this, R.string.nonet, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ClassNewsPublishListActivity.this, AddClassNewsPublishActivity.class);
                // requestCode is 1, which onActivityResult checks before reloading.
                startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * onItemClick changes entries in place before opening the detail screen. Notifying the adapter
     * here redraws the updated counters when this screen comes back.
     */
    @Override
    protected void onRestart() {
        adapter.notifyDataSetChanged();
        super.onRestart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Row positions are one ahead of adapter indices, matching the header view that
        // getHeaderView exposes.
        InformationMessageEntry entry = (InformationMessageEntry) adapter.getItem(position-1);
        String adstr = null;

        // Ad rows carry isAd "1" or "2" from adLisener, while message rows leave it null. When
        // offline, neither branch runs, so a tap does nothing.
        if (NetworkUtils.checkNet(getApplicationContext())) {
            adstr = entry.getIsAd();
            if(adstr!=null){
                String ad_num = entry.getADP_NUM();
                String ad_cuid = entry.getCUID();
                //处理广告跳转逻辑
                if( ad_cuid!=null ){
                    getClickAdnum(ad_num, ad_cuid);//调用广告点击量的接口
                }
                String adurl = entry.getLINK_SRC();
                if(!"".equals(adurl)){
                    Intent intentad = new Intent(this,WebViewActivity.class);
                    intentad.putExtra("url",adurl);
                    intentad.putExtra("activity","ClassNewsPublishListActivity");
                    startActivity(intentad);
                }
                // Returns so that an ad row never reaches the counter parsing below, since ad rows
                // have no read counts set.
                return;
            }
        }

        if (NetworkUtils.checkNet(getApplicationContext())) {
            // Counts go up only on the first tap of an entry whose SELF_CLICK was "0". For
            // example, readnumber 3 and DES8 5 become 4 and 6, and SELF_CLICK becomes "1", so a
            // second tap changes nothing. A readnumber of exactly 1 is left as it is.
            if("1012".equals(type)){//家长端
                String self = entry.getSelfclick();

                //添加多次点击阅读量
                if("0".equals(self)){
                    int readnumber = Integer.parseInt(entry.getReadnumber());
                    int clickNumber = Integer.parseInt(entry.getDesc8());
                    if(readnumber!=1){
                        entry.setReadnumber((readnumber+1)+"");
                    }
                    entry.setDesc8((clickNumber+1)+"");
                }
                entry.setSelfclick("1");

                Intent intent = new Intent(this, ClassNewsPublishDetailActivity.class);
                // school_id is filled by getAdServer, so it stays null until the first successful
                // list load has requested an ad.
                intent.putExtra("school_Id",school_id);
                intent.putExtra("messageEntry", entry);
                startActivityForResult(intent, requestCode);
            }else if("1010".equals(type)){
                String self = entry.getSelfclick();
                int clickNumber = Integer.parseInt(entry.getDesc8());
                //添加多次点击阅读量
                if("0".equals(self)){
                    int readnumber = Integer.parseInt(entry.getReadnumber());
                    if(readnumber!=1){
                        entry.setReadnumber((readnumber+1)+"");
                    }
                }
                entry.setDesc8((clickNumber+1)+"");
                entry.setSelfclick("1");

                Intent intent = new Intent(this, ClassNewsPublishDetailActivity.class);
                intent.putExtra("school_Id",school_id);
                intent.putExtra("messageEntry", entry);
                startActivity(intent);
            }

        }

    }



    // 记录广告点击量的接口
    private void getClickAdnum(String ad_num, String ad_cuid) {

        JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(addAdClickLisener, getApplicationContext(),
                false, false);
        jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        jsonAsynTask.setArg0("TxyAd");
        jsonAsynTask.setArg1("clickAdService");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("adp_num", ad_num);
        map.put("cuid", ad_cuid);
        jsonAsynTask.setParams(map);
        jsonAsynTask.execute();

    }

    WebServiceListenerXml addAdClickLisener = new WebServiceListenerXml() {

        @Override
        public void onComplete(String result) {
        }
    };



    /**
     * adnum and typestr hold the slot ("ad04"/"ad05") and target list ("recive"/"send") of the
     * latest ad request, and adLisener reads them. school_id is the first SCHOOLID entry used for
     * that request.
     */
    private String  school_id,adnum,schoolidlist,typestr;

    private int reviceloadmorenum=0,sendloadmorenum=0; //接收和发送广告限制，只请求一次

    /**
     * Shared by the add and detail launches, so onActivityResult cannot tell which of the two
     * returned.
     */
    private int requestCode = 1;

    /**
     * Number of ad rows in the current list since its last full reload. It is subtracted from the
     * adapter count so the server offset counts messages only.
     */
    private int adlistcount;

    /**
     * One list per feed. Full loads clear them, load-more appends to them, and adLisener inserts
     * ad rows into them.
     */
    protected ArrayList<InformationMessageEntry> reciveLists;
    private ArrayList<InformationMessageEntry> sendLists;

    //获取广告
    private void getAdServer(String ad, String type) {

        adnum=ad;
        typestr = type;

        JsonAsynTaskXml jsonAsynTask = new JsonAsynTaskXml(adLisener, this, false,
                false);
        jsonAsynTask.setEndPoint("http://ws.school-app.example/ws/service/commonService");
        jsonAsynTask.setArg0("TxyAd");
        jsonAsynTask.setArg1("getAdByAdpNumService");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("adp_num", ad);
        // Multi-valued preferences are comma-separated, and only the first value is sent: "12,34"
        // gives "12". The same applies to province, city and area below.
        if(schoolidlist.contains(",")){
            String [] spiltschoolid = schoolidlist.split(",");
            school_id = spiltschoolid[0];
        }else{
            school_id = schoolidlist;
        }
        map.put("schoolId", school_id);
        String provincelist = PrefsUtils.readPrefs(this, "PROVINCE");
        String citylist = PrefsUtils.readPrefs(this, "CITY");
        String arealist = PrefsUtils.readPrefs(this, "DISTRICT");
        String province = null, city = null, area = null;
        if (provincelist.contains(",")) {
            province = provincelist.split(",")[0];
        } else {
            province = provincelist;
        }
        if (citylist.contains(",")) {
            city = citylist.split(",")[0];
        } else {
            city = citylist;
        }

        if (arealist.contains(",")) {
            area = arealist.split(",")[0];
        } else {
            area = arealist;
        }
        map.put("province", province);
        map.put("city", city);
        map.put("area", area);
        jsonAsynTask.setParams(map);
        jsonAsynTask.execute();
    }


    /**
     * Builds up to two ad rows from the reply: the first "getAd" item (isAd "1") and the first
     * "getAdp" default slot (isAd "2"). Both go into the same index, so when both exist the
     * default row ends up above the real ad and adlistcount rises by 2.
     */
    WebServiceListenerXml adLisener = new WebServiceListenerXml() {

        @Override
        public void onComplete(String result) {

            try {
                if (result != null) {
                    JSONObject object = new JSONObject(result);
                    if ("000".equals(object.getString("returnCode"))) {
                        JSONArray array = object.getJSONArray("getAdp");
                        // Both arrays are read with getJSONArray. If either key is missing an
                        // exception is thrown, it is caught below, and no ad row is added.
                        JSONArray adArray = object.getJSONArray("getAd");
                        if(adArray.length()!=0){
                            InformationMessageEntry entry = new InformationMessageEntry();
                            entry.setCheckAd(true);
                            entry.setIsAd("1");
                            entry.setCUID(adArray.getJSONObject(0).getString("CUID"));
                            entry.setADP_NUM(adArray.getJSONObject(0).getString("ADP_NUM"));
                            entry.setTITLE(adArray.getJSONObject(0).getString("TITLE"));
                            entry.setCLICK_NUM(adArray.getJSONObject(0).getString("CLICK_NUM"));
                            entry.setIMG_PATH(adArray.getJSONObject(0).getString("IMG_PATH"));
                            entry.setLINK_SRC(adArray.getJSONObject(0).getString("LINK_SRC"));
                            entry.setCLICK_NUM(adArray.getJSONObject(0).getString("CLICK_NUM"));
                            // ad04 is inserted at index 1 only when the list has 1 to 10 rows,
                            // copying the create_time of row 0. Larger lists, and empty ones, get
                            // no ad04 row.
                            if("ad04".equals(adnum)){
                                if("recive".equals(typestr)){
                                    if (reciveLists.size() > 0 && reciveLists.size() < 11) {
                                        entry.setCreate_time(reciveLists.get(0).getCreate_time());
                                        reciveLists.add(1, entry);
                                        adapter.setMessageEntryList(reciveLists,true);
                                        adlistcount = adlistcount+1;
                                    }
                                }else if("send".equals(typestr)){
                                    if (sendLists.size() > 0&& sendLists.size() < 11) {
                                        entry.setCreate_time(sendLists.get(0).getCreate_time());
                                        sendLists.add(1, entry);
                                        adapter.setMessageEntryList(sendLists,false);
                                        adlistcount = adlistcount+1;
                                    }
                                }
                            }else if("ad05".equals(adnum)){
                                if("recive".equals(typestr)){
                                    if (reciveLists.size() > 12) {
                                        entry.setCreate_time(reciveLists.get(11).getCreate_time());
                                        reciveLists.add(12, entry);
                                        adapter.setMessageEntryList(reciveLists,true);
                                        adlistcount = adlistcount+1;
                                    }
                                }else if("send".equals(typestr)){
                                    if (sendLists.size() > 12) {
                                        entry.setCreate_time(sendLists.get(11).getCreate_time());
                                        sendLists.add(12, entry);
                                        adapter.setMessageEntryList(sendLists,false);
                                        adlistcount = adlistcount+1;
                                    }
                                }
                            }
                        }
                        // The default slot row uses DEFAULT_IMG_PATH and DEFAULT_SRC as its image
                        // and link, with the same size and index rules as the real ad above.
                        if(array.length()!=0){
                            InformationMessageEntry entry = new InformationMessageEntry();
                            entry.setCheckAd(true);
                            entry.setIsAd("2");
                            entry.setADP_NUM(array.getJSONObject(0).getString("ADP_NUM"));
                            entry.setADP_WIDTH(array.getJSONObject(0).getString("ADP_WIDTH"));
                            entry.setADP_HEIGHT(array.getJSONObject(0).getString("ADP_HEIGHT"));
                            entry.setCLICK_NUM(array.getJSONObject(0).getString("CLICK_NUM"));
                            entry.setIMG_PATH(array.getJSONObject(0).getString("DEFAULT_IMG_PATH"));
                            entry.setLINK_SRC(array.getJSONObject(0).getString("DEFAULT_SRC"));


                            if("ad04".equals(adnum)){
                                if("recive".equals(typestr)){
                                    if (reciveLists.size() > 0&& reciveLists.size() < 11) {
                                        entry.setCreate_time(reciveLists.get(0).getCreate_time());
                                        reciveLists.add(1, entry);
                                        adapter.setMessageEntryList(reciveLists,true);
                                        adlistcount = adlistcount+1;
                                    }
                                }else if("send".equals(typestr)){
                                    if (sendLists.size() > 0&& sendLists.size() < 11) {
                                        entry.setCreate_time(sendLists.get(0).getCreate_time());
                                        sendLists.add(1, entry);
                                        adapter.setMessageEntryList(sendLists,false);
                                        adlistcount = adlistcount+1;
                                    }
                                }
                            }else if("ad05".equals(adnum)){
                                if("recive".equals(typestr)){
                                    if (reciveLists.size() > 12) {
                                        entry.setCreate_time(reciveLists.get(11).getCreate_time());
                                        reciveLists.add(12, entry);
                                        adapter.setMessageEntryList(reciveLists,true);
                                        adlistcount = adlistcount+1;
                                    }
                                }else if("send".equals(typestr)){
                                    if (sendLists.size() > 12) {
                                        entry.setCreate_time(sendLists.get(11).getCreate_time());
                                        sendLists.add(12, entry);
                                        adapter.setMessageEntryList(sendLists,false);
                                        adlistcount = adlistcount+1;
                                    }
                                }
                            }

                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    };

}
