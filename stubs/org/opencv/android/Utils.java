// Replaces the OpenCV Android SDK's Utils: copies RGBA pixels between an ARGB_8888 Bitmap and a
// CV_8UC4 Mat in Java.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		byte[] b = new byte[px.length * 4];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			b[i * 4] = (byte) (c >> 16);
			b[i * 4 + 1] = (byte) (c >> 8);
			b[i * 4 + 2] = (byte) c;
			b[i * 4 + 3] = (byte) (c >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, b);
	}

	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		byte[] b = new byte[w * h * 4];
		// This stub never checks the Mat's size or type, unlike OpenCV, which throws when the Mat
		// does not match the bitmap.
		mat.get(0, 0, b);
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) {
			px[i] = (b[i * 4 + 3] & 255) << 24 | (b[i * 4] & 255) << 16
					| (b[i * 4 + 1] & 255) << 8 | (b[i * 4 + 2] & 255);
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}
}
