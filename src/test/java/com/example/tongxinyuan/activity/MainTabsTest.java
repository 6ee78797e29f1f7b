/*
 * Exercises the main screen's tabs once a user is logged in: the daily sign-in, the work grid for
 * parents and teachers, logout, the parenting reads, school articles and the chat service start. A
 * user is put in place either with StartSupport.loggedIn, which needs no screens, or with
 * StartSupport.logIn through the login screen. Some tests seed server data first through
 * GridTestSupport.call. Results loaded over the network are awaited by polling, and every screen
 * handed a "url" extra must have that page answer with HTTP 200. The chat is closed before and
 * after each test so connections don't carry over.
 */
package com.example.tongxinyuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.GridTestSupport;
import com.example.tongxinyuan.adapter.WorkAdapter;
import com.example.tongxinyuan.service.ChatService;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.activity.ArticleActivity;
import com.minovan.txy.activity.BabyCourseListActivity;
import com.minovan.txy.activity.FamilyNumberListActivity;
import com.minovan.txy.activity.OpenAlertActivity;
import com.minovan.txy.activity.ParentIntellgentActivity;
import com.minovan.txy.activity.RecipesActivity;
import com.minovan.txy.activity.TodayReadDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/** The main screen's tabs once logged in: sign-in, the grid and the teacher's menu, logout; a read, an article, linked pages. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void closeChat() {
        // Runs both before and after each test, so an open chat never leaks between tests.
        StartSupport.closeChat();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signingInAddsPointsOnceADay() throws Exception {
        // The arguments are the account, a type code and the org ids; every MainActivity built
        // afterwards in this test starts from that state.
        StartSupport.loggedIn("13900000003", "1012", "100120011002");
        // Sets the account's sign record on the server before the screen loads; the test then
        // requires the sign button to be clickable.
        GridTestSupport.call("StandIn", "setSignService", "username", "13900000003", "date", "");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        // The count starts empty and fills in asynchronously. Parsing before this wait would throw
        // on "".
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                return !"".equals(text(main, R.id.tv_persion_creditnum));
            }
        });
        final int before = Integer.parseInt(text(main, R.id.tv_persion_creditnum));
        assertTrue(main.findViewById(R.id.tv_sign_in).isClickable());
        main.findViewById(R.id.tv_sign_in).performClick();
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                // A sign-in adds exactly 5. For example, a before value of 20 makes before + 5 +
                // "" evaluate to "25", because the addition happens before the string
                // concatenation.
                return text(main, R.id.tv_persion_creditnum).equals(before + 5 + "");
            }
        });
        assertEquals("恭喜获得5童豆", ShadowToast.getTextOfLatestToast());
        // signed today: the button is spent, and a new start of the tab keeps it so
        assertFalse(main.findViewById(R.id.tv_sign_in).isClickable());
        // A second, freshly built MainActivity must also show the button spent and the same total.
        // This means the signed state comes from the server or the store, not from the first
        // activity.
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.rb_me).performClick();
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                return !again.findViewById(R.id.tv_sign_in).isClickable();
            }
        });
        assertEquals(before + 5 + "", text(again, R.id.tv_persion_creditnum));
    }

    /** The page a screen is handed (extra url) answers from the stand-in's file server. */
    private static void served(Intent screen) throws Exception {
        // The URL is passed as the assertion message so a failing page is named. A plain HTTP
        // connection must answer 200.
        String url = screen.getStringExtra("url");
        assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    /**
     * Clicks grid item position, using the position as its id too, then checks the class of the
     * screen started next. When that screen gets a url extra, the page must also be served.
     */
    private static void opens(MainActivity main, int position, String screen) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.lv_work);
        grid.performItemClick(null, position, position);
        Intent next = StartSupport.nextStarted(main);
        assertEquals("item " + position, screen, next.getComponent().getClassName());
        if (next.hasExtra("url")) {
            served(next);
        }
    }

    @Test
    public void theParentsGridAndATeachersMenuOpenTheirScreens() throws Exception {
        MainActivity parent = StartSupport.open(StartSupport.logIn("13900000002", "123456"));
        parent.findViewById(R.id.rb_work).performClick();
        // The array order must match the parent's grid, item i to screens[i]; adding or reordering
        // grid items breaks this test.
        Class<?>[] screens = { BabyInformationActivity.class, ParentIntellgentActivity.class,
                BabyCourseListActivity.class, RecipesActivity.class, OpenAlertActivity.class,
                StudentCircleActivity.class, KindergartenConsulteListActivity.class,
                ClassNewsPublishListActivity.class, BabyLeaveActivity.class, FamilyNumberListActivity.class,
                HonorActivity.class, ArticleActivity.class, HealthDocumentActivity.class };
        for (int i = 0; i < screens.length; i++) {
            opens(parent, i, screens[i].getName());
        }
        // Closes the chat and resets the store before the teacher logs in within the same test.
        StartSupport.closeChat();

        GridTestSupport.signIn("", "", "");
        MainActivity teacher = StartSupport.open(StartSupport.logIn("13800000001", "123456"));
        teacher.findViewById(R.id.rb_work).performClick();
        GridView grid = (GridView) teacher.findViewById(R.id.lv_work);
        // For the teacher, the expected screen comes from each WorkAdapter.Assistant's
        // getActivity, so every item is checked whatever their number.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            opens(teacher, i, ((WorkAdapter.Assistant) grid.getAdapter().getItem(i)).getActivity());
        }
    }

    @Test
    public void logoutReturnsToTheLoggedOutState() throws Exception {
        StartSupport.loggedIn("13900000001", "1012", "100120011001,100120011002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A logged-in start schedules at least one alarm; logout must cancel them all.
        assertTrue(shadowOf(alarms).getScheduledAlarms().size() > 0);
        main.findViewById(R.id.rb_me).performClick();
        main.findViewById(R.id.rr_main_set).performClick();
        SetActivity settings = StartSupport.open(shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.bt_logout).performClick();

        // Logout stores LOGOUT "true", finishes the old main screen and leaves no alarms
        // scheduled.
        assertEquals("true", PrefsUtils.readPrefs(app, "LOGOUT"));
        assertTrue(main.isFinishing());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // Settings starts a new, logged-out MainActivity. Its title is the parenting tab's, and
        // its me tab routes to LoginActivity again.
        MainActivity loggedOut = StartSupport.open(shadowOf(settings).getNextStartedActivity());
        assertEquals("育儿知识", text(loggedOut, R.id.tv_title));
        loggedOut.findViewById(R.id.rb_me).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aParentingReadOpensItsDetail() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView reads = (ListView) main.findViewById(R.id.lv_yu);
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                // Reads load asynchronously; more than three rows means the article rows are
                // present.
                return reads.getAdapter().getCount() > 3;
            }
        });
        // no child's age yet: the reads for 0 to 3; the second is the first article row
        reads.getAdapter().getView(2, null, reads).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The row's cuid extra is what the detail screen loads, and it is "y102" for this seeded
        // read.
        assertEquals("y102", detail.getStringExtra("cuid"));
        final TodayReadDetailActivity read = StartSupport.open(detail);
        // The detail content arrives after the screen opens, so the test waits for it before
        // checking the title.
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                return ((TextView) read.findViewById(R.id.tv_content)).getText().toString().contains("固定的睡前程序");
            }
        });
        assertEquals("怎样哄宝宝入睡", ((TextView) read.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theParentingTabsDoctorAndEducationPagesAreServed() throws Exception {
        StartSupport.loggedIn("13900000001", "1012", "100120011001,100120011002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView reads = (ListView) main.findViewById(R.id.lv_yu);
        StartSupport.await(() -> reads.getAdapter().getCount() > 3);
        // Row 1 of the reads list holds the doctor and education links. Each click starts a screen
        // whose url must be served.
        View tabs = reads.getAdapter().getView(1, null, reads);
        for (int link : new int[] {R.id.tv_doctor, R.id.tv_edu}) {
            tabs.findViewById(link).performClick();
            served(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void aSchoolArticleOpensItsDetail() throws Exception {
        StartSupport.loggedIn("13900000001", "1012", "100120011001,100120011002");
        // posted as AddArticleActivity posts it after an older one, so the newest: the list's head, whose picture opens it
        String cuid = "art" + System.currentTimeMillis();
        // The current millis in the cuid keeps reruns from colliding, since the server keeps its
        // store. The one-second sleep puts the two posts' times apart.
        GridTestSupport.call("TxyArticleManagment", "deployArticleService", "cuid", cuid + "0", "title", "植树节", "tenantId", "1001");
        Thread.sleep(1000);
        // The picture is sent Base64-encoded under the articleFile_kite.png field. The detail must
        // later show exactly one image for it.
        GridTestSupport.call("TxyArticleManagment", "deployArticleService", "cuid", cuid, "title", "春天的风筝",
                "author", "王老师", "content", "孩子们在操场上放风筝。", "tenantId", "1001", "articleFile_kite.png",
                Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/files/space/photo.png"))));
        ArticleActivity list = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        final ListView articles = (ListView) list.findViewById(R.id.lv_yu);
        // Row 1 is the list's head; the wait ends once it shows the newest title.
        StartSupport.await(() -> StartSupport.texts(articles.getAdapter().getView(1, null, articles)).contains("春天的风筝"));
        articles.getAdapter().getView(1, null, articles).findViewById(R.id.sv_headimg).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(cuid, detail.getStringExtra("cuid"));
        // The head, drawn in a view an article row had, does not open that article.
        articles.getAdapter().getView(1, articles.getAdapter().getView(2, null, articles), articles).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        final TodayReadDetailActivity read = StartSupport.open(detail);
        StartSupport.await(() -> "春天的风筝".equals(((TextView) read.findViewById(R.id.tv_title)).getText().toString()));
        assertTrue(((TextView) read.findViewById(R.id.tv_content)).getText().toString().contains("孩子们在操场上放风筝"));
        // One picture was posted, so ll_imgs must hold exactly one child.
        assertEquals(1, ((ViewGroup) read.findViewById(R.id.ll_imgs)).getChildCount());
    }

    @Test
    public void onlyALoggedInStartLogsInToTheChatServer() throws Exception {
        // A logged-out start must not start any service.
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(loggedOut).getNextStartedService());

        StartSupport.loggedIn("13900000001", "1012", "100120011001,100120011002");
        MainActivity loggedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A logged-in start starts ChatService with a "messager" extra.
        Intent service = shadowOf(loggedIn).getNextStartedService();
        assertEquals(ChatService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.hasExtra("messager"));
    }
}
