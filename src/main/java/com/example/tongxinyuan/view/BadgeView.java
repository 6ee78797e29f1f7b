/*
 * Shows a small red oval badge, which may hold a count, at the top right of a target view,
 * starting hidden. The constructor takes the target out of its parent and puts a FrameLayout in
 * its place, at the same index and with the target's old layout params. The target fills the frame
 * and the badge is added after it, so it draws on top. show and hide only switch visibility.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red dot (or count) over the top right corner of a target view. The target is put into a
 * FrameLayout in its place, with the badge above it. Hidden until show().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(0xFFE53935);
		setBackground(dot);
		setTextColor(0xFFFFFFFF);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
		// The wrapping needs the target to be attached already. With no parent, nothing is moved
		// and the badge is never added to any layout, so show() has no visible effect.
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(context);
			// The frame takes the target's index and layout params, so the parent lays it out
			// exactly where the target was.
			parent.addView(frame, index, lp);
			frame.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
