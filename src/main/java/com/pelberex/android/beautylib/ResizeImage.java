/*
 * Creates the folder if needed, writes the bitmap as JPEG at quality 100 under a millisecond-time
 * name, and returns the absolute path even when the write fails.
 */
package com.pelberex.android.beautylib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves a bitmap as a new JPEG file in a folder. */
public class ResizeImage {
	public String saveBitmap(Context context, String folder, Bitmap bitmap) {
		File dir = new File(folder);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
}
