/*
 * The editor sets a brush size and tap listener. In DRAW mode touches feed a gesture detector,
 * whose single tap is mapped from view to image coordinates through the inverse image matrix and
 * passed to onTap. The editor answers through removeBlemish with parallel spot lists, which onDraw
 * paints over the image in image coordinates. isBeforeAndAfter swaps the whole drawing for a given
 * bitmap until it is cleared.
 */
package com.pelberex.android.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

/**
 * Zoomable image view for the blemish editor. In DRAW mode single taps are reported in image
 * pixels; in IMAGE mode it zooms and pans. Draws the blemish spots over the image.
 */
public class ImageViewSpotSingleTap extends ImageViewTouch {

	public interface OnTapListener {
		void onTap(float[] fs, float scale);
	}

	public enum TouchMode {
		IMAGE, DRAW
	}

	private TouchMode drawMode = TouchMode.DRAW;
	private OnTapListener tapListener;
	/**
	 * A size of zero or less stops taps from being reported.
	 */
	private int brushSize;
	/**
	 * points, spots and sizes are parallel: index i of each describes one spot, and the lists are
	 * held as passed.
	 */
	private ArrayList<Point> points;
	private ArrayList<Bitmap> spots;
	private ArrayList<Integer> sizes;
	private Bitmap before;
	private final RectF rect = new RectF();
	private final GestureDetector tapDetector = new GestureDetector(getContext(),
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					if (brushSize > 0 && tapListener != null) {
						Matrix inverse = new Matrix();
						// Example: with the image scaled by 2 and shifted 10 px right, a tap at
						// view (50, 40) maps to image (20, 20).
						getImageViewMatrix().invert(inverse);
						float[] fs = { e.getX(), e.getY() };
						inverse.mapPoints(fs);
						tapListener.onTap(fs, getScale());
					}
					return true;
				}
			});

	public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBrushSize(int size) {
		brushSize = size;
	}

	public void setOnTapListener(OnTapListener listener) {
		tapListener = listener;
	}

	public TouchMode getDrawMode() {
		return drawMode;
	}

	public void setDrawMode(TouchMode mode) {
		drawMode = mode;
	}

	public void removeBlemish(boolean isDone, ArrayList<Path> paths,
			ArrayList<Point> coPoints, ArrayList<Bitmap> spots, ArrayList<Integer> sizes) {
		points = coPoints;
		this.spots = spots;
		this.sizes = sizes;
		invalidate();
	}

	public void isBeforeAndAfter(boolean show, Bitmap before) {
		this.before = show ? before : null;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// IMAGE mode hands events to ImageViewTouch for zoom and pan; DRAW mode consumes the whole
		// gesture.
		if (drawMode == TouchMode.IMAGE)
			return super.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While a before bitmap is shown, the current image is not drawn at all; the before bitmap
		// takes its place in image coordinates.
		if (before == null)
			super.onDraw(canvas);
		canvas.save();
		canvas.concat(getImageViewMatrix());
		if (before != null) {
			canvas.drawBitmap(before, 0, 0, null);
		} else if (spots != null) {
			for (int i = 0; i < spots.size(); i++) {
				Point p = points.get(i);
				float r = sizes.get(i) / 2f;
				// A square of side sizes[i] centred on the point; for example point (60, 45) with
				// size 24 gives (48, 33, 72, 57).
				rect.set(p.x - r, p.y - r, p.x + r, p.y + r);
				canvas.drawBitmap(spots.get(i), null, rect, null);
			}
		}
		canvas.restore();
	}
}
