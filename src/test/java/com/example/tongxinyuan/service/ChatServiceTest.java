/*
 * Checks ChatService against a running XMPP server. autoLogin saves an account and password in
 * prefs and starts the service with a Messenger whose Handler records each message's what-code. It
 * polls until 8000 or 3 shows up. The tests expect [1, 8000] for a good password and [3] for a
 * wrong one. A third test builds the offline-message and chat services and broadcasts an incoming
 * message to check the posted notification. The After hook closes the static connection so that
 * one test's login does not carry into the next.
 */
package com.example.tongxinyuan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.example.tongxinyuan.activity.MainActivity;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.xmpp.XmppConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ChatService's auto-login as MainActivity starts it, against prosody (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Integer> answers = new ArrayList<Integer>();

    @After
    public void closeConnection() {
        XmppConnection.closeConnection();
    }

    /** Starts the service with the saved account and a Messenger; returns the what-codes it sent. */
    private List<Integer> autoLogin(String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.writePrefs(app, "mAccounts", account);
        PrefsUtils.writePrefs(app, "password", password);
        // The handler runs on the main looper, so codes are recorded only when the polling loop
        // below idles it.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        };
        Intent intent = new Intent(app, ChatService.class);
        intent.putExtra("messager", new Messenger(handler));
        Robolectric.buildService(ChatService.class, intent).create().startCommand(0, 1);
        // Up to 150 rounds of 100 ms, about fifteen seconds. It stops at whichever of 8000 or 3
        // comes first; on a timeout it returns the partial list, and the equality check in the
        // test fails.
        for (int i = 0; i < 150 && !answers.contains(8000) && !answers.contains(3); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers;
    }

    @Test
    public void autoLoginLogsInOnTheChatServerAndAnswersSuccess() throws Exception {
        assertEquals(Arrays.asList(1, 8000), autoLogin("13900000001", "123456"));
        assertTrue(XmppConnection.getConnection().isAuthenticated());
        assertEquals("13900000001@im.schoolapp.example", XmppConnection.getConnection().getUser().split("/")[0]);
        Intent login = null;
        // Keeps the last broadcast with the login action. If there is none, login stays null and
        // the next assertion throws NullPointerException.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.login".equals(sent.getAction())) {
                login = sent;
            }
        }
        assertEquals("SUCCESS", login.getStringExtra("AUTOLOGIN"));
    }

    @Test
    public void aChatMessageThatArrivesPostsItsNotificationWhichOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.writePrefs(app, "mAccounts", "13900000001");
        Robolectric.buildService(SaveOfflineMessageService.class).create();
        Robolectric.buildService(ChatService.class).create();
        app.sendBroadcast(new Intent("connection.message.recives1").putExtra("from", "13800000002@im.schoolapp.example/Smack")
                .putExtra("body", "{\"messageId\":\"n1\",\"type\":\"1\",\"info\":\"明天带水彩笔\",\"nikeName\":\"王老师\"}")
                .putExtra("packetID", "n1").putExtra("to", "13900000001@im.schoolapp.example")
                .putExtra("time", "2024-05-08 10:00:00"));
        // A single idle must be enough for the broadcast to reach the services and for the
        // notification to be posted.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Constants.notification_id);
        assertEquals("王老师", shadowOf(posted).getContentTitle());
        assertEquals("明天带水彩笔", shadowOf(posted).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void autoLoginWithAWrongSavedPasswordAnswersFailure() throws Exception {
        // A wrong password must produce only code 3, with no 1 before it and no 8000 after it.
        assertEquals(Arrays.asList(3), autoLogin("13900000001", "654321"));
        assertFalse(XmppConnection.getConnection().isAuthenticated());
    }
}
