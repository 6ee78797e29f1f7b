/*
 * An expandable list that draws a header view over its top edge while the top visible row is a
 * child of an expanded group. The header is never added as a real child. It is measured in
 * onMeasure, placed at 0,0 in onLayout and drawn by hand in dispatchDraw. updateHeader runs on
 * every layout and every scroll. It decides visibility and lets a HeaderAdapter fill the header
 * for the current group.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group being scrolled through pinned at its
 * top. The adapter fills the pinned header (HeaderAdapter.configureHeader).
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface HeaderAdapter {
		/**
		 * Called with the group of the top visible row, just before the header is measured again
		 * and shown.
		 */
		void configureHeader(View header, int groupPosition);
	}

	private View headerView;
	/**
	 * Written only by updateHeader and read by dispatchDraw, so the header draws only after a
	 * layout or scroll has set it.
	 */
	private boolean headerVisible;
	/**
	 * Kept so updateHeader can check for HeaderAdapter.
	 */
	private ExpandableListAdapter adapter;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View view) {
		headerView = view;
		// The list becomes its own scroll listener. A listener set later replaces it, and then the
		// header stops following scrolls.
		setOnScrollListener(this);
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
			updateHeader();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows, so the header covers the top row.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	private void updateHeader() {
		// Turns the flat position of the top visible row into a packed group and child position.
		long position = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(position);
		// If the top row is a group row, or its group is collapsed, the header is hidden. For
		// example, at the first row of an expanded group the type is GROUP, so nothing is pinned
		// until that row scrolls past.
		headerVisible = headerView != null && group >= 0 && isGroupExpanded(group)
				&& getPackedPositionType(position) == PACKED_POSITION_TYPE_CHILD;
		if (headerVisible && adapter instanceof HeaderAdapter) {
			((HeaderAdapter) adapter).configureHeader(headerView, group);
			// The header is measured again with the list's exact width and free height, because
			// configureHeader may have changed its content.
			headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (headerView != null) {
			updateHeader();
			// Asks for a redraw, so the header's new visibility and content show at once.
			invalidate();
		}
	}
}
