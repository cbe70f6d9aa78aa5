/*
 * Shows a list of downloadable apps fetched from the server and runs their downloads through a
 * DownloadHelper. onCreate sets up the adapter, then getAppInfo fetches the list. When the parsed
 * list reaches the UI thread, init builds the wait and work arrays and the helper, and only then
 * is the adapter filled, because bindView looks up each row's Downloader through that helper.
 * Download threads report back through refreshHandler, which either redraws the progress bars of
 * visible rows or rebinds the whole list. The helper is killed in onDestroy.
 */
package com.norvatec.nutrition.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.download.Conf;
import com.norvatec.nutrition.download.DownloadBean;
import com.norvatec.nutrition.download.DownloadHelper;
import com.norvatec.nutrition.download.Downloader;
import com.norvatec.nutrition.download.DynamicArray;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

public class DownloadAppActivity extends BaseActivity {

	@InjectView(click = "toBack", id = R.id.layoutWithBackBtnBackIv)
	ImageView titlebarBackIv;
	@InjectView(id = R.id.includeLayoutNothingTitleTv)
	TextView  titlebarTitleTv;

	@InjectView(id = R.id.download_apps_lv)
	ListView appLv;
	/**
	 * Reassigned on every bind, so it refers to the bar of the row bound last; the handler uses
	 * its own local bars instead.
	 */
	ProgressBar progressBar=null;
	BeanAdapter<DownloadBean> appBeanAdapter;

	List<DownloadBean> appList;

	// 最大的同时运行的下载线程为5
	private int maxThread = 5;
	// 等待数组
	private DynamicArray<DownloadBean> waitArray;
	// 工作数组
	private DynamicArray<DownloadBean> workArray;

