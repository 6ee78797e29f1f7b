/*
 * A Fresco picture for an own chat message that can draw upload progress over itself. A veil is
 * drawn only after setUpload(false). Both setters invalidate, so each new progress value is
 * redrawn at once.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The picture of an own chat message: until it is uploaded (setUpload(false)) a dark veil covers
 * the part not yet sent, with the percentage sent (setProgress, 0..1) in its middle.
 */
public class MyChatPictureView extends SimpleDraweeView {

	/**
	 * Starts true, so a new view shows no veil until setUpload(false) is called.
	 */
	private boolean upload = true;
	private float progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyChatPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** True once the picture is uploaded: the veil goes. */
	public void setUpload(boolean upload) {
		this.upload = upload;
		invalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (upload) {
			return;
		}
		paint.setColor(0x99000000);
		// The veil covers the top part and shrinks as progress grows. For example, with a height
		// of 200 and progress 0.25 it covers rows 0 to 150 and the text reads "25%". Progress is
		// not clamped.
		canvas.drawRect(0, 0, getWidth(), getHeight() * (1 - progress), paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(getResources().getDisplayMetrics().density * 14);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText((int) (progress * 100) + "%", getWidth() / 2f, getHeight() / 2f, paint);
	}
}
