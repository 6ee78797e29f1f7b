/*
 * Adds pull-to-refresh and load-more to ListView by tracking touches itself. A downward drag at
 * the top grows the header; releasing past 60 dp sets the refreshing flag, holds the header open
 * and calls onRefresh. Tapping the footer, or letting the list come to rest with the footer in
 * view, calls onLoadMore. Both paths set a busy flag that only stopRefresh or stopLoadMore clears,
 * so the listener must call them when its work ends.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down past its header and loads the next page when its
 * footer is tapped or the list is scrolled to the end.
 */
public class AbPullListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private final AbListViewHeader headerView;
    private final AbListViewFooter footerView;
    private AbOnListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * -1 means no gesture is in progress; the next event then starts the measurement from its own
     * position.
     */
    private float lastY = -1;

    public AbPullListView(Context context) {
        this(context, null);
    }

    public AbPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new AbListViewHeader(context);
        footerView = new AbListViewFooter(context);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Added as a non-selectable header so it never counts as a clickable row.
        addHeaderView(headerView, null, false);
        // The list listens to its own scrolling; a later setOnScrollListener call would replace
        // this and stop load-more on scroll.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added here only when load-more is on and no footer exists yet.
        // setPullLoadEnable adds it later if load-more is enabled after an adapter is set.
        if (pullLoadEnable && getFooterViewsCount() == 0) {
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public AbListViewHeader getHeaderView() {
        return headerView;
    }

    public AbListViewFooter getFooterView() {
        return footerView;
    }

    public void setAbOnListViewListener(AbOnListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            headerView.setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable && getFooterViewsCount() == 0 && getAdapter() != null) {
            addFooterView(footerView, null, false);
        } else if (!enable) {
            removeFooterView(footerView);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setState(AbListViewHeader.STATE_NORMAL);
        headerView.setVisibleHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerView.setLoading(false);
    }

    private void startLoadMore() {
        // Ignored while a load or refresh is already running, so repeated taps or scroll stops
        // start only one load.
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        footerView.setLoading(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose ACTION_DOWN went elsewhere, so the first MOVE seen gives a zero
        // delta rather than a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // Pulls only when the first row is visible and either the header is already open or
            // the finger moves down; an upward move then shrinks the header.
            if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                    && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                headerView.setVisibleHeight(headerView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                // At density 3 the threshold is 180 px, and the header must exceed it, not just
                // reach it, to become ready.
                headerView.setState(headerView.getVisibleHeight() > readyHeight()
                        ? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL);
                setSelection(0);
                // Consuming the move stops ListView from scrolling the rows while the header is
                // being pulled.
                return true;
            }
            break;
        default:
            // Reached on UP, CANCEL and any other action, and ends the gesture.
            lastY = -1;
            if (headerView.getState() == AbListViewHeader.STATE_READY && !refreshing) {
                refreshing = true;
                headerView.setState(AbListViewHeader.STATE_REFRESHING);
                // The header stays at the ready height until stopRefresh closes it.
                headerView.setVisibleHeight(readyHeight());
                if (listener != null) {
                    listener.onRefresh();
                }
            } else if (!refreshing) {
                // A pull released below the threshold snaps closed; during a refresh the header is
                // left open.
                headerView.setVisibleHeight(0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private int readyHeight() {
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getAdapter here is the wrapper that includes the header and footer, so the last position
        // is the footer row. getCount() > 2 therefore requires at least one data row.
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1 && getCount() > 2) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
