/*
 * Checks that messages kept on the server while the user was away reach the chat list after a
 * login, and that the server's copies are then deleted. Each test seeds a message or a class
 * notice on the backend with a unique text, logs in through the login screen, and polls. A poll
 * runs any started "save" service by hand with SaveOfflineMessageService, because Robolectric does
 * not run services itself. Stores are reset and the chat closed around each test, and a seeded
 * notice is deleted in finally.
 */
package com.example.tongxinyuan.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cn.umi.R;
import com.example.tongxinyuan.GridTestSupport;
import com.example.tongxinyuan.service.SaveOfflineMessageService;
import com.example.tongxinyuan.view.AbPullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Messages kept while away reach the user through the login screen (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void freshStore() throws Exception {
        // Resets the stored login before each test, since every test here logs in through the
        // screen.
        GridTestSupport.signIn("", "", "");
    }

    @Before
    @After
    public void closeChat() {
        StartSupport.closeChat();
    }

    /** Through the login screen onto the 消息 tab; once the logged-out main screen has closed, the rows. */
    private static ListView logIn(String account) throws Exception {
        MainActivity main = StartSupport.open(StartSupport.logIn(account, "123456"));
        main.findViewById(R.id.rb_chat).performClick();
        // Rows are returned only after StartSupport.loggedOut is finishing, so the list is taken
        // after the logged-out main screen has closed.
        StartSupport.await(() -> StartSupport.loggedOut.isFinishing());
        return (ListView) main.findViewById(R.id.lv_chat);
    }

    /** Runs the services the main screen starts, as the system would, until a row shows text; its position. */
    private static int rowShowing(final ListView chats, final String text) throws Exception {
        // A one-element array, because a lambda cannot assign a captured local. It holds the last
        // matching row at index 1 or later, and -1 means none, so row 0 never counts.
        final int[] found = {-1};
        StartSupport.await(() -> {
            Intent service = shadowOf((MainActivity) chats.getContext()).getNextStartedService();
            if (service != null && "save".equals(service.getStringExtra("result"))) {
                Robolectric.buildService(SaveOfflineMessageService.class, service).create().startCommand(0, 1);
            }
            for (int i = 1; i < chats.getAdapter().getCount(); i++) {
                // When several rows match, the highest index wins, because later matches overwrite
                // earlier ones.
                found[0] = StartSupport.rowText(chats.getAdapter(), i).contains(text) ? i : found[0];
            }
            return found[0] > 0;
        });
        return found[0];
    }

    @Test
    public void aLoginShowsTheMessagesKeptWhileAwayAsTextAndDeletesThemOnTheServer() throws Exception {
        // The nanoTime suffix makes the text unique, so a row left from an earlier run can't
        // satisfy the check.
        String text = "小明今天咳嗽了" + System.nanoTime();
        GridTestSupport.call("StandIn", "addOfflineMsgService", "username", "13800000002", "from", "13900000001",
                "body", "{\"messageId\":\"o" + System.nanoTime() + "\",\"type\":\"1\",\"info\":\"" + text + "\",\"nikeName\":\"张伟\"}");
        ListView chats = logIn("13800000002");
        String shown = StartSupport.rowText(chats.getAdapter(), rowShowing(chats, text));
        // The row must start with the sender's nickname and a space, and hold the text with a
        // space on each side.
        assertTrue(shown, shown.startsWith("张伟 ") && shown.contains(" " + text + " "));
        // Deletion is asynchronous, so the test polls the server's offline list for the account
        // until it is empty.
        StartSupport.await(() -> GridTestSupport.call("TxyInfo", "listOfflineMsgService", "username", "13800000002")
                .getJSONArray("listOfflineMsg").length() == 0);
    }

    @Test
    public void messagesKeptWhileAwayAreDeletedOnTheServerWhileTheFirstTabShows() throws Exception {
        GridTestSupport.call("StandIn", "addOfflineMsgService", "username", "13800000002", "from", "13900000001",
                "body", "{\"messageId\":\"o" + System.nanoTime() + "\",\"type\":\"1\",\"info\":\"明天见\",\"nikeName\":\"张伟\"}");
        final MainActivity main = StartSupport.open(StartSupport.logIn("13800000002", "123456"));
        // Here the chat tab is never opened; the test only runs started "save" services until the
        // server's list is empty.
        StartSupport.await(() -> {
            Intent service = shadowOf(main).getNextStartedService();
            if (service != null && "save".equals(service.getStringExtra("result"))) {
                Robolectric.buildService(SaveOfflineMessageService.class, service).create().startCommand(0, 1);
            }
            return GridTestSupport.call("TxyInfo", "listOfflineMsgService", "username", "13800000002")
                    .getJSONArray("listOfflineMsg").length() == 0;
        });
    }

    @Test
    public void aClassNoticeShowsAsARowForAParentAfterTheLoginAndTheRowOpensItsList() throws Exception {
        final String title = "家长会" + System.nanoTime();
        // Notices.send returns the notice's cuid, which the finally block uses to delete it.
        String cuid = Notices.send("13800000001", "1014", "100120011002", title);
        try {
            ListView chats = logIn("13900000003");
            int row = rowShowing(chats, title);
            String shown = StartSupport.rowText(chats.getAdapter(), row);
            // A class notice row starts with the class-notice label and shows the sender, " : ",
            // then the title.
            assertTrue(shown, shown.startsWith("班级通知 ") && shown.contains(" 李园长 : " + title));
            // Clicking the row opens ClassNewsPublishListActivity; its first row must start with
            // the title followed by "|".
            chats.performItemClick(null, row, 0);
            final ClassNewsPublishListActivity list = StartSupport.open(shadowOf((MainActivity) chats.getContext())
                    .getNextStartedActivity());
            final AbPullListView notices = (AbPullListView) list.findViewById(R.id.lv_list);
            StartSupport.await(() -> Notices.rows(notices) > 0 && Notices.row(notices, 0).startsWith(title + "|"));
        } finally {
            Notices.delete(cuid);
        }
    }
}
