package com.pelberex.android.beautylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A filled circle filling the view, in the colour of paint. */
public class CircleView extends View {
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
	}
}
