/*
 * Holds shared download constants: timeouts in milliseconds, integer flags used as booleans on
 * beans, and the state codes a Downloader moves through. getSaveDir picks the folder that
 * downloads are written to.
 */
package com.norvatec.nutrition.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Conf {
	public static final int NET_TIMEOUT_CONNECT = 20 * 1000;
	public static final int NET_TIMEOUT_READ = 5 * 1000;
	public static final int RETRY_TIMES = 3;
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	public static final int State_DOWNLOAD = 1;// 下载状态
	public static final int State_PAUSE = 2;// 暂停状态
	/**
	 * A message code sent to a Handler, not a Downloader state.
	 */
	public static final int MSG_STATECHANGED = 9;// 状态改变
	public static final int State_FINISH = 3;// 完成状态
	public static final int State_CANCEL = 4;// 取消状态
	public static final int State_WAITTASK = 5;
	public static final int State_FILEERROR = 6;// 文件发生异常
	public static final int State_CANCELING = 7;// 正在取消（文件删除过程）
	
	/**
	 * Uses the external app cache when storage is mounted. If that is null, it falls back to
	 * nutrition/download under the external root, and otherwise it uses the internal cache.
	 */
	public static String getSaveDir(Context mContext){
		String filePath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File externalDir = mContext.getExternalCacheDir();
			if (externalDir == null){
				filePath = Environment.getExternalStorageDirectory().getPath()+File.separator+"nutrition"+File.separator+"download";
			}else{
				filePath = externalDir.getPath();
			}
		}else{
			File inner = mContext.getCacheDir();
			filePath = inner.getPath();
		}
		return filePath;
	}


}
