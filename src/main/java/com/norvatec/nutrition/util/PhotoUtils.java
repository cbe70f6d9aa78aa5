package com.norvatec.nutrition.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaled copies of pictures, kept as JPEG files under IMAGE_PATH until they are uploaded.
 */
public class PhotoUtils {
	/** The app's temporary picture folder, part of its cache folder. */
	public static String IMAGE_PATH = Environment.getExternalStorageDirectory() + "/nutrition/cache/images";

	/** The picture at path scaled down, keeping its shape, to fit w x h; null if it is no picture. */
	public static Bitmap createBitmap(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		while (options.outWidth / (scale * 2) >= w && options.outHeight / (scale * 2) >= h) {
			scale *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float ratio = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		if (ratio >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
	}

	/** Writes the bitmap as a new JPEG under IMAGE_PATH; its absolute path, or "" when that fails. */
	public static String savePhotoToSDCard(Bitmap bitmap) {
		File dir = new File(IMAGE_PATH);
		dir.mkdirs();
		try {
			File file = File.createTempFile("photo", ".jpg", dir);
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
