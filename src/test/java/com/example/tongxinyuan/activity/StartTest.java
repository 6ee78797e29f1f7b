/*
 * Drives the launcher start. WelcomeActivity checks the version, shows an ad, counts down and
 * moves on; first-run setup then leads to the main screen's parenting list. The tests advance time
 * with StartSupport.await and runOn so that countdowns fire. They check that exactly one next
 * screen starts after a skip, after returning from the ad link, with the network gone and with an
 * update on offer. offerUpdate has the backend offer version 2 to the device id set here.
 * WelcomeActivity.updateDialog is static, so it can be read after a start has been destroyed.
 */
package com.example.tongxinyuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.GridTestSupport;
import com.example.tongxinyuan.util.DeviceUtils;
import com.minovan.txy.activity.InitYuErActivity;
import com.minovan.txy.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: the splash screen's version check and ad, the first-run setup, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launcherTap() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher intent, so whatever activity is declared as launcher
        // starts, and the caller casts it to WelcomeActivity.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void firstStartShowsTheAdThenTheSetupThenTheParentingList() throws Exception {
        final WelcomeActivity welcome = StartSupport.open(launcherTap());
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                return welcome.findViewById(R.id.rl_adimg).getVisibility() == View.VISIBLE;
            }
        });
        Intent next = StartSupport.nextStarted(welcome);
        assertEquals(InitYuErActivity.class.getName(), next.getComponent().getClassName());

        InitYuErActivity setup = StartSupport.open(next);
        setup.findViewById(R.id.rb_girl).performClick();
        ((DatePicker) setup.findViewById(R.id.dp_birthday)).updateDate(2021, 0, 15);
        setup.findViewById(R.id.bt_ok).performClick();
        final MainActivity main = StartSupport.open(StartSupport.nextStarted(setup));

        assertEquals("育儿知识", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        final ListView reads = (ListView) main.findViewById(R.id.lv_yu);
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                // More than three items makes sure that positions 1 and 2, read below, already
                // exist.
                return reads.getAdapter().getCount() > 3;
            }
        });
        // the reads for a child of 3 to 7, newest first: the first is today's read (the header)
        String header = StartSupport.rowText(reads.getAdapter(), 1);
        assertTrue(header, header.contains("入园焦虑怎么办"));
        assertTrue(StartSupport.rowText(reads.getAdapter(), 2).contains("培养孩子的阅读习惯"));
    }

    @Test
    public void skippingTheAdGoesOnOnce() throws Exception {
        final WelcomeActivity welcome = StartSupport.open(launcherTap());
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                return welcome.findViewById(R.id.rl_adimg).getVisibility() == View.VISIBLE;
            }
        });
        // Skip is tapped twice on purpose; only one screen may start, and nextStarted consumes it.
        welcome.findViewById(R.id.btn_next).performClick();
        welcome.findViewById(R.id.btn_next).performClick();
        StartSupport.nextStarted(welcome);
        // the countdown (about 3.4 s) would have ended by now
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** Runs the main looper for about two seconds more. */
    private static void runOn() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void comingBackFromTheAdLinkGoesOnOnce() throws Exception {
        ActivityController<WelcomeActivity> start = Robolectric.buildActivity(WelcomeActivity.class, launcherTap()).setup();
        final WelcomeActivity welcome = start.get();
        StartSupport.await(() -> welcome.findViewById(R.id.rl_adimg).getVisibility() == View.VISIBLE);
        welcome.findViewById(R.id.iv_item).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming stands for coming back from the ad's web page. That return must
        // start setup, and runOn then lets the remaining countdown pass to prove nothing else
        // starts.
        start.pause().resume();
        assertEquals(InitYuErActivity.class.getName(), StartSupport.nextStarted(welcome).getComponent().getClassName());
        runOn();
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void withSavedCredentialsAndTheNetworkGoneTheCountdownSaysSo() throws Exception {
        StartSupport.loggedIn("13900000002", "1012", "");
        final WelcomeActivity welcome = StartSupport.open(launcherTap());
        StartSupport.await(() -> welcome.findViewById(R.id.rl_adimg).getVisibility() == View.VISIBLE);
        // The network is removed only after the ad shows, with saved credentials present, so the
        // countdown's own network check is what has to raise the toast.
        shadowOf((ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartSupport.await(() -> "网络不好,请设置您的网络!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backWhileOfflineClosesTheStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Here the network is gone before the splash opens; the back key must then finish the
        // splash.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WelcomeActivity welcome = StartSupport.open(launcherTap());
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(welcome.isFinishing());
    }

    /** The backend offers version 2 to this phone's device id. */
    private static void offerUpdate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device id is set first so that DeviceUtils.getImei returns the id the backend is
        // told to offer the update to.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("update-test");
        GridTestSupport.call("StandIn", "setVersionService", "imei", DeviceUtils.getImei(app), "VERSION_ID", "2",
                "FILE_PATH", "http://files.schoolapp.example/apk/umi.apk", "REMARK", "修复了已知问题");
    }

    @Test
    public void anUpdateAcceptedOnASecondStartShowsItsProgressOnThatStart() throws Exception {
        offerUpdate();
        WelcomeActivity welcome = null;
        // Two full starts, each accepting the offer. reset clears the latest dialog, so the second
        // wait sees a new offer and not the one from the first start.
        for (int i = 0; i < 2; i++) {
            ActivityController<WelcomeActivity> start = Robolectric.buildActivity(WelcomeActivity.class, launcherTap()).setup();
            StartSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_update).performClick();
            ShadowAlertDialog.reset();
            welcome = start.get();
            StartSupport.nextStarted(welcome);
            // Tearing down the first start matters: the check below proves that the static dialog
            // now belongs to the second activity, not the destroyed one.
            start.pause().stop().destroy();
        }
        // The dialog's context is a wrapper, so its base context is compared with the second
        // start's activity.
        assertSame(welcome, ((ContextWrapper) WelcomeActivity.updateDialog.getContext()).getBaseContext());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedToTheEnd() throws Exception {
        offerUpdate();
        WelcomeActivity welcome = StartSupport.open(launcherTap());
        StartSupport.await(new GridTestSupport.Check() {
            @Override
            public boolean ok() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) offer.findViewById(R.id.tv_message)).getText().toString().contains("修复了已知问题"));
        offer.findViewById(R.id.tv_update).performClick();
        // the whole APK arrives; it is not signed like this app, so it is not installed and the start goes on
        Intent next = StartSupport.nextStarted(welcome);
        // A progress of 100 shows the whole download finished before the failure toast and the
        // move on to setup.
        assertEquals(100, WelcomeActivity.updateDialog.getProgress());
        assertEquals("版本更新失败", ShadowToast.getTextOfLatestToast());
        assertEquals(InitYuErActivity.class.getName(), next.getComponent().getClassName());
    }
}
