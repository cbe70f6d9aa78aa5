/*
 * Takes the user from an update notice to installing a downloaded apk. showNoticeDialog is the
 * entry point; its confirm button opens the download dialog, which starts a background thread that
 * streams the apk into the cache folder. That thread and the dialog share interceptFlag, which the
 * cancel button sets to end the loop. Every change to the progress bar or dialog is posted to the
 * main looper through handler. When the loop ends without a cancel, the dialog closes and
 * installApk hands the file to the system installer.
 */
package com.norvatec.nutrition.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.norvatec.nutrition.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version of the app: a notice with its description, then a download dialog with a
 * progress bar that fetches the apk and hands it to the system installer.
 */
public class UpdateManager {

	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/** Set when the user cancels the download */
	private volatile boolean interceptFlag;
	/**
	 * The download thread may not touch views itself, so it posts progress updates and the final
	 * dismiss through this main-thread handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void showNoticeDialog(final Context ctx, final String apkUrl, String description) {
		new AlertDialog.Builder(ctx).setTitle("软件版本更新").setMessage(description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(ctx, apkUrl);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog(final Context ctx, final String apkUrl) {
		View v = LayoutInflater.from(ctx).inflate(R.layout.update_progressbar, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// Reset for each new download, because the same instance may have had an earlier download
		// cancelled.
		interceptFlag = false;
		downloadDialog = new AlertDialog.Builder(ctx).setTitle("软件版本更新").setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
					}
				}).show();
		final File apk = new File(ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir() : ctx.getCacheDir(), "nutrition.apk");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apk);
					byte[] buf = new byte[2048];
					int count = 0, n;
					// The flag is checked before each read, so a cancel takes effect after at most
					// one more 2048-byte chunk.
					while (!interceptFlag && (n = is.read(buf)) != -1) {
						fos.write(buf, 0, n);
						count += n;
						// Long arithmetic keeps count * 100 from overflowing on large files:
						// 1,500,000 of 3,000,000 bytes gives 50. An unknown length (-1) leaves the
						// bar at 0.
						final int percent = length > 0 ? (int) (count * 100L / length) : 0;
						handler.post(new Runnable() {
							public void run() {
								mProgress.setProgress(percent);
							}
						});
					}
					fos.close();
					is.close();
					// Only a download that was not cancelled goes on to the installer.
					if (!interceptFlag) {
						handler.post(new Runnable() {
							public void run() {
								downloadDialog.dismiss();
								installApk(ctx, apk);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void installApk(Context ctx, File apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		ctx.startActivity(i);
	}
}
