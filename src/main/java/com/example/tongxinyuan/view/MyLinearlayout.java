/*
 * A LinearLayout that gives each added child a click listener. The listener reports the child's
 * current index to the registered MyOnItemClickLisener.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A LinearLayout that tells its MyOnItemClickLisener which added child was tapped. */
public class MyLinearlayout extends LinearLayout {

	private MyOnItemClickLisener lisener;

	public MyLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyOnItemClickLisener(MyOnItemClickLisener lisener) {
		this.lisener = lisener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// ViewGroup's other addView overloads end in this one, so every child gets the listener.
		// It replaces any click listener the child already had.
		super.addView(child, index, params);
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lisener != null) {
					// The index is looked up at tap time, so it stays right after earlier children
					// are removed or inserted.
					lisener.click(indexOfChild(v), v);
				}
			}
		});
	}
}
