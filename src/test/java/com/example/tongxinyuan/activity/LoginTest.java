/*
 * Drives login end to end under Robolectric against a live backend, through the StartSupport and
 * GridTestSupport helpers. StartSupport.logIn returns the intent the login screen started,
 * StartSupport.open builds that screen, and await polls a Check until it holds. Every test begins
 * with freshStore and with the chat closed, and the chat is closed again afterwards. The
 * assertions read the shared preferences the login writes, the widgets on the main tabs, and the
 * extras of the next started activity. The device-lock tests set the emulated device id and the
 * account's bound IMEI on the server, then clear that binding in a finally block.
 */
package com.example.tongxinyuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.GridTestSupport;
import com.example.tongxinyuan.service.SaveOfflineMessageService;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.activity.ForgotPasswordActivity;
import com.minovan.txy.activity.LoginLockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the main screen: a parent's and a teacher's tabs, a wrong password, the device lock. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Application context used to read preferences, look up system services and send the
     * chat-login broadcast.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStore() throws Exception {
        // Runs before each test. aParentAndATeacherSeeTheirTabs calls it again in the middle, so
        // the teacher's login starts from the same store state as the parent's.
        GridTestSupport.signIn("", "", "");
    }

    @Before
    @After
    public void closeChat() {
        StartSupport.closeChat();
    }

    /**
     * Flattens the contact tree into one string: each group row's texts, then each of its
     * children's texts, in adapter order. Views are built fresh from the adapter with a null
     * convertView, so rows in collapsed groups are read as well.
     */
    private static String contacts(MainActivity main) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lv_contact);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.append(StartSupport.texts(adapter.getGroupView(g, true, null, list)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.append(StartSupport.texts(adapter.getChildView(g, c, false, null, list)));
            }
        }
        return out.toString();
    }

    @Test
    public void aParentAndATeacherSeeTheirTabs() throws Exception {
        // The parent account's started intent must carry TYPE "2"; the teacher login later in this
        // test is not checked this way.
        Intent next = StartSupport.logIn("13900000002", "123456");
        assertEquals("2", next.getStringExtra("TYPE"));
        // A successful login stores LOGOUT as the string "false". aWrongPasswordIsRefused shows it
        // stays "" when login fails.
        assertEquals("false", PrefsUtils.readPrefs(app, "LOGOUT"));
        assertEquals("13900000002", PrefsUtils.readPrefs(app, "username"));
        final MainActivity parent = StartSupport.open(next);
        parent.findViewById(R.id.rb_contact).performClick();
        String contacts = contacts(parent);
        // Passing the whole string as the message shows every contact when the check fails. The
        // parent must not appear in their own contact list, though their name shows on the me tab
        // below.
        assertTrue(contacts, contacts.contains("大一班") && contacts.contains("王老师") && !contacts.contains("刘芳"));
        parent.findViewById(R.id.rb_me).performClick();
        // The credit count loads asynchronously. Waiting for "20" first means the name beside it
        // has also been filled in before it is read.
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                return "20".equals(((TextView) parent.findViewById(R.id.tv_persion_creditnum)).getText().toString());
            }
        });
        assertEquals("刘芳", ((TextView) parent.findViewById(R.id.tv_persion_name)).getText().toString());
        // an attendance notice kept while away arrives once the chat login answers (as ChatService does)
        GridTestSupport.call("StandIn", "addOfflineMsgService", "username", "13900000002", "kind", "att",
                "body", "{\"info\":\"陈一一 08:05 入园\"}");
        // The broadcast that follows imitates the chat server answering the auto-login; that
        // answer is what leads the screen to ask for the stored attendance notice.
        parent.findViewById(R.id.rb_chat).performClick();
        app.sendBroadcast(new Intent("android.intent.action.login").putExtra("AUTOLOGIN", "SUCCESS"));
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                // Robolectric does not run started services, so each poll takes at most one
                // started service and runs it by hand when it is the "save" request. The check
                // passes once chat row 1 or later holds the attendance text.
                Intent service = shadowOf(parent).getNextStartedService();
                if (service != null && "save".equals(service.getStringExtra("result"))) {
                    Robolectric.buildService(SaveOfflineMessageService.class, service).create().startCommand(0, 1);
                }
                ListView chats = (ListView) parent.findViewById(R.id.lv_chat);
                return chats.getAdapter().getCount() > 1 && StartSupport.rowText(chats.getAdapter(), 1).contains("入园");
            }
        });
        // Closes the parent's chat before the teacher logs in within the same test.
        StartSupport.closeChat();

        freshStore();
        final MainActivity teacher = StartSupport.open(StartSupport.logIn("13800000001", "123456"));
        teacher.findViewById(R.id.rb_chat).performClick();
        final ListView chats = (ListView) teacher.findViewById(R.id.lv_chat);
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                return chats.getAdapter().getCount() > 1;
            }
        });
        // For a teacher, the first chat row after index 0 is the to-do entry.
        assertTrue(StartSupport.rowText(chats.getAdapter(), 1).contains("我的待办"));
        teacher.findViewById(R.id.rb_contact).performClick();
        // Only the teacher's contact tree is expected to hold a staff group.
        assertTrue(contacts(teacher).contains("教职工"));
        teacher.findViewById(R.id.rb_me).performClick();
        assertEquals("李园长", ((TextView) teacher.findViewById(R.id.tv_persion_name)).getText().toString());
    }

    @Test
    public void aLoginGoesOverTls() throws Exception {
        // The login runs inside GridTestSupport.overTlsOnly, and the test requires both its result
        // and the parent TYPE to come out true.
        assertTrue(GridTestSupport.overTlsOnly(() -> "2".equals(StartSupport.logIn("13900000002", "123456").getStringExtra("TYPE"))));
    }

    @Test
    public void aResetCodeIsAskedForOverTls() throws Exception {
        // When logged out, the me tab leads to LoginActivity; its forgot link leads to
        // ForgotPasswordActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        LoginActivity login = StartSupport.open(shadowOf(main).getNextStartedActivity());
        login.findViewById(R.id.tv_forgot).performClick();
        final ForgotPasswordActivity forgot = StartSupport.open(shadowOf(login).getNextStartedActivity());
        ((EditText) forgot.findViewById(R.id.et_phonenumber)).setText("13900000002");
        // performClick is true only if a click listener handled it. The screen started next must
        // carry the typed number as mAccounts.
        assertTrue(GridTestSupport.overTlsOnly(() -> forgot.findViewById(R.id.bt_next).performClick()
                && "13900000002".equals(StartSupport.nextStarted(forgot).getStringExtra("mAccounts"))));
    }

    @Test
    public void aParentOfTwoClassesKeepsOneNamePerClass() throws Exception {
        StartSupport.logIn("13900000001", "123456");
        // A parent in two classes gets both org ids stored comma-joined, and the names in the same
        // order, one name per id.
        assertEquals("100120011001,100120011002", PrefsUtils.readPrefs(app, "ORG_IDS"));
        assertEquals("大一班,大二班", PrefsUtils.readPrefs(app, "ORG_NAMES"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        final LoginActivity login = StartSupport.open(shadowOf(main).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.et_account)).setText("13900000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        // A refused login shows a toast instead of starting a screen, so the test polls for that
        // exact toast text.
        login.findViewById(R.id.bt_login).performClick();
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                return "登录失败，请检查账号和密码".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // No screen is started, and LOGOUT stays "" instead of being set to "false".
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PrefsUtils.readPrefs(app, "LOGOUT"));
    }

    @Test
    public void anAccountBoundToAnotherPhoneOpensTheDeviceLock() throws Exception {
        // The phone reports phone-A while the server binds the account to phone-B, so the login
        // must route to LoginLockActivity. The lock screen carries the account, the bound code and
        // the typed password.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("phone-A");
        GridTestSupport.call("StandIn", "setUserImeiService", "username", "13900000003", "imei", "phone-B");
        try {
            Intent lock = StartSupport.logIn("13900000003", "123456");
            assertEquals(LoginLockActivity.class.getName(), lock.getComponent().getClassName());
            assertEquals("13900000003", lock.getStringExtra("mAccounts"));
            assertEquals("phone-B", lock.getStringExtra("code"));
            assertEquals("123456", lock.getStringExtra("password"));
        } finally {
            // Clears the binding even when an assertion fails, so later logins of this account
            // aren't sent to the lock screen.
            GridTestSupport.call("StandIn", "setUserImeiService", "username", "13900000003", "imei", "");
        }
    }

    @Test
    public void aPhoneWithoutADeviceIdOpensTheDeviceLock() throws Exception {
        // A null device id must also trigger the lock when the account is bound to a phone.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        GridTestSupport.call("StandIn", "setUserImeiService", "username", "13900000003", "imei", "phone-B");
        try {
            Intent lock = StartSupport.logIn("13900000003", "123456");
            assertEquals(LoginLockActivity.class.getName(), lock.getComponent().getClassName());
        } finally {
            GridTestSupport.call("StandIn", "setUserImeiService", "username", "13900000003", "imei", "");
        }
    }
}
