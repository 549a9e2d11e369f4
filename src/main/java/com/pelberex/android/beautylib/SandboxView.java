/*
 * One matrix holds both the fit from onSizeChanged and every later gesture, each applied with
 * post-operations. The last* fields carry the previous event's anchor, distance and angle, so each
 * move applies only the change since then.
 */
package com.pelberex.android.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

// Shows a bitmap fitted to the view; one finger moves it, two fingers zoom and rotate it.
public class SandboxView extends View {

	private final Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float lastX, lastY, lastDist, lastAngle;

	public SandboxView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fit-centre. For example, a 1080x1920 view and a 120x90 bitmap give scale min(9, 21.33) =
		// 9, so 1080x810, shifted down by (1920 - 810) / 2 = 555.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A lifting pointer is still in its event, so it is skipped to keep the gesture from jumping.
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		// a and b are the first two pointers still down. If pointer 0 lifts, a=1 and b=2; if
		// pointer 1 lifts, a=0 and b=2; otherwise a=0 and b=1.
		int a = skip == 0 ? 1 : 0;
		int b = skip == a + 1 ? a + 2 : a + 1;
		float x = event.getX(a), y = event.getY(a), dist = 0, angle = 0;
		// Counts pointers, leaving out the lifting one. With two or more, the anchor becomes the
		// midpoint and the distance and angle are measured.
		if (event.getPointerCount() - (skip < 0 ? 0 : 1) > 1) {
			float dx = event.getX(b) - x, dy = event.getY(b) - y;
			x += dx / 2;
			y += dy / 2;
			dist = (float) Math.hypot(dx, dy);
			angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		}
		// DOWN, UP and pointer changes only reset the last* values below, so the next move starts
		// from the new anchor without a jump.
		if (action == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(x - lastX, y - lastY);
			// Scales and rotates only when this and the previous event both had two fingers. This
			// stops a division by zero when a second finger lands.
			if (lastDist > 0 && dist > 0) {
				matrix.postScale(dist / lastDist, dist / lastDist, x, y);
				matrix.postRotate(angle - lastAngle, x, y);
			}
			invalidate();
		}
		lastX = x;
		lastY = y;
		lastDist = dist;
		lastAngle = angle;
		return true;
	}
}
