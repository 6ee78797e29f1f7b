/*
 * A clickable round button that draws a dark disc, a grey ring and a green arc, with a fixed word
 * in the middle. The arc's sweep is taken from progress, which setProgress clamps and then redraws
 * with postInvalidate. That is why it works off the UI thread.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round countdown button: a ring that fills as the progress (0..100) grows, with a word
 * in the middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Full scale of progress, where 100 gives a full circle.
	 */
	private static final int MAX = 100;
	/**
	 * volatile so onDraw on the UI thread sees values written by other threads.
	 */
	private volatile int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public synchronized void setProgress(int progress) {
		// Out-of-range values are clamped. For example, 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, MAX));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sizes follow the width. For example, a 120 by 120 view gets a stroke of 10 and a radius
		// of 50, so the ring stays inside the bounds.
		float stroke = getWidth() / 12f;
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.rgb(43, 162, 69));
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// Starts at 12 o'clock (-90 degrees) and runs clockwise. For example, progress 25 gives a
		// sweep of 90 degrees, a quarter ring.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(r * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The baseline is pushed down by a quarter of the radius, so the text sits about in the
		// middle vertically.
		canvas.drawText("跳过", cx, cy + r * 0.25f, paint);
	}
}
