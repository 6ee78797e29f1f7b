/*
 * Initialises Fresco when the process starts and holds process-wide static state. That state is
 * the lists of screens to finish together, the pictures being composed and the per-user unread
 * counters. The counters keep one ChatNew per user: setListChatNew(user) adds one,
 * setListChatNew(user, num) replaces the count and deletChatNew removes the entry. connectAndLogin
 * reuses the shared XMPP connection and performs only the steps still missing. It reads the
 * credentials from preferences through the stored instance, so it works only after onCreate has
 * run.
 */
package com.example.tongxinyuan.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.example.tongxinyuan.entry.SelectPictureBean;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.xmpp.XmppConnection;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.minovan.txy.bean.ChatNew;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

/**
 * The application: starts Fresco and keeps the screens that are finished together.
 */
public class ProjectApplication extends Application {

    /** Open screens, finished together on logout. */
    public static List<Activity> activitys = new ArrayList<Activity>();
    /** Screens of a running compose or picture flow, finished together when it ends. */
    public static List<Activity> tempAcivty = new ArrayList<Activity>();
    /**
     * A list separate from tempAcivty, so the two groups of screens can be finished independently.
     */
    public static List<Activity> tempGrowAcivty = new ArrayList<Activity>();
    /** The pictures of the article being composed, handed between its picture screens. */
    public static ArrayList<SelectPictureBean> tempSelectPictureBean = new ArrayList<SelectPictureBean>();
    /** Unread counts of the chat-list rows (the red dots). */
    public static List<ChatNew> mListChatNew = new ArrayList<ChatNew>();

    /**
     * Set in onCreate; before that, getApplication returns null and connectAndLogin has no context
     * for reading preferences.
     */
    private static ProjectApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }

    /** Clears the unread count of a chat-list row once its screen is opened. */
    public static void deletChatNew(String user) {
        // Walks from the end so that removing index i does not shift entries still to be checked.
        // E.g. with users [a, b, a] and user a, index 2 and then index 0 are removed, leaving b.
        for (int i = mListChatNew.size() - 1; i >= 0; i--) {
            if (user.equals(mListChatNew.get(i).getUser())) {
                mListChatNew.remove(i);
            }
        }
    }

    /** One more unread message in the conversation (or notice kind) user. */
    public static void setListChatNew(String user) {
        // An existing entry is incremented in place and the method returns at once, so this path
        // never creates a second entry for the same user.
        for (ChatNew chatNew : mListChatNew) {
            if (user.equals(chatNew.getUser())) {
                chatNew.num++;
                return;
            }
        }
        // No entry yet: start one at 1 through the two-argument overload.
        setListChatNew(user, 1);
    }

    /** The unread count of a notice kind (or conversation) user, as the server counted it. */
    public static void setListChatNew(String user, int num) {
        // Removing any old entry first keeps at most one ChatNew per user. The new count replaces
        // the old one rather than adding to it, and the entry moves to the end of the list.
        deletChatNew(user);
        ChatNew chatNew = new ChatNew();
        chatNew.user = user;
        chatNew.num = num;
        mListChatNew.add(chatNew);
    }

    public static Context getApplication() {
        return instance;
    }

    /**
     * Connects and logs in to the chat server with the saved mAccounts and password where the
     * connection is not yet; true when it is logged in. Blocks: call it off the main thread.
     */
    public static synchronized boolean connectAndLogin() {
        // The method is synchronized on the class, so two threads cannot connect or log in the
        // shared connection at the same moment. Each step below runs only when needed, so on a
        // connection that is already logged in the method just returns true.
        try {
            XMPPConnection connection = XmppConnection.getConnection();
            if (!connection.isConnected()) {
                connection.connect();
            }
            if (!connection.isAuthenticated()) {
                connection.login(PrefsUtils.readPrefs(instance, "mAccounts"),
                        PrefsUtils.readPrefs(instance, "password"));
            }
            return true;
        } catch (Exception e) {
            LogUtils.e("ProjectApplication", e.getMessage());
            return false;
        }
    }
}
