/*
 * Composes notices and articles through the real composer screens and then checks what the backend
 * stored, either as a reader account or through direct service calls. `principal` signs in and
 * seeds the `GRADE` table that the class picker lists. `pickClasses`, `photo` and `send` walk the
 * sub-screens and hand their results back to the composer by hand, since Robolectric does not
 * return results on its own. The `@After` method clears the temp picture folder and removes the
 * notices sent, so tests stay independent of each other's leftovers.
 */
package com.example.tongxinyuan.activity;

import static com.example.tongxinyuan.GridTestSupport.call;
import static com.example.tongxinyuan.GridTestSupport.signIn;
import static com.example.tongxinyuan.activity.Notices.idleUntil;
import static com.example.tongxinyuan.activity.Notices.login;
import static com.example.tongxinyuan.activity.Notices.row;
import static com.example.tongxinyuan.activity.Notices.rows;
import static com.example.tongxinyuan.activity.Notices.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.entry.SelectPictureBean;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.AbPullListView;
import com.minovan.txy.activity.AddArticleActivity;
import com.minovan.txy.activity.CameraActivity;
import com.minovan.txy.activity.PicturePreviewActivity;
import com.minovan.txy.activity.PreviewInformationActivity;
import com.minovan.txy.activity.SelectClassesActivity;
import com.minovan.txy.activity.TongzhiSelectPictureActivity;
import com.minovan.txy.bean.InformationMessageEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Composing notices against the backend stand-in (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    /** 李园长 with the classes LoginInterface keeps in the GRADE table. */
    private static void principal() throws Exception {
        // `signIn` runs first and the local `login` follows, before any table rows are added.
        signIn("13800000001", "1010", "10012001");
        login("13800000001");
        DBManager grade = DBManager.getDbInstance(RuntimeEnvironment.getApplication(), "GRADE");
        // Inserted in this order, so row index 0 in the class picker is 大一班 and index 1 is 大二班,
        // the indexes the tests pass to `pickClasses`.
        for (String[] c : new String[][] {{"100120011001", "大一班"}, {"100120011002", "大二班"}}) {
            ContentValues row = new ContentValues();
            row.put("TYPE", "1012");
            row.put("ORG_ID", c[0]);
            row.put("ORG_NAME", c[1]);
            grade.insert(row, "GRADE");
        }
    }

    /** Picks classes in the composer's class screen (rows by index). */
    private static void pickClasses(Activity compose, int... rows) {
        // Called with no rows, it confirms an empty selection, which the refusal test relies on.
        compose.findViewById(R.id.rr_classes).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        SelectClassesActivity classes = Robolectric.buildActivity(SelectClassesActivity.class, pick).setup().get();
        for (int i : rows) {
            ((ListView) classes.findViewById(R.id.lv_list)).performItemClick(null, i, 0);
        }
        classes.findViewById(R.id.tv_ok).performClick();
        // The picker's result is replayed into the composer by hand; without this the composer
        // never sees the chosen classes.
        shadowOf(compose).receiveResult(pick, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
    }

    /** Writes a picture file; its path. */
    private static String picture(String path) throws Exception {
        // Parent folders may not exist for a MediaStore or camera path, and `FileOutputStream`
        // fails without them.
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        // A real 60x40 JPEG is written so the screens and the upload have a decodable image; 60 is
        // the width the no-network test tells apart from its 30-wide replacement.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return path;
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Sends with title and signature (the content as typed) and waits for the composer to close. */
    private static void send(final Activity compose, String title) throws Exception {
        type(compose, R.id.et_title, title);
        type(compose, R.id.et_company_name, "阳光幼儿园");
        compose.findViewById(R.id.bt_send).performClick();
        // Both conditions must hold, because the toast alone could be left over from an earlier
        // send.
        idleUntil(() -> compose.isFinishing() && "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The composers report 1 rather than `RESULT_OK`, and the lists are handed that same code
        // back.
        assertEquals(1, shadowOf(compose).getResultCode());
    }

    /** Deletes the notices sent and the pictures compressed for sending (other tests count that folder). */
    @After
    public void deleteTheNoticesSent() throws Exception {
        // `mkdirs` first keeps `listFiles` from returning null when the folder is absent.
        new File(Constants.temp_path).mkdirs();
        for (File f : new File(Constants.temp_path).listFiles()) {
            f.delete();
        }
        // Fetches up to 50 notices of those types sent by the principal's number.
        JSONArray sent = call("TxyInfo", "selectMyInfoService", "type", "1010,1013,1014", "tenantId", "1001",
                "userid", "13800000001", "limitStr", "limit 0, 50").getJSONArray("selectMyInfo");
        for (int i = 0; i < sent.length(); i++) {
            // Only records whose `CUID` starts with "i" are deleted; other records are left in
            // place.
            if (sent.getJSONObject(i).getString("CUID").startsWith("i")) {
                call("TxyInfo", "deleteInfoService", "cuid", sent.getJSONObject(i).getString("CUID"));
            }
        }
    }

    @Test
    public void aClassNoticeWithTwoPicturesAndATemplateReachesAParentOfOneClass() throws Exception {
        principal();
        final AddClassNewsPublishActivity compose = Robolectric.buildActivity(AddClassNewsPublishActivity.class)
                .setup().get();
        // Both classes are picked, and the label joins their names with ";".
        pickClasses(compose, 0, 1);
        assertEquals("大一班;大二班", text(compose, R.id.tv_classes));

        // Two pictures in the phone's gallery, checked in the album screen.
        ((GridView) compose.findViewById(R.id.lv_picture)).performItemClick(null, 0, 0);
        // `tv_select_picture` in this dialog leads to the album, whereas `tv_photo` leads to the
        // camera screen that `photo` drives.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_select_picture).performClick();
        Intent album = shadowOf(compose).getNextStartedActivityForResult().intent;
        // Each image is inserted into MediaStore and queried back for the `DATA` path Robolectric
        // assigned. A real file is written there so the album screen lists two pictures.
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            Cursor c = compose.getContentResolver().query(compose.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image), null, null, null, null);
            c.moveToFirst();
            picture(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
            c.close();
        }
        TongzhiSelectPictureActivity pictures = Robolectric.buildActivity(TongzhiSelectPictureActivity.class, album)
                .setup().get();
        ((GridView) pictures.findViewById(R.id.gv_picture)).performItemClick(null, 0, 0);
        ((GridView) pictures.findViewById(R.id.gv_picture)).performItemClick(null, 1, 0);
        pictures.findViewById(R.id.tv_ok).performClick();
        shadowOf(compose).receiveResult(album, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
        // Three cells: two pictures plus the add tile.
        assertEquals(3, ((GridView) compose.findViewById(R.id.lv_picture)).getAdapter().getCount());

        // The template list comes from the stand-in; the first fills the content.
        idleUntil(() -> !PrefsUtils.readPrefs(compose, "erge_json").isEmpty());
        compose.findViewById(R.id.ib_model).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("本周五下午四点在本班教室召开家长会，请家长准时参加。", text(compose, R.id.et_content));
        send(compose, "周五家长会");

        // The reader account is switched after sending, so the list below shows what a parent of a
        // chosen class receives.
        login("13900000002");
        ClassNewsPublishListActivity list = Robolectric.buildActivity(ClassNewsPublishListActivity.class).setup().get();
        final AbPullListView lv = (AbPullListView) list.findViewById(R.id.lv_list);
        idleUntil(() -> rows(lv) > 0);
        assertTrue(row(lv, 0), row(lv, 0).startsWith("周五家长会|未读|李园长"));
        // Item 1 of the list's adapter is read as the notice that row 0 shows, and its HTML
        // content is checked.
        String html = ((InformationMessageEntry) lv.getAdapter().getItem(1)).getInfo_content();
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        int shown = 0;
        // Every `<img>` source must be served with status 200 and a non-empty body. Exactly two
        // must be present, and they must come before the text.
        for (; img.find(); shown++) {
            HttpURLConnection picture = (HttpURLConnection) new URL(img.group(1)).openConnection();
            assertEquals(200, picture.getResponseCode());
            assertTrue(picture.getContentLength() > 0);
        }
        assertEquals(2, shown);
        assertTrue(html, html.indexOf("<img") < html.indexOf("家长会"));
    }

    /** Sends a notice from a list's add button to 大一班; it shows first in the list's sent tab. */
    private static void sendFrom(Activity list, Class<? extends Activity> composer, String screen, final String title)
            throws Exception {
        // The list starts the composer for a result; the composer class and title check that the
        // right button leads to the right screen.
        list.findViewById(R.id.tv_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(composer.getName(), add.getComponent().getClassName());
        Activity compose = Robolectric.buildActivity(composer, add).setup().get();
        assertEquals(screen, text(compose, R.id.tv_title_name));
        pickClasses(compose, 0);
        type(compose, R.id.et_content, "欢迎各位家长参观。");
        send(compose, title);
        // The list is handed code 1 with the composer's data, matching what `send` asserted, so
        // the list treats it as a successful send.
        shadowOf(list).receiveResult(add, 1, shadowOf(compose).getResultIntent());
        list.findViewById(R.id.bt_mysend).performClick();
        final AbPullListView sent = (AbPullListView) list.findViewById(R.id.lv_list);
        // The sent tab reloads asynchronously. The new item must be first, with a read count of 0
        // of 2.
        idleUntil(() -> rows(sent) > 0 && row(sent, 0).startsWith(title + "|已读 0/2|李园长"));
    }

    @Test
    public void aNewsItemAndASchoolNoticeSentFromTheirListsShowInTheSentLists() throws Exception {
        principal();
        sendFrom(Robolectric.buildActivity(KindergartenConsulteListActivity.class).setup().get(),
                AddKindergartenConsulteActivity.class, "发布幼儿园资讯", "新园所开放");
        sendFrom(Robolectric.buildActivity(SchoolInformationListActivity.class).setup().get(),
                AddSchoolInformationActivity.class, "发布校内通知", "教师例会");
    }

    /** Takes a photo through the composer's camera screen (the camera app writes the file it is given). */
    private static void photo(Activity compose) throws Exception {
        // The composer has already started the camera screen, which in turn starts a capture
        // intent carrying an `EXTRA_OUTPUT` uri.
        Intent open = shadowOf(compose).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The image is written at the uri's path and a bare `RESULT_OK` is delivered, as a camera
        // app that saves to the given file would.
        picture(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(compose).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void thePreviewPublishesWhatIsLeftAfterAPictureIsDroppedAndClosesTheComposer() throws Exception {
        principal();
        AddClassNewsPublishActivity compose = Robolectric.buildActivity(AddClassNewsPublishActivity.class).setup().get();
        pickClasses(compose, 1);
        GridView grid = (GridView) compose.findViewById(R.id.lv_picture);
        // Each round taps the add tile at position 0, chooses the camera and takes a photo,
        // leaving two photos.
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(null, 0, 0);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_photo).performClick();
            photo(compose);
        }
        // Position 1 opens the preview on a picture, titled "1/2". Its `tv_ok` drops that picture
        // and the back button returns, so two cells remain: one photo plus the add tile.
        grid.performItemClick(null, 1, 0);
        Intent look = shadowOf(compose).getNextStartedActivityForResult().intent;
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, look).setup().get();
        assertEquals("1/2", text(preview, R.id.tv_title_name));
        preview.findViewById(R.id.tv_ok).performClick();
        preview.findViewById(R.id.rr_title_back).performClick();
        shadowOf(compose).receiveResult(look, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(2, grid.getAdapter().getCount());

        ((RadioButton) compose.findViewById(R.id.rb_down)).setChecked(true);
        ((RadioButton) ((RadioGroup) compose.findViewById(R.id.rg_appellation))
                .getChildAt(1)).setChecked(true);
        type(compose, R.id.et_title, "秋游");
        type(compose, R.id.et_content, "周三秋游，请带水壶。");
        type(compose, R.id.et_company_name, "大二班");
        compose.findViewById(R.id.bt_preview).performClick();
        Intent show = shadowOf(compose).getNextStartedActivityForResult().intent;
        final PreviewInformationActivity publish = Robolectric.buildActivity(PreviewInformationActivity.class, show)
                .setup().get();
        assertEquals("智能匹配:", text(publish, R.id.tv_text_info));
        // Publishing from the preview finishes it. Its result, replayed into the composer, must
        // finish the composer with code 1 too.
        publish.findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> publish.isFinishing());
        shadowOf(compose).receiveResult(show, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertTrue(compose.isFinishing());
        assertEquals(1, shadowOf(compose).getResultCode());

        // This account is expected to receive 大二班's notice, the class picked at index 1.
        login("13900000003");
        ClassNewsPublishListActivity list = Robolectric.buildActivity(ClassNewsPublishListActivity.class).setup().get();
        final AbPullListView lv = (AbPullListView) list.findViewById(R.id.lv_list);
        idleUntil(() -> rows(lv) > 0);
        InformationMessageEntry sent = (InformationMessageEntry) lv.getAdapter().getItem(1);
        assertEquals("秋游", sent.getInfo_title());
        assertEquals("$sname$", sent.getDesc1());
        // Exactly one paragraph and one image tag, confirming the dropped picture was not sent.
        assertTrue(sent.getInfo_content(), sent.getInfo_content().matches("<p>周三秋游，请带水壶。</p><img [^<]*/>"));
    }

    @Test
    public void anArticleWithAPhotoIsPostedThroughDeployArticleService() throws Exception {
        principal();
        // Builds the article screen with the "ID" extra "秀一秀".
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), AddArticleActivity.class).putExtra("ID", "秀一秀");
        final AddArticleActivity post = Robolectric.buildActivity(AddArticleActivity.class, menu).setup().get();
        ((GridView) post.findViewById(R.id.gv_picture)).performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_photo).performClick();
        photo(post);
        assertEquals(2, ((GridView) post.findViewById(R.id.gv_picture)).getAdapter().getCount());
        // The timestamp makes the title unique, so matching the newest article proves it is this
        // one.
        final String title = "秋天的树叶" + System.currentTimeMillis();
        type(post, R.id.et_title, title);
        type(post, R.id.et_content, "今天我们捡了树叶;做了书签。");
        post.findViewById(R.id.bt_upload).performClick();
        idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject article = call("TxyArticleManagment", "schoolArticleService", "tenantId ", "1001",
                "limitStr", "limit 0,1").getJSONArray("schoolArticle").getJSONObject(0);
        assertEquals(title, article.getString("TITLE"));
        assertEquals("李园长", article.getString("AUTHOR"));
        assertEquals(200, ((HttpURLConnection) new URL(article.getString("IMG_SRC")).openConnection()).getResponseCode());
        // The share offer follows; closing it closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> post.isFinishing());
    }

    /** A send with no network, then the picture swapped for another and sent again. */
    @Test
    public void aSendWithNoNetworkEndsItsWaitAndTheNextSendsThePictureNowPicked() throws Exception {
        principal();
        final AddArticleActivity post = Robolectric.buildActivity(AddArticleActivity.class).setup().get();
        GridView grid = (GridView) post.findViewById(R.id.gv_picture);
        grid.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_photo).performClick();
        photo(post);
        final String title = "落叶" + System.currentTimeMillis();
        type(post, R.id.et_title, title);
        // The active network is kept so it can be restored; setting it to null makes the send see
        // no network.
        ConnectivityManager connectivity = (ConnectivityManager) post.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(connectivity);
        net.setActiveNetworkInfo(null);
        post.findViewById(R.id.bt_upload).performClick();
        idleUntil(() -> "没有网络".equals(ShadowToast.getTextOfLatestToast()));
        // After the "没有网络" toast, the progress dialog must have been dismissed rather than left
        // waiting.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        net.setActiveNetworkInfo(up);
        // Runs the main looper's tasks due within a second, so any delayed work from the failed
        // send happens before the next steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the photo opens `Preview1Activity` by a plain start, and its `tv_ok` removes the
        // picture before a new photo is taken.
        grid.performItemClick(null, 1, 0);
        Robolectric.buildActivity(Preview1Activity.class, shadowOf(post).getNextStartedActivity()).setup().get()
                .findViewById(R.id.tv_ok).performClick();
        grid.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_photo).performClick();
        photo(post);
        // Overwrites the new picture's file with a 30-wide image. The stored article's image width
        // then shows which file was uploaded: 30 for this one, 60 for the dropped one.
        FileOutputStream out = new FileOutputStream(((SelectPictureBean) grid.getAdapter().getItem(1)).getPathString());
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        post.findViewById(R.id.bt_upload).performClick();
        idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject article = call("TxyArticleManagment", "schoolArticleService", "tenantId", "1001",
                "limitStr", "limit 0,1").getJSONArray("schoolArticle").getJSONObject(0);
        assertEquals(title, article.getString("TITLE"));
        assertEquals(30, BitmapFactory.decodeStream(new URL(article.getString("IMG_SRC")).openStream()).getWidth());
        // Finishes the screen explicitly, since this test ends without the share dialog closing
        // it.
        post.finish();
    }

    @Test
    public void sendingWithNoClassChosenOrAnEmptyTitleIsRefused() throws Exception {
        principal();
        AddClassNewsPublishActivity compose = Robolectric.buildActivity(AddClassNewsPublishActivity.class).setup().get();
        type(compose, R.id.et_title, "周五家长会");
        type(compose, R.id.et_content, "请准时参加。");
        type(compose, R.id.et_company_name, "阳光幼儿园");
        // With no class chosen, send is refused with a toast. An empty pick through
        // `pickClasses()` is refused the same way for preview.
        compose.findViewById(R.id.bt_send).performClick();
        assertEquals("没有选择班级", ShadowToast.getTextOfLatestToast());
        pickClasses(compose);
        compose.findViewById(R.id.bt_preview).performClick();
        assertEquals("没有选择班级", ShadowToast.getTextOfLatestToast());

        pickClasses(compose, 0);
        // With an empty title, send and preview give different messages. Neither starts a screen
        // or closes the composer.
        type(compose, R.id.et_title, "");
        compose.findViewById(R.id.bt_send).performClick();
        assertEquals("标题不能小于1大于50", ShadowToast.getTextOfLatestToast());
        compose.findViewById(R.id.bt_preview).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(compose).getNextStartedActivityForResult());
        assertFalse(compose.isFinishing());

        // The article screen checks content before title: the empty form reports the content, and
        // filling it moves the refusal to the title.
        AddArticleActivity post = Robolectric.buildActivity(AddArticleActivity.class).setup().get();
        post.findViewById(R.id.bt_upload).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(post, R.id.et_content, "今天我们捡了树叶。");
        post.findViewById(R.id.bt_upload).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
    }
}
