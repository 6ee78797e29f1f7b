/*
 * Tests the chat end to end over XMPP. The app side signs in, starts SaveOfflineMessageService and
 * ChatService, then waits until XmppConnection's shared connection is authenticated. Every other
 * party is its own Smack connection, kept in peers so the After method can disconnect it. Message
 * bodies are JSON: the helpers type into ChatActivity and press send, poll a PacketCollector for
 * the body whose info holds this run's tag, and inspect only the rows the ListView has laid out
 * and shows. ProjectApplication.mListChatNew is static, so it is cleared before each test, and the
 * app's connection is closed after each one.
 */
package com.example.tongxinyuan.activity;

import static com.example.tongxinyuan.GridTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.GridTestSupport;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.service.ChatService;
import com.example.tongxinyuan.service.SaveOfflineMessageService;
import com.example.tongxinyuan.sqlite.DBConst;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.xmpp.XmppConnection;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.minovan.txy.activity.FileActivity;
import com.minovan.txy.activity.ParentIntellgentActivity;
import com.minovan.txy.bean.ChatEy;
import com.minovan.txy.bean.ChatNew;
import com.minovan.txy.bean.ContactBean;
import com.minovan.txy.bean.ContactGroupBean;
import com.minovan.txy.bean.FileInfo;

import org.apache.http.Header;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat against the stand-ins (stubs/start.sh): the app's user on ChatService's connection, the
 * other side a second seed user on a plain Smack connection that answers receipts as the app does.
 * Texts carry this run's tag, so that other runs on the same chat server do not count.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * This suffix is appended to an account number to form its chat address.
     */
    private static final String IM = "@im.schoolapp.example";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every connection opened by peer() is kept here, so closeConnections disconnects them even
     * when a test fails.
     */
    private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();
    /**
     * nanoTime makes the tag differ from run to run. It begins with a space and "#", so it stays
     * apart from the text it is appended to, and substring(2) keeps only the digits.
     */
    private final String tag = " #" + System.nanoTime();

    @Before
    public void noUnreadMarksOfEarlierTests() {
        // Without this clear, unread entries left by an earlier test would still be in the static
        // list. messagesSentWhileAwayAreStoredCountedAsUnreadAndDeletedOnTheServer reads index 0
        // of that list.
        ProjectApplication.mListChatNew.clear();
    }

    @After
    public void closeConnections() {
        // Dropping the app's shared connection makes the next test's login build a new one.
        XmppConnection.closeConnection();
        for (XMPPConnection peer : peers) {
            peer.disconnect();
        }
    }

    /** What the login leaves (prefs, SaveOfflineMessageService started), and ChatService logged in. */
    private void login(String account, String nikeName) throws Exception {
        GridTestSupport.signIn(account, "2", "");
        // The chat login uses the password kept in prefs;
        // aTextThatFailedIsMarkedAndSentAgainFromTheMark depends on a wrong one failing. So the
        // password is written before the services start.
        PrefsUtils.writePrefs(app, "password", "123456");
        PrefsUtils.writePrefs(app, "nikeName", nikeName);
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, as a startService
        // call would.
        Robolectric.buildService(SaveOfflineMessageService.class,
                new Intent(app, SaveOfflineMessageService.class).putExtra("result", "login")).create().startCommand(0, 1);
        Robolectric.buildService(ChatService.class, new Intent(app, ChatService.class)).create().startCommand(0, 1);
        // The connection is made asynchronously, so the test polls until the shared connection
        // reports itself authenticated.
        waitFor(() -> XmppConnection.getConnection().isAuthenticated());
    }

    private XMPPConnection peer(String account) throws Exception {
        // Port 5222 is the standard XMPP client port.
        XMPPConnection peer = new XMPPConnection(new ConnectionConfiguration("im.schoolapp.example", 5222));
        peers.add(peer);
        peer.connect();
        // The resource is "test" plus the tag's digits, so each run's session has its own
        // resource.
        peer.login(account, "123456", "test" + tag.substring(2));
        // Attaches Smack's delivery-receipt handling to this connection before any message
        // arrives.
        DeliveryReceiptManager.getInstanceFor(peer);
        return peer;
    }

    private static PacketCollector inbox(XMPPConnection peer) {
        // Collects chat-type messages only. A collector sees only what arrives after it is
        // created, which is why tests build it before the app logs in or sends.
        return peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
    }

    /** The next chat message whose text or file (JSON "info") has this in it. */
    private static Message next(final PacketCollector inbox, final String text) throws Exception {
        // A lambda can capture only effectively final locals, so the polled message is stored in a
        // one-element array.
        final Message[] got = new Message[1];
        // pollResult returns null at once when nothing is queued. Each call removes one message,
        // so messages that do not match, such as other runs', are dropped rather than kept for a
        // later call.
        waitFor(() -> (got[0] = (Message) inbox.pollResult()) != null
                && new JSONObject(got[0].getBody()).optString("info").contains(text));
        return got[0];
    }

    private ChatActivity open(String id, String name, String type) {
        // ID is the other party's full address and NAME the screen title. Tests pass TYPE "1" for
        // a single person and "40000" for the notice screens, and the group test gets "-1" from
        // LaunchGroupActivity.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("ID", id).putExtra("NAME", name).putExtra("TYPE", type);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat)).setText(text);
        // Clicking the send label sends whatever the input field holds.
        chat.findViewById(R.id.tv_send_message).performClick();
    }

    /** The shown rows' visible views with this id. */
    private static List<View> shown(ChatActivity chat, int id) {
        List<View> views = new ArrayList<View>();
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        // Only rows the ListView has laid out are visited. A row carries views for several message
        // kinds and sides, so a view counts only when isShown is true.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) {
                views.add(v);
            }
        }
        return views;
    }

    private static View shownText(ChatActivity chat, int id, String text) {
        for (View v : shown(chat, id)) {
            // Each match is cast to TextView and its whole text compared exactly. If no shown view
            // matches, the method returns null.
            if (text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    private Intent broadcast(String action) {
        // Scans every broadcast the application sent during the test and returns the first with
        // this action, or null.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void aTextWithAnEmojiGoesToTheTeacherAndBackAndIsMarkedDeliveredByTheReceipt() throws Exception {
        // The teacher's connection and collector exist before the app logs in and sends, so the
        // message cannot arrive unseen.
        XMPPConnection teacher = peer("13800000002");
        PacketCollector inbox = inbox(teacher);
        login("13900000001", "张伟");
        final ChatActivity chat = open("13800000002" + IM, "王老师", "1");
        // The two escapes form one surrogate pair, a single emoji. In the outgoing body the app
        // writes its hex code point between [e] and [/e], as the next assertion checks.
        send(chat, "你好\uD83D\uDE04" + tag);

        final JSONObject body = new JSONObject(next(inbox, tag).getBody());
        assertEquals("你好[e]1f604[/e]" + tag, body.getString("info"));
        // The stored row is found by the messageId the body carried. Its desc7 becoming "1" is how
        // the teacher's receipt shows up in the database.
        waitFor(() -> {
            // A chat's rows are keyed by the other party's address, an ampersand, and the own
            // account number.
            for (ChatEy row : DBManager.getDbInstance(app, DBConst.CHAT).queryChatPage("13800000002" + IM + "&13900000001", 0)) {
                if (row.getMessageId().equals(body.getString("messageId"))) {
                    return "1".equals(row.getDesc7());
                }
            }
            return false;
        });
        // The sending spinner must be gone and the text shown with the emoji itself, so the row is
        // drawn from the decoded text, not the wire form.
        waitFor(() -> shown(chat, R.id.pb_send).isEmpty() && shownText(chat, R.id.tv_context, "你好\uD83D\uDE04" + tag) != null);

        // This reply is built by hand in the same JSON shape the app sends. Its [e]1f44d[/e] must
        // appear decoded as the emoji pair the wait below looks for.
        Message reply = new Message("13900000001" + IM, Message.Type.chat);
        reply.setBody("{\"messageId\":\"r" + System.nanoTime() + "\",\"type\":\"1\",\"info\":\"收到[e]1f44d[/e]" + tag + "\",\"nikeName\":\"王老师\"}");
        teacher.sendPacket(reply);
        waitFor(() -> shownText(chat, R.id.tv_left_infocontext, "收到\uD83D\uDC4D" + tag) != null);
        // The incoming-message broadcast names the app's own package, so only the app receives it.
        assertEquals(app.getPackageName(), broadcast("connection.message.recives1").getPackage());
    }

    @Test
    public void aTextRowBoundAgainWhileItIsSentGoesOutOnce() throws Exception {
        PacketCollector inbox = inbox(peer("13800000002"));
        // No services are started in this test, so the send itself must bring the connection up
        // with the password from prefs.
        GridTestSupport.signIn("13900000001", "2", "");
        PrefsUtils.writePrefs(app, "password", "123456");
        ChatActivity chat = open("13800000002" + IM, "王老师", "1");
        send(chat, "到家了吗" + tag);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        // Forty passes rebind row 0 with its own view as convertView, each idling the main looper
        // and sleeping 25 ms. Together they cover about a second while the text goes out, and
        // rebinding must not send it again.
        for (int i = 0; i < 40; i++) { // the row bound again, as a scroll does, while the text goes out
            list.getAdapter().getView(0, list.getChildAt(0), list);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The first copy must arrive. After a further second, no other queued message may carry
        // the tag.
        next(inbox, tag);
        Thread.sleep(1000);
        for (Message again; (again = (Message) inbox.pollResult()) != null; ) {
            assertFalse(again.getBody().contains(tag));
        }
    }

    /** Taps a "+" cell: the intent of the screen it opens for a result. */
    private static Intent cell(ChatActivity chat, int position) {
        ((GridView) chat.findViewById(R.id.gv_bottom)).performItemClick(null, position, 0);
        // The cell's position picks the action. The test reads back the intent that the tap
        // started for a result.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole file as the server stores it. readAllBytes on InputStream needs Java
            // 9 or later.
            return in.readAllBytes();
        }
    }

    @Test
    public void aPictureAndAFileFromFileActivityAreUploadedSentAndTheTeachersPictureShows() throws Exception {
        XMPPConnection teacher = peer("13800000002");
        PacketCollector inbox = inbox(teacher);
        login("13900000001", "张伟");
        final ChatActivity chat = open("13800000002" + IM, "王老师", "1");
        // A small file in external storage serves as the picked photo, so its bytes can be
        // compared after upload.
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        Files.write(photo.toPath(), "a photo".getBytes());
        // Cell 1 expects a result with "photopath". The result is handed to the chat directly, so
        // the screen it would open never runs.
        shadowOf(chat).receiveResult(cell(chat, 1), Activity.RESULT_OK, new Intent().putExtra("photopath", photo.getPath()));
        // The message's info is the local path. The server keeps the upload in the sender's
        // folder, named by messageId plus ".jpg".
        JSONObject picture = new JSONObject(next(inbox, photo.getPath()).getBody());
        assertEquals("1000", picture.getString("type"));
        assertArrayEquals("a photo".getBytes(), get(Constants.chatFilePath + "13900000001/" + picture.getString("messageId") + ".jpg"));

        File file = new File(Environment.getExternalStorageDirectory(), "课表.pdf");
        Files.write(file.toPath(), "a timetable".getBytes());
        // Cell 4 opens FileActivity. Its intent is kept so the result can be delivered for the
        // same request.
        Intent started = cell(chat, 4);
        FileActivity files = Robolectric.buildActivity(FileActivity.class, started).setup().get();
        ListView lv_file = (ListView) files.findViewById(R.id.lv_file);
        // Finds the row by file name and clicks it, which sets FileActivity's result. That result
        // code and intent are then handed to the chat as if the file screen had finished.
        for (int i = 0; i < lv_file.getCount(); i++) {
            if ("课表.pdf".equals(((FileInfo) lv_file.getItemAtPosition(i)).fileName)) {
                lv_file.performItemClick(null, i, i);
            }
        }
        shadowOf(chat).receiveResult(started, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        JSONObject annx = new JSONObject(next(inbox, file.getPath()).getBody());
        assertEquals("30000", annx.getString("type"));
        // userID carries the file size: "a timetable" is 11 bytes, shown as the number, a space
        // and B.
        assertEquals("11 B", annx.getString("userID"));
        assertArrayEquals("a timetable".getBytes(), get(Constants.chatFilePath + "13900000001/" + annx.getString("messageId") + ".pdf"));

        // the teacher's app uploads a picture and sends it
        String id = "p" + System.nanoTime();
        // Uploads a picture the way the other app does: a POST with the file, its message id, the
        // sender and the extension. SyncHttpClient returns only when the request is done, and the
        // empty handlers ignore the outcome.
        RequestParams params = new RequestParams();
        params.put("file", photo);
        params.put("cuid", id);
        params.put("from_username", "13800000002");
        params.put("file_flag", ".jpg");
        new SyncHttpClient().post(Constants.servletIp, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
        Message back = new Message("13900000001" + IM, Message.Type.chat);
        // The info path belongs to the sender's device. The receiver must end up with the uploaded
        // bytes in its own folder, under the message id.
        back.setBody("{\"messageId\":\"" + id + "\",\"type\":\"1000\",\"info\":\"/sdcard/a.jpg\",\"nikeName\":\"王老师\"}");
        teacher.sendPacket(back);
        final File local = new File(Constants.pic_sendroot_path, id + ".jpg");
        // Waits until the download is non-empty and a left-side picture is shown.
        waitFor(() -> local.length() > 0 && !shown(chat, R.id.iv_left_img).isEmpty());
        assertArrayEquals("a photo".getBytes(), Files.readAllBytes(local.toPath()));
    }

    /** The device's microphone: what the recorder hears goes to its file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Runs the shadow's own start first, then writes fixed bytes to the output path the
            // recorder was given, so the upload has content to compare. start() declares no
            // checked exception, so a write failure is rethrown unchecked.
            super.start();
            try {
                Files.write(Paths.get(getOutputPath()), "a voice".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aVoiceClipHeldThreeSecondsIsUploadedAndSentWithItsLength() throws Exception {
        PacketCollector inbox = inbox(peer("13800000002"));
        login("13900000001", "张伟");
        View voice = open("13800000002" + IM, "王老师", "1").findViewById(R.id.tv_voice);
        // Pressing at 1000 ms and releasing at 4200 ms holds the button for 3200 ms. The message
        // must carry a timeLength of 3.
        voice.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(1000, 4200, MotionEvent.ACTION_UP, 0, 0, 0));
        // A voice message's info is a path under the recording folder, and its upload ends in
        // ".amr".
        JSONObject clip = new JSONObject(next(inbox, Constants.record_root_path).getBody());
        assertEquals("3", clip.getString("type"));
        assertEquals("3", clip.getString("timeLength"));
        assertArrayEquals("a voice".getBytes(), get(Constants.chatFilePath + "13900000001/" + clip.getString("messageId") + ".amr"));
    }

    @Test
    public void thePlaceGoesWithItsMapPictureAndWithoutOneOnlyTheToastShows() throws Exception {
        PacketCollector inbox = inbox(peer("13800000002"));
        login("13900000001", "张伟");
        ChatActivity chat = open("13800000002" + IM, "王老师", "1");
        GridView grid = (GridView) chat.findViewById(R.id.gv_bottom);
        // Cell 3 uses the last known location. With none set, only the toast shows and nothing is
        // sent.
        grid.performItemClick(null, 3, 0);
        assertEquals("无法获取位置", ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        // With a GPS fix set on the shadowed LocationManager, the same tap sends a message. Its
        // map field joins latitude and longitude with a hyphen: 39.9 and 116.4 give "39.9-116.4".
        // Its info is a map picture saved under the send folder, which must be uploaded unchanged.
        shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        grid.performItemClick(null, 3, 0);
        JSONObject place = new JSONObject(next(inbox, Constants.pic_sendroot_path).getBody());
        assertEquals("2000", place.getString("type"));
        assertEquals("39.9-116.4", place.getString("map"));
        assertArrayEquals(Files.readAllBytes(Paths.get(place.getString("info"))),
                get(Constants.chatFilePath + "13900000001/" + place.getString("messageId") + ".jpg"));
    }

    @Test
    public void aGroupMadeWithTwoMembersGetsItsMessageToBoth() throws Exception {
        PacketCollector teacher = inbox(peer("13800000002"));
        PacketCollector mother = inbox(peer("13900000002"));
        login("13900000001", "张伟");
        // the address book the login keeps
        ArrayList<ContactBean> people = new ArrayList<ContactBean>();
        for (String[] p : new String[][] { { "13800000002", "王老师" }, { "13900000002", "刘芳" } }) {
            ContactBean contact = new ContactBean();
            contact.setOPERATOR_ID(p[0]);
            contact.setNAME(p[1]);
            people.add(contact);
        }
        ContactGroupBean group = new ContactGroupBean();
        group.setGROUPNAME("大一班");
        group.setContactBeanList(people);
        ArrayList<ContactGroupBean> book = new ArrayList<ContactGroupBean>();
        book.add(group);
        // The book is stored under the account number plus "contact", which is where
        // LaunchGroupActivity loads it for the signed-in account.
        FileUtils.wirteObject(book, app, "13900000001contact");

        final LaunchGroupActivity launch = Robolectric.buildActivity(LaunchGroupActivity.class).setup().get();
        // Idles the main looper so work posted during setup, such as filling the list, is done
        // before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView elv_contact = (ExpandableListView) launch.findViewById(R.id.elv_contact);
        ((CheckBox) elv_contact.getChildAt(0).findViewById(R.id.cb_select)).performClick();
        ((EditText) launch.findViewById(R.id.et_group_name)).setText("春游小组");
        // The first row is the group row, and checking its box picks both members. Confirming then
        // opens the new group's chat, possibly after asynchronous work, hence the wait.
        launch.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        Intent opened = shadowOf(launch).getNextStartedActivity();
        // A newly made group's chat opens with TYPE "-1".
        assertEquals("-1", opened.getStringExtra("TYPE"));
        send(Robolectric.buildActivity(ChatActivity.class, opened).setup().get(), "周五春游" + tag);

        for (PacketCollector member : new PacketCollector[] { teacher, mother }) {
            // The room comes in the message subject as JSON. Its roomId plus the group-chat suffix
            // must equal the ID the chat was opened with.
            JSONObject room = new JSONObject(next(member, tag).getSubject());
            assertEquals("春游小组", room.getString("roomName"));
            assertEquals(opened.getStringExtra("ID"), room.getString("roomId") + "@zkGroupChat.im.schoolapp.example");
        }
    }

    @Test
    public void scrollingPastAPickedGroupKeepsThePersonPickedInAGroupFurtherDown() throws Exception {
        // Only the account pref is set; the screen needs no chat login to read the stored book.
        PrefsUtils.writePrefs(app, "mAccounts", "13900000001");
        ArrayList<ContactGroupBean> book = new ArrayList<ContactGroupBean>();
        // Thirty groups of one person each make the list longer than the screen, so rows get
        // reused when scrolling.
        for (int g = 0; g < 30; g++) {
            ContactBean contact = new ContactBean();
            contact.setOPERATOR_ID("138000001" + (10 + g));
            contact.setNAME("老师" + g);
            ContactGroupBean group = new ContactGroupBean();
            group.setGROUPNAME("班" + g);
            group.setContactBeanList(new ArrayList<ContactBean>(List.of(contact)));
            book.add(group);
        }
        FileUtils.wirteObject(book, app, "13900000001contact");
        LaunchGroupActivity launch = Robolectric.buildActivity(LaunchGroupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = (ExpandableListView) launch.findViewById(R.id.elv_contact);
        // While every group is collapsed, the count of laid-out rows equals the index of the first
        // group not yet shown.
        int below = list.getChildCount(); // the first group not shown yet
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select)).performClick();
        list.expandGroup(below);
        // After that group is expanded, flat position below + 1 is its first child, so this click
        // picks the person.
        list.performItemClick(null, below + 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollListBy(list.getChildAt(1).getTop()); // the first group's row goes on to show that group
        shadowOf(Looper.getMainLooper()).idle();
        // A null convertView makes the adapter build the child row from its own data, so the check
        // shows whether the pick survived the reuse of the first group's row.
        View person = list.getExpandableListAdapter().getChildView(below, 0, true, null, list);
        assertEquals(true, ((CheckBox) person.findViewById(R.id.cb_user_chat)).isChecked());
    }

    @Test
    public void messagesSentWhileAwayAreStoredCountedAsUnreadAndDeletedOnTheServer() throws Exception {
        GridTestSupport.signIn("13900000003", "2", "");
        // Each text is queued on the server for this account as a message kept while away, each
        // with its own nanoTime id.
        for (String text : new String[] { "奶奶好", "明天见" }) {
            GridTestSupport.call("StandIn", "addOfflineMsgService", "username", "13900000003", "from", "13800000002",
                    "body", "{\"messageId\":\"o" + System.nanoTime() + "\",\"type\":\"1\",\"info\":\"" + text + "\",\"nikeName\":\"王老师\"}");
        }
        // as MainActivity does after the login: fetch, hand to SaveOfflineMessageService, delete what it saved
        PrefsUtils.writePrefs(app, "Result", GridTestSupport.call("TxyInfo", "listOfflineMsgService", "username", "13900000003").toString());
        Robolectric.buildService(SaveOfflineMessageService.class,
                new Intent(app, SaveOfflineMessageService.class).putExtra("result", "save")).create().startCommand(0, 1);
        final Intent[] saved = new Intent[1];
        // The service reports what it saved by broadcast. Its offlineMeseagelist extra is the id
        // string the delete call takes.
        waitFor(() -> (saved[0] = broadcast("android.intent.action.tongxinyuan.saveoffline")) != null);
        GridTestSupport.call("TxyInfo", "delOfflineMsgService", "username", "13900000003",
                "idStr", saved[0].getStringExtra("offlineMeseagelist"));

        List<String> texts = new ArrayList<String>();
        for (ChatEy row : DBManager.getDbInstance(app, DBConst.CHAT).queryChatPage("13800000002" + IM + "&13900000003", 0)) {
            texts.add(new JSONObject(row.getInfo()).getString("info"));
        }
        // Both texts must be stored, whatever else the chat holds.
        assertEquals(true, texts.contains("奶奶好") && texts.contains("明天见"));
        ChatNew unread = ProjectApplication.mListChatNew.get(0);
        assertEquals("13800000002" + IM, unread.getUser());
        // The unread entry belongs to the teacher and counts every stored row of that chat. Index
        // 0 can be relied on only because the Before method empties the list.
        assertEquals(texts.size(), unread.getNum());
        // After the delete, the server holds nothing for the account.
        assertEquals(0, GridTestSupport.call("TxyInfo", "listOfflineMsgService", "username", "13900000003")
                .getJSONArray("listOfflineMsg").length());
    }

    /** What the chat server kept for account while away (kind msg or sys), saved as after a login. */
    private void keptWhileAway(String account, String kind, String from, String... bodies) throws Exception {
        GridTestSupport.signIn(account, "2", "");
        for (String body : bodies) {
            // kind decides whether the server keeps a chat or a system stanza, and the system
            // tests pass an empty from.
            GridTestSupport.call("StandIn", "addOfflineMsgService", "username", account, "from", from, "kind", kind, "body", body);
        }
        PrefsUtils.writePrefs(app, "Result", GridTestSupport.call("TxyInfo", "listOfflineMsgService", "username", account).toString());
        Robolectric.buildService(SaveOfflineMessageService.class,
                new Intent(app, SaveOfflineMessageService.class).putExtra("result", "save")).create().startCommand(0, 1);
        final Intent[] saved = new Intent[1];
        waitFor(() -> (saved[0] = broadcast("android.intent.action.tongxinyuan.saveoffline")) != null);
        GridTestSupport.call("TxyInfo", "delOfflineMsgService", "username", account,
                "idStr", saved[0].getStringExtra("offlineMeseagelist"));
    }

    @Test
    public void aKeptChatStanzaWithoutTextLetsTheMessagesAfterItBeSaved() throws Exception {
        // The first kept body is empty. The normal message after it must still be stored, and it
        // is read as the first row of the chat's page.
        keptWhileAway("13900000008", "msg", "13800000002", "",
                "{\"messageId\":\"o" + System.nanoTime() + "\",\"type\":\"1\",\"info\":\"明天见\",\"nikeName\":\"王老师\"}");
        List<ChatEy> rows = DBManager.getDbInstance(app, DBConst.CHAT).queryChatPage("13800000002" + IM + "&13900000008", 0);
        assertEquals("明天见", new JSONObject(rows.get(0).getInfo()).getString("info"));
    }

    @Test
    public void aPictureFromANumberHoldingTheUsersOwnShowsAsTheirsOnTheLeft() throws Exception {
        // The sender's number starts with the account's own number. The picture must still count
        // as the other party's and show on the left.
        keptWhileAway("13900000008", "msg", "139000000081",
                "{\"messageId\":\"o" + System.nanoTime() + "\",\"type\":\"1000\",\"info\":\"/sdcard/a.jpg\",\"nikeName\":\"刘芳\"}");
        ChatActivity chat = open("139000000081" + IM, "刘芳", "1");
        assertEquals(1, shown(chat, R.id.iv_left_img).size());
    }

    @Test
    public void aPlainSystemNoticeShownInTheRowOfATitledOneOpensNoDetail() throws Exception {
        keptWhileAway("13900000008", "sys", "", "{\"title\":\"停水通知\",\"content\":\"<p>周三停水</p>\"}",
                "{\"info\":\"明天放假\"}");
        ChatActivity chat = open("系统通知", "系统通知", "40000");
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        // The order of the two notices in the list is not fixed. titled is the position of the one
        // with a title, and 1 - titled is the plain one's.
        int titled = ((ChatEy) list.getItemAtPosition(0)).getInfo().contains("title") ? 0 : 1;
        // the list shows the plain notice in the titled one's row, as after a scroll
        list.getAdapter().getView(1 - titled, list.getChildAt(titled), list).findViewById(R.id.rr_left_system_info).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void anOwnVideoRowShowsNoTextBubble() throws Exception {
        GridTestSupport.signIn("13900000001", "2", "");
        ChatActivity chat = open("13800000002" + IM, "王老师", "1");
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        Files.write(clip.toPath(), "a clip".getBytes());
        // Cell 2 returns the clip's path in the "path" extra. The own row must show the video view
        // with no text bubble.
        shadowOf(chat).receiveResult(cell(chat, 2), Activity.RESULT_OK, new Intent().putExtra("path", clip.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown(chat, R.id.rr_right_vedio).size());
        assertEquals(0, shown(chat, R.id.tv_context).size());
    }

    @Test
    public void anAttendancePacketIsDispatchedAndItsRowOpensTheChildsDays() throws Exception {
        XMPPConnection school = peer("13800000001");
        login("13900000001", "张伟");
        PrefsUtils.writePrefs(app, "PTITLE", "140520102558150124");
        // The child row gives the student number that the attendance row opens with, matched
        // through the name in the notice text.
        ContentValues child = new ContentValues();
        child.put("SNAME", "张小明");
        child.put("SNUMBER", "20240101");
        child.put("CHILDORG", "100120011001");
        DBManager.getDbInstance(app, DBConst.CHILD).insert(child, DBConst.CHILD);
        // The notice has no chat type and carries an extension in the zk:system:info namespace.
        // The app must route it to the 智慧考勤 screen and announce it by broadcast.
        Message notice = new Message("13900000001" + IM);
        notice.setBody("{\"info\":\"张小明 08:02 入园" + tag + "\"}");
        notice.addExtension(new DefaultPacketExtension("notice", "zk:system:info"));
        school.sendPacket(notice);

        waitFor(() -> broadcast("connection.message.information.recives") != null);
        assertEquals("智慧考勤", broadcast("connection.message.information.recives").getStringExtra("from"));
        ChatActivity chat = open("智慧考勤", "智慧考勤", "40000");
        // Clicking the attendance text must start an activity carrying the child's snumber.
        shownText(chat, R.id.tv_left_infocontext, "张小明 08:02 入园" + tag).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals("20240101", opened.getStringExtra("snumber"));
        final ParentIntellgentActivity days = Robolectric.buildActivity(ParentIntellgentActivity.class, opened).setup().get();
        final ListView lv_list = (ListView) days.findViewById(R.id.lv_list);
        // The days load asynchronously. The list must show three rows, with the date checked on
        // the first.
        waitFor(() -> lv_list.getChildCount() == 3);
        assertEquals("2024-05-08", ((TextView) lv_list.getChildAt(0).findViewById(R.id.tv_right_time)).getText().toString());
    }

    @Test
    public void aTextThatFailedIsMarkedAndSentAgainFromTheMark() throws Exception {
        PacketCollector inbox = inbox(peer("13800000002"));
        GridTestSupport.signIn("13900000001", "2", "");
        // With a wrong password in prefs the send fails, so the row gets the not-sent mark.
        PrefsUtils.writePrefs(app, "password", "654321");
        final ChatActivity chat = open("13800000002" + IM, "王老师", "1");
        send(chat, "在吗" + tag);
        waitFor(() -> shown(chat, R.id.tv_right_nosend).size() == 1);

        // the login comes right (a new connection; Smack's refused one does not try again)
        XmppConnection.closeConnection();
        PrefsUtils.writePrefs(app, "password", "123456");
        // Tapping the mark asks for confirmation, and the positive button sends the same text
        // again over a new connection.
        shown(chat, R.id.tv_right_nosend).get(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(inbox, "在吗" + tag);
        // The mark disappears once the text has gone out.
        waitFor(() -> shown(chat, R.id.tv_right_nosend).isEmpty());
    }

    @Test
    public void aMessageOfAGroupNotKnownYetBringsTheGroupAndItsMembersToTheGroupList() throws Exception {
        XMPPConnection teacher = peer("13800000002");
        login("13900000001", "张伟");
        // A group-chat message from a room the app has no record of yet.
        Message message = new Message("room2011@zkGroupChat.im.schoolapp.example", Message.Type.chat);
        message.setBody("{\"messageId\":\"g" + System.nanoTime() + "\",\"type\":\"2\",\"info\":\"家长会改到周六" + tag + "\",\"nikeName\":\"王老师\"}");
        teacher.sendPacket(message);
        final DBManager db = DBManager.getDbInstance(app, DBConst.CHAT);
        // Receiving it must store the group together with its members. desc4 holds the member
        // addresses, and the wait requires the other parent's address among them.
        waitFor(() -> db.queryGroupInfo().size() == 1 && db.queryGroupInfo().get(0).getDesc4().contains("13900000002" + IM));

        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ListView lv_list = (ListView) groups.findViewById(R.id.lv_list);
        // The list's items are the group names as strings, here the name known for the room.
        assertEquals("大一班家长群", lv_list.getItemAtPosition(0));
        lv_list.performItemClick(null, 0, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        View text = shownText(chat, R.id.tv_left_infocontext, "家长会改到周六" + tag);
        // The nickname from the message body is shown beside the text in the same row.
        assertEquals("王老师", ((TextView) ((View) text.getParent()).findViewById(R.id.tv_left_name)).getText().toString());
    }
}
