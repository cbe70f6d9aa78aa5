package com.norvatec.nutrition.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the camera is asked to write its photos.
 */
public class ImageUtils {

	/** The camera folder, created if missing, ending with a separator. */
	public static String getCamerPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "nutrition/camera");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
