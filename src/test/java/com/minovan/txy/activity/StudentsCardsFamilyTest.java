/*
 * Walks the school-management screens under Robolectric against a running server: picking a class
 * and adding a student, editing a child's profile, binding and unbinding attendance cards, and
 * adding and deleting family members. Each test seeds the prefs through signIn and PrefsUtils and
 * the local GRADE table through DBManager, then starts screens with the intents the app itself
 * would send. Helpers read a screen by joining the visible TextView texts of freshly inflated
 * adapter rows, and they poll with waitFor until server replies have arrived. Records the tests
 * create on the server carry fixed ids, and the @After deletes them by those ids, so every run
 * starts from the same server data.
 */
package com.minovan.txy.activity;

import static com.example.tongxinyuan.GridTestSupport.call;
import static com.example.tongxinyuan.GridTestSupport.signIn;
import static com.example.tongxinyuan.GridTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.BabyInformationActivity;
import com.example.tongxinyuan.activity.ClassmateActivity;
import com.example.tongxinyuan.activity.MainActivity;
import com.example.tongxinyuan.activity.StartSupport;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.PrefsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Students, baby profiles, attendance cards and family members (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class StudentsCardsFamilyTest {
    /**
     * The fixed ids of records the tests create; takeOutWhatTheTestsAdded deletes exactly these,
     * so a rerun does not meet the previous run's leftovers.
     */
    private static final String NEW_STUDENT = "20249901";
    private static final String NEW_PARENT = "13700000001";
    private static final String NEW_MEMBER = "13700000002";
    private static final String STUDENT_CARD = "7700000001";
    private static final String TEACHER_CARD = "8800000001";

    @After
    public void takeOutWhatTheTestsAdded() throws Exception {
        StartSupport.closeChat();
        // The deletes run after every test, including those that never created the record or
        // failed before doing so.
        call("StandIn", "deleteStudentService", "snumber", NEW_STUDENT);
        for (String account : new String[] {NEW_PARENT, NEW_MEMBER}) {
            call("txyUserinfo", "deleteParentsService", "username", account);
        }
        for (String card : new String[] {STUDENT_CARD, TEACHER_CARD}) {
            // Cards are removed under tenant 1001, the same TENANT_ID the family screen is opened
            // with.
            call("txyStudentInfo", "delBindCardService", "tenantId", "1001", "cardId", card);
        }
    }

    /** The org tree LoginInterface keeps in GRADE for the principal (school, grade, two classes). */
    private static void principalWithOrgTree() throws Exception {
        // signIn with type 1010, the TYPE that the school row below also carries.
        signIn("13800000001", "1010", "10012001,");
        // The last field of each row is its parent's ORG_ID: the school has none, the grade points
        // to the school, and both classes point to the grade, so the picker goes school → grade →
        // class.
        String[][] orgs = {{"10012001", "阳光幼儿园", "1010", ""}, {"1001200110", "大班年级", "1011", "10012001"},
                {"100120011001", "大一班", "1012", "1001200110"}, {"100120011002", "大二班", "1012", "1001200110"}};
        insertOrgs(orgs);
    }

    /** Rows of the local GRADE table: ORG_ID, ORG_NAME, TYPE and the parent's id (desc1). */
    private static void insertOrgs(String[][] orgs) {
        for (String[] o : orgs) {
            ContentValues row = new ContentValues();
            row.put("ORG_ID", o[0]);
            row.put("ORG_NAME", o[1]);
            row.put("TYPE", o[2]);
            row.put("desc1", o[3]);
            // Each row goes in through the manager for GRADE, the table the class pickers are read
            // from.
            DBManager.getDbInstance(RuntimeEnvironment.getApplication(), "GRADE").insert(row, "GRADE");
        }
    }

    /** A parent's prefs after login: the last child's CUID and the relation PTITLE. */
    private static void parent(String account, String cuid, String ptitle) throws Exception {
        signIn(account, "1012", "100120011001,100120011002,");
        PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), "CUID", cuid);
        PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), "PTITLE", ptitle);
        PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), "company_name", "阳光幼儿园");
    }

    private static String texts(View v) {
        // Only visible TextViews count, each followed by a space, and the walk recurses through
        // ViewGroups, so a row gives its texts in layout order, for example a name, then a class,
        // then a number.
        String out = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += texts(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /** The texts of every row, each ending in "|". */
    private static String rows(AdapterView<?> list) {
        // Lists with headers or footers wrap their adapter; unwrapping keeps header rows out, so a
        // result such as "A|B|" covers data rows only.
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        String out = "";
        // A list with no adapter yet gives "", and waitFor keeps polling past it.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out += texts(a.getView(i, null, list)).trim() + "|";
        }
        return out;
    }

    /** Picks the row of the popup list (the class picker, the relation picker) that shows text. */
    private static void pickInPopup(String text) {
        // The latest popup window Robolectric recorded; the class picker and the relation picker
        // share the list id lv_class.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_class);
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            // A row matches only if its whole trimmed text equals the wanted text.
            if (text.equals(texts(popup.getAdapter().getView(i, null, popup)).trim())) {
                popup.performItemClick(null, i, i);
                return;
            }
        }
        // With no match, the error lists the rows that were there, showing what the server or the
        // table supplied.
        throw new AssertionError(text + " not in " + rows(popup));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Until the reply of a call shown with a progress dialog has come. */
    private static void waitForProgress() throws Exception {
        // Assumes the progress dialog is the latest dialog shown, and waits for it to be
        // dismissed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void confirm() {
        // The positive button of the latest AlertDialog, used to answer yes to a bind or unbind
        // question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aTeacherPicksAClassSeesItsStudentsAndAddsOne() throws Exception {
        principalWithOrgTree();
        ClassmateActivity classmates = Robolectric.buildActivity(ClassmateActivity.class).setup().get();
        final AdapterView<?> grid = (AdapterView<?>) classmates.findViewById(R.id.gv_title);
        waitFor(() -> classmates.findViewById(R.id.fl_select).getVisibility() == View.VISIBLE);
        classmates.findViewById(R.id.bt_appellation).performClick();
        // Each pick replaces the popup's rows with the children of the chosen org, so three picks
        // go from school to grade to class.
        pickInPopup("阳光幼儿园");
        pickInPopup("大班年级");
        pickInPopup("大二班");
        // The grid shows the students the server returns for the class just picked.
        waitFor(() -> rows(grid).equals("张小红|赵乐乐|"));
        grid.performItemClick(null, 0, 0);
        // The student's screen gets the picked class's name, not one of the signed-in user's
        // classes.
        assertEquals("大二班", shadowOf(classmates).getNextStartedActivity().getStringExtra("childorgname"));

        classmates.findViewById(R.id.bt_upload).performClick();
        // The add screen is started for a result, and the same intent is later used to deliver
        // that result.
        Intent addIntent = shadowOf(classmates).getNextStartedActivityForResult().intent;
        AddStuActivity add = Robolectric.buildActivity(AddStuActivity.class, addIntent).setup().get();
        assertEquals("大二班", ((TextView) add.findViewById(R.id.tv_classname)).getText().toString());
        // The screen starts a request when it opens; typing begins only after its progress dialog
        // is gone.
        waitForProgress();
        type(add, R.id.et_name, "王小花");
        type(add, R.id.et_num, NEW_STUDENT);
        type(add, R.id.et_parent_name, "王强");
        type(add, R.id.et_parent_phone, NEW_PARENT);
        // rb_girl sets the sex, and the relation is chosen in the popup that tv_ptitle opens.
        add.findViewById(R.id.rb_girl).performClick();
        add.findViewById(R.id.tv_ptitle).performClick();
        pickInPopup("爸爸");
        add.findViewById(R.id.bt_upload).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Giving the add screen's result to the class screen makes it reload, and the new student
        // appears last.
        shadowOf(classmates).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        waitFor(() -> rows(grid).equals("张小红|赵乐乐|王小花|"));
    }

    /** A principal's org tree with a second school, 明日幼儿园, and its grade 小班年级. */
    private static void principalOfTwoSchools() throws Exception {
        principalWithOrgTree();
        // The second school and its grade have the same TYPE values as the first, so only the
        // parent ids in desc1 tell their branches apart.
        insertOrgs(new String[][] {{"10012002", "明日幼儿园", "1010", ""}, {"1001200210", "小班年级", "1011", "10012002"}});
    }

    @Test
    public void backFromAClassLevelListsTheGradesOfTheSchoolPickedLast() throws Exception {
        principalOfTwoSchools();
        Robolectric.buildActivity(ClassmateActivity.class).setup().get().findViewById(R.id.bt_appellation).performClick();
        // Down under one school, back to the top, down under the other and back: its own grade is listed.
        for (String pick : "阳光幼儿园 大班年级 返回上一级 返回上一级 明日幼儿园 小班年级 返回上一级".split(" ")) {
            pickInPopup(pick);
        }
        // After the last back, the list must contain the second school's grade; pickInPopup throws
        // if it is missing.
        pickInPopup("小班年级");
    }

    /** Picks 大二班 in the class picker (the view picker) of a principal's screen; the grid of its students. */
    private static AdapterView<?> pickClass(Activity screen, int picker) throws Exception {
        // The same school, grade and class sequence as the first test, opened by whichever button
        // brings up the picker on this screen.
        final AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gv_title);
        waitFor(() -> screen.findViewById(R.id.fl_select).getVisibility() == View.VISIBLE);
        screen.findViewById(picker).performClick();
        pickInPopup("阳光幼儿园");
        pickInPopup("大班年级");
        pickInPopup("大二班");
        waitFor(() -> rows(grid).equals("张小红|赵乐乐|"));
        return grid;
    }

    @Test
    public void aStudentOfTheClassPickedOpensWithThatClassInClassmatesAndCards() throws Exception {
        principalWithOrgTree();
        AddTecActivity classmates = Robolectric.buildActivity(AddTecActivity.class).setup().get();
        // AddTecActivity opens the picker with bt_appellation, while StuBindCardactivity opens it
        // with tv_add.
        pickClass(classmates, R.id.bt_appellation).performItemClick(null, 0, 0);
        assertEquals("大二班", shadowOf(classmates).getNextStartedActivity().getStringExtra("childorgname"));
        StuBindCardactivity students = Robolectric.buildActivity(StuBindCardactivity.class).setup().get();
        pickClass(students, R.id.tv_add).performItemClick(null, 0, 0);
        assertEquals("大二班", shadowOf(students).getNextStartedActivity().getStringExtra("childorgname"));
    }

    @Test
    public void backFromAGradeOfTheSecondSchoolListsThatSchoolsGrades() throws Exception {
        principalOfTwoSchools();
        AddTecActivity classmates = Robolectric.buildActivity(AddTecActivity.class).setup().get();
        classmates.findViewById(R.id.bt_appellation).performClick();
        for (String pick : "阳光幼儿园 大班年级 返回上一级 返回上一级 明日幼儿园 小班年级 返回上一级".split(" ")) {
            pickInPopup(pick);
        }
        // Going back from a grade of the second school must list only that school's grades; the
        // first school's grade would show if the back step went to the wrong branch.
        assertEquals("返回上一级|小班年级|", rows((ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.lv_class)));
    }

    /** The parents' grid opens the child's information (MainActivity's extras); its button, the editor. */
    private static BabyPerfectInformationAtivity openProfile() throws Exception {
        // Extras as MainActivity's grid sends them; the screen loads the child's details from the
        // server by these ids.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyInformationActivity.class)
                .putExtra("SNAME", "张小明").putExtra("childorg", "100120011001").putExtra("snumber", "20240101")
                .putExtra("scuid", "3001").putExtra("childorgname", "大一班");
        BabyInformationActivity info = Robolectric.buildActivity(BabyInformationActivity.class, intent).setup().get();
        // The info screen is ready once the name, class, number, sex and birthday appear in that
        // order.
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("张小明 大一班 20240101 男 2019-03-12"));
        info.findViewById(R.id.bt_perfect).performClick();
        BabyPerfectInformationAtivity edit = Robolectric.buildActivity(BabyPerfectInformationAtivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // The editor loads the profile itself; waiting for the birthday field means the tests type
        // only after that load, which would otherwise replace their input.
        waitFor(() -> "2019-03-12".equals(((TextView) edit.findViewById(R.id.et_baby_babybirthtime)).getText().toString()));
        return edit;
    }

    @Test
    public void aParentEditsTheChildsProfileAndReadsItBack() throws Exception {
        // The CUID written here, 3001, matches the scuid that openProfile passes, the child of the
        // signed-in parent.
        parent("13900000001", "3001", "140520102558150124");
        BabyPerfectInformationAtivity edit = openProfile();
        assertEquals("张小明", ((TextView) edit.findViewById(R.id.et_baby_name)).getText().toString());
        // The house number comes from the time modulo 100000, so the value read back must be from
        // this run and not an earlier one.
        String address = "和平路" + System.currentTimeMillis() % 100000 + "号";
        type(edit, R.id.et_baby_juzhuplae, address);
        type(edit, R.id.et_baby_nation, "汉族");
        edit.findViewById(R.id.et_baby_accounttype).performClick();
        // The household type is chosen from a popup, not typed.
        pickInPopup("农业");
        edit.findViewById(R.id.bt_submit).performClick();
        waitFor(edit::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Opening the profile a second time reads the saved values back from the server.
        BabyPerfectInformationAtivity again = openProfile();
        waitFor(() -> address.equals(((TextView) again.findViewById(R.id.et_baby_juzhuplae)).getText().toString()));
        assertEquals("汉族", ((TextView) again.findViewById(R.id.et_baby_nation)).getText().toString());
        assertEquals("农业", ((TextView) again.findViewById(R.id.et_baby_accounttype)).getText().toString());
        // The sex was not edited, so it must survive the save unchanged.
        assertEquals("男", ((TextView) again.findViewById(R.id.et_baby_sex)).getText().toString());
    }

    @Test
    public void anIdNumberThatDoesNotMatchTheBirthdayIsRefused() throws Exception {
        parent("13900000001", "3001", "140520102558150124");
        BabyPerfectInformationAtivity edit = openProfile();
        // A well-formed number (right check character) of someone born 2019-03-13, not 2019-03-12.
        type(edit, R.id.et_baby_cardnumber, "110108201903130010");
        // The refusal comes before any request: the toast shows at once and the screen stays open.
        edit.findViewById(R.id.bt_submit).performClick();
        assertEquals("身份证号码与出生日期不符", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    /** The teacher's card screen, reached from the menu row the server's RoleMenu gives. */
    private static TecBindCardActivity teacherCards() throws Exception {
        // A teacher of one class; username, nikeName and ORG_NAMES are the other prefs a login
        // writes for this account.
        signIn("13800000002", "1010", "100120011001,");
        PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), "username", "13800000002");
        PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), "nikeName", "王老师");
        PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), "ORG_NAMES", "大一班,");
        // Only the teacher's class goes into GRADE, with its grade as the parent.
        ContentValues row = new ContentValues();
        row.put("ORG_ID", "100120011001");
        row.put("ORG_NAME", "大一班");
        row.put("TYPE", "1012");
        row.put("desc1", "1001200110");
        DBManager.getDbInstance(RuntimeEnvironment.getApplication(), "GRADE").insert(row, "GRADE");
        // A direct call to the login service checks that the menu it returns for this account
        // includes the card screen, which the test then starts itself.
        String menu = call("txyUserinfo", "selectLoginInfoService", "username", "13800000002", "password", "123456")
                .getJSONArray("selectMenuInfo").toString();
        assertTrue(menu.contains("\"考勤卡\",\"ACTIVITY\":\"com.minovan.txy.activity.TecBindCardActivity\""));
        return Robolectric.buildActivity(TecBindCardActivity.class).setup().get();
    }

    private static BindCardActivity open(Activity from) {
        // Builds BindCardActivity from the last intent the given screen started, which carries
        // whose cards to show.
        return Robolectric.buildActivity(BindCardActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aCardIsBoundToAStudentListedAndUnbound() throws Exception {
        TecBindCardActivity menu = teacherCards();
        menu.findViewById(R.id.tv_stucard).performClick();
        StuBindCardactivity students = Robolectric.buildActivity(StuBindCardactivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        final AdapterView<?> grid = (AdapterView<?>) students.findViewById(R.id.gv_title);
        // The teacher's class has two students; row 0 is the one whose cards are listed next.
        waitFor(() -> rows(grid).equals("张小明|陈一一|"));
        grid.performItemClick(null, 0, 0);
        BindCardActivity bind = open(students);
        final ListView cards = (ListView) bind.findViewById(R.id.lv_card);
        // Before any binding, the student already has one card on the server.
        waitFor(() -> rows(cards).equals("0012345678|"));

        bind.findViewById(R.id.btn_bind).performClick();
        // Binding with an empty card number is refused with a toast before any confirmation
        // appears.
        assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_cardnum, STUDENT_CARD);
        bind.findViewById(R.id.btn_bind).performClick();
        confirm();
        waitFor(() -> rows(cards).equals("0012345678|" + STUDENT_CARD + "|"));
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());

        // Row 1 is the card just bound; its delete icon also asks for confirmation.
        cards.getAdapter().getView(1, null, cards).findViewById(R.id.iv_del).performClick();
        confirm();
        waitFor(() -> rows(cards).equals("0012345678|"));
        assertEquals("解绑成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindingTheLastCardEmptiesTheList() throws Exception {
        TecBindCardActivity menu = teacherCards();
        // tv_mycard opens the teacher's own cards, which start out empty.
        menu.findViewById(R.id.tv_mycard).performClick();
        BindCardActivity bind = open(menu);
        final ListView cards = (ListView) bind.findViewById(R.id.lv_card);
        type(bind, R.id.et_cardnum, TEACHER_CARD);
        bind.findViewById(R.id.btn_bind).performClick();
        confirm();
        waitFor(() -> rows(cards).equals(TEACHER_CARD + "|"));
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.iv_del).performClick();
        confirm();
        waitFor(() -> rows(cards).isEmpty());
        // With the last card gone, the list is not only empty but hidden.
        assertEquals(View.GONE, cards.getVisibility());
    }

    /** "我的家庭" as MainActivity's grid opens it for a child (name: the user's nikeName). */
    private static FamilyNumberListActivity family(String name, String sname, String snumber, String scuid) {
        // TENANT_ID 1001 and the child's ids, as MainActivity's grid puts them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyNumberListActivity.class)
                .putExtra("name", name).putExtra("TENANT_ID", "1001").putExtra("SNAME", sname)
                .putExtra("snumber", snumber).putExtra("scuid", scuid);
        return Robolectric.buildActivity(FamilyNumberListActivity.class, intent).setup().get();
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly with the position as both position and id;
        // positions count the header row, so 1 is the first member and 2 the second.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** 张伟 adds 张建国 (爷爷, NEW_MEMBER) to 张小明's family; the family list showing both. */
    private static ListView fatherAddsGrandfather() throws Exception {
        parent("13900000001", "3001", "140520102558150124");
        FamilyNumberListActivity list = family("张伟", "张小明", "20240101", "3001");
        final ListView members = (ListView) list.findViewById(R.id.lv_familynumberlist);
        // At first only the father is listed, with his number masked except for its first and last
        // three digits.
        waitFor(() -> rows(members).equals("张伟(爸爸) 139*****001|"));

        list.findViewById(R.id.ll_add).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddFamilyNumberAtivity add = Robolectric.buildActivity(AddFamilyNumberAtivity.class, addIntent).setup().get();
        waitForProgress();
        type(add, R.id.et_pname, "张建国");
        type(add, R.id.et_phone, NEW_MEMBER);
        add.findViewById(R.id.tv_ptitle).performClick();
        pickInPopup("爷爷");
        add.findViewById(R.id.bt_submit).performClick();
        waitFor(add::isFinishing);
        // 111 is the result code the add screen finishes with after a successful add; handing it
        // back with the result intent makes the list reload.
        assertEquals(111, shadowOf(add).getResultCode());
        shadowOf(list).receiveResult(addIntent, 111, shadowOf(add).getResultIntent());
        waitFor(() -> rows(members).equals("张伟(爸爸) 139*****001|张建国(爷爷) 137*****002|"));
        return members;
    }

    @Test
    public void aFatherAddsAFamilyMemberAndDeletesOne() throws Exception {
        ListView members = fatherAddsGrandfather();
        // The father may not delete his own entry at position 1, but he may delete the member he
        // added at position 2.
        longPress(members, 1);
        assertEquals("无权限删除此信息", ShadowToast.getTextOfLatestToast());
        longPress(members, 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // bt_sure confirms in the app's own dialog, not an AlertDialog, so confirm() does not
        // apply here.
        confirm.findViewById(R.id.bt_sure).performClick();
        waitFor(() -> rows(members).equals("张伟(爸爸) 139*****001|"));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFamilyMemberJustAddedLogsInButMayNotOpenTheFamily() throws Exception {
        fatherAddsGrandfather();
        // A blank signIn and clearing the recorded starts make the login below begin fresh, so
        // getNextStartedActivity sees only its own starts.
        signIn("", "", "");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity main = StartSupport.open(StartSupport.logIn(NEW_MEMBER, "123456"));
        main.findViewById(R.id.rb_work).performClick();
        ((GridView) main.findViewById(R.id.lv_work)).performItemClick(null, 9, 9);
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGrandmotherCanNeitherAddNorDeleteFamilyMembers() throws Exception {
        // A grandmother's relation id differs from the father's, and for her the list hides
        // ll_add.
        parent("13900000003", "3004", "140520102558150128");
        FamilyNumberListActivity list = family("孙桂英", "赵乐乐", "20240202", "3004");
        final ListView members = (ListView) list.findViewById(R.id.lv_familynumberlist);
        waitFor(() -> rows(members).equals("孙桂英(奶奶) 139*****003|"));
        assertEquals(View.GONE, list.findViewById(R.id.ll_add).getVisibility());
        // The long-press must open no dialog: the latest dialog is the same object before and
        // after.
        Dialog before = ShadowDialog.getLatestDialog();
        longPress(members, 1);
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
