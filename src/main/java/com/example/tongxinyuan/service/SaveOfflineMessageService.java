/*
 * Turns a stored server reply of offline messages into local rows and notifications.
 * onStartCommand takes the reply JSON from preferences and, on one background thread, parses the
 * XMPP stanzas of four lists. Chat stanzas go through saveMessage, and attendance and system
 * stanzas through saveSystemInfo; both add a ChatEy to the static buffer offlineMessageLiat, while
 * information stanzas are written at once by saveNormalMesage. The buffer is then inserted into
 * the database and the buffered ids and five notice counts are passed to
 * ProjectApplication.setListChatNew; if any of the four lists had entries, a broadcast is sent and
 * the buffer is cleared. Picture and voice rows also post to the static handler, which downloads
 * the file to the path stored in the row, and a group not yet in T_CHAT gets a row whose member
 * list getRoomInfo fetches over SOAP on its own thread.
 */
package com.example.tongxinyuan.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.entry.FileMessageBean;
import com.example.tongxinyuan.net.SoapHeader;
import com.example.tongxinyuan.sqlite.DBConst;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.minovan.txy.bean.ChatEy;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @Description: 离线消息存储在本地数据库
 * @className: SaveOfflineMessageService
 */
public class SaveOfflineMessageService extends Service {

    /**
     * The running instance, set in onCreate. saveMessage, seacheRoomFromChat and the end-of-run
     * broadcast use it as their Context, so it is null until the service has been created.
     */
    private static SaveOfflineMessageService context;
    /**
     * MESSAGEID of the first entry of the last non-empty listOfflineMsgIds. A run with an empty id
     * list leaves it unchanged, so that run's broadcast carries the earlier value, or null if none
     * was ever set.
     */
    String offlineMeseagelist;
    /**
     * Shared buffer of rows waiting for the database. saveMessage and saveSystemInfo append to it,
     * and the save run inserts the whole list, then clears it after the broadcast step.
     */
    static List<ChatEy> offlineMessageLiat = new ArrayList<ChatEy>();
    /**
     * Runs the save commands one after another, so that no two runs fill, insert and clear the
     * shared buffer at the same time.
     */
    private static final ExecutorService saveThread = Executors.newSingleThreadExecutor();
    /**
     * Re-read from preferences by onCreate, onStartCommand, saveSystemInfo and saveNormalMesage.
     * It forms the second half of single chat ids and the userId of every buffered row.
     */
    private static String mAccounts;//保存当前用户
    /**
     * Refreshed in saveMessage and sent in the SOAP request of getRoomInfo, whose thread reads the
     * static field at the moment it builds the request.
     */
    private static String TENANT_ID;//当前租户

    /**
     * Returns the instance stored by onCreate, or null before the service has been created.
     */
    public static SaveOfflineMessageService getSaveOfflineMessageService() {
        return context;
    }

