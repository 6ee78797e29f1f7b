/*
 * Pull-to-refresh header whose height and text are driven by AbPullListView. It starts at height 0
 * and grows as the list is pulled, while setState swaps the hint text and spinner for the three
 * states. The height lives in the layout params, so it can be read and set both before and after
 * the view is attached.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The header of AbPullListView: hidden until the list is pulled down, then a hint and a spinner. */
public class AbListViewHeader extends LinearLayout {
    /**
     * STATE_READY means releasing now would refresh; STATE_REFRESHING shows the spinner until the
     * list calls stopRefresh.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final ProgressBar progressBar;
    private final TextView tipsText;
    private int state = STATE_NORMAL;

    public AbListViewHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        tipsText = new TextView(context);
        tipsText.setText("下拉刷新");
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tipsText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starting at 0 keeps the header from taking space until the list is pulled.
        setVisibleHeight(0);
    }

    public void setHeaderProgressBarDrawable(Drawable drawable) {
        progressBar.setIndeterminateDrawable(drawable);
    }

    public void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        tipsText.setText(state == STATE_NORMAL ? "下拉刷新" : state == STATE_READY ? "松开刷新" : "正在刷新...");
    }

    public int getState() {
        return state;
    }

    public void setVisibleHeight(int height) {
        setPadding(0, 0, 0, 0);
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            // Created here when the view has no params yet, using the list's own params type
            // because the header is a ListView row.
            lp = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(height, 0));
        }
        // Negative heights from an upward drag are clamped to 0.
        lp.height = Math.max(height, 0);
        setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Relies on the params set by the constructor's setVisibleHeight call.
        return getLayoutParams().height;
    }
}
