/*
 * Drives the three notice list screens end to end against a running backend. Each test writes a
 * seed user's login prefs with Notices.login and opens a list the way the chat list would. It then
 * polls with idleUntil until the replies have landed, and reads rows as the "|"-joined texts of
 * their visible views. The row strings pin down order, read state, ad rows and paging. The backend
 * keeps its data between runs, so the deletion test sends its own notice under a timestamped
 * title, and the After hook removes it by CUID even when an assertion fails first.
 */
package com.example.tongxinyuan.activity;

import static com.example.tongxinyuan.activity.Notices.idleUntil;
import static com.example.tongxinyuan.activity.Notices.login;
import static com.example.tongxinyuan.activity.Notices.row;
import static com.example.tongxinyuan.activity.Notices.rows;
import static com.example.tongxinyuan.activity.Notices.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.view.AbPullListView;
import com.minovan.txy.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The three notice lists against the backend stand-in (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

    /** Opens a list as the chat list does (extras name and ID = the row's name). */
    private static <T extends Activity> T open(Class<T> list, String name) {
        // Both extras get the same value; the tests that pass null put null under both keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), list);
        intent.putExtra("name", name);
        intent.putExtra("ID", name);
        // setup() takes the activity through create, start and resume. Replies from the network
        // still need the main looper to be idled before any rows show.
        return Robolectric.buildActivity(list, intent).setup().get();
    }

    private static AbPullListView list(Activity a) {
        return (AbPullListView) a.findViewById(R.id.lv_list);
    }

    /** The notice the test sent, deleted after it (the stand-in keeps its store between runs). */
    private String sent;

    @After
    public void deleteTheNoticeSent() throws Exception {
        // sent stays null in tests that never call send, so only the deletion test triggers a
        // delete. A failure before send returns leaves nothing to remove.
        if (sent != null) {
            Notices.delete(sent);
        }
    }

    @Test
    public void aParentReceivesEachKindWithItsAdsAndLoadsTheNextPage() throws Exception {
        login("13900000001");
        final AbPullListView news = list(open(KindergartenConsulteListActivity.class, "普通资讯"));
        // Text rows are several "|"-terminated fields, while an ad row shows one short field, as
        // row 1 does. Waiting for the exact count of five keeps the reads below from seeing a
        // half-filled list.
        idleUntil(() -> rows(news) == 5);
        assertTrue(row(news, 0).startsWith("秋季流感预防|"));
        assertEquals("广告|", row(news, 1));
        assertEquals("秋季招生开放日|", row(news, 2));
        // The row itself is the failure message, so a mismatch prints what the list actually
        // shows.
        assertTrue(row(news, 4), row(news, 4).startsWith("秋季开学通知|已读|李园长  2024-08-25 09:00:00|9月2日正式开学，请按时送园。|"));

        final SchoolInformationListActivity school = open(SchoolInformationListActivity.class, "校内通知");
        idleUntil(() -> rows(list(school)) > 0);
        assertTrue(row(list(school), 0).startsWith("国庆节放假安排|未读|李园长"));
        // A parent sees neither the bottom bar nor the add button on school notices; the teacher
        // test checks that tv_add is visible for a sender.
        assertEquals(View.GONE, school.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, school.findViewById(R.id.tv_add).getVisibility());

        // Class notices: a full page of ten takes only the booked ad of slot ad04 (the slot's default
        // would make it longer than ten); load-more adds the last three with slot ad05's default at 12.
        ClassNewsPublishListActivity classList = open(ClassNewsPublishListActivity.class, "班级通知");
        final AbPullListView classes = list(classList);
        idleUntil(() -> rows(classes) == 11);
        assertEquals("亲子运动会报名|", row(classes, 1));
        assertTrue(row(classes, 10).startsWith("美术材料|未读|"));
        classes.getFooterView().performClick();
        idleUntil(() -> rows(classes) == 15);
        assertTrue(row(classes, 11).startsWith("体检安排|"));
        assertEquals("广告|", row(classes, 12));
        assertTrue(row(classes, 14).startsWith("新学期入园准备|已读|"));

        // An ad row opens the ad's page.
        classes.performItemClick(null, 2, 0);
        // getNextStartedActivity removes the intent it returns, so a later call would see only a
        // newer start.
        Intent ad = shadowOf(classList).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://files.schoolapp.example/web/ad.html", ad.getStringExtra("url"));
    }

    @Test
    public void aTeacherSeesTheNoticesSentAndHowManyHaveReadThem() throws Exception {
        login("13800000002");
        ClassNewsPublishListActivity mine = open(ClassNewsPublishListActivity.class, "班级通知");
        final AbPullListView classes = list(mine);
        idleUntil(() -> rows(classes) == 11);
        // For the sender, the state field holds a read count over the number of recipients (0/2 in
        // row 10) instead of a parent's read flag.
        assertTrue(row(classes, 0).startsWith("下周一穿园服|已读 "));
        assertTrue(row(classes, 10).startsWith("美术材料|已读 0/2|王老师"));
        assertEquals("发布", ((TextView) mine.findViewById(R.id.tv_add)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_add).getVisibility());

        // Logging in again only rewrites prefs, so the screen opened next acts as the other
        // account.
        login("13800000001");
        KindergartenConsulteListActivity news = open(KindergartenConsulteListActivity.class, null);
        final AbPullListView sent = list(news);
        idleUntil(() -> rows(sent) == 5);
        // bt_mysend reloads the same list with the notices this account sent. The wait keys on row
        // 4's text because the list object stays the same while its rows change.
        news.findViewById(R.id.bt_mysend).performClick();
        idleUntil(() -> row(sent, 4).contains("已读 1/3"));
        assertTrue(row(sent, 4).startsWith("秋季开学通知|已读 1/3|李园长"));
        assertTrue(row(sent, 0).startsWith("秋季流感预防|"));
    }

    @Test
    public void theAuthorDeletesANoticeAndItIsGoneFromTheLists() throws Exception {
        login("13800000001");
        // The timestamp makes the title unique, so prefix checks match only this run's notice
        // despite older data kept on the backend.
        final String title = "临时通知" + System.currentTimeMillis();
        sent = send("13800000001", "1013", "10012001", title);
        final SchoolInformationListActivity school = open(SchoolInformationListActivity.class, null);
        final AbPullListView lv = list(school);
        idleUntil(() -> row(lv, 0).startsWith(title + "|"));
        // The counts are taken before the delete, so the later waits can expect exactly one row
        // fewer in each box.
        final int inbox = rows(lv);
        school.findViewById(R.id.bt_mysend).performClick();
        idleUntil(() -> row(lv, 0).startsWith(title + "|已读 0/3|李园长"));
        final int outbox = rows(lv);
        lv.performItemClick(null, 1, 0);
        // The detail screen is started for a result, which is why that intent is fetched here and
        // handed back in receiveResult below.
        Intent open = shadowOf(school).getNextStartedActivityForResult().intent;

        final SchoolInfomationDetailActivity detail = Robolectric.buildActivity(SchoolInfomationDetailActivity.class,
                open).setup().get();
        TextView delete = (TextView) detail.findViewById(R.id.tv_ok);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // tv_exit in the confirmation dialog carries out the delete; the wait then ends when the
        // detail screen finishes itself.
        confirm.findViewById(R.id.tv_exit).performClick();
        idleUntil(() -> detail.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // Robolectric does not pass results between activities that were built separately, so the
        // detail's result code and intent are delivered to the list by hand. That triggers the
        // reload awaited next.
        shadowOf(school).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idleUntil(() -> rows(lv) == outbox - 1);
        assertGone(lv, title);
        // bt_myrecived switches back to the received notices, which must also have lost exactly
        // the one row.
        school.findViewById(R.id.bt_myrecived).performClick();
        idleUntil(() -> rows(lv) == inbox - 1);
        assertGone(lv, title);
    }

    /**
     * Walks every current row; an empty list passes.
     */
    private static void assertGone(AbPullListView lv, String title) {
        for (int i = 0; i < rows(lv); i++) {
            assertFalse(row(lv, i).startsWith(title + "|"));
        }
    }
}
