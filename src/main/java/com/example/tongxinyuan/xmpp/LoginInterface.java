/*
 * Logs a user in on a background thread, first through a SOAP web service and then on the XMPP
 * server. The service answers with one JSON document holding the user record, organisations,
 * schools, contacts, chat rooms and either child or position data, and that data is stored in
 * preferences, files and local databases. If the server's device code does not match this device,
 * a lock screen opens instead and the login stops. The caller's Handler receives only empty
 * messages carrying integer codes: 1 once the XMPP login succeeds, and various others for each way
 * it can fail.
 */
package com.example.tongxinyuan.xmpp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.entry.UserRoomInfo;
import com.example.tongxinyuan.net.SoapHeader;
import com.example.tongxinyuan.service.ChatService;
import com.example.tongxinyuan.service.KeepService;
import com.example.tongxinyuan.service.SaveOfflineMessageService;
import com.example.tongxinyuan.sqlite.DBConst;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.activity.LoginLockActivity;
import com.minovan.txy.bean.ContactBean;
import com.minovan.txy.bean.ContactGroupBean;
import com.minovan.txy.bean.LongitudeLatitudeBean;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class LoginInterface extends Thread {
	/**
	 * These fields are all set by updateTypesByNet before the worker thread starts, and afterwards
	 * only that thread reads them.
	 */
	private Activity context;
	private Handler handler;
	private String mAccounts;
	private String mPassword ;
	/**
	 * When this equals "fromloginlock", the device-code check in getUserInfo is skipped, so a
	 * login started from the lock screen cannot send the user back to it.
	 */
	private String from;
	private final static String TAG="LoginInterface";

	/**
	 * The instance is handed to a new Thread as its Runnable, so run executes off the caller's
	 * thread and every outcome reaches the caller only through the handler.
	 */
	public void updateTypesByNet(Activity context, String mAccounts,
			String mPassword, Handler handler,String from) {
		this.context = context;
		this.from=from;
		this.mAccounts = mAccounts;
		this.mPassword = mPassword;
		this.handler = handler;
		new Thread(this).start();
	}

	@Override
	public void run() {
		// The account is written to preferences before the request is sent, so even a failed login
		// overwrites the stored account.
		PrefsUtils.writePrefs(context,"mAccounts", mAccounts);
		getUserInfo();
	}

	private void getUserInfo() {
		try {
			// arg0 and arg1 choose the remote service and method, arg2 sends the credentials as
			// semicolon-separated key=value pairs, and arg3 asks for the reply as JSON.
			SoapObject request = new SoapObject("http://agent.service.emss.zk.com/","execute");
			request.addProperty("arg0", "txyUserinfo");
			request.addProperty("arg1", "selectLoginInfoService");
			request.addProperty("arg2", "username=" + mAccounts + ";password="
					+ mPassword );
			request.addProperty("arg3", "json");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;
			Element[] header = SoapHeader.getElement(mAccounts);
			envelope.headerOut = header;
			HttpTransportSE ts = new HttpTransportSE(
					"https://ws.example/zk-ws/service/commonService", 20000);
			ts.call(null, envelope);
			String result = envelope.getResponse().toString();
			LogUtils.e("logininter", result);
			JSONObject rootJson = new JSONObject(result);
			String returnCode = rootJson.getString("returnCode");
			// Only the return code "000" counts as success; any other code sends message 3.
			if ("000".equals(returnCode)) {
				JSONArray selectUserInfo = rootJson
						.getJSONArray("selectUserInfo");
				if (selectUserInfo.length() != 0) {
					String IMEI = selectUserInfo.getJSONObject(0).getString(
							"IMEI");
					
					//判断是否需要校验
					if(!"fromloginlock".equals(from)){
						String usernum=PrefsUtils.readPrefs(context, "usernum");
						if("".equals(usernum)&&!"".equals(IMEI)){   //获取本地是否有校验的手机号
                         TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);      
			             String   ben_imei= tm.getDeviceId(); 
						     // On a mismatch the lock activity receives the account, the server
						     // code and the password, and the method returns without sending any
						     // handler message.
						     if(!IMEI.equals(ben_imei)){
						     	Intent intent=new Intent(context,LoginLockActivity.class);
						     	intent.putExtra("mAccounts", mAccounts);
						     	intent.putExtra("code", IMEI);
						     	intent.putExtra("password", mPassword);
						     	context.startActivity(intent);
						     	return;
						     }
						}
					}
					
					
					String TYPE = selectUserInfo.getJSONObject(0).getString(
							"TYPE");
					String TENANT_ID = selectUserInfo.getJSONObject(0)
							.getString("TENANT_ID");
					String MOBILE = selectUserInfo.getJSONObject(0).getString(
							"MOBILE");
					String NAME = selectUserInfo.getJSONObject(0).getString(
							"NAME");
					// ISAD is optional, so a missing key throws inside this block and the
					// exception is swallowed, which leaves any earlier "ISAD" preference
					// unchanged.
					try {
						String ISAD = selectUserInfo.getJSONObject(0)
								.getString("ISAD");
						PrefsUtils.writePrefs(context,"ISAD", ISAD);
					} catch (Exception e) {
					}
					
					
					
					
					
					String SCHOOLID = "";
					String ORG_IDS = "";
					String ORG_NAMES = "";
					String COMPANY_NAME = "";
					String PROVINCE = "";
					String CITY = "";
					String DISTRICT = "";
					
					// Everything that is stored, plus the XMPP login, takes place only when at
					// least one organisation is returned; when there is none, message 7 is sent
					// instead.
					if (rootJson.getJSONArray("selectOrgInfo").length() != 0) {
						//保存年级部门信息
							for(int i=0;i<rootJson.getJSONArray("selectOrgInfo").length();i++){
								ORG_IDS += rootJson.getJSONArray("selectOrgInfo").getJSONObject(i).getString("ORG_ID");
								ORG_NAMES += rootJson.getJSONArray("selectOrgInfo").getJSONObject(i).getString("ORG_NAME");
								if (i<rootJson.getJSONArray("selectOrgInfo").length()-1) {
									ORG_IDS += ",";
									ORG_NAMES += ",";
								}
							}
						
						
						JSONArray selectSchoolInfo = rootJson
								.getJSONArray("selectSchoolInfo");
						if (selectSchoolInfo.length() != 0) {
							
							ArrayList<LongitudeLatitudeBean> temp=new ArrayList<LongitudeLatitudeBean>();
							// The five comma-joined strings run in parallel, with position i in
							// each belonging to school i; for two schools, SCHOOLID becomes
							// "S1,S2" and CITY "C1,C2".
							for (int i = 0; i < selectSchoolInfo.length(); i++) {
								LongitudeLatitudeBean longitudeLatitudeBean=new LongitudeLatitudeBean();
								
								COMPANY_NAME += selectSchoolInfo.getJSONObject(i)
										.getString("SCHOOL_NAME");
								SCHOOLID += selectSchoolInfo.getJSONObject(i)
										.getString("SCHOOL_ID");
								PROVINCE += selectSchoolInfo.getJSONObject(i)
										.getString("PROVINCE");
								CITY += selectSchoolInfo.getJSONObject(i).getString(
										"CITY");
								DISTRICT += selectSchoolInfo.getJSONObject(i)
										.getString("DISTRICT");
								if (i != (selectSchoolInfo.length() - 1)) {
									COMPANY_NAME += ",";
									SCHOOLID += ",";
									PROVINCE += ",";
									CITY += ",";
									DISTRICT += ",";
								}
								
								
								String WD = selectSchoolInfo.getJSONObject(i)
										.getString("WD");
								String JD = selectSchoolInfo.getJSONObject(i)
										.getString("JD");
								String ST1 = selectSchoolInfo.getJSONObject(i)
										.getString("ST1");
								String ST2 = selectSchoolInfo.getJSONObject(i)
										.getString("ST2");
								String ET1 = selectSchoolInfo.getJSONObject(i)
										.getString("ET1");
								String ET2 = selectSchoolInfo.getJSONObject(i)
										.getString("ET2");
								
								
								longitudeLatitudeBean.setET1(ET1);				
								longitudeLatitudeBean.setET2(ET2);				
								longitudeLatitudeBean.setJd(JD);				
								longitudeLatitudeBean.setST1(ST1);				
								longitudeLatitudeBean.setST2(ST2);				
								longitudeLatitudeBean.setWd(WD);		
							    temp.add(longitudeLatitudeBean);
							}
							// The per-school coordinate and time beans and the raw school JSON are
							// saved to files whose keys start with the account, so each account
							// keeps its own copy.
							FileUtils.wirteListObject(temp, context, mAccounts+"jdwdtime");
							FileUtils.wirteStringObject(selectSchoolInfo.toString(), context, mAccounts+"selectSchoolInfo");
						}
						PrefsUtils.writePrefs(context,"type", TYPE);
						PrefsUtils.writePrefs(context, "company_name", COMPANY_NAME);
						PrefsUtils.writePrefs(context, "TENANT_ID",TENANT_ID);
						PrefsUtils.writePrefs(context, "MOBILE", MOBILE);
						PrefsUtils.writePrefs(context, "nikeName",NAME);
						PrefsUtils.writePrefs(context,"SCHOOLID", SCHOOLID);
						PrefsUtils.writePrefs(context, "ORG_IDS", ORG_IDS);
						PrefsUtils.writePrefs(context, "ORG_NAMES", ORG_NAMES);
						PrefsUtils.writePrefs(context, "PROVINCE", PROVINCE);
						PrefsUtils.writePrefs(context,"CITY", CITY);
						PrefsUtils.writePrefs(context, "DISTRICT", DISTRICT);
						// listContactList的分组
						JSONArray listContactList = rootJson
								.getJSONArray("listContactList");
						ArrayList<String> groupNameList = new ArrayList<String>();
						//把通讯录中的分组放到list中
						for (int i = 0; i < listContactList.length(); i++) {
							JSONObject contactJson = listContactList
									.getJSONObject(i);
							String GROUPNAME = contactJson.getString("GROUPNAME");
							if (!groupNameList.contains(GROUPNAME)&&!"".equals(GROUPNAME)) {
								groupNameList.add(GROUPNAME);
							}
						}
						// 通讯录人数，将这个分组中的联系人放到这个分组中
						ArrayList<ContactGroupBean> contactGroupBeanList = new ArrayList<ContactGroupBean>();
						// For each group the whole contact list is scanned again, so the work
						// grows as groups times contacts.
						for (int i = 0; i < groupNameList.size(); i++) {
							//分组名称
							String groupName = groupNameList.get(i);
							ContactGroupBean contactGroupBean = new ContactGroupBean();
							//分组名称
							contactGroupBean.setGROUPNAME(groupName);
							// 设置分组内的列表
							ArrayList<ContactBean> contactBeanList = new ArrayList<ContactBean>();
							//查找通讯录中有没有这个分组
							for (int j = 0; j < rootJson.getJSONArray(
									"listContactList").length(); j++) {
								JSONObject contactJson = rootJson
										.getJSONArray("listContactList")
										.getJSONObject(j);
								//分组名称
								String CGROUPNAME = contactJson.getString("GROUPNAME");
								// 姓名
								String CNAME = contactJson.getString("NAME");
								// 手机号
								String CMOBILE = contactJson.getString("MOBILE");
								// 类型
								String CTYPE = contactJson.getString("TYPE");
								
								//是否安装app
								String CISAPP = contactJson.getString("ISAPP");
								// 头衔
								String CPOSITION = contactJson.getString("POSITION");
								//openfire账号
								String COPERATOR_ID = contactJson.getString("OPERATOR_ID");
								//如果满足和第i的的一样，那我们就按这个通讯录分组来
								if (groupName.equals(CGROUPNAME)) {
									ContactBean contactBean = new ContactBean();
									contactBean.setISAPP(CISAPP);
									contactBean.setMOBILE(CMOBILE);
									contactBean.setNAME(CNAME);
									contactBean.setOPERATOR_ID(COPERATOR_ID);
									contactBean.setTYPE(CTYPE);
									contactBean.setPOSITION(CPOSITION);
                                   
									// 排除自己
									if (mAccounts.equals(COPERATOR_ID)) {
										contactGroupBean.setEXITS(true);
									} else {
										contactBeanList.add(contactBean);
									}

								}

							}

							contactGroupBean.setContactBeanList(contactBeanList);
							contactGroupBeanList.add(contactGroupBean);
						}

						// The grouped contacts replace whatever was saved under the key formed
						// from the account and "contact".
						FileUtils.wirteObject(contactGroupBeanList, context,
								mAccounts + "contact");

						//群
						JSONArray selectRoomByUser = rootJson.getJSONArray("selectRoomByUser");
						ArrayList<UserRoomInfo> userRoomInfoList = new ArrayList<UserRoomInfo>();
						for (int i = 0; i < selectRoomByUser.length(); i++) {
							JSONObject roomInfo = (JSONObject) selectRoomByUser.get(i);
							UserRoomInfo userRoomInfo = new UserRoomInfo();
							// 群名称
							userRoomInfo.setNAME(roomInfo.getString("NAME"));
							userRoomInfo.setCREATEUSERJID(roomInfo.getString("CREATEUSERJID"));
							userRoomInfo.setNATURALNAME(roomInfo.getString("NATURALNAME"));
							JSONArray roomMember = roomInfo.getJSONArray("ROOM_MEMBER");
							String tempMember = "";
							// Each member JID is followed by a comma and the last comma is trimmed
							// off, so members a and b give "a,b"; a room with no members gets an
							// empty string.
							for(int j=0;j<roomMember.length();j++){
								JSONObject tempMemberObject = (JSONObject) roomMember.get(j);
								String jid = tempMemberObject.getString("JID");
									tempMember += jid+",";
							}
							if(tempMember.length()>0){
								tempMember = tempMember.substring(0, tempMember.length()-1);
							}
							userRoomInfo.setROOM_MEMBER(tempMember);
							userRoomInfoList.add(userRoomInfo);
						}
						// Earlier rows of type '-1' are deleted only when the response holds at
						// least one room, so an empty room list leaves the old rows in place.
						if(userRoomInfoList.size()!=0){
							DBManager db=DBManager.getDbInstance(context, DBConst.CHAT);
							//删除之前的
							db.execSQL("delete from T_CHAT where type = '-1'");
							for (int i = 0; i < userRoomInfoList.size(); i++) {
								String naturalname = userRoomInfoList.get(i).getNATURALNAME();
								String name = userRoomInfoList.get(i).getNAME();
								String createuserjid = userRoomInfoList.get(i).getCREATEUSERJID();
								String userJids = userRoomInfoList.get(i).getROOM_MEMBER();
								// Each room is stored with type "-1" under the JID formed from its
								// name, "@zkGroupChat." and the openfire host.
								DBConst.setListChat14(context, "", naturalname, "",
										name + "@zkGroupChat." + Constants.openfireIp, "-1", "",
										"", userJids, createuserjid);
							}
						}
						
						// The raw room JSON is saved whether or not the database was updated.
						FileUtils.wirteStringObject(selectRoomByUser.toString(), context, mAccounts + "room");
						
						// 存放孩子的信息
						if ("1012".equals(TYPE)) {
							String noButtons=selectUserInfo.getJSONObject(0).getString("NO_BUTTONS");
							String noQunliao=selectUserInfo.getJSONObject(0).getString("NO_QUNLIAO");
							String noParents=selectUserInfo.getJSONObject(0).getString("NO_PARENTS");
							PrefsUtils.writePrefs(context, "noButtons", noButtons);
							PrefsUtils.writePrefs(context, "noQunliao", noQunliao);
							PrefsUtils.writePrefs(context, "noParents", noParents);
							JSONArray selectChildrenInfo = rootJson
									.getJSONArray("selectChildrenInfo");
							// The child table is cleared only when the response contains children,
							// and then rewritten from the response.
							if (selectChildrenInfo.length() != 0) {
								DBManager dbManager = DBManager.getDbInstance(
										context, "CHILD");
								dbManager.delete("delete  from child");
								for (int i = 0; i < selectChildrenInfo.length(); i++) {
									String SNAME = selectChildrenInfo
											.getJSONObject(i).getString("SNAME");
									String SNUMBER = selectChildrenInfo
											.getJSONObject(i).getString("SNUMBER");
									String CHILDORGNAME = selectChildrenInfo
											.getJSONObject(i).getString("CHILDORGNAME");
									String CHILDORG = selectChildrenInfo
											.getJSONObject(i).getString("CHILDORG");
									String CUID = selectChildrenInfo
											.getJSONObject(i).getString("CUID");
									String PTITLE = selectChildrenInfo
											.getJSONObject(i).getString("PTITLE");
									ContentValues contValuesType = new ContentValues();

									contValuesType.put("SNAME", SNAME);
									contValuesType.put("SNUMBER", SNUMBER);
									contValuesType.put("CHILDORGNAME", CHILDORGNAME);
									contValuesType.put("CHILDORG", CHILDORG);
									contValuesType.put("desc1", mAccounts);
									contValuesType.put("CUID", CUID);
									dbManager.insert(contValuesType, "CHILD");
									// These preferences are overwritten on every pass, so when
									// there are several children the last one in the array wins.
									PrefsUtils.writePrefs(context, "childname", SNAME);
									PrefsUtils.writePrefs(context, "SNUMBER",SNUMBER);
									PrefsUtils.writePrefs(context, "CHILDORG",CHILDORG);
									PrefsUtils.writePrefs(context, "CUID",CUID);
									PrefsUtils.writePrefs(context, "PTITLE",PTITLE);
								}
							}
							loginOpenFire();
						} else {
							String role_name = "";
							JSONArray selectPositionInfo = rootJson
									.getJSONArray("selectPositionInfo");
							if (selectPositionInfo.length() != 0) {
								// Only the first position is read; a code missing from the chain
								// below leaves role_name empty, and that empty string is still
								// written.
								String POSITION = selectPositionInfo
										.getJSONObject(0).getString("POSITION");
								if ("1001".equals(POSITION)) {
									role_name = "校长";
								} else if ("1002".equals(POSITION)) {
									role_name = "副校长(业务)";
								} else if ("1003".equals(POSITION)) {
									role_name = "副校长(后勤)";
								} else if ("1004".equals(POSITION)) {
									role_name = "保健医生";
								} else if ("1005".equals(POSITION)) {
									role_name = "食堂负责人";
								} else if ("1006".equals(POSITION)) {
									role_name = "园长";
								} else if ("1007".equals(POSITION)) {
									role_name = "副园长(业务)";
								} else if ("1008".equals(POSITION)) {
									role_name = "副园长(后勤)";
								} else if ("1009".equals(POSITION)) {
									role_name = "年级组长";
								} else if ("1010".equals(POSITION)) {
									role_name = "年级副组长";
								} else if ("1011".equals(POSITION)) {
									role_name = "班主任";
								} else if ("1012".equals(POSITION)) {
									role_name = "教师";
								} else if ("1014".equals(POSITION)) {
									role_name = "食堂工作人员";
								} else if ("1015".equals(POSITION)) {
									role_name = "办公室";
								}else if("1016".equals(POSITION)){
									role_name = "其他";
								}
								PrefsUtils.writePrefs(context, "role_name",
										role_name);
							}

							// 存放菜单栏的数据到lcoal
							JSONArray selectMenuInfo = rootJson
									.getJSONArray("selectMenuInfo");
							// The menu array is stored in preferences as its raw JSON text.
							PrefsUtils.writePrefs(context, "RoleMenu",
									selectMenuInfo.toString());
							//存放部门信息到grade数据库
							DBManager dbManager = DBManager.getDbInstance(context, "GRADE");
							// Organisations whose ORGID already exists in the GRADE database are
							// skipped and never updated, so this step only adds rows.
							ArrayList<String> classOrgId = dbManager.queryClassOrgId();

							for(int i=0;i<rootJson.getJSONArray("listChildOrg").length();i++){
								if(!classOrgId.contains(rootJson.getJSONArray("listChildOrg").getJSONObject(i).getString("ORGID"))){
									ContentValues contValuesType = new ContentValues();
									contValuesType.put("TYPE", rootJson.getJSONArray("listChildOrg").getJSONObject(i).getString("ORGTYPE"));
									contValuesType.put("ORG_ID", rootJson.getJSONArray("listChildOrg").getJSONObject(i).getString("ORGID"));
									contValuesType.put("ORG_NAME", rootJson.getJSONArray("listChildOrg").getJSONObject(i).getString("ORGNAME"));
									contValuesType.put("desc1", rootJson.getJSONArray("listChildOrg").getJSONObject(i).getString("PARENTORGID"));
									dbManager.insert(contValuesType, "GRADE");
								}
							}
							
									
							loginOpenFire();
						}
					} else {
						handler.sendEmptyMessage(7);
					}

				} else {
					handler.sendEmptyMessage(4);
				}
			} else {
				handler.sendEmptyMessage(3);
			}
		} catch (IOException e) {
			if (e.getMessage() != null
					&& e.getMessage().contains("HTTP request failed")) {
				handler.sendEmptyMessage(4);
			} else {
				handler.sendEmptyMessage(5);
			}
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			handler.sendEmptyMessage(5);
			e.printStackTrace();
		} catch (JSONException e) {
			handler.sendEmptyMessage(3);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(8);
		}
	}

	/**
	 * Starts the chat and offline-message services, logs the shared XMPP connection in with the
	 * same credentials, and then signals message 1. Any exception stops both services, closes the
	 * shared connection and sends message 3.
	 */
	private void loginOpenFire() {
		Intent intentSer = new Intent(context, ChatService.class);
		Intent intentSaveOffline = new Intent(context,
				SaveOfflineMessageService.class);
		try {
			intentSer.putExtra("login", "login");
			context.startService(intentSer);
			intentSaveOffline.putExtra("result", "login");
			context.startService(intentSaveOffline);

			// The connection is shared through XmppConnection; an open connection is dropped
			// first, so the login that follows always runs on a fresh connect.
			XMPPConnection conn = XmppConnection.getConnection();
			if (conn != null && conn.isConnected()) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					LogUtils.e(TAG, e.getMessage());
					// A failed disconnect sends message 3, but the method still carries on with
					// the login below.
					handler.sendEmptyMessage(3);
				}
			}
			if (conn == null) {
				handler.sendEmptyMessage(3);
			} else {
				// After the disconnect above, isConnected is false, so the usual path is connect
				// followed by login; the else-if branch only runs when the disconnect left the
				// connection open.
				if (!conn.isAuthenticated() && conn != null) {
					if (!conn.isConnected()) {
						conn.connect();
						if (!conn.isAuthenticated()) {
							conn.login(mAccounts, mPassword);
						}
					} else if (!conn.isAuthenticated()) {
						conn.login(mAccounts, mPassword);
					}
				}
				// Only after authentication does the keep service start and the login broadcast go
				// out.
				Intent intentKeep = new Intent(context, KeepService.class);
				context.startService(intentKeep);
				Intent intent = new Intent("com.android.recive");
				intent.putExtra("login", "login");
				context.sendBroadcast(intent);
				// The global login flag and message 1 are set before the vCard is fetched, so the
				// vCard lookup takes place after success has already been signalled.
				Constants.isLogin = true;
				handler.sendEmptyMessage(1);
				String vcard = XmppService.getVCard(conn, mAccounts + "@"
						+ Constants.openfireIp);
				// A null vCard is stored as "1", so the "nodis" preference always ends up with a
				// value.
				PrefsUtils.writePrefs(context, "nodis", vcard == null ? "1" : vcard);
			}

		} catch (Exception e) {// 登录失败
			LogUtils.e(TAG, e.getMessage());
			// Both services started at the top are stopped, so a failed login leaves none of them
			// running.
			context.stopService(intentSer);
			context.stopService(intentSaveOffline);
			XmppConnection.closeConnection();
			handler.sendEmptyMessage(3);
		}
	}
}
