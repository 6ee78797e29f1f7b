/*
 * Builds the footer row in code: a hidden spinner next to a "load more" hint, centred with 12 dp
 * of vertical padding. AbPullListView switches between the two looks with setLoading.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The footer of AbPullListView: "load more", a spinner while loading. */
public class AbListViewFooter extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView tipsText;

    public AbListViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels, truncated: 36 at density 3.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        tipsText = new TextView(context);
        tipsText.setText("加载更多");
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tipsText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooterProgressBarDrawable(Drawable drawable) {
        progressBar.setIndeterminateDrawable(drawable);
    }

    public void setLoading(boolean loading) {
        // The spinner and the hint text change together, so the row shows either loading or the
        // prompt.
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        tipsText.setText(loading ? "正在加载..." : "加载更多");
    }
}
