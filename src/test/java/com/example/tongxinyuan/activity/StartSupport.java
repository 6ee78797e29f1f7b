/*
 * Helpers for the start-flow tests, which rely on delayed posts. await moves the main looper's
 * clock forward 100 ms each round while real time also passes, so countdowns and postDelayed jumps
 * fire. nextStarted, open and logIn chain screens by taking each started intent and building the
 * activity it names. loggedIn and closeChat set or reset state that lives in prefs and static
 * fields.
 */
package com.example.tongxinyuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.GridTestSupport;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.xmpp.XmppConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** For the start's tests: the main looper's clock runs on while waiting, as delayed jumps need. */
public final class StartSupport {

    /** Runs the main looper (its clock 100 ms a step) until check holds, for up to 30 s. */
    static void await(GridTestSupport.Check check) throws Exception {
        // 300 rounds of 100 ms looper time give the 30 s limit. The 20 ms real sleep gives worker
        // threads time to post their replies.
        for (int i = 0; i < 300 && !check.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", check.ok());
    }

    /** Waits until activity starts another screen; that intent. */
    static Intent nextStarted(final Activity activity) throws Exception {
        await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                // peek leaves the intent queued; the get after the wait removes it, so a second
                // nextStarted waits for a further start.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The unchecked cast is only tested where the caller assigns the result, so a wrong T
        // fails there with ClassCastException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of an adapter's row at position (its views' TextViews, joined). */
    static String rowText(ListAdapter adapter, int position) {
        // Renders a new row view with no parent, so whatever recycling the list does has no effect
        // on the text read.
        return texts(adapter.getView(position, null, null));
    }

    /**
     * Unlike Notices.texts, this joins with spaces, and it checks only the children's visibility,
     * so the root view is read even when it is hidden.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    out.append(texts(group.getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** The logged-out main screen of the last logIn. */
    static MainActivity loggedOut;

    /** From the logged-out main screen: a tab asks for the login; the screen the login opens. */
    public static Intent logIn(String account, String password) throws Exception {
        MainActivity main = loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_chat).performClick();
        // Tapping the chat tab while logged out shows this toast and starts the login screen,
        // whose intent is built into a LoginActivity next.
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
        LoginActivity login = open(shadowOf(main).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        // Returns whatever screen the login starts, after waiting for it.
        return nextStarted(login);
    }

    /** The prefs a login leaves (without the chat server), and a fresh store. */
    static void loggedIn(String account, String type, String orgIds) throws Exception {
        GridTestSupport.signIn(account, type, orgIds);
        PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), "password", "123456");
        PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), "LOGOUT", "false");
    }

    /** No chat connection, as before any login (statics outlive a test). */
    public static void closeChat() {
        XmppConnection.closeConnection();
        Constants.isLogin = false;
    }
}
