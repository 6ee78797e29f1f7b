/*
 * Covers the honor roll: a teacher navigates a school, grade and class popup, rates two children
 * with a template comment, and opens one child's honor history. The test first clears today's
 * honors for 大一班 through the backend, so the ratings start from zero on every run. It then seeds
 * the local `GRADE` table with a small org tree that the popup walks. `stars` reads the rating of
 * a `RatingBar` in a grid or list row.
 */
package com.example.tongxinyuan.activity;

import static com.example.tongxinyuan.GridTestSupport.call;
import static com.example.tongxinyuan.GridTestSupport.signIn;
import static com.example.tongxinyuan.activity.Notices.idleUntil;
import static com.example.tongxinyuan.activity.Notices.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 荣誉榜: a teacher rates children, and a child's honors (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class HonorTest {

    /**
     * Rows are built through `getView`, so the rating read is the value bound from the adapter's
     * data.
     */
    private static float stars(View row, int id) {
        return ((RatingBar) row.findViewById(id)).getRating();
    }

    @Test
    public void aTeacherPicksAClassRatesTwoChildrenAndOpensAChildsHonors() throws Exception {
        // Today's date, formatted as the service expects and as the honor list shows it.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        call("StandIn", "clearHonorService", "orgid", "100120011001", "currentDay", today);
        // The principal, with the org tree LoginInterface stores at login.
        signIn("13800000001", "1010", "10012001");
        DBManager grade = DBManager.getDbInstance(RuntimeEnvironment.getApplication(), "GRADE");
        // Each row holds TYPE, ORG_ID, ORG_NAME and its parent in desc1. There are two schools,
        // each with one grade, and the first school's grade has two classes.
        for (String[] o : new String[][] { { "1010", "10012001", "阳光幼儿园", "" }, { "1011", "1001200110", "大班年级", "10012001" },
                { "1012", "100120011001", "大一班", "1001200110" }, { "1012", "100120011002", "大二班", "1001200110" },
                { "1010", "10012002", "明日幼儿园", "" }, { "1011", "1001200210", "小班年级", "10012002" } }) {
            ContentValues row = new ContentValues();
            row.put("TYPE", o[0]);
            row.put("ORG_ID", o[1]);
            row.put("ORG_NAME", o[2]);
            row.put("desc1", o[3]);
            grade.insert(row, "GRADE");
        }
        final TeacherHonorActivity honor = Robolectric.buildActivity(TeacherHonorActivity.class).setup().get();
        final GridView kids = (GridView) honor.findViewById(R.id.gv_honor);
        // Waits for both the school's four children and the template list, which the template
        // dialog below needs.
        idleUntil(() -> kids.getAdapter() != null && kids.getAdapter().getCount() == 4
                && !"".equals(PrefsUtils.readPrefs(honor, "erge_json")));

        // School, grade, class.
        honor.findViewById(R.id.bt_appellation).performClick();
        // The popup's `lv_class` list is held and reused; each click changes which level it shows.
        ListView levels = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_class);
        // Down under one school and back to the top, then down under the other: back from its class
        // level shows its own grades.
        for (int pick : new int[] { 0, 1, 0, 0, 1, 1, 0 }) {
            levels.performItemClick(null, pick, 0);
        }
        // The second school's grade appears at row 1 after going back from its class level.
        assertEquals("小班年级", ((TextView) levels.getAdapter().getView(1, null, levels)).getText().toString());
        levels.performItemClick(null, 0, 0);
        levels.performItemClick(null, 0, 0);
        levels.performItemClick(null, 1, 0);
        assertEquals("大二班", ((TextView) levels.getAdapter().getView(2, null, levels)).getText().toString());
        levels.performItemClick(null, 1, 0);
        // The button label changes to the class only once a class has been picked.
        assertEquals("大一班", text(honor, R.id.bt_appellation));
        // A tap while the class's children are on their way acts on the grid as drawn (the school's 4).
        Thread.sleep(2000);
        kids.performItemClick(null, 3, 0);
        // Once the class's children arrive, the grid shrinks to two.
        idleUntil(() -> kids.getAdapter().getCount() == 2);

        // Both children are selected before the rating, the template at item 0 and the send apply
        // to them.
        kids.performItemClick(null, 0, 0);
        kids.performItemClick(null, 1, 0);
        ((RatingBar) honor.findViewById(R.id.roomRatingBar)).setRating(3);
        honor.findViewById(R.id.ib_model).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("上课积极举手发言，声音响亮，真棒！", text(honor, R.id.et_pingyu));
        honor.findViewById(R.id.bt_ok).performClick();
        // The wait is on child 1's stars, reloaded from the backend. The toast is checked after
        // it, and child 0 must show 3 as well.
        idleUntil(() -> stars(kids.getAdapter().getView(1, null, kids), R.id.roomRatingBar1) == 3);
        assertEquals("添加成功 !", ShadowToast.getTextOfLatestToast());
        assertEquals(3, stars(kids.getAdapter().getView(0, null, kids), R.id.roomRatingBar1), 0);

        // A rated child opens the child's honors, newest first.
        kids.performItemClick(null, 0, 0);
        // The child's screen starts asynchronously, so this peeks without consuming until an
        // intent is there.
        idleUntil(() -> shadowOf(honor).peekNextStartedActivity() != null);
        HonorActivity child = Robolectric.buildActivity(HonorActivity.class,
                shadowOf(honor).getNextStartedActivity()).setup().get();
        assertEquals("张小明  大一班", text(child, R.id.tv_info));
        ListView honors = (ListView) child.findViewById(R.id.lv_list);
        // Two honors: the one just given, listed first, and an older one already on record with
        // its own date.
        assertEquals(2, honors.getAdapter().getCount());
        View latest = honors.getAdapter().getView(0, null, honors);
        assertEquals(today, ((TextView) latest.findViewById(R.id.tv_right_time)).getText().toString());
        assertEquals(3, stars(latest, R.id.rb_level), 0);
        assertEquals("上课积极举手发言，声音响亮，真棒！", ((TextView) latest.findViewById(R.id.tv_reason)).getText().toString());
        assertEquals("2024-05-10", ((TextView) honors.getAdapter().getView(1, null, honors)
                .findViewById(R.id.tv_right_time)).getText().toString());
    }
}
