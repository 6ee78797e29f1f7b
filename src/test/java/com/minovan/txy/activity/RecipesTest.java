/*
 * Drives the recipe screens under Robolectric against a running server. RecipesActivity lists a
 * week of meals, CreateFoodActivity adds a dish with a photo, and EditFoodActivity sets the dishes
 * of one meal. Helpers start each activity through its full lifecycle and poll with waitFor until
 * server replies have filled the lists. Rows are read by asking the adapter for fresh views. The
 * staff path logs in through the main screen and follows the menu item the server returns, while
 * the parent path signs in directly and opens the list with add=false.
 */
package com.minovan.txy.activity;

import static com.example.tongxinyuan.GridTestSupport.signIn;
import static com.example.tongxinyuan.GridTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.MainActivity;
import com.example.tongxinyuan.activity.StartSupport;
import com.example.tongxinyuan.adapter.WorkAdapter;
import com.example.tongxinyuan.application.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

/** The week's recipes, a new dish and a meal's dishes (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and makes the activity visible, so layouts and click
        // listeners exist before a test touches any view.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecipesActivity recipes(Intent intent) throws Exception {
        final RecipesActivity activity = start(RecipesActivity.class, intent);
        // The week list counts as loaded once it has 5 rows; the tests read rows 0 to 4.
        waitFor(() -> list(activity).getAdapter().getCount() == 5);
        return activity;
    }

    /** 李园长 logs in from the main screen and opens 营养食谱 from the 发现 tab's menu (the server's RoleMenu). */
    private static RecipesActivity staffRecipes() throws Exception {
        // The blank signIn comes first, so the account in effect is the one StartSupport.logIn
        // sets next.
        signIn("", "", "");
        MainActivity main = StartSupport.open(StartSupport.logIn("13800000001", "123456"));
        // rb_work switches MainActivity to the tab whose grid, lv_work, holds the menu.
        main.findViewById(R.id.rb_work).performClick();
        GridView menu = (GridView) main.findViewById(R.id.lv_work);
        // The item is found by name, not position, because the grid follows the menu the server
        // sends; if nothing matches, no activity is started and the next lines fail on a null
        // intent.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("营养食谱".equals(((WorkAdapter.Assistant) menu.getAdapter().getItem(i)).getName())) {
                menu.performItemClick(null, i, i);
            }
        }
        // The click only records the start intent; that same intent builds RecipesActivity, so its
        // extras reach the screen just as the app sent them.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RecipesActivity.class.getName(), open.getComponent().getClassName());
        return recipes(open);
    }

    @After
    public void closeChat() {
        StartSupport.closeChat();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_list);
    }

    private static View row(Activity activity, int position) {
        // A null convertView makes the adapter inflate a new row on each call, so the row shows
        // the adapter's current data whether or not it is on screen.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theWeeksRecipesShowByDayAndAParentCannotEdit() throws Exception {
        // A parent of role 1012 with two class ids, each id followed by a comma.
        signIn("13900000001", "1012", "100120011001,100120011002,");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipesActivity.class).putExtra("add", false);
        RecipesActivity activity = recipes(intent);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_add).getVisibility());

        // Rows begin on this week's Monday, which is today when today is a Monday.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy年MM月dd日");
        // Row 0 is Monday's breakfast, and its day header carries both the date and the weekday.
        View breakfast = row(activity, 0);
        assertEquals(monday.format(day) + " 星期一", text(breakfast, R.id.tv_time_day));
        assertEquals("早餐", text(breakfast, R.id.dine_type));
        assertEquals("小米粥、鸡蛋", text(breakfast, R.id.food_name));
        assertEquals(1, ((GridView) breakfast.findViewById(R.id.gv_img_recipe)).getAdapter().getCount());
        // Row 1 is another Monday meal, so its title block is hidden; row 2 starts Tuesday and
        // shows the block again.
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.ll_title).getVisibility());
        assertEquals(monday.plusDays(1).format(day) + " 星期二", text(row(activity, 2), R.id.tv_time_day));
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.ll_title).getVisibility());

        // For a parent, a tap on a meal starts no screen.
        breakfast.findViewById(R.id.dine_type).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPhotoCancelledInTheCameraLeavesThePictureToAdd() throws Exception {
        CreateFoodActivity create = start(CreateFoodActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateFoodActivity.class));
        create.findViewById(R.id.food_pic).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_photo).performClick();
        // The camera request comes back RESULT_CANCELED with no data; the picture must keep its
        // group_add placeholder.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ImageView picture = (ImageView) create.findViewById(R.id.food_pic);
        // getCreatedFromResId tells which drawable resource the ImageView now shows.
        assertEquals(R.drawable.group_add, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTeacherCreatesADishWithAPhotoAndPutsItInAMealWhereItShows() throws Exception {
        RecipesActivity week = staffRecipes();
        assertEquals(View.VISIBLE, week.findViewById(R.id.tv_add).getVisibility());
        week.findViewById(R.id.tv_add).performClick();
        final CreateFoodActivity create = start(CreateFoodActivity.class, shadowOf(week).getNextStartedActivity());
        // Saving with an empty name is refused with a toast, and the screen stays open.
        create.findViewById(R.id.bt_save).performClick();
        assertEquals("食品名称不能为空", ShadowToast.getTextOfLatestToast());

        // The time in milliseconds makes the name unique, so the last row checked later can only
        // be the dish created in this run.
        String dish = "蒸南瓜" + System.currentTimeMillis();
        ((EditText) create.findViewById(R.id.et_food_name)).setText(dish);
        create.findViewById(R.id.food_pic).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_photo).performClick();
        // The intent of the camera request; delivering a result on it is what makes the screen
        // read the photo.
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        // The camera app writes its picture where it was asked to.
        new File(Constants.temp_path).mkdirs();
        Files.copy(Paths.get("stubs/files/food/dish.png"), Paths.get(Constants.temp_path, "tempfoodpic.jpg"),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        // The wait ends once the folder holds two files: the copied photo and one more that the
        // screen writes after the result arrives.
        waitFor(() -> new File(Constants.temp_path).list().length == 2);
        create.findViewById(R.id.bt_save).performClick();
        waitFor(create::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // 3000 is the result code the screen finishes with once the dish is saved.
        assertEquals(3000, shadowOf(create).getResultCode());

        // Row 4 is the meal to edit; its dine_type label starts EditFoodActivity for a result.
        row(week, 4).findViewById(R.id.dine_type).performClick();
        Intent edit = shadowOf(week).getNextStartedActivityForResult().intent;
        final EditFoodActivity meal = start(EditFoodActivity.class, edit);
        final ListView dishes = list(meal);
        // More than 6 rows means the list has loaded, with the new dish following at least six
        // others.
        waitFor(() -> dishes.getAdapter().getCount() > 6);
        int last = dishes.getAdapter().getCount() - 1;
        assertEquals(dish, ((TextView) dishes.getAdapter().getView(last, null, dishes)).getText().toString());
        assertTrue(dishes.isItemChecked(5));
        // Tapping the last row adds the new dish to the meal's choices, and tv_ok saves them and
        // finishes.
        dishes.performItemClick(null, last, last);
        meal.findViewById(R.id.tv_ok).performClick();
        waitFor(meal::isFinishing);

        // Handing the editor's result code back to the week screen is what makes it reload its
        // rows.
        shadowOf(week).receiveResult(edit, shadowOf(meal).getResultCode(), null);
        waitFor(() -> text(row(week, 4), R.id.food_name).endsWith(dish));
        GridView pictures = (GridView) row(week, 4).findViewById(R.id.gv_img_recipe);
        // The meal's last picture is the uploaded photo, named by its path under
        // txy/FoodUploadServlet/.
        assertTrue(String.valueOf(pictures.getAdapter().getItem(pictures.getAdapter().getCount() - 1))
                .startsWith("txy/FoodUploadServlet/"));
    }
}
