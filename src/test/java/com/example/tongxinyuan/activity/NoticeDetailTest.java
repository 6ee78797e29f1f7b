/*
 * Tests the notice detail screens against the backend. Each test logs a user in with Notices.login
 * and builds an InformationMessageEntry the way the lists hand one over under "messageEntry". Each
 * detail screen is opened with a fixed school_Id, and the test waits until the screen's result is
 * set. The tests then check the headers, the WebView HTML, attachments, the ad, and the unread
 * counts a teacher sees. A notice sent by a test is kept in the field sent and deleted after the
 * test.
 */
package com.example.tongxinyuan.activity;

import static com.example.tongxinyuan.activity.Notices.idleUntil;
import static com.example.tongxinyuan.activity.Notices.login;
import static com.example.tongxinyuan.activity.Notices.text;
import static com.example.tongxinyuan.activity.Notices.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.cn.umi.R;
import com.example.tongxinyuan.entry.FileResultBean;
import com.google.gson.Gson;
import com.minovan.txy.activity.InformationNoReadActivity;
import com.minovan.txy.activity.WebViewActivity;
import com.minovan.txy.bean.IconBean;
import com.minovan.txy.bean.InformationMessageEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notice details against the backend stand-in (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class NoticeDetailTest {

    /** A seed notice as the lists hand it to the detail ("messageEntry"). */
    private static InformationMessageEntry entry(String cuid, String type, String title, String time, String author,
            String authorName, String desc1, String content, String... files) {
        // Copies each argument into a new entry, with desc2 fixed to one school name.
        InformationMessageEntry e = new InformationMessageEntry();
        e.setCuid(cuid);
        e.setInfo_type(type);
        e.setInfo_title(title);
        e.setCreate_time(time);
        e.setCreate_user(author);
        e.setCreate_user_name(authorName);
        e.setDesc1(desc1);
        e.setDesc2("阳光幼儿园");
        e.setInfo_content(content);
        // Each file argument is a JSON object parsed into a FileResultBean and added to the
        // entry's selected files.
        for (String f : files) {
            e.getSelectFileResult().add(new Gson().fromJson(f, FileResultBean.class));
        }
        return e;
    }

    private static InformationMessageEntry classNotice(String cuid) {
        // Builds a class notice (type 1014) from the given cuid with fixed text. desc1 is passed
        // on as it stands.
        return entry(cuid, "1014", "班级通知", "2024-09-13 08:00:00", "13800000002", "王老师", "$sname$",
                "<p>下周一升旗仪式，请穿园服。</p>");
    }

    private static <T extends ClassNewsPublishDetailActivity> T open(Class<T> screen, InformationMessageEntry e)
            throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("school_Id", "10012001");
        intent.putExtra("messageEntry", e);
        // The detail loads its data asynchronously; the screen is returned only after its result
        // field is non-null.
        final T detail = Robolectric.buildActivity(screen, intent).setup().get();
        idleUntil(() -> detail.result != null);
        return detail;
    }

    /** The notice the test sent, deleted after it (the stand-in keeps its store between runs). */
    private String sent;

    @After
    public void deleteTheNoticeSent() throws Exception {
        // The test sets sent only when it sends a notice, so tests that send nothing delete
        // nothing.
        if (sent != null) {
            Notices.delete(sent);
        }
    }

    @Test
    public void openingRecordsTheReadAndTheTeacherSeesWhoHasNotRead() throws Exception {
        // A class notice of the teacher's that no parent has read yet (the stand-in keeps reads).
        login("13800000002");
        // Sent to org 100120011001. The teacher then sees 2 of 3 parents as not read, with one
        // icon for each.
        sent = Notices.send("13800000002", "1014", "100120011001", "午睡被褥");
        ClassNewsPublishDetailActivity teacher = open(ClassNewsPublishDetailActivity.class, classNotice(sent));
        assertEquals("未浏览(2/3)", text(teacher, R.id.tv_noread));
        GridView icons = (GridView) teacher.findViewById(R.id.gv_icon_noread);
        assertEquals(2, icons.getAdapter().getCount());
        // tv_ok is visible to the sending teacher; the parent's view below hides it.
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.tv_ok).getVisibility());

        teacher.findViewById(R.id.tv_detail_noread).performClick();
        Intent all = shadowOf(teacher).getNextStartedActivity();
        InformationNoReadActivity list = Robolectric.buildActivity(InformationNoReadActivity.class, all).setup().get();
        // The full unread list shows the same two parents.
        assertEquals("未浏览(2人)", text(list, R.id.tv_noread));
        assertEquals(2, ((GridView) list.findViewById(R.id.gv_icon_noread)).getAdapter().getCount());

        // One of those parents opens it: the teacher's count drops by one.
        login(((IconBean) icons.getAdapter().getItem(0)).getUSERNAME());
        // Opening the notice as a parent records the read; a parent never sees the unread block.
        ClassNewsPublishDetailActivity parent = open(ClassNewsPublishDetailActivity.class, classNotice(sent));
        assertEquals(View.GONE, parent.findViewById(R.id.rr_noread).getVisibility());
        assertEquals(View.GONE, parent.findViewById(R.id.tv_ok).getVisibility());
        login("13800000002");
        teacher = open(ClassNewsPublishDetailActivity.class, classNotice(sent));
        // The parent's read lowers the teacher's count from 2 to 1 out of 3.
        assertEquals("未浏览(1/3)", text(teacher, R.id.tv_noread));
    }

    @Test
    public void aParentSeesTheNewsWithItsPictureAttachmentAndAd() throws Exception {
        login("13900000001");
        final KindergartenConsulteDetailActivity news = open(KindergartenConsulteDetailActivity.class,
                entry("4001", "1010", "秋季开学通知", "2024-08-25 09:00:00", "13800000001", "李园长", "各位家长",
                        "<p>9月2日正式开学</p><img src=\"/txy/upload/ckfinder/userfiles/images/notice.png\" width=\"600\"/>",
                        "{\"TABLE_ID\":\"4001\",\"FILE_NAME\":\"开学须知.txt\",\"FILE_PATH\":\"txy/upload/attachment/kaixue.txt\"}"));
        assertEquals("普通资讯", text(news, R.id.tv_title_name));
        // The header is the type name, two spaces, the author, three spaces, then the time without
        // its leading year and dash, so the time shown starts at the month.
        assertEquals("普通资讯  李园长   08-25 09:00:00", text(news, R.id.tv_text_date));
        // desc1 is shown with a colon appended.
        assertEquals("各位家长:", text(news, R.id.tv_text_info));
        // The relative img path in the content must become an absolute URL under the file host.
        String html = shadowOf((WebView) news.findViewById(R.id.wb_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("9月2日正式开学")
                && html.contains("src=\"http://files.schoolapp.example/txy/upload/ckfinder/userfiles/images/notice.png\""));

        ViewGroup files = (ViewGroup) news.findViewById(R.id.ll_attachment);
        // Child 0 of the layout is the count header and each file follows it; texts joins the
        // children's texts with "|".
        assertEquals("附件:共1个|开学须知.txt|", texts(files));
        // Child 1 is the first file; tapping it starts AttachmentActivity, which loads the file's
        // absolute URL.
        files.getChildAt(1).performClick();
        AttachmentActivity file = Robolectric.buildActivity(AttachmentActivity.class,
                shadowOf(news).getNextStartedActivity()).setup().get();
        String url = "http://files.schoolapp.example/txy/upload/attachment/kaixue.txt";
        assertEquals(url, shadowOf((WebView) file.findViewById(R.id.wb_content)).getLastLoadedUrl());
        file.findViewById(R.id.bt_open).performClick();
        Intent view = shadowOf(file).getNextStartedActivity();
        // The open button hands the URL to other apps with ACTION_VIEW, and the .txt file gets the
        // type text/plain.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertEquals("text/plain", view.getType());

        // The booked ad of slot ad06 shows below; a tap opens its page.
        idleUntil(() -> news.findViewById(R.id.li_ad_detail).getVisibility() == View.VISIBLE);
        // The ad appears asynchronously; once it is visible, its title and its web page are
        // checked.
        assertEquals("儿童绘本特卖", text(news, R.id.tv_ad_title));
        news.findViewById(R.id.li_ad_detail).performClick();
        Intent ad = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://files.schoolapp.example/web/ad.html", ad.getStringExtra("url"));
    }

    @Test
    public void aSystemNoticeFromTheChatShowsItsTitleAndContent() {
        login("13900000002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolInfomationDetailActivity.class);
        // A chat system notice arrives as JSON in the info extra, not as an entry; its content is
        // loaded into the WebView.
        intent.putExtra("info", "{\"title\":\"系统维护\",\"content\":\"<p>今晚22点系统维护</p>\"}");
        SchoolInfomationDetailActivity notice = Robolectric.buildActivity(SchoolInfomationDetailActivity.class, intent)
                .setup().get();
        assertEquals("系统通知", text(notice, R.id.tv_title_name));
        assertEquals("系统维护", text(notice, R.id.tv_text_title));
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.wb_content)).getLastLoadDataWithBaseURL().data
                .contains("今晚22点系统维护"));
        // System notices never show the tv_ok control.
        assertEquals(View.GONE, notice.findViewById(R.id.tv_ok).getVisibility());
    }
}
