/*
 * Shared helpers for the notice tests. login writes the prefs a real login would leave for one of
 * five seed accounts, and send and delete talk to the backend directly. idleUntil pumps the main
 * looper until a condition holds. rows, row and texts read a pull list through its wrapped
 * adapter, so the header and footer never count. row inflates a fresh view on each call, so it
 * always reflects the adapter's current data.
 */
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

import com.example.tongxinyuan.GridTestSupport;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.util.PrefsUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the notice tests share: a seed user's login prefs, waiting for replies, reading rows. */
final class Notices {

    /** The prefs LoginInterface leaves for a seed user (stubs/seed.json). */
    static void login(String account) {
        String[] u = null;
        for (String[] row : new String[][] {
                {"13800000001", "李园长", "10012001", "14032420022858080,14032420032858080,14032420042858080"},
                {"13800000002", "王老师", "100120011001", "14032420042858080"},
                {"13900000001", "张伟", "100120011001,100120011002", null},
                {"13900000002", "刘芳", "100120011001", null},
                {"13900000003", "孙桂英", "100120011002", null}}) {
            // An account that is not in the table leaves u null, and the first u[...] below throws
            // NullPointerException.
            if (row[0].equals(account)) {
                u = row;
            }
        }
        Context c = RuntimeEnvironment.getApplication();
        PrefsUtils.writePrefs(c, "mAccounts", account);
        // Accounts with menu IDs are written as "1010" and those without as "1012".
        PrefsUtils.writePrefs(c, "type", u[3] == null ? "1012" : "1010");
        PrefsUtils.writePrefs(c, "nikeName", u[1]);
        PrefsUtils.writePrefs(c, "ORG_IDS", u[2]);
        // Worked example: "a,b" becomes [{"MENU_ID":"a"},{"MENU_ID":"b"}]. One ID gives a single
        // object, and a null entry gives "".
        PrefsUtils.writePrefs(c, "RoleMenu", u[3] == null ? "" : "[{\"MENU_ID\":\"" + u[3].replace(",", "\"},{\"MENU_ID\":\"") + "\"}]");
        PrefsUtils.writePrefs(c, "TENANT_ID", "1001");
        PrefsUtils.writePrefs(c, "SCHOOLID", "10012001");
        PrefsUtils.writePrefs(c, "PROVINCE", "北京市");
        PrefsUtils.writePrefs(c, "CITY", "北京市");
        PrefsUtils.writePrefs(c, "DISTRICT", "海淀区");
    }

    /** Sends a notice of account's to one org through the notice servlet; its CUID (the account's newest). */
    static String send(String account, String type, String orgId, String title) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        p.put("create_user", account);
        p.put("info_type", type);
        p.put("orgIds", orgId);
        p.put("info_title", title);
        p.put("info_content", title);
        // The upload carries no files; a reply without "success" fails the test right here, before
        // any CUID lookup.
        assertTrue(FileUtils.fileUpload(p, new ArrayList<File>()).contains("success"));
        // Reads the CUID of the first item in the account's own list for this type, limited to one
        // row, which the method takes to be the notice just sent.
        return GridTestSupport.call("TxyInfo", "selectMyInfoService", "type", type, "tenantId", "1001", "userid", account,
                "limitStr", "limit 0,1").getJSONArray("selectMyInfo").getJSONObject(0).getString("CUID");
    }

    /** Deletes a notice a test sent. */
    static void delete(String cuid) throws Exception {
        GridTestSupport.call("TxyInfo", "deleteInfoService", "cuid", cuid);
    }

    /** Runs the main looper until done holds (the stand-in's replies arrive on other threads). */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idling plus a 20 ms sleep, about ten seconds in all. Each idle runs
        // callbacks that worker threads have posted to the main looper since the last round.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last check after the loop, so a timeout fails with this message rather than passing
        // silently.
        assertTrue("no reply from the stand-in in time", done.call());
    }

    /** The visible texts of a view and its children, joined by "|". */
    static String texts(View v) {
        // A hidden or gone view contributes nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // Any TextView subclass (Button, EditText) ends the descent here. An empty TextView
            // still yields a lone "|", which keeps field positions stable.
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test sits in the loop condition, so a plain View that is not a TextView
        // yields "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Rows of a pull list (its header and footer left out). */
    static int rows(ListView lv) {
        // The cast holds only while the list wraps its adapter, which ListView does once header or
        // footer views are added.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    /** What row i of a pull list shows ("" while the list is shorter). */
    static String row(ListView lv, int i) {
        // Passing a null convertView makes the adapter build a new row view rather than reuse one.
        return i >= rows(lv) ? "" : texts(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv));
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
