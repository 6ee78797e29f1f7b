package com.example.tongxinyuan.activity;

import static com.example.tongxinyuan.GridTestSupport.call;
import static com.example.tongxinyuan.GridTestSupport.signIn;
import static com.example.tongxinyuan.GridTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.entry.DocumentEntry;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The growth archive's health checks and a to-do's articles (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class ArchiveAndToDoTest {

    /**
     * Reads the text of the TextView with this id under root. A view of another type throws
     * ClassCastException, and a missing id throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theHealthRecordsAndTheToDoDetailShowTheirRows() throws Exception {
        // The third argument lists org codes, each followed by a comma. The archive query below
        // passes the first of them as childorg.
        signIn("13900000001", "1012", "100120011001,100120011002,");
        // The archive as MainActivity fetches it for the grid's 成长档案.
        DocumentEntry archive = new Gson().fromJson(call("txyStudentInfo", "selectStudentInfoService",
                "snumber", "20240101", "childorg", "100120011001", "tenantId", "1001").toString(), DocumentEntry.class);
        // The archive travels as the "documentEntry" extra, so DocumentEntry must be Serializable
        // or Parcelable for putExtra to take it. The assertions follow setup directly, so the
        // header and rows must already be in place when setup returns.
        HealthDocumentActivity health = Robolectric.buildActivity(HealthDocumentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthDocumentActivity.class)
                        .putExtra("documentEntry", archive)).setup().get();
        // The child's name and class are joined by two spaces.
        assertEquals("张小明  大一班", text(health.getWindow().getDecorView(), R.id.tv_info));
        ListView checks = (ListView) health.findViewById(R.id.lv_list);
        assertEquals(2, checks.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so the check does not depend
        // on what the ListView has laid out.
        View latest = checks.getAdapter().getView(0, null, checks);
        assertEquals("2024-04-01", text(latest, R.id.tv_right_time));
        // Height and temperature carry their units after a space, and the yes/no fields show as 是
        // and 否.
        assertEquals("109 cm", text(latest, R.id.tv_height));
        assertEquals("37.8 ℃", text(latest, R.id.tv_temperature));
        assertEquals("是", text(latest, R.id.tv_cold));
        assertEquals("否", text(latest, R.id.tv_allergy));

        // A second sign-in with another account must come before the to-do screen is built.
        signIn("13800000001", "1010", "10012001,");
        final ToDoActivity todo = Robolectric.buildActivity(ToDoActivity.class).setup().get();
        final ListView todos = (ListView) todo.findViewById(R.id.lv_list);
        // The to-do list fills asynchronously, so the test polls until the adapter exists and
        // holds exactly one entry.
        waitFor(() -> todos.getAdapter() != null && todos.getAdapter().getCount() == 1);
        View request = todos.getAdapter().getView(0, null, todos);
        assertEquals("办公用品申领", text(request, android.R.id.text1));
        // The second line joins the requester and the submission time with two spaces.
        assertEquals("王老师  2024-04-15 09:20:00", text(request, android.R.id.text2));
        // The shadow captures the intent this click starts instead of launching anything. The next
        // statement builds the detail screen from that intent.
        todos.performItemClick(request, 0, 0);
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class,
                shadowOf(todo).getNextStartedActivity()).setup().get();
        assertEquals("办公用品明细", text(detail.getWindow().getDecorView(), R.id.tv_title_name));
        LinearLayout body = (LinearLayout) detail.findViewById(R.id.ll_body);
        // The body holds one inflated row per item. With two items here, the first is checked for
        // name and quantity and the second for its code.
        assertEquals(2, body.getChildCount());
        assertEquals("A4纸", text(body.getChildAt(0), R.id.tv_zaiyao));
        // Quantity and unit are also joined by two spaces.
        assertEquals("5  包", text(body.getChildAt(0), R.id.tv_jine));
        assertEquals("BG017", text(body.getChildAt(1), R.id.tv_bianhao));
    }
}
