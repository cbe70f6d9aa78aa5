package com.norvatec.nutrition.util;

import java.io.File;
import java.util.Locale;

/**
 * Deleting and measuring files and folders.
 */
public class FileUtils {

	public static void deleteFile(String path) {
		if (!StringUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}

	/** Deletes everything inside the folder; the folder itself stays. */
	public static void delAllFile(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}

	/** Bytes of a file, or of everything under a folder; 0 if it is missing. */
	public static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	/** 512 gives "512B", 1258291 gives "1.2MB". */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int i = 0;
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.1f%s", value, units[i]);
	}
}
