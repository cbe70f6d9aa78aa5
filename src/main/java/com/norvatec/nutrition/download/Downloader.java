/*
 * A worker loop that downloads one bean's file over HTTP into the save directory. It resumes from
 * the bean's saved byte count with a Range header and reports progress to the handler and
 * lifecycle to the listener. The state field steers each pass: DOWNLOAD reads the stream, PAUSE
 * closes it and stores progress, and CANCELING reports the cancel. After each pass the thread
 * parks in wait() until recovery() interrupts it. assignTask must come before run() or any control
 * call.
 */
package com.norvatec.nutrition.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norvatec.nutrition.api.API;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class Downloader extends Thread {
	private volatile boolean isAlive = false;
	private volatile boolean isIdle = true;// 判断下载器是否空闲
	private DownloadBean mBean;
	/**
	 * Written by pause, cancel and recovery from other threads and checked before each chunk, so a
	 * change stops reading after the current chunk.
	 */
	private volatile int state;
	private Context mContext;
	private MyDownloadListener mListener;
	private Handler handler;
	private int beanPercent;
	/** The thread running run(): the screen runs it in a new Thread, not in this one. */
	private volatile Thread runner;

	public Downloader(Context context) {
		this.mContext = context;
		this.state = Conf.State_WAITTASK;
	}

	public boolean isPause() {
		return state == Conf.State_PAUSE;
	}

	public boolean isRun() {
		return state == Conf.State_DOWNLOAD;
	}

	public boolean isActive() {
		return isAlive;
	}

	public int getstate() {
		return state;
	}

	public void assignTask(DownloadBean bean, MyDownloadListener l, Handler h) {
		mBean = bean;
		mListener = l;
		handler = h;
		isIdle = false;
	}

	public DownloadBean getBean() {
		return mBean;
	}

	/**
	 * While a pass is running this only marks CANCELING, and run() reports the cancel once the
	 * read loop exits. While waiting or paused there is no pass, so the cancel is reported at once
	 * and progress is zeroed.
	 */
	public void cancel() {
		if (state != Conf.State_WAITTASK && state != Conf.State_PAUSE) {
			state = Conf.State_CANCELING;
		} else {
			isIdle = true;
			mListener.canceled(mBean.getGuid());
			mBean.setPercent(0);
			state = Conf.State_WAITTASK;
		}
	}

	public void pause() {
		state = Conf.State_PAUSE;
		mListener.paused();
	}

	public void recovery() {
		state = Conf.State_DOWNLOAD;
		mListener.resumed();
		if (runner != null) runner.interrupt();
	}

	public boolean isPaused() {
		return state == Conf.State_PAUSE;
	}

	/**
	 * Does not wake the thread, so run() ends only after something interrupts its wait().
	 */
	public void kill() {
		state = Conf.State_WAITTASK;
		isAlive = false;
	}

	public boolean isIdle() {
		return isIdle;
	}

	@Override
	public void run() {
		// The monitor is held for the whole loop because wait() requires it.
		synchronized (this) {
			runner = Thread.currentThread();
			isAlive = true;
			isIdle = false;
			long fileSize = 0;
			RandomAccessFile threadFile = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			long complete = 0;
			state = Conf.State_DOWNLOAD;
			mBean.setIsEnabled(Conf.TRUE);
			
			while (isAlive) {
				
				if (state == Conf.State_DOWNLOAD) {
					
					beanPercent = mBean.getPercent();
					complete = mBean.getCompleteSize();
					
					//创建缓存目录
					File pathFile = new File(Conf.getSaveDir(mContext));
					if(!pathFile.exists()){
						pathFile.mkdirs();
					}
					//创建文件
					File file = new File(Conf.getSaveDir(mContext) + File.separator + mBean.getApklocation());
					// Canonical paths resolve ".." in the bean's location. A file that lands
					// outside the save directory is never opened: continue skips to the CANCELING
					// report on the next iteration.
					if (!isInsideDir(pathFile, file)) {
						Message msg = new Message();
						msg.what = Conf.State_FILEERROR;
						handler.sendMessage(msg);
						state = Conf.State_CANCELING;
						continue;
					}
					//如果文件丢失，进行处理： 提示对应下载任务界面清除下载状态(即修改下载状态信息)，等待下次下载
					if(!file.exists()){
						if( mBean.getCompleteSize() == 0){ //初始的新建状态，进行创建新文件
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{	//非初始状态文件丢失，进行文件重置
							// The bean restarts from byte 0. It is reset in place, as the list
							// shows this same bean object.
							mBean.setPercent(0);
							mBean.setCompleteSize(0);
							beanPercent = mBean.getPercent();
							complete = mBean.getCompleteSize();
							
							Message msg = new Message();
							msg.what = Conf.State_FILEERROR;
							handler.sendMessage(msg);
						}
					}
					try {
						URL url = new URL(API.URL_DOWNLOAD
								+ mBean.getApklocation());
						conn = (HttpURLConnection) url.openConnection();
						conn.setDoInput(true);
						conn.setDoOutput(false);
						conn.setConnectTimeout(Conf.NET_TIMEOUT_CONNECT);
						conn.setReadTimeout(Conf.NET_TIMEOUT_READ);
						conn.setRequestMethod("GET");
						// Asks only for the bytes after the saved progress. A server that sends the
						// whole file instead (200) is read from byte 0.
						if (complete > 0) conn.setRequestProperty("Range", "bytes=" + complete + "-");
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) complete = 0;
						// Percent math below assumes a known length; this is -1 when the server
						// sends none. A partial reply's length counts from complete.
						fileSize = conn.getContentLength();
						// For example, with 5000 bytes saved and a 206 reply of length 3000,
						// fileSize is 8000.
						if (fileSize >= 0) fileSize += complete;
						// 本地文件出错时仍继续通知下载开始
						try {
							threadFile = new RandomAccessFile(file, "rwd");
							// Trims the file to the stored byte count and then seeks to complete.
							// For example, 5000 of 8000 gives 62 percent.
							threadFile.setLength(mBean.getCompleteSize());
							beanPercent =(int) (((double) complete) / fileSize * 100);
							threadFile.seek(complete);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							pause();
						} catch (IOException e) {
							e.printStackTrace();
							pause();
						}
						mListener.started();// 下载状态改变,刷新一下显示界面
						mBean.setIsEnabled(Conf.TRUE);
						mListener.ready(mBean.getGuid());
																	
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						is = conn.getInputStream();
						byte buffer[] = new byte[2048];
						int length = -1;
						// Reads chunks of up to 2048 bytes. Each chunk sends an empty message,
						// which the helper's handler treats as a refresh.
						while (state == Conf.State_DOWNLOAD) {
							length = is.read(buffer);
							if (length == -1) {
								if (fileSize >= 0) {
									break;
								}
								// With no length sent, the end of the stream is the end of the file.
								fileSize = complete;
								length = 0;
							}
							threadFile.write(buffer, 0, length);
							complete += length;
							beanPercent = (int) (((double) complete) / fileSize * 100);
							mBean.setPercent(beanPercent);
							Message msg = new Message();
							handler.sendMessage(msg);
							// The integer cut means 7999 of 8000 gives 99, so only the last byte
							// reaches 100 and marks the bean finished.
							if (beanPercent == 100) {
								mBean.setIsFinished(Conf.TRUE);
								mBean.setIsEnabled(Conf.FALSE);
								mBean.setPercent(beanPercent);
								mBean.setCompleteSize(complete);
								isIdle = true;
								state = Conf.State_WAITTASK;
								mListener.finished(mBean);
								beanPercent = 0;
								complete = 0;
								break;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						// A failed read pauses, so the progress is stored below and can resume.
						pause();
					}
					// Closes the file this pass wrote to.
					if (threadFile != null) {
						try {
							threadFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Closes the connection and stores the byte count, so the next DOWNLOAD pass
				// resumes with a Range header from there.
				if (state == Conf.State_PAUSE && is != null) {
					try {
						is.close();
						conn.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mBean.setIsEnabled(Conf.TRUE);
					mBean.setPercent(beanPercent);
					mBean.setCompleteSize(complete);
				}

				// Setting isIdle lets refreshDownloaderArray hand this Downloader a new bean.
				if (state == Conf.State_CANCELING) {
					isIdle = true;
					mListener.canceled(mBean.getGuid());
					state = Conf.State_WAITTASK;
				}
				// Parks the thread. recovery() ends the wait through InterruptedException, and the
				// loop then checks isAlive and state again.
				try {
					/* 将下载线程挂起 */
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Adds a trailing separator before the prefix test, so /a/download2/x is not counted as inside
	 * /a/download. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Splits on "/", so the last part is the file name.
	 */
	public String getFileNameFromPath(String filePath) {
		// For example, "apk/v/app.apk" gives "app.apk", and a path with no slash is returned
		// whole.
		String strs[] = filePath.split("/");
		return strs[strs.length - 1];
	}

	/**
	 * run() calls these on the download thread, while pause, cancel and recovery call them on
	 * whichever thread invokes those methods.
	 */
	public interface MyDownloadListener {

		public void finished(DownloadBean bean);

		public void started();

		public void paused();

		public void ready(String guid);

		public void resumed();

		public void canceled(String guid);
	}
}
