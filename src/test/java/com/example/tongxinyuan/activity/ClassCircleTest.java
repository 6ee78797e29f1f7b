/*
 * Exercises the class circle screens under Robolectric against a running backend whose seeded
 * posts the assertions depend on, so `login` must come before any screen is built. The three tests
 * cover a parent reading the feed and loading more, a teacher liking and commenting, and a teacher
 * composing and deleting a post. `post` rebuilds a feed row from the adapter wrapped inside the
 * list's `HeaderViewListAdapter`. `popup` reads the latest popup window, and `open` builds a
 * circle screen and waits for its first page.
 */
package com.example.tongxinyuan.activity;

import static com.example.tongxinyuan.activity.Notices.idleUntil;
import static com.example.tongxinyuan.activity.Notices.login;
import static com.example.tongxinyuan.activity.Notices.row;
import static com.example.tongxinyuan.activity.Notices.rows;
import static com.example.tongxinyuan.activity.Notices.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cn.umi.R;
import com.example.tongxinyuan.view.AbPullListView;
import com.example.tongxinyuan.view.MyLinearlayout;
import com.minovan.txy.activity.TongzhiSelectPictureActivity;
import com.minovan.txy.bean.PictureBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The class circle (同学圈) against the backend stand-in (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleTest {

    /**
     * Builds a fresh row view each call, so it reflects the data as it is now. Indexing the
     * wrapped adapter keeps `i` counting from the first data row rather than from the list header.
     */
    private static View post(ListView feed, int i) {
        return ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getView(i, null, feed);
    }

    /**
     * Only valid after the click that shows the popup, since it returns whatever popup the
     * application shadow recorded last.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * `setup` takes the activity through create, start and resume. Eleven rows is the first page
     * as the parent test counts it: ten posts plus the slot picture at row 1.
     */
    private static AbPullListView open(Class<? extends Activity> circle) throws Exception {
        final AbPullListView feed = (AbPullListView) Robolectric.buildActivity(circle).setup().get().findViewById(R.id.lv_grow);
        // Later calls read rows by index, so returning before the page arrives would make them
        // fail.
        idleUntil(() -> rows(feed) == 11);
        return feed;
    }

    @Test
    public void aParentSeesThePostsWithPicturesLikesAndCommentsAndLoadsMore() throws Exception {
        // The account chosen here decides which feed the circle loads, so it must precede building
        // the activity.
        login("13900000001");
        StudentCircleActivity circle = Robolectric.buildActivity(StudentCircleActivity.class).setup().get();
        assertEquals("同学圈", text(circle, R.id.tv_title_name));
        final AbPullListView feed = (AbPullListView) circle.findViewById(R.id.lv_grow);
        // Ten posts, newest first, and slot ad07's picture second.
        idleUntil(() -> rows(feed) == 11);
        // Fields of a row are joined by "|". The liker list "李园长,张伟" is the part the teacher
        // test's like and unlike steps change.
        assertEquals("王老师|春游去植物园，宝贝们真棒！|2024-05-12 10:00:00|赞|评论|♥ |李园长,张伟|"
                + "张伟 孩子回家说特别开心\uD83D\uDE04|王老师 回复 张伟 谢谢家长支持||", row(feed, 0));
        // Row 1 is the slot picture rather than a post, which is why posts after it sit one index
        // later.
        assertEquals(View.VISIBLE, post(feed, 1).findViewById(R.id.rl_ad).getVisibility());
        assertTrue(row(feed, 10).startsWith("王老师|午睡时间大家都很安静。|"));
        // The rest (one of 大二班 too), with slot ad08's picture at 12.
        feed.getFooterView().performClick();
        idleUntil(() -> rows(feed) == 15);
        assertTrue(row(feed, 11).startsWith("李园长|美术课上大家画了春天的花。|"));
        assertEquals(View.VISIBLE, post(feed, 12).findViewById(R.id.rl_ad).getVisibility());
        assertTrue(row(feed, 14).startsWith("孙桂英|大二班的小朋友在唱歌。|"));

        // A post's pictures open one by one; its text opens whole.
        View first = post(feed, 0);
        // The first post has two pictures. Clicking position 1 opens the preview on the second,
        // hence "2/2".
        GridView pictures = (GridView) first.findViewById(R.id.gridView);
        assertEquals(2, pictures.getAdapter().getCount());
        // `getNextStartedActivity` consumes the intent, so the later call for the text screen sees
        // only the intent started by the content click.
        pictures.performItemClick(null, 1, 1);
        GrowPicturePreview preview = Robolectric.buildActivity(GrowPicturePreview.class,
                shadowOf(circle).getNextStartedActivity()).setup().get();
        assertEquals("2/2", text(preview, R.id.tv_title_name));
        first.findViewById(R.id.content).performClick();
        TextActivity whole = Robolectric.buildActivity(TextActivity.class,
                shadowOf(circle).getNextStartedActivity()).setup().get();
        assertEquals("春游去植物园，宝贝们真棒！", text(whole, R.id.tv_text));
    }

    @Test
    public void aTeacherLikesAndUnlikesAPostAndCommentsAndDeletesTheComment() throws Exception {
        login("13800000002");
        // A teacher account builds `TeacherCircleActivity_copy`, whose like button is a toggle on
        // the same post.
        final AbPullListView feed = open(TeacherCircleActivity_copy.class);
        post(feed, 0).findViewById(R.id.bt_check).performClick();
        // A like appends the liker's name to the end of the list; the second click removes it
        // again.
        idleUntil(() -> row(feed, 0).contains("|♥ |李园长,张伟,王老师|"));
        post(feed, 0).findViewById(R.id.bt_check).performClick();
        idleUntil(() -> row(feed, 0).contains("|♥ |李园长,张伟|"));

        post(feed, 0).findViewById(R.id.bt_comment).performClick();
        ((EditText) popup().findViewById(R.id.et_chat)).setText("照片拍得真好;谢谢");
        // The send is confirmed by the typed text appearing as the post's last comment under the
        // sender's name.
        popup().findViewById(R.id.tv_send_message).performClick();
        idleUntil(() -> row(feed, 0).endsWith("|王老师 照片拍得真好;谢谢||"));
        // The backend keeps the comment whole, ";" included.
        assertTrue(row(open(TeacherCircleActivity_copy.class), 0).endsWith("|王老师 照片拍得真好;谢谢||"));
        // One's own comment offers 删除.
        ((MyLinearlayout) post(feed, 0).findViewById(R.id.ll_addcontent)).getChildAt(2).performClick();
        // After a click on one's own comment, `tv_select_picture` in the popup is the delete
        // entry. The post's comments then end with the seeded reply again.
        popup().findViewById(R.id.tv_select_picture).performClick();
        idleUntil(() -> row(feed, 0).endsWith("|王老师 回复 张伟 谢谢家长支持||"));
    }

    @Test
    public void aNewPostWithAPictureComesFirstAndItsAuthorDeletesIt() throws Exception {
        login("13800000002");
        final AbPullListView feed = open(TeacherCircleActivity_copy.class);
        // The feed's context is its hosting circle activity, needed to reach its add button and
        // its shadow.
        Activity circle = (Activity) feed.getContext();
        circle.findViewById(R.id.tv_add).performClick();
        // The compose intent is kept so the composer's result can be handed back to the circle at
        // the end.
        Intent compose = shadowOf(circle).getNextStartedActivityForResult().intent;
        AddTeacherCircleActivity add = Robolectric.buildActivity(AddTeacherCircleActivity.class, compose).setup().get();
        ((EditText) add.findViewById(R.id.et_content)).setText("运动会加油！");
        GridView grid = (GridView) add.findViewById(R.id.gv_picture);
        // Position 0 of an empty picture grid opens the picture picker for a result.
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(TongzhiSelectPictureActivity.class.getName(), pick.getComponent().getClassName());
        // Only the path of this temp file is passed back, inside a `PictureBean` list under the
        // "checklist" extra the composer reads.
        File photo = File.createTempFile("sports", ".png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        out.close();
        PictureBean picked = new PictureBean();
        picked.setPicturePath(photo.getPath());
        ArrayList<PictureBean> checklist = new ArrayList<PictureBean>();
        checklist.add(picked);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("checklist", checklist));
        // Two grid cells: the picked picture plus the add tile.
        assertEquals(2, grid.getAdapter().getCount());
        add.findViewById(R.id.tv_ok).performClick();
        // Waiting on `isFinishing` covers the asynchronous upload before the toast is checked.
        idleUntil(() -> add.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Replays the composer's result into the circle, as returning from it would, which
        // triggers the reload that shows the new post.
        shadowOf(circle).receiveResult(compose, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Own posts show "删除" after the author, so this confirms both the order and the ownership.
        idleUntil(() -> row(feed, 0).startsWith("王老师|删除|运动会加油！|"));
        assertEquals(1, ((GridView) post(feed, 0).findViewById(R.id.gridView)).getAdapter().getCount());

        // The confirm dialog's `tv_photo` is the button that goes ahead with the delete.
        post(feed, 0).findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_photo).performClick();
        idleUntil(() -> rows(feed) == 10);
        assertTrue(row(feed, 1).startsWith("王老师|删除|春游去植物园，宝贝们真棒！|"));
    }
}
