/*
 * Schedules downloads over a fixed number of Downloader slots. Beans move from the wait queue to
 * the work queue as a slot takes them. Downloader callbacks reach myDownloadListener, which
 * forwards them to the caller's Handler. Progress messages reach the private handler, which turns
 * them into a refresh message with what 1.
 */
package com.norvatec.nutrition.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class DownloadHelper {

	/**
	 * 最大下载线程数
	 */
	private int maxThread;

	private Context mContext;

	/** 新添加任务队列 */
	private DynamicArray<DownloadBean> waitArray;
	/** 正在下载队列 */
	private DynamicArray<DownloadBean> workArray;
	/** 负责下载的下载器 */
	private Downloader[] downladerArray;
	private Handler mHandler;
	private long lastRefreshTime = 0;
	private int refresh_time = 0;

	public DownloadHelper(Context context, int max_Download_Thread,
			DynamicArray<DownloadBean> waitArray,
			DynamicArray<DownloadBean> workArray, Handler handler) {
		maxThread = max_Download_Thread;
		mContext = context;
		this.waitArray = waitArray;
		this.workArray = workArray;
		mHandler = handler;
		downladerArray = new Downloader[maxThread];
	}

	public void insert(DownloadBean bean) {
		waitArray.insert(bean);
		refreshDownloaderArray();
	}

	public void assignTaskToDownloaders() {
		int i = 0;
		// Fills slots from index 0. A finished bean goes to the work queue without using a slot,
		// so polling goes on until maxThread unfinished beans are placed or the queue empties.
		while (i < maxThread && !waitArray.isEmpty()) {
			DownloadBean bean = waitArray.poll();
			workArray.insert(bean);
			if (bean.getIsFinished() == Conf.FALSE) { // isFinished为0表示没有下载完成
				downladerArray[i] = new Downloader(mContext);
				downladerArray[i].assignTask(bean, myDownloadListener, handler);
				i++;
			}
		}
	}

	public void kill() {
		for (Downloader d : downladerArray)
			if (d != null)
				d.kill();
	}

	/**
	 * Idle Downloaders are reused, and an empty slot gets a new one while beans wait. An idle
	 * Downloader with nothing waiting is killed.
	 */
	public void refreshDownloaderArray() {

		for (int i = 0; i < maxThread; i++) {
			if (downladerArray[i] == null && !waitArray.isEmpty())
				downladerArray[i] = new Downloader(mContext);
			if (downladerArray[i] != null && downladerArray[i].isIdle()) {
				if (!waitArray.isEmpty()) {
					DownloadBean bean = waitArray.poll();
					workArray.insert(bean);
					downladerArray[i].assignTask(bean, myDownloadListener,
							handler);
					// recovery() sets the download state and interrupts the thread parked in
					// wait(), so the reused Downloader starts a pass on the new bean.
					downladerArray[i].recovery();
				} else {
					// kill() clears isAlive, so this Downloader's loop ends the next time its
					// thread wakes. The slot keeps the instance.
					downladerArray[i].kill();
				}
			}
		}
	}

	public Downloader getDownloaderByGuid(String guid) {
		// Every non-null slot is given a bean as soon as it is created, so getBean() is set. A
		// null result means no slot holds that guid.
		for (Downloader d : downladerArray)
			if (d != null && d.getBean().getGuid().equals(guid))
				return d;
		return null;

	}

	private Downloader.MyDownloadListener myDownloadListener = new Downloader.MyDownloadListener() {

		@Override
		public void finished(DownloadBean bean) {
			// Refreshes before notifying, so when State_FINISH arrives the freed slot already
			// holds the next waiting bean, if there is one.
			refreshDownloaderArray();
			Message msg = new Message();
			msg.what = Conf.State_FINISH;
			mHandler.sendMessage(msg);
		}

		@Override
		public void started() {
			Message msg = new Message();
			msg.what = Conf.MSG_STATECHANGED;
			mHandler.sendMessage(msg);
		}

		@Override
		public void paused() {
			Message msg = new Message();
			msg.what = Conf.MSG_STATECHANGED;
			mHandler.sendMessage(msg);
		}

		@Override
		public void resumed() {
			Message msg = new Message();
			msg.what = Conf.MSG_STATECHANGED;
			mHandler.sendMessage(msg);
		}

		@Override
		public void canceled(String guid) {
			Message msg = new Message();
			msg.what = Conf.State_CANCEL;
			msg.obj = guid;
			mHandler.sendMessage(msg);
		}

		@Override
		public void ready(String guid) {
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == Conf.State_FILEERROR){
				System.out.println("--文件异常，发送重置对应下载任务界面显示信息!!!--");
			}else{
				// With refresh_time 0, a message in a later millisecond than the last refresh is
				// forwarded, and one in the same millisecond is dropped.
				if (System.currentTimeMillis() - lastRefreshTime > refresh_time) {
					mHandler.sendEmptyMessage(1);
					lastRefreshTime = System.currentTimeMillis();
				}
			}	
		}
	};

}
