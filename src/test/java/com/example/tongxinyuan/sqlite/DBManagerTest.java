/*
 * Exercises DBManager's chat, room and child tables under Robolectric. A room row written as the
 * login writes it (DBConst.setListChat14) and messages written by DBManager.intsertChat are read
 * back through queryRoom, queryChatPage and queryChatCount. Every test first clears the static
 * manager, so getDbInstance builds a new one on the current test's Application, and writes the
 * same account to the mAccounts pref. One test writes from a second thread while the test thread
 * keeps counting. Another checks that a failed insert leaves the next batch free to be stored.
 */
package com.example.tongxinyuan.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;

import com.example.tongxinyuan.entry.ChildEntry;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.bean.ChatEy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The local store as the login writes it and the chat list and chat screen read it. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * Every message built by message() is stored under this room id, so the counts and pages below
     * are all for this one room.
     */
    private static final String ROOM = "room1@zkGroupChat.im.schoolapp.example";
    /**
     * Robolectric gives each test a new Application, and this instance is the Context passed to
     * every DBManager call in that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshManagerOfThisTestsApp() throws Exception {
        // DBManager keeps the Context of its first caller; each test has a new application.
        Field instance = DBManager.class.getDeclaredField("dbManager");
        // Setting the static dbManager field to null forces the next getDbInstance to build a new
        // manager; without it a later test would reuse one bound to an earlier test's Application.
        instance.setAccessible(true);
        instance.set(null, null);
        // The account written here is the second member in the room row of the first test and the
        // desc1 of the child row in the last.
        PrefsUtils.writePrefs(app, "mAccounts", "13900000001");
    }

    @Test
    public void aGroupFromTheLoginAndItsMessageShowInTheChatListAndThePage() throws Exception {
        // Empty strings fill the columns this test does not check; "-1" is the type that queryRoom
        // must report back for the room.
        DBConst.setListChat14(app, "", "大一班家长群", "", ROOM, "-1", "", "",
                "13800000002@im.schoolapp.example,13900000001@im.schoolapp.example",
                "13800000002@im.schoolapp.example");
        // The getInfo assertion below expects the room to carry the text of this single message
        // m1.
        DBManager.intsertChat(app, Arrays.asList(message("m1")));

        List<ChatEy> rooms = DBManager.getDbInstance(app, DBConst.CHAT).queryRoom();
        assertEquals(1, rooms.size());
        assertEquals("大一班家长群", rooms.get(0).getName());
        assertEquals("-1", rooms.get(0).getType());
        assertEquals("{\"info\":\"明天春游\"}", rooms.get(0).getInfo());
        // Page 0 of the room holds the one stored message.
        List<ChatEy> page = DBManager.getDbInstance(app, DBConst.CHAT).queryChatPage(ROOM, 0);
        assertEquals(1, page.size());
        assertEquals("m1", page.get(0).getMessageId());
    }

    @Test
    public void aBatchWrittenOnTheChatThreadIsStoredWholeWhileTheScreenReads() throws Exception {
        // The batch holds 100 messages, m0 to m99, and the thread writes it 10 times, so the same
        // ids arrive again in every round.
        List<ChatEy> batch = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            batch.add(message("m" + i));
        }
        // An exception on the writer thread would otherwise be lost; the reference carries it back
        // to the test thread for assertNull.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread chatThread = new Thread(() -> {
            try {
                for (int round = 0; round < 10; round++) {
                    DBManager.intsertChat(app, batch);
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        // Fetched before the thread starts, so both threads work through the same manager
        // instance.
        DBManager db = DBManager.getDbInstance(app, DBConst.CHAT);
        chatThread.start();
        // Counts run for as long as the writer lives, so reads interleave with the batch inserts.
        while (chatThread.isAlive()) {
            db.queryChatCount(ROOM);
        }
        assertNull(failure.get());
        // 10 rounds × 100 messages = 1000 rows: every batch is stored whole, and repeated ids are
        // not merged.
        assertEquals(1000, db.queryChatCount(ROOM));
    }

    @Test
    public void aBatchWithAMessageWithoutIdStillLetsTheNextBatchBeStored() throws Exception {
        // The catch expects an IllegalArgumentException for the null id; if none is thrown, the
        // test goes on all the same.
        try {
            DBManager.intsertChat(app, Arrays.asList(message(null)));
        } catch (IllegalArgumentException unboundNull) {
        }
        // A count of 1 afterwards means the failed batch left no row and did not block this batch.
        DBManager.intsertChat(app, Arrays.asList(message("m2")));
        assertEquals(1, DBManager.getDbInstance(app, DBConst.CHAT).queryChatCount(ROOM));
    }

    /**
     * Sets every String field to "" by reflection, so the only null a column can receive is a null
     * messageId passed in; the fixed fields place the message in ROOM, sent by the other member.
     */
    private static ChatEy message(String messageId) throws Exception {
        ChatEy message = new ChatEy();
        for (Field f : ChatEy.class.getDeclaredFields()) {
            if (f.getType() == String.class) {
                f.setAccessible(true);
                f.set(message, "");
            }
        }
        message.setId(ROOM);
        message.setType("2");
        message.setInfo("{\"info\":\"明天春游\"}");
        message.setUser("13800000002@im.schoolapp.example");
        message.setTime("2024-05-01 09:00:00");
        message.setMessageId(messageId);
        message.setDelete("1");
        return message;
    }

    @Test
    public void theChildrenOfTheLastLoginAreReadBack() {
        DBManager db = DBManager.getDbInstance(app, "CHILD");
        // Each simulated login empties the child table and then inserts the same child, so a
        // single row read back shows the delete ran before each insert.
        for (int login = 0; login < 2; login++) {
            db.delete("delete  from child");
            ContentValues child = new ContentValues();
            child.put("SNAME", "张小明");
            child.put("SNUMBER", "3001");
            child.put("CHILDORGNAME", "大一班");
            child.put("CHILDORG", "4001");
            // desc1 is the same account that the setup writes to mAccounts.
            child.put("desc1", "13900000001");
            child.put("CUID", "c3001");
            db.insert(child, "CHILD");
        }
        List<ChildEntry> children = db.queryChildDesc1();
        assertEquals(1, children.size());
        assertEquals("张小明", children.get(0).getSNAME());
        assertEquals("4001", children.get(0).getCHILDORG());
        assertEquals("大一班", children.get(0).getCHILDORGNAME());
    }
}
