/*
 * Drives VideoListActivity under Robolectric against live services reached through
 * GridTestSupport. signIn prepares the account, call sets server-side state such as the school's
 * video flag, and waitFor polls until the asynchronous loads land. start builds the activity with
 * the extras a parent's launch carries and keeps its controller in shown, so the camera test can
 * later walk the open activity through pause, stop and destroy. The camera test seeds the CHILD
 * table and a cached school-info file before any start, then flips the server flag between two
 * starts and always resets it in finally. The album test opens one album and pages its photos
 * through the list footer.
 */
package com.minovan.txy.activity;

import static com.example.tongxinyuan.GridTestSupport.call;
import static com.example.tongxinyuan.GridTestSupport.signIn;
import static com.example.tongxinyuan.GridTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.FileUtils;
import com.example.tongxinyuan.view.AbPullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The school cameras and the class albums (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    /**
     * Controller of the most recently started activity; start overwrites it, so the lifecycle
     * calls at the end of the camera test act on the second (open) activity, not the closed one.
     */
    private ActivityController<VideoListActivity> shown;

    /** Started as MainActivity starts it for a parent: the first child's class as orgId. */
    private VideoListActivity start(String account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class);
        intent.putExtra("TENANT_ID", "1001");
        intent.putExtra("orgId", "100120011001");
        intent.putExtra("type", "1012");
        intent.putExtra("mAccounts", account);
        // setup() runs create, start, resume and visible, so the activity's requests are already
        // issued when this returns; their results arrive asynchronously, which is why every start
        // is followed by a waitFor.
        return (shown = Robolectric.buildActivity(VideoListActivity.class, intent)).setup().get();
    }

    /**
     * Assumes id resolves to a TextView under root; a missing view gives NullPointerException and
     * a non-text view ClassCastException, either of which fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void camerasListOnlyOnceATestHasOpenedTheSchoolAndPaidForTheParent() throws Exception {
        // The class list holds two org ids, each followed by a comma, the last one included.
        signIn("13900000001", "1012", "100120011001,100120011002,");
        ContentValues child = new ContentValues();
        child.put("SNAME", "张小明");
        child.put("SNUMBER", "20240101");
        child.put("CHILDORGNAME", "大一班");
        child.put("CHILDORG", "100120011001");
        child.put("CUID", "3001");
        child.put("desc1", "13900000001");
        // CHILDORG equals the orgId extra that start passes and desc1 holds the signed-in account;
        // SNAME is the name later asserted in tv_name.
        DBManager.getDbInstance(RuntimeEnvironment.getApplication(), "CHILD").insert(child, "CHILD");
        // Logs in through the service and writes its selectSchoolInfo array to a file named by the
        // account followed by selectSchoolInfo, so the file exists before either activity starts.
        FileUtils.wirteStringObject(call("txyUserinfo", "selectLoginInfoService", "username", "13900000001", "password",
                "123456").getJSONArray("selectSchoolInfo").toString(), RuntimeEnvironment.getApplication(), "13900000001selectSchoolInfo");
        // Open flag 0 comes first, so the first activity must show the no-data panel and no camera
        // rows.
        call("StandIn", "setVideoAuthorityService", "schoolId", "10012001", "username", "13900000001", "open", "0");
        try {
            final VideoListActivity closed = start("13900000001");
            // Waits on the info panel rather than on rows, because in the closed case no row ever
            // appears and a row wait would only time out.
            waitFor(() -> closed.findViewById(R.id.li_video_list_info).getVisibility() == View.VISIBLE);
            assertEquals("暂无视频资料", text(closed.getWindow().getDecorView(), R.id.no_data));
            assertEquals(0, ((LinearLayout) closed.findViewById(R.id.ll_video)).getChildCount());

            call("StandIn", "setVideoAuthorityService", "schoolId", "10012001", "username", "13900000001", "open", "1");
            // A fresh activity is needed because the first one has already loaded the closed
            // state; this call also replaces shown.
            final VideoListActivity open = start("13900000001");
            final LinearLayout rows = (LinearLayout) open.findViewById(R.id.ll_video);
            // One row per camera the service reports: two here, in the service's order.
            waitFor(() -> rows.getChildCount() == 2);
            assertEquals("张小明", text(open.getWindow().getDecorView(), R.id.tv_name));
            assertEquals("学校:阳光幼儿园", text(open.getWindow().getDecorView(), R.id.tv_school));
            // The camera service has the classroom online and the playground offline.
            assertEquals("大一班教室", text(rows.getChildAt(0), R.id.tv_dev_name));
            assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.item_play_btn).getVisibility());
            assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_offline).getVisibility());
            assertEquals("操场", text(rows.getChildAt(1), R.id.tv_dev_name));
            // The offline camera's row shows its opening hours in tv_callback and hides the play
            // button.
            assertEquals("开放时间:08:00-11:30 14:00-17:00", text(rows.getChildAt(1), R.id.tv_callback));
            assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.item_play_btn).getVisibility());
            assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.iv_offline).getVisibility());
            // the row makes its player for the cover; its play button plays until the player reports success
            waitFor(() -> open.mRealPlayMgr != null);
            rows.getChildAt(0).findViewById(R.id.item_play_btn).performClick();
            // The progress bar goes GONE once the player reports success, so its state marks the
            // end of the play attempt.
            waitFor(() -> rows.getChildAt(0).findViewById(R.id.pb_progess).getVisibility() == View.GONE);
            // leaving the screen stops the camera's stream
            shown.pause().stop().destroy();
            assertNull(open.mRealPlayMgr.capturePicture());
        } finally {
            // Runs even when an assertion fails, so a later run's first activity again starts from
            // the closed state.
            call("StandIn", "setVideoAuthorityService", "schoolId", "10012001", "username", "13900000001", "open", "0");
        }
    }

    @Test
    public void theClassAlbumsListAndAnAlbumsPhotosShowByDateAPageAtATime() throws Exception {
        // This account lists a single class.
        signIn("13900000002", "1012", "100120011001,");
        final VideoListActivity activity = start("13900000002");
        waitFor(() -> activity.findViewById(R.id.li_video_list_info).getVisibility() == View.VISIBLE);
        // Switches the screen to the album grid; its adapter is set asynchronously, so the wait
        // checks for null before counting.
        activity.findViewById(R.id.btn_album).performClick();
        final GridView albums = (GridView) activity.findViewById(R.id.gv_album);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
        // Each album name carries its photo count in parentheses.
        assertEquals("大一班春游(5)", text(albums.getAdapter().getView(0, null, albums), R.id.tv_album_name));
        assertEquals("幼儿园运动会(1)", text(albums.getAdapter().getView(1, null, albums), R.id.tv_album_name));

        // A null view still fires the grid's item listener for position 0, opening the first
        // album.
        albums.performItemClick(null, 0, 0);
        final AbPullListView list = (AbPullListView) activity.findViewById(R.id.lv_photo_video);
        // The pull list wraps its adapter with header and footer views; the wrapped adapter counts
        // only date groups, so the footer never inflates getCount.
        final ListAdapter photos = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page holds one date group of three photos.
        waitFor(() -> photos.getCount() == 1);
        assertEquals("大一班春游", text(activity.getWindow().getDecorView(), R.id.tv_photo_name));
        View day = photos.getView(0, null, list);
        assertEquals("2024-04-12", text(day, R.id.tv_date));
        assertEquals(3, ((LinearLayout) day.findViewById(R.id.ll_photos)).getChildCount());

        // A footer click requests the next page; the older date group is appended after the first,
        // so it appears at index 1.
        list.getFooterView().performClick();
        waitFor(() -> photos.getCount() == 2);
        View next = photos.getView(1, null, list);
        assertEquals("2024-04-10", text(next, R.id.tv_date));
        assertEquals(2, ((LinearLayout) next.findViewById(R.id.ll_photos)).getChildCount());
    }
}
