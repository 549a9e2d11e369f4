/*
 * Lets the user remove skin blemishes from a picture whose file path arrives in the launching
 * intent, either by one automatic denoise pass over the whole image or by tapping spots by hand.
 * The decoded image is held as an OpenCV Mat (mRgba) that both the background auto task and manual
 * taps read, and the auto pass rewrites it in place. Each manual tap builds a blurred round patch
 * and appends it, with its point, path and brush size, to four parallel lists that are handed to
 * the image view to draw, and undo pops the last entry from each. Done renders the whole layout
 * into a bitmap, saves it and returns its file Uri with result code 300.
 */
package com.pelberex.android.beautyeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberex.android.R;
import com.pelberex.android.beautylib.AppUtils;
import com.pelberex.android.beautylib.CVHelper;
import com.pelberex.android.beautylib.CircleView;
import com.pelberex.android.beautylib.ImageViewSpotSingleTap;
import com.pelberex.android.beautylib.ResizeImage;

import dmax.dialog.SpotsDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class BlemishActivity extends Activity implements View.OnClickListener,
		ImageViewSpotSingleTap.OnTapListener, View.OnTouchListener {

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE" };

	/**
	 * Set to this activity in onCreate and used later by the progress dialog and the save step.
	 */
	Context context;
	ImageViewSpotSingleTap faceDetectionImageView;

	private RelativeLayout zoomLayout, layout;
	private ImageView zoomView;
	private Drawable zoomDrawable;
	private PorterDuff.Mode mode;
	private int activeColor, deactiveColor;
	private TextView txtAuto, txtManual, txtBlmishDone;
	private LinearLayout undoLayout, beforeAfterLayout, sizeLayout, sizeLayout1,
			sizeLayout2, sizeLayout3, sizeLayout4, blemishDone;
	private CircleView sizeView1, sizeView2, sizeView3, sizeView4;

	private Point point;
	private Path path;

	/**
	 * Working RGBA copy of the picture; the auto pass denoises it in place, so later manual taps
	 * sample the denoised pixels.
	 */
	Mat mRgba;
	/**
	 * The decoded original, never replaced after onCreate, so the before/after control can always
	 * show the unedited picture.
	 */
	Bitmap bitmap = null;
	/**
	 * paths, coPoints, blemishSpots and brushSizes are parallel lists: index i in each describes
	 * the same manual tap.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Point> coPoints = new ArrayList<Point>();
	private ArrayList<Bitmap> blemishSpots = new ArrayList<Bitmap>();
	private ArrayList<Integer> brushSizes = new ArrayList<Integer>();

	private boolean IsManual = false;
	/**
	 * Counts taps on the zoom control; its parity picks which branch runs, and zero means the zoom
	 * control was never used.
	 */
	int count = 0;
	private boolean IsDone = false;
	private boolean IsClicked = false;
	/**
	 * Set after the first auto pass finishes; later auto taps then reuse resultBitmap instead of
	 * denoising again.
	 */
	private boolean IsBlemished = false;
	private Bitmap resultBitmap = null;
	private Bitmap scaledBitmap = null;
	private int BLEMISH_RESULT_CODE = 300;
	/**
	 * Starts at 0 and becomes 20 on the first switch to manual mode while the zoom control is
	 * untouched, or 10, 15, 20 or 25 from the size buttons.
	 */
	private int brushSize = 0;
	private int resetBrushSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blemish_activity);

		context = this;
		CVHelper.init(context);

		try {
			// Any failure here, such as a missing extra, an unreadable file or a null bitmap from
			// an undecodable stream, lands in the catch, which closes the screen before any view
			// is set up.
			String selectedImage= getIntent().getStringExtra("imagePath");
			FileInputStream in = new FileInputStream(new File(selectedImage));
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// CV_8UC4 matches the four-channel RGBA layout that Utils.bitmapToMat produces.
			mRgba = new Mat(bitmap.getHeight(), bitmap.getWidth(),
					CvType.CV_8UC4);
			Utils.bitmapToMat(bitmap, mRgba);
			// At first the shown bitmap and the original are the same object; the auto pass
			// replaces resultBitmap with a new bitmap and leaves the original alone.
			resultBitmap = bitmap;
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Image not supported ", Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}
		zoomDrawable = getResources().getDrawable(R.drawable.zoom);
		activeColor = getResources().getColor(R.color.drawable_active);
		deactiveColor = getResources().getColor(R.color.drawable_deactive);
		mode = PorterDuff.Mode.MULTIPLY;

		sizeView1 = findViewById(R.id.sizeView1);
		sizeView2 = findViewById(R.id.sizeView2);
		sizeView3 = findViewById(R.id.sizeView3);
		sizeView4 = findViewById(R.id.sizeView4);

		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		layout = findViewById(R.id.layout);
		faceDetectionImageView = this
				.findViewById(R.id.faceDetection);

		ViewGroup.LayoutParams params = faceDetectionImageView.getLayoutParams();
		// Sizes the view to the image's pixel dimensions, which lets tap coordinates be used
		// directly as Mat columns and rows in applyBlemish.
		params.width = mRgba.cols();
		params.height = mRgba.rows();
		faceDetectionImageView.setLayoutParams(params);

		faceDetectionImageView.setBrushSize(brushSize);
		faceDetectionImageView.setOnTapListener(this);
		faceDetectionImageView
				.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		faceDetectionImageView.setImageBitmap(resultBitmap);

		zoomLayout = findViewById(R.id.zoomLayout);
		sizeLayout = findViewById(R.id.sizeLayout);
		sizeLayout1 = findViewById(R.id.sizeLayou1);
		sizeLayout2 = findViewById(R.id.sizeLayou2);
		sizeLayout3 = findViewById(R.id.sizeLayou3);
		sizeLayout4 = findViewById(R.id.sizeLayou4);
		undoLayout = findViewById(R.id.undoLayout);
		beforeAfterLayout = findViewById(R.id.beforeAfterLayout);
		beforeAfterLayout.setOnTouchListener(this);
		blemishDone = findViewById(R.id.blemishDone);
		blemishDone.setOnClickListener(this);

		undoLayout.setOnClickListener(this);
		sizeLayout1.setOnClickListener(this);
		sizeLayout2.setOnClickListener(this);
		sizeLayout3.setOnClickListener(this);
		sizeLayout4.setOnClickListener(this);

		txtAuto = findViewById(R.id.txtAuto);
		txtAuto.setOnClickListener(this);
		txtManual = findViewById(R.id.txtManual);
		txtManual.setOnClickListener(this);

		txtBlmishDone = findViewById(R.id.txt_blemishEdit);
		zoomView = findViewById(R.id.zoomView);
		zoomView.setOnClickListener(this);

		Typeface font = Typeface.createFromAsset(getAssets(),
				AppUtils.FONT_STYLE);
		txtAuto.setTypeface(font);
		txtManual.setTypeface(font);
		txtBlmishDone.setTypeface(font);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtAuto:

			txtAuto.setTextColor(activeColor);
			txtManual.setTextColor(deactiveColor);
			zoomDrawable.setColorFilter(deactiveColor, mode);
			zoomView.setBackgroundDrawable(zoomDrawable);
			zoomLayout.setVisibility(View.INVISIBLE);
			
			// Leaving manual mode makes onTap ignore taps from now on.
			IsManual = false;
			if (IsClicked)
				return;

			// Ignore repeated taps for one second
			IsClicked = true;
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					IsClicked = false;
				}
			}, 1000);

			new AutoBlemishAsync().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[1]);

			break;
		case R.id.txtManual:
			txtAuto.setTextColor(deactiveColor);
			txtManual.setTextColor(activeColor);
			// Only before the zoom control is first used does this reset the zoom icon and choose
			// the default brush size 20; after that the previous size is kept.
			if (count == 0) {
				zoomDrawable.setColorFilter(deactiveColor, mode);
				zoomView.setBackgroundDrawable(zoomDrawable);
				brushSize = 20;
			}
			faceDetectionImageView.setBrushSize(brushSize);
			zoomLayout.setVisibility(View.VISIBLE);
			IsManual = true;
			break;
		case R.id.blemishDone:
			IsDone = true;
			// IsDone is true here, so the view gets the final flag together with all recorded
			// spots before the layout is captured.
			faceDetectionImageView.removeBlemish(IsDone, paths, coPoints,
					blemishSpots, brushSizes);
			faceDetectionImageView.resetMatrix();
			layout.setDrawingCacheEnabled(true);
			// Captures the rendered layout, spots included, rather than mRgba, so the saved file
			// matches what is on screen; this local shadows the original-image field.
			Bitmap bitmap=layout.getDrawingCache();
			String path=new ResizeImage().saveBitmap(context, AppUtils.TEMP_FOLDER_NAME, bitmap);
			layout.destroyDrawingCache();
			Intent returnIntent = new Intent();
			returnIntent.setData(Uri.fromFile(new File(path)));
		    setResult(BLEMISH_RESULT_CODE,returnIntent);			
			finish();
			break;

		case R.id.zoomView:
			count++;
			// Both branches flip the view between IMAGE and DRAW modes; the first tap (count 1)
			// takes the else branch, highlighting the zoom icon and hiding the size picker, and
			// the second tap (count 2) shows the picker again.
			if (count % 2 == 0) {
				txtAuto.setTextColor(deactiveColor);
				txtManual.setTextColor(activeColor);
				zoomDrawable.setColorFilter(deactiveColor, mode);
				zoomView.setBackgroundDrawable(zoomDrawable);
				sizeLayout.setVisibility(View.VISIBLE);
				setSelectedTool((faceDetectionImageView.getDrawMode() == ImageViewSpotSingleTap.TouchMode.IMAGE) ? ImageViewSpotSingleTap.TouchMode.DRAW
						: ImageViewSpotSingleTap.TouchMode.IMAGE);
				IsManual = true;
			} else {
				txtAuto.setTextColor(deactiveColor);
				txtManual.setTextColor(activeColor);
				zoomDrawable.setColorFilter(activeColor, mode);
				zoomView.setBackgroundDrawable(zoomDrawable);
				sizeLayout.setVisibility(View.INVISIBLE);
				setSelectedTool((faceDetectionImageView.getDrawMode() == ImageViewSpotSingleTap.TouchMode.DRAW) ? ImageViewSpotSingleTap.TouchMode.IMAGE
						: ImageViewSpotSingleTap.TouchMode.DRAW);
				IsManual = true;
			}
			break;
		case R.id.undoLayout:
			undo();
			break;

		case R.id.sizeLayou1:
			activeSize1();
			brushSize = 10;
			faceDetectionImageView.setBrushSize(brushSize);
			break;
		case R.id.sizeLayou2:
			activeSize2();
			brushSize = 15;
			faceDetectionImageView.setBrushSize(brushSize);
			break;
		case R.id.sizeLayou3:
			activeSize3();
			brushSize = 20;
			faceDetectionImageView.setBrushSize(brushSize);
			break;
		case R.id.sizeLayou4:
			activeSize4();
			brushSize = 25;
			faceDetectionImageView.setBrushSize(brushSize);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the largest size as selected by painting only the fourth indicator in the active
	 * color.
	 */
	private void activeSize4() {
		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(
				R.color.drawable_active));
		invalidate();
	}

	/**
	 * The indicators' paint colors are changed directly, so each view must be redrawn for the new
	 * color to appear.
	 */
	private void invalidate() {
		sizeView1.invalidate();
		sizeView2.invalidate();
		sizeView3.invalidate();
		sizeView4.invalidate();
	}

	private void activeSize3() {
		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(
				R.color.drawable_active));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidate();
	}

	private void activeSize2() {
		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(
				R.color.drawable_active));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidate();
	}

	private void activeSize1() {
		sizeView1.paint.setColor(getResources().getColor(
				R.color.drawable_active));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidate();
	}

	private void setSelectedTool(ImageViewSpotSingleTap.TouchMode tool) {
		faceDetectionImageView.setDrawMode(tool);
	}

	/**
	 * Runs the whole-image denoise off the UI thread with a spinner dialog shown from start to
	 * finish.
	 */
	private class AutoBlemishAsync extends AsyncTask<Void, String, Bitmap> {

		AlertDialog dialog = new SpotsDialog(context, R.style.Custom);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			// Clearing the four lists first keeps them aligned and drops manual spots that were
			// taken from the pre-denoise pixels.
			if (!IsBlemished) {
				clearBlemishFilrers();
				// Arguments after the two Mats are the luminance and color filter strengths (5 and
				// 5) and the template and search window sizes (21 and 21).
				Photo.fastNlMeansDenoisingColored(mRgba, mRgba, 5, 5, 21, 21);
				
				resultBitmap = Bitmap.createBitmap(mRgba.cols(), mRgba.rows(),
						Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(mRgba, resultBitmap);
				return resultBitmap;
			} else {
				return resultBitmap;
			}
		}

		private void clearBlemishFilrers() {
			paths.clear();
			coPoints.clear();
			blemishSpots.clear();
			brushSizes.clear();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			dialog.dismiss();
			IsBlemished = true;
			faceDetectionImageView.setImageBitmap(resultBitmap);
			// Passes resetBrushSize (0) to the view; the activity's own brushSize field is left
			// unchanged.
			faceDetectionImageView.setBrushSize(resetBrushSize);
		}

	}

	/**
	 * fs holds the tap position in image pixels, which is truncated to int; scale is not used
	 * here.
	 */
	private void applyBlemish(float[] fs, float scale) {

		Mat patch = new Mat();
		int cols = mRgba.cols();
		int rows = mRgba.rows();
		Rect roi = new Rect();
		int px = (int) fs[0], py = (int) fs[1];

		path = new Path();
		path.reset();
		point = new Point();
		point.x = px;
		point.y = py;

		// The check is inclusive, so a tap exactly at cols or rows is accepted; taps outside
		// record nothing and leave the lists unchanged.
		if (px >= 0 && py >= 0 && px <= cols && py <= rows) {
			coPoints.add(point);
			// Small region around the tap, clamped to the image bounds
			roi.x = (px > 4 ? px - 4 : 0);
			roi.y = (py > 4 ? py - 4 : 0);
			// The sample is up to 8x8 pixels; e.g. px=100 gives x=96 and width 8, px=2 gives x=0
			// and width 6, and px=638 in a 640-wide image gives x=634 and width 6.
			roi.width = (px + 4 < cols ? px + 4 - roi.x
					: cols - roi.x);
			roi.height = (py + 4 < rows ? py + 4 - roi.y
					: rows - roi.y);

			path.moveTo(px, py);
			paths.add(path);
			patch = mRgba.submat(roi);
			Size size = new Size(brushSize, brushSize);
			// The small sample is stretched to brushSize square, e.g. 8x8 to 20x20. Resizing to a
			// new size reallocates patch, so the blur below does not write back into mRgba.
			Imgproc.resize(patch, patch, size);
			Size size2 = new Size(0, 0);
			// A zero kernel size makes OpenCV derive the kernel from the sigmas, 10 horizontally
			// and 15 vertically, so the stretched sample becomes a smooth blob.
			Imgproc.GaussianBlur(patch, patch, size2, 10, 15);
			
		
			scaledBitmap = Bitmap.createBitmap(patch.cols(), patch.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(patch, scaledBitmap);
			patch.release();
			scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,
					scaledBitmap.getWidth(), scaledBitmap.getHeight(), false);
			// Masks the square patch to a circle so that only a round spot is drawn over the
			// blemish.
			scaledBitmap = getCroppedBitmap(scaledBitmap);
			// paths, coPoints, brushSizes and blemishSpots gain one entry per in-bounds tap, in
			// the same order. The view reads them by index.
			brushSizes.add(brushSize);
			blemishSpots.add(scaledBitmap);
			// The view receives the full lists each time and redraws every spot, not only the new
			// one.
			faceDetectionImageView.removeBlemish(IsDone, paths, coPoints,
					blemishSpots, brushSizes);
		}
	}

	/**
	 * Removes the newest entry from all four lists together so their indexes stay matched; with no
	 * taps recorded it does nothing.
	 */
	private void undo() {
		if (paths.size() > 0) {
			paths.remove(paths.size() - 1);
			coPoints.remove(coPoints.size() - 1);
			blemishSpots.remove(blemishSpots.size() - 1);
			brushSizes.remove(brushSizes.size() - 1);
			faceDetectionImageView.removeBlemish(IsDone, paths, coPoints,
					blemishSpots, brushSizes);
		}
	}

	private Bitmap getCroppedBitmap(Bitmap bitmap) {
		// Drawing a white circle and then the bitmap with SRC_IN keeps bitmap pixels only inside
		// the circle, leaving transparent corners.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final android.graphics.Rect rect = new android.graphics.Rect(0, 0,
				bitmap.getWidth(), bitmap.getHeight());
		Paint paint = new Paint();

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		// The radius comes from the width alone, which fits because applyBlemish always makes the
		// patch brushSize square.
		canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f,
				bitmap.getHeight() / 2 + 0.7f, bitmap.getWidth() / 2 + 0.1f,
				paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(10);
		paint.setFilterBitmap(false);
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@Override
	public void onTap(float[] fs, float scale) {
		// Taps are only turned into spots in manual mode; in auto mode they are dropped.
		if (IsManual) {
			applyBlemish(fs, scale);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While the control is pressed or the finger moves, the view shows the original
			// bitmap; lifting the finger returns to the edited one.
			faceDetectionImageView.isBeforeAndAfter(true, bitmap);
			break;
		case MotionEvent.ACTION_MOVE:
			faceDetectionImageView.isBeforeAndAfter(true, bitmap);
			break;
		case MotionEvent.ACTION_UP:
			faceDetectionImageView.isBeforeAndAfter(false, bitmap);
			break;
		}
		// Returning true for ACTION_DOWN is what makes Android deliver the later MOVE and UP
		// events to this listener.
		return true;
	}

}
