package com.pelberex.android.beautyeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;

// Builds the GPUImage filters the editor applies by id.
public class GPUImageFilterTools {

	public static Bitmap overlayBmp;

	public interface OnGpuImageFilterChosenListener {
		void onGpuImageFilterChosenListener(GPUImageFilter filter);
	}

	public static void Applyeffects(int id, Context context, OnGpuImageFilterChosenListener listener) {
		switch (id) {
		case 24:
			// Decoded each time, since ShapesActivity may recycle the previous one.
			overlayBmp = BitmapFactory.decodeResource(context.getResources(), ShapesActivity.overlayid);
			GPUImageOverlayBlendFilter filter = new GPUImageOverlayBlendFilter();
			filter.setBitmap(overlayBmp);
			listener.onGpuImageFilterChosenListener(filter);
			break;
		}
	}

	public static class FilterAdjuster {
		public FilterAdjuster(GPUImageFilter filter) {
			// The overlay blend has nothing to adjust.
		}
	}
}
