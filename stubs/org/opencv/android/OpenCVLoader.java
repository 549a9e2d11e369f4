// Replaces the OpenCV Android SDK's OpenCVLoader: loads org.bytedeco's OpenCV natives instead.
package org.opencv.android;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {
	private static Boolean loaded;

	public static synchronized boolean initDebug() {
		if (loaded == null) {
			try {
				Loader.load(opencv_java.class);
				loaded = true;
			} catch (Throwable t) {
				loaded = false;
			}
		}
		return loaded;
	}
}