	DownloadHelper downHelper;

	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		@SuppressLint("InflateParams")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 刷新可见行的下载进度
				int fVisForDownload = appLv.getFirstVisiblePosition();
				int lVisForDownload = appLv.getLastVisiblePosition();
				// Rows are matched by view id, which bindView sets to the adapter position, and
				// the same index is read from workArray; rows that findViewById cannot find return
				// null and are skipped.
				for (int i = fVisForDownload; i <= lVisForDownload; i++) {
					View view = appLv.findViewById(i);
					if (view != null) {
						DownloadBean bean = workArray.getObjectAt(i);// 得到需要刷新的对象
						if (bean != null) {
							ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
							progressBar.setProgress(bean.getPercent());
						}
					}
				}
				break;
			// Finished and state-changed messages rebind every row, so bindView can swap the
			// buttons and show the done icon.
			case Conf.State_FINISH:
				appBeanAdapter.notifyDataSetChanged();
				break;
			case Conf.MSG_STATECHANGED:
				appBeanAdapter.notifyDataSetChanged();
				break;
			case Conf.State_CANCEL:
				// 刷新进度条为0
				int fVisForCancle = appLv.getFirstVisiblePosition();
				int lVisForCancle = appLv.getLastVisiblePosition();
				for (int i = fVisForCancle; i <= lVisForCancle; i++) {
					View view = appLv.findViewById(i);
					if (view != null) {
						DownloadBean bean = workArray.getObjectAt(i);// 得到需要刷新的对象
						if (bean != null) {
							// The percent is zeroed on the bean as well, so later binds of this
							// row also show an empty bar.
							bean.setPercent(0);
							ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
							progressBar.setProgress(bean.getPercent());
						}
					}
				}
				// The helper's downloader list is refreshed before the rebind, so bindView reads
				// the cancelled state.
				downHelper.refreshDownloaderArray();
				appBeanAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_apps);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		initViews();
		getAppInfo();

	}

	private void initViews() {
		titlebarTitleTv.setText("推荐下载");
		appBeanAdapter = new BeanAdapter<DownloadBean>(getActivity(), R.layout.adapter_download_list_item) {
			@Override
			public void bindView(View view, int position, final DownloadBean bean) {
				// The Downloader is found by the bean's guid, which requires init to have created
				// downHelper before the adapter holds any items.
				final Downloader downloader=downHelper.getDownloaderByGuid(bean.getGuid());
				progressBar = ((ProgressBar) view.findViewById(R.id.download_progress));
				final ImageView downloadBtnCancel = (ImageView) view.findViewById(R.id.download_btn_cancel);
				final ImageView downloadBtnResume = (ImageView) view.findViewById(R.id.download_btn_resume);
				TextView downloadTitle = (TextView) view.findViewById(R.id.download_title);
				final ImageView downInfoOK=(ImageView)view.findViewById(R.id.download_info_ok);
				ViewUtil.bindView(view.findViewById(R.id.app_image_iv), API.ROOT + bean.getImagepath(), "default");
				ViewUtil.bindView(view.findViewById(R.id.download_descript), bean.getDescription());
				progressBar.setProgress(bean.getPercent());
				downloadTitle.setText(bean.getAppname());

				// Enabled beans show cancel while downloading and resume while waiting or paused;
				// in any other state both buttons keep their current visibility.
				if (bean.getIsEnabled() == Conf.TRUE) {
					if (downloader.getstate() == Conf.State_DOWNLOAD) {
						downloadBtnCancel.setVisibility(View.VISIBLE);
						downloadBtnResume.setVisibility(View.GONE);
					} else if (downloader.getstate() == Conf.State_WAITTASK || downloader.isPaused()) {
						downloadBtnCancel.setVisibility(View.GONE);
						downloadBtnResume.setVisibility(View.VISIBLE);
					}
				}else if(bean.getIsFinished()==Conf.TRUE){
					// The toast and the installer come at the first bind after the download finished.
					boolean justFinished = bean.state != Conf.State_FINISH;
					bean.state = Conf.State_FINISH;
					if (justFinished) Toast.makeText(getActivity(), "下载完成", Toast.LENGTH_SHORT).show();
					downloadBtnResume.setVisibility(View.GONE);
					downloadBtnCancel.setVisibility(View.GONE);
					downInfoOK.setVisibility(View.VISIBLE);
					String saveDir = String.valueOf(Conf.getSaveDir(mContext));
					String fileName = saveDir + File.separator + bean.getApklocation();
					// The file is installed only if its resolved path stays inside the save
					// directory, so an apk location such as ../x that resolves elsewhere is
					// skipped.
					if (justFinished && isInsideDir(saveDir, fileName)) {
						installApk(fileName);
					}
				}
				downloadBtnResume.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An active downloader is resumed in place; otherwise the downloader is
						// run on a new thread, which starts the download.
						if (downloader != null && downloader.isActive()) {
							downloader.recovery();
						} else {
							Toast.makeText(getActivity(), "下载开始...", Toast.LENGTH_SHORT).show();
							new Thread(downloader).start();
						}

					}
				});

				downloadBtnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Toast.makeText(getActivity(), "下载取消", Toast.LENGTH_SHORT).show();
						downloader.cancel();
					}

				});

				// The position becomes the row's id so refreshHandler can find this row with
				// findViewById.
				view.setId(position);

			}
		};

		appLv.setAdapter(appBeanAdapter);
	}

	private BaseActivity getActivity() {
		return this;
	}

	public void toBack(View view) {
		finish();
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first; the added
	 * separator stops a sibling such as /data/apps2/x from counting as inside /data/apps. An
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String filepath) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(filepath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void getAppInfo() {
		DhNet net = new DhNet(API.URL_GETAPPS);
		net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
		net.doGet(new NetTask(this) {
			@Override
			public void onErray(Response response) {
				super.onErray(response);
			}

			@Override
			public void doInBackground(Response response) {
				super.doInBackground(response);
				// Parsing happens off the UI thread; transfer passes code 100 on to doInUI, which
				// runs on the UI thread.
				appList = response.listFromData(DownloadBean.class);
				transfer(response, 100);
			}

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (transfer == 100) {
					// init runs before the adapter is filled so downHelper exists when rows bind;
					// each response that reaches here with code 100 rebuilds the arrays and the
					// helper.
					init();
					appBeanAdapter.clear();
					appBeanAdapter.addAll(appList);
					appBeanAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void init() {

		workArray = new DynamicArray<DownloadBean>();
		waitArray = new DynamicArray<DownloadBean>();
		// 初始化等待数组
		for (DownloadBean file : appList) {
			// Every fetched app starts in the wait array with the work array empty;
			// assignTaskToDownloaders then starts handing out tasks.
			waitArray.insert(file);
		}

		// 初始化下载引擎
		downHelper = new DownloadHelper(this, maxThread, waitArray, workArray, refreshHandler);
		// 开始执行下载任务
		downHelper.assignTaskToDownloaders();
	}

	/**
	 * apk 安装
	 **/
	private void installApk(String filepath) {
		File file = new File(filepath);
		// A missing file means no installer is launched.
		if (!file.exists()) {
			return;
		}
		/* 调用系统安装程序 */
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    // The APK MIME type lets the system package installer handle this view intent.
	    intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
	    startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// downHelper stays null if the app list never arrived, hence the check.
		if (downHelper != null)
			downHelper.kill();// 关闭所有下载线程
	}
}
