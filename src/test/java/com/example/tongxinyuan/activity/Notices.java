package com.example.tongxinyuan.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tongxinyuan.util.PrefsUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the notice tests share: a seed user's login prefs, waiting for replies, reading rows. */
final class Notices {

    /** The prefs LoginInterface leaves for a seed user (stubs/seed.json). */
    static void login(String account) {
        String[] u = null;
        for (String[] row : new String[][] {
                {"13800000001", "李园长", "2001", "14032420022858080,14032420032858080,14032420042858080"},
                {"13800000002", "王老师", "2011", "14032420042858080"},
                {"13900000001", "张伟", "2011,2012", null},
                {"13900000002", "刘芳", "2011", null},
                {"13900000003", "孙桂英", "2012", null}}) {
            if (row[0].equals(account)) {
                u = row;
            }
        }
        Context c = RuntimeEnvironment.getApplication();
        PrefsUtils.writePrefs(c, "mAccounts", account);
        PrefsUtils.writePrefs(c, "type", u[3] == null ? "1012" : "1010");
        PrefsUtils.writePrefs(c, "nikeName", u[1]);
        PrefsUtils.writePrefs(c, "ORG_IDS", u[2]);
        PrefsUtils.writePrefs(c, "RoleMenu", u[3] == null ? "" : "[{\"MENU_ID\":\"" + u[3].replace(",", "\"},{\"MENU_ID\":\"") + "\"}]");
        PrefsUtils.writePrefs(c, "TENANT_ID", "1001");
        PrefsUtils.writePrefs(c, "SCHOOLID", "2001");
        PrefsUtils.writePrefs(c, "PROVINCE", "北京市");
        PrefsUtils.writePrefs(c, "CITY", "北京市");
        PrefsUtils.writePrefs(c, "DISTRICT", "海淀区");
    }

    /** Runs the main looper until done holds (the stand-in's replies arrive on other threads). */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no reply from the stand-in in time", done.call());
    }

    /** The visible texts of a view and its children, joined by "|". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Rows of a pull list (its header and footer left out). */
    static int rows(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    /** What row i of a pull list shows. */
    static String row(ListView lv, int i) {
        return texts(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv));
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
