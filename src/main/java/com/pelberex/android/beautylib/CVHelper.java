package com.pelberex.android.beautylib;

import android.content.Context;
import android.util.Log;

import org.opencv.android.OpenCVLoader;

/** Loads OpenCV's natives; call before the first Mat. */
public class CVHelper {
	public static void init(Context context) {
		if (!OpenCVLoader.initDebug())
			Log.e("CVHelper", "OpenCV failed to load");
	}
}
