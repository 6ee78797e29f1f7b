/*
 * PullListView is AbPullListView plus a setter that takes the OnRefreshListViewListener subtype
 * and hands it on unchanged.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pull-to-refresh list: AbPullListView under the listener name the family list uses. */
public class PullListView extends AbPullListView {

	public PullListView(Context context) {
		super(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListViewListener(OnRefreshListViewListener listener) {
		setAbOnListViewListener(listener);
	}
}