    /**
     * Holds first the command extra and then, for a save command, the stored reply JSON. The
     * queued task reads this field when it starts, not when it is queued.
     */
    private String result;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system can receive a null intent; such a start does
        // nothing.
        if (intent != null) {
            mAccounts = PrefsUtils.readPrefs(context, "mAccounts");

            result = intent.getStringExtra("result");
            // Any other value of the extra, including a missing one, queues no work.
            if ("save".equals(result)) {

                // The extra only selects the action. The payload itself is the JSON saved in
                // preferences under "Result".
                result = PrefsUtils.readPrefs(
                        SaveOfflineMessageService.getSaveOfflineMessageService(),
                        "Result");

                LogUtils.e("SaveOfflineMessageService", "进到了SaveOfflineMessageService了");
                // Tasks run in submission order on the one executor thread, so saveSystemInfo and
                // saveNormalMesage, which are not synchronized, are called here from a single
                // thread.
                saveThread.execute(new Runnable() {
                    public void run() {
                        try {
                            JSONObject rootObject = new JSONObject(result);
                            // Only a returnCode of "000" is processed. getJSONArray throws when
                            // any of the six arrays is absent, which ends the run at the catch
                            // below before anything is saved.
                            if ("000".equals(rootObject.getString("returnCode"))) {
                                JSONArray listOfflineMsg = rootObject.getJSONArray("listOfflineMsg");// 单聊消息
                                JSONArray listOfflineInfo = rootObject.getJSONArray("listOfflineInfo");// 资讯消息
                                JSONArray listOfflineAttMsgJSONArray = rootObject.getJSONArray("listOfflineAttMsg");// 考勤消息
                                JSONArray listOfflineSysMsgJSONArray = rootObject.getJSONArray("listOfflineSysMsg");// 系统消息
                                JSONArray listOfflineMsgIds = rootObject.getJSONArray("listOfflineMsgIds");// 离线消息id列表
                                JSONArray getInfoNum = rootObject.getJSONArray("getInfoNum");// 存储通知的数量
                                // These locals carry over between stanzas and loops, but each is
                                // set again before it is used.
                                String offlinemassge = "";
                                String messageidcode = "";
                                String creattime = "";
                                String from = "";
                                String body = "";
                                String packetID = "";
                                String to = "";
                                String nikeName = "";
                                String subject = "";

                                // 保存单聊离线消息
                                for (int i = 0; i < listOfflineMsg.length(); i++) {
                                    // Each entry needs CREATE_TIME and STANZA; a missing key ends
                                    // the whole run. The time is passed on as the row time.
                                    JSONObject OfflineMsgOBJ = (JSONObject) listOfflineMsg.get(i);
                                    creattime = OfflineMsgOBJ.getString("CREATE_TIME");
                                    offlinemassge = OfflineMsgOBJ.getString("STANZA");
                                    // If resetParser returns null, the next call throws and the
                                    // whole run stops at the catch.
                                    XmlPullParser parser = resetParser(new StringReader(offlinemassge));
                                    int eventType = parser.getEventType();
                                    // Walks every event of the stanza. Each start tag named
                                    // message is handed to Smack, which reads up to its end tag,
                                    // so one STANZA string may yield more than one message.
                                    do {
                                        if (eventType == XmlPullParser.START_TAG) {
                                            if (parser.getName().equals("message")) {
                                                Message message = (Message) PacketParserUtils
                                                        .parseMessage(parser);
                                                body = message.getBody();
                                                packetID = message.getPacketID();
                                                to = message.getTo();

                                                // Groupchat and other types are dropped, as is a
                                                // chat whose XML has the zk:txy:room namespace. What
                                                // remains goes to saveMessage, which chooses single
                                                // or group by whether a subject is set.
                                                if (message.getType() == Message.Type.chat) {
                                                    if (!message.toXML().contains(
                                                            "xmlns=\"zk:txy:room\"")) {
                                                        subject = message.getSubject();
                                                        from = message.getFrom();
                                                        // A chat without a body is skipped; the later stanzas
                                                        // and lists are still saved.
                                                        if (body != null) {
                                                            // 获取昵称
                                                            JSONObject nikeNameObj = new JSONObject(body);
                                                            // The body must be JSON with a nikeName key.
                                                            // Otherwise the JSONException ends the whole run,
                                                            // not only this message.
                                                            nikeName = nikeNameObj.getString("nikeName");
                                                            saveMessage(from, body, packetID, to,
                                                                    subject, creattime, nikeName);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        eventType = parser.next();
                                    } while (eventType != XmlPullParser.END_DOCUMENT);
                                }

                                // 保存资讯消息
                                for (int i = 0; i < listOfflineInfo.length(); i++) {
                                    // Only STANZA is read from these entries; the stored time
                                    // comes from createTime inside the body.
                                    offlinemassge = ((JSONObject) listOfflineInfo.get(i)).getString("STANZA");
                                    XmlPullParser parser = resetParser(new StringReader(offlinemassge));
                                    int eventType = parser.getEventType();
                                    do {
                                        if (eventType == XmlPullParser.START_TAG) {
                                            if (parser.getName().equals("message")) {
                                                Message message = (Message) PacketParserUtils.parseMessage(parser);
                                                body = message.getBody();
                                                packetID = message.getPacketID();
                                                to = message.getTo();
                                                subject = message.getSubject();
                                                from = message.getFrom();

                                                // saveNormalMesage writes to the database at once
                                                // and catches its own errors. A bad information body
                                                // therefore loses only that item and adds nothing to
                                                // the buffer.
                                                saveNormalMesage(from, body, packetID, to, subject, getApplicationContext());
                                            }
                                        }
                                        eventType = parser.next();
                                    } while (eventType != XmlPullParser.END_DOCUMENT);
                                }

                                // 保存智慧考勤消息
                                for (int i = 0; i < listOfflineAttMsgJSONArray.length(); i++) {
                                    // Attendance entries are buffered through saveSystemInfo. Only
                                    // the body and packet id are read from the stanza, and the
                                    // time comes from CREATE_TIME.
                                    JSONObject OfflineMsgOBJ = (JSONObject) listOfflineAttMsgJSONArray.get(i);
                                    offlinemassge = OfflineMsgOBJ.getString("STANZA");
                                    creattime = OfflineMsgOBJ.getString("CREATE_TIME");
                                    XmlPullParser parser = resetParser(new StringReader(offlinemassge));
                                    int eventType = parser.getEventType();
                                    do {
                                        if (eventType == XmlPullParser.START_TAG) {
                                            if (parser.getName().equals("message")) {
                                                Message message = (Message) PacketParserUtils
                                                        .parseMessage(parser);
                                                body = message.getBody();
                                                packetID = message.getPacketID();
                                                saveSystemInfo("智慧考勤", body, creattime,
                                                        packetID, getApplicationContext());
                                            }
                                        }
                                        eventType = parser.next();

                                    } while (eventType != XmlPullParser.END_DOCUMENT);
                                }

                                // 保存系统通知
                                for (int i = 0; i < listOfflineSysMsgJSONArray.length(); i++) {
                                    JSONObject OfflineMsgOBJ = (JSONObject) listOfflineSysMsgJSONArray.get(i);
                                    offlinemassge = OfflineMsgOBJ.getString("STANZA");
                                    creattime = OfflineMsgOBJ.getString("CREATE_TIME");
                                    XmlPullParser parser = resetParser(new StringReader(offlinemassge));
                                    int eventType = parser.getEventType();
                                    do {
                                        if (eventType == XmlPullParser.START_TAG) {
                                            if (parser.getName().equals("message")) {
                                                Message message = (Message) PacketParserUtils.parseMessage(parser);
                                                body = message.getBody();
                                                packetID = message.getPacketID();
                                                // Same path as attendance, but under the label 系统通知,
                                                // which saveSystemInfo turns into that row name.
                                                saveSystemInfo("系统通知", body, creattime, packetID, getApplicationContext());
                                            }
                                        }
                                        eventType = parser.next();
                                    } while (eventType != XmlPullParser.END_DOCUMENT);
                                }

                                // 保存离线消息到数据库
                                DBManager.intsertChat(context, offlineMessageLiat);
                                // By this point the buffered rows have gone to
                                // DBManager.intsertChat, and information items were written
                                // earlier by saveNormalMesage. Only the first object of getInfoNum
                                // is used.
                                if (getInfoNum.length() > 0) {
                                    // Each of NUM1 to NUM5 is read from that first object. A
                                    // missing key, or a value that is not an integer, ends the run
                                    // before the broadcast.
                                    String num1 = ((JSONObject) rootObject.getJSONArray("getInfoNum")
                                            .get(0)).getString("NUM1");
                                    String num2 = ((JSONObject) rootObject.getJSONArray("getInfoNum")
                                            .get(0)).getString("NUM2");
                                    String num3 = ((JSONObject) rootObject.getJSONArray("getInfoNum")
                                            .get(0)).getString("NUM3");
                                    String num4 = ((JSONObject) rootObject.getJSONArray("getInfoNum")
                                            .get(0)).getString("NUM4");
                                    String num5 = ((JSONObject) rootObject.getJSONArray("getInfoNum")
                                            .get(0)).getString("NUM5");

                                    // 把最新消息放集合中
                                    if (Integer.parseInt(num1) > 0) {
                                        // Only positive counts are passed on. NUM1 "3" gives
                                        // setListChatNew("普通资讯", 3), while "0" passes nothing.
                                        ProjectApplication.setListChatNew("普通资讯", Integer.parseInt(num1));
                                    }
                                    if (Integer.parseInt(num2) > 0) {
                                        ProjectApplication.setListChatNew("健康食谱", Integer.parseInt(num2));
                                    }
                                    if (Integer.parseInt(num3) > 0) {
                                        ProjectApplication.setListChatNew("卫生保健", Integer.parseInt(num3));
                                    }
                                    if (Integer.parseInt(num4) > 0) {
                                        ProjectApplication.setListChatNew("校内通知", Integer.parseInt(num4));
                                    }
                                    if (Integer.parseInt(num5) > 0) {
                                        ProjectApplication.setListChatNew("班级通知", Integer.parseInt(num5));
                                    }
                                }

                                if (listOfflineMsgIds.length() > 0) {
                                    // Only the first id object is read. Its MESSAGEID is kept in
                                    // the field so the broadcast below can carry it.
                                    messageidcode = ((JSONObject) rootObject.getJSONArray("listOfflineMsgIds")
                                            .get(0)).getString("MESSAGEID");
                                    offlineMeseagelist = messageidcode;
                                }

                                // 保存离线消息完毕后发送广播
                                if (listOfflineMsg.length() != 0 || listOfflineInfo.length() != 0
                                        || listOfflineSysMsgJSONArray.length() != 0
                                        || listOfflineAttMsgJSONArray.length() != 0) {

                                    // 把最新消息放集合中
                                    for (int i = 0; i < offlineMessageLiat.size(); i++) {
                                        // A single chat id is sender&account, so the part before &
                                        // is the sender: "u1@h&u2@h" gives "u1@h". Group and
                                        // system ids contain no &, so they are passed whole.
                                        ProjectApplication.setListChatNew(offlineMessageLiat.get(i).getId().split("&")[0]);
                                    }
                                    // The buffer is cleared only on this branch, after the insert
                                    // and marking. When all four lists are empty, nothing was
                                    // buffered in this run.
                                    offlineMessageLiat.clear();

                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.tongxinyuan.saveoffline");
                                    // Receivers get the last known MESSAGEID under
                                    // offlineMeseagelist. Non-zero getInfoNum counts alone do not
                                    // trigger this broadcast.
                                    intent.putExtra("offlineMeseagelist", offlineMeseagelist);
                                    context.sendBroadcast(intent);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure above lands here and ends the run, skipping every later
                            // step, including clearing the buffer.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // Returns the base Service result; the task queued above runs independently of this
        // return.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates a fresh pull parser over reader. Namespace processing makes getName return the local
     * name, so a prefixed message element still matches "message". On any setup failure it returns
     * null rather than throwing.
     */
    public static XmlPullParser resetParser(Reader reader) {
        XmlPullParser parser = null;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(reader);
        } catch (Exception xppe) {
            xppe.printStackTrace();
            parser = null;
        }
        return parser;
    }

    /**
     * Builds root/name+suffix, where name is only the last path segment of messageId. "a/b/m9"
     * with ".jpg" gives root/m9.jpg, and a null id becomes "null.jpg" through String.valueOf.
     */
    private static File messageFile(String root, String messageId, String suffix) {
        String name = new File(String.valueOf(messageId)).getName();
        return new File(root, name + suffix);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android runs this before onStartCommand. The static helpers read preferences and the
        // database through this context, so they depend on it.
        context = this;
        mAccounts = PrefsUtils.readPrefs(context, "mAccounts");
    }

    /**
     * Bound to the Looper of the thread that first loads this class. The what codes posted to it
     * are 2 for a single picture, 3 for a picture with map, 4 for group voice, 5 for a group
     * picture and 6 for single voice. It fetches the file the row shows from where the sender
     * uploaded it (Constants.chatFilePath + sender + "/" + messageId + extension), then tells the
     * lists.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // obj is the six-string array built in saveMessage. Only m[0], the body, and m[1], the
            // bare sender or room address, are read here.
            String[] m = (String[]) msg.obj;
            // The body is parsed again only for messageId. That raw id goes into the URL, while
            // the local file name keeps only its last path segment.
            String messageId = new Gson().fromJson(m[0], FileMessageBean.class).getMessageId();
            // Codes 4 and 6 are voice and go to record_root_path as .amr; every other code is a
            // picture saved under pic_sendroot_path as .jpg.
            String suffix = msg.what == 4 || msg.what == 6 ? ".amr" : ".jpg";
            File file = messageFile(".amr".equals(suffix) ? Constants.record_root_path
                    : Constants.pic_sendroot_path, messageId, suffix);
            // Only the part of m[1] before @ is used. For example, m[1] "u1@h", id "m9" and code 6
            // request chatFilePath + "u1/m9.amr" and write record_root_path/m9.amr.
            new AsyncHttpClient().get(Constants.chatFilePath + m[1].split("@")[0] + "/" + messageId + suffix,
                    new FileAsyncHttpResponseHandler(file) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File response) {
                            // Sent through the application object, since this static handler holds
                            // no reference to the service.
                            ProjectApplication.getApplication().sendBroadcast(new Intent(Constants.message));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            // A failed download is only logged. The row saved earlier keeps its
                            // file path, and nothing is retried.
                            LogUtils.e("SaveOfflineMessageService", "download failed: " + statusCode);
                        }
                    });
        }
    };

    /**
     * @param from     单独聊天时：发给你的人的id；群聊时：房间id
     * @param body     消息体
     * @param packetID 消息标示
     * @param to       单独聊天时：你的id
     * @param subject  群聊时，从服务器得到的subject
     * @param time     保存的时间，也就是消息在服务器保留的时间
     */
    public static synchronized void saveMessage(String from, String body, String packetID,
                                                String to, String subject, String time, String nikeName) {
        // Refreshed here so that getRoomInfo, started further down, sends the current tenant.
        TENANT_ID = PrefsUtils.readPrefs(context, "TENANT_ID");

        ChatEy chat = new ChatEy();// 用于保存离线消息到本地数据库
        // Drops the resource after /, so "u1@h/phone" becomes "u1@h". A null from throws here.
        String bareFrom = from.split("/")[0];
        // This test holds exactly when subject is null, so any non-null subject, even an empty
        // one, takes the group branch.
        if (subject == null && !"".equals(subject)) {// 单人聊天
            // Single chat rows use sender&account as id, which the save run later splits on & to
            // get the sender back.
            String id = bareFrom + "&" + mAccounts;
            // A body without the text messageId produces no row at all.
            if (body.contains("messageId")) {// 多种类型聊天消息

                Gson gson = new Gson();
                FileMessageBean fileMessageBean = gson.fromJson(body, FileMessageBean.class);
                // Type 1000 is stored as a picture: Info holds the local file path, Desc10 is
                // "pic", and code 2 asks the handler to download it.
                if ("1000".equals(fileMessageBean.getType())) {// 图片
                    File file = messageFile(Constants.pic_sendroot_path, fileMessageBean.getMessageId(),
                            ".jpg");
                    // The folders and an empty file are created only when the parent folder is
                    // missing. If the folder exists, the file is left to the download. Errors are
                    // printed and the row is still saved.
                    if (!file.getParentFile().exists()) {
                        try {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    chat.setDesc1("");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10("pic");
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName(nikeName);
                    chat.setInfo(file.getAbsolutePath());
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("1000");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime("");
                    offlineMessageLiat.add(chat);

                    android.os.Message msg = new android.os.Message();
                    // Built the same way for every download code; the handler reads only the first
                    // two entries.
                    msg.obj = new String[]{body, bareFrom, id, packetID, time, nikeName};
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else if ("2000".equals(fileMessageBean.getType())) {// 图片带地址
                    // Type 2000 differs from 1000 only in Desc10, which holds the map value of the
                    // body, and in handler code 3. The row type stays "1000".
                    File file = messageFile(Constants.pic_sendroot_path, fileMessageBean.getMessageId(),
                            ".jpg");
                    if (!file.getParentFile().exists()) {
                        try {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    chat.setDesc1("");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10(fileMessageBean.getMap());
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName(nikeName);
                    chat.setInfo(file.getAbsolutePath());
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("1000");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime("");
                    offlineMessageLiat.add(chat);

                    android.os.Message msg = new android.os.Message();
                    msg.obj = new String[]{body, bareFrom, id, packetID, time, nikeName};
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else if ("1".equals(fileMessageBean.getType())) {
                    // Types 1, 30000 and 5 are stored as text: Info and Desc3 both hold the raw
                    // body, and no file or download is involved.
                    chat.setDesc1("");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10("txt");
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName(nikeName);
                    chat.setInfo(body);
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("1");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime("");
                    offlineMessageLiat.add(chat);

                } else if ("30000".equals(fileMessageBean.getType())) {
                    chat.setDesc1("");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10("txt");
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName(nikeName);
                    chat.setInfo(body);
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("30000");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime("");
                    offlineMessageLiat.add(chat);
                } else if ("5".equals(fileMessageBean.getType())) {

                    chat.setDesc1("");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10("txt");
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName(nikeName);
                    chat.setInfo(body);
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("5");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime("");
                    offlineMessageLiat.add(chat);
                } else {
                    // Any other type, including a body with no type field, is treated as voice:
                    // type "3", Desc1 "1", the .amr path in Info, timeLength in MicTime and
                    // handler code 6.
                    File file = messageFile(Constants.record_root_path, fileMessageBean.getMessageId(),
                            ".amr");
                    if (!file.getParentFile().exists()) {
                        try {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    chat.setDesc1("1");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10(".amr");
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName(nikeName);
                    chat.setInfo(file.getAbsolutePath());
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("3");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime(fileMessageBean.getTimeLength());
                    offlineMessageLiat.add(chat);

                    android.os.Message msg = new android.os.Message();
                    msg.obj = new String[]{body, bareFrom, id, packetID, time, nikeName};
                    msg.what = 6;
                    handler.sendMessage(msg);
                }
            }
        } else {// 群聊
            String roomId = "";
            String roomName = "";
            String createUserJid = "";
            try {
                // The subject must be JSON with roomId, roomName and createUserJid. If parsing
                // fails, the values stay empty and the id below becomes "@zkGroupChat." plus
                // Constants.openfireIp.
                JSONObject rootObject = new JSONObject(subject);
                roomId = rootObject.getString("roomId");
                roomName = rootObject.getString("roomName");
                createUserJid = rootObject.getString("createUserJid");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: roomId "r7" gives "r7@zkGroupChat." + Constants.openfireIp, the key for the
            // room row and for every message of that room.
            String id = roomId + "@" + "zkGroupChat." + Constants.openfireIp;

            // A room not yet in T_CHAT gets its row and a background member fetch. This happens
            // even when the body then yields no message row.
            if (!seacheRoomFromChat(id)) {
                DBConst.setListChat17(context, "", "", "", "", "", createUserJid, "", "", "", "", "", "1", "", roomName, "", "",
                        id, "-1", mAccounts, packetID, "");
                // getRoomInfo returns at once, so its member update may land after this message is
                // buffered.
                getRoomInfo(id, context);
            }
            // Only group types 4, 10000, 2000, 2, 30000 and 5 produce a row. Unlike the single
            // branch there is no fallback, so any other type is dropped.
            if (body.contains("messageId")) {// 多种类型聊天消息

                Gson gson = new Gson();
                FileMessageBean fileMessageBean = gson.fromJson(body, FileMessageBean.class);

                // Group voice is stored like single voice, but with type "4", an empty Name and
                // handler code 4.
                if ("4".equals(fileMessageBean.getType())) {// 群语音
                    File file = messageFile(Constants.record_root_path, fileMessageBean.getMessageId(),
                            ".amr");
                    if (!file.getParentFile().exists()) {
                        try {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    chat.setDesc1("1");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10(".amr");
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName("");
                    chat.setInfo(file.getAbsolutePath());
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("4");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime(fileMessageBean.getTimeLength());
                    offlineMessageLiat.add(chat);

                    android.os.Message msg = new android.os.Message();
                    msg.obj = new String[]{body, bareFrom, id, packetID, time, nikeName};
                    msg.what = 4;
                    handler.sendMessage(msg);
                } else if ("10000".equals(fileMessageBean.getType())) {// 群图片
                    // Group picture: row type "10000", Desc10 "pic", handler code 5.
                    File file = messageFile(Constants.pic_sendroot_path, fileMessageBean.getMessageId(),
                            ".jpg");
                    if (!file.getParentFile().exists()) {
                        try {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    chat.setDesc1("");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10("pic");
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName("");
                    chat.setInfo(file.getAbsolutePath());
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("10000");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime("");
                    offlineMessageLiat.add(chat);

                    android.os.Message msg = new android.os.Message();
                    msg.obj = new String[]{body, bareFrom, id, packetID, time, nikeName};
                    msg.what = 5;
                    handler.sendMessage(msg);
                } else if ("2000".equals(fileMessageBean.getType())) {// 群图片带地址
                    // As in the single branch, 2000 is stored with row type "1000" and the map
                    // value in Desc10, and uses handler code 3.
                    File file = messageFile(Constants.pic_sendroot_path, fileMessageBean.getMessageId(),
                            ".jpg");
                    if (!file.getParentFile().exists()) {
                        try {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    chat.setDesc1("");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10(fileMessageBean.getMap());
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName("");
                    chat.setInfo(file.getAbsolutePath());
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("1000");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime("");
                    offlineMessageLiat.add(chat);

                    android.os.Message msg = new android.os.Message();
                    msg.obj = new String[]{body, bareFrom, id, packetID, time, nikeName};
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else if ("2".equals(fileMessageBean.getType())) {

                    // Group text types 2, 30000 and 5 store the raw body as Info, with an empty
                    // Name and no download.
                    chat.setDesc1("");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10("txt");
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName("");
                    chat.setInfo(body);
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("2");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime("");
                    offlineMessageLiat.add(chat);

                } else if ("30000".equals(fileMessageBean.getType())) {

                    chat.setDesc1("");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10("txt");
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName("");
                    chat.setInfo(body);
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("30000");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime("");
                    offlineMessageLiat.add(chat);
                } else if ("5".equals(fileMessageBean.getType())) {

                    chat.setDesc1("");
                    chat.setDesc2("");
                    chat.setDesc3(body);
                    chat.setDesc4("");
                    chat.setDesc5("");
                    chat.setDesc6("");
                    chat.setDesc7("");
                    chat.setDesc8("");
                    chat.setDesc9("");
                    chat.setDesc10("txt");
                    chat.setNikeName(nikeName);
                    chat.setDelete("1");
                    chat.setUser(bareFrom);
                    chat.setName("");
                    chat.setInfo(body);
                    chat.setTime(time);
                    chat.setId(id);
                    chat.setType("5");
                    chat.setUserId(mAccounts);
                    chat.setMessageId(packetID);
                    chat.setMicTime("");
                    offlineMessageLiat.add(chat);
                }

            }

        }
    }

    /**
     * 查询某聊天室是否存在
     *
     * @param id 查询的条件
     * @return true存在，false不存在
     */
    public static boolean seacheRoomFromChat(String id) {
        // Uses the static context, so onCreate must have run. The answer decides whether
        // saveMessage creates the room row.
        DBManager dBManager = DBManager.getDbInstance(context, "T_CHAT");
        return dBManager.queryRoomFromChat(id);
    }

    // 获取群成员并保存
    private static void getRoomInfo(final String roomjid, final Context context) {
        // Each call starts its own thread, so several new rooms in one run start several requests
        // at once.
        new Thread() {
            @Override
            public void run() {
                try {
                    final SoapObject request = new SoapObject("http://agent.service.example/", "execute");
                    request.addProperty("arg0", "TxyMucroom");
                    request.addProperty("arg1", "selectRoomByNameService");
                    request.addProperty("arg2", "roomjid=" + roomjid.split("@")[0]);
                    request.addProperty("arg3", "json");
                    request.addProperty("arg4", "tenantId=" + TENANT_ID);
                    final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapSerializationEnvelope.VER10);
                    envelope.bodyOut = request;
                    // 声明一个SOAP的头信息
                    Element[] header = SoapHeader.getElement(mAccounts);
                    // 将头信息传入
                    envelope.headerOut = header;
                    final HttpTransportSE ts = new HttpTransportSE("http://ws.service.example/ws/service/commonService");
                    // With a null SOAP action the envelope is posted to the endpoint and the reply
                    // is read back into it. I/O errors reach the catch blocks below.
                    ts.call(null, envelope);
                    // 获取返回的数据
                    String result = envelope.getResponse().toString();

                    LogUtils.e("个人的聊天信息", result);
                    if (result != null) {
                        try {
                            JSONObject rootObject = new JSONObject(result);
                            JSONArray selectRoomUserByName = rootObject
                                    .getJSONArray("selectRoomUserByName");
                            String temp = "";
                            // Each JID is appended with a comma, so a and b give "a,b,", which the
                            // substring below trims to "a,b".
                            for (int i = 0; i < selectRoomUserByName.length(); i++) {
                                String jid = ((JSONObject) selectRoomUserByName.get(i))
                                        .getString("JID") + ",";
                                temp = temp + jid;
                            }

                            // 将群成员保存到本地数据库
                            if (!"".equals(temp)) {
                                // Runs only when at least one JID came back; an empty member list
                                // leaves the room row untouched.
                                temp = temp.substring(0, temp.length() - 1);
                                DBManager dbManager = DBManager.getDbInstance(context,
                                        "T_CHAT");

                                ContentValues contentValue = new ContentValues();
                                contentValue.put("desc4", temp);

                                // The list is written to desc4 of the T_CHAT row whose type is
                                // '-1' and whose id is the full room address passed in.
                                dbManager.update(contentValue, "type = '-1' and id = ? ",
                                        new String[]{roomjid}, "T_CHAT");
                            }

                            // Sent after any reply that parses, even one with no members. A reply
                            // without selectRoomUserByName throws JSONException and sends nothing.
                            context.sendBroadcast(new Intent(Constants.message));

                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    // Any other failure, such as a null response, is only printed.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 保存系统消息 智慧考勤、系统通知
     */
    public static void saveSystemInfo(String type, String messageBody, String time, String packetID, Context context) {
        // Refreshes the shared account field, which the row's User and UserId take.
        mAccounts = PrefsUtils.readPrefs(context, "mAccounts");

        // Not synchronized; in this file it is called only from the single save thread.
        ChatEy chat = new ChatEy();
        // The two branches differ only in Name: 智慧考勤 for that type and 系统通知 for any other type.
        if ("智慧考勤".equals(type)) {
            chat.setDesc1("");
            chat.setDesc2("");
            chat.setDesc3("");
            chat.setDesc4("");
            chat.setDesc5("");
            chat.setDesc6("");
            chat.setDesc7("");
            chat.setDesc8("");
            chat.setDesc9("");
            chat.setDesc10("");
            chat.setNikeName("");
            chat.setDelete("1");
            chat.setUser(mAccounts);
            chat.setName("智慧考勤");
            chat.setInfo(messageBody);
            chat.setTime(time);
            // The id is the type label itself, so every attendance row shares one id. Having no &,
            // the whole label is later passed to setListChatNew.
            chat.setId(type);
            // Both kinds get row type "40000" and leave every Desc field empty.
            chat.setType("40000");
            chat.setUserId(mAccounts);
            chat.setMessageId(packetID);
            chat.setMicTime("");
            offlineMessageLiat.add(chat);
        } else {
            chat.setDesc1("");
            chat.setDesc2("");
            chat.setDesc3("");
            chat.setDesc4("");
            chat.setDesc5("");
            chat.setDesc6("");
            chat.setDesc7("");
            chat.setDesc8("");
            chat.setDesc9("");
            chat.setDesc10("");
            chat.setNikeName("");
            chat.setDelete("1");
            chat.setUser(mAccounts);
            chat.setName("系统通知");
            chat.setInfo(messageBody);
            chat.setTime(time);
            chat.setId(type);
            chat.setType("40000");
            chat.setUserId(mAccounts);
            chat.setMessageId(packetID);
            chat.setMicTime("");
            offlineMessageLiat.add(chat);
        }
    }

    /**
     * 保存普通资讯
     *
     * @param from 消息来自的jid
     */
    public static void saveNormalMesage(String from, String body, String packetID,
                                        String to, String subject, Context context) {
        // Refreshes the shared account field, which is stored with the information row.
        mAccounts = PrefsUtils.readPrefs(context, "mAccounts");

        try {
            // The body must be JSON with all six keys read below. A missing key throws, is printed
            // here, and only this item is lost.
            JSONObject rootObject = new JSONObject(body);
            // createTime from the body becomes the stored time. Title, type, release time and
            // tenant go to DBConst.insertInformation together with the current account.
            String createTime = rootObject.getString("createTime");
            String createUserName = rootObject.getString("createUserName");
            String infoTitle = rootObject.getString("infoTitle");
            String infoType = rootObject.getString("infoType");
            String releaseTime = rootObject.getString("releaseTime");
            String tenantId = rootObject.getString("tenantId");
            if ("1010".equals(infoType)) {
            } else if ("1011".equals(infoType)) {
            } else if ("1012".equals(infoType)) {
            } else if ("1013".equals(infoType)) {
            } else if ("1014".equals(infoType)) {
            }
            // 消息保存
            DBConst.insertInformation(context, "", createTime, "", createUserName, "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", infoTitle, infoType,
                    "", "", "", releaseTime, tenantId, mAccounts, "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
