/*
 * Starts WebViewActivity with url, activity and baby extras and checks, through Robolectric's
 * WebView shadow, which URL was loaded and which title the caller name selects. The error test
 * marks a failure by calling the shadow's WebViewClient directly, then sends a touch that must
 * load the original URL again.
 */
package com.minovan.txy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.umi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * activity names the caller that chooses the title; baby, when non-null, takes precedence over
     * it.
     */
    private WebViewActivity start(String activity, String baby) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", "http://files.schoolapp.example/web/baby.html");
        intent.putExtra("activity", activity);
        intent.putExtra("baby", baby);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private String title(WebViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString();
    }

    @Test
    public void loadsTheUrlAndTitlesItByCaller() {
        WebViewActivity activity = start("WelcomeActivity", null);
        WebView web = (WebView) activity.findViewById(R.id.wb_content);
        assertEquals("http://files.schoolapp.example/web/baby.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("优米微校", title(activity));
    }

    @Test
    public void aTouchReloadsAPageThatFailed() {
        WebViewActivity activity = start("WelcomeActivity", null);
        WebView web = (WebView) activity.findViewById(R.id.wb_content);
        // Loading a blank page first changes the last loaded URL, so the final assertion can only
        // pass if the touch loaded the page again.
        web.loadUrl("about:blank");
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", "http://files.schoolapp.example/web/baby.html");
        // The touch comes after the recorded error; that order is what triggers the reload.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("http://files.schoolapp.example/web/baby.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void titleFollowsTheCallerAndBabyOverridesIt() {
        assertEquals("帮助", title(start("SetActivity", null)));
        // A null caller falls through to the default share-details title.
        assertEquals("分享详情", title(start(null, null)));
        // A non-null baby wins even though MainActivity has a caller title of its own.
        assertEquals("育儿知识", title(start("MainActivity", "baby")));
    }
}
