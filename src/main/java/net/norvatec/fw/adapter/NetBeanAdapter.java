package net.norvatec.fw.adapter;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;

/**
 * An adapter whose rows are the "data" array of a server list, one bean of beanClass each. It
 * sends its params with pageNo (1-based) and step (the page size, 10 unless set); refresh() loads
 * page 1 in place of the rows, showNext() appends the next page while the last one came back full.
 */
public abstract class NetBeanAdapter<T> extends BeanAdapter<T> implements INetAdapter {
	/** A page is on its way; showNext() waits for it */
	public boolean isLoading;

	private final Class<T> beanClass;
	private final String url;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private int policy = CachePolicy.POLICY_NOCACHE;
	private int step = 10;
	private int pageNo;
	private boolean more;
	private boolean progressOnFrist = true;
	private LoadSuccessCallBack loadSuccess;

	public NetBeanAdapter(Class<T> beanClass, String url, Context ctx, int itemLayoutId) {
		super(ctx, itemLayoutId);
		this.beanClass = beanClass;
		this.url = url;
	}

	public void addparam(String key, Object value) {
		params.put(key, value);
	}

	public void cleanParams() {
		params.clear();
	}

	public void useCache(int policy) {
		this.policy = policy;
	}

	public void setStep(int step) {
		this.step = step;
	}

	/** Whether loading page 1 shows a progress dialog */
	public void showProgressOnFrist(boolean show) {
		progressOnFrist = show;
	}

	/** The page shown last, 0 before the first load */
	public int getPageNo() {
		return pageNo;
	}

	@Override
	public boolean hasMore() {
		return more;
	}

	@Override
	public void setOnLoadSuccess(LoadSuccessCallBack cb) {
		loadSuccess = cb;
	}

	@Override
	public void refresh() {
		load(1);
	}

	@Override
	public void showNext() {
		if (!isLoading && more) {
			load(pageNo + 1);
		}
	}

	private void load(final int page) {
		isLoading = true;
		DhNet net = new DhNet(url);
		for (Map.Entry<String, Object> e : params.entrySet()) {
			net.addParam(e.getKey(), e.getValue());
		}
		net.addParam("pageNo", page);
		net.addParam("step", step);
		net.useCache(policy);
		final int size = step;
		NetTask task = new NetTask(mContext) {
			@Override
			public void doInBackground(Response response) {
				if (response.isSuccess()) {
					response.addBundle("rows", response.listFromData(beanClass));
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			public void doInUI(Response response, Integer transfer) {
				List<T> rows = (List<T>) response.getBundle("rows");
				if (rows != null) {
					// A page replaces what was shown from it before (such as its cached copy).
					List<T> values = getValues();
					while (values.size() > (page - 1) * size) {
						values.remove(values.size() - 1);
					}
					values.addAll(rows);
					pageNo = page;
					more = rows.size() >= size;
				}
				loaded(response);
			}

			@Override
			public void onErray(Response response) {
				loaded(response);
			}
		};
		if (page == 1 && progressOnFrist) {
			net.doGetInDialog(task);
		} else {
			net.doGet(task);
		}
	}

	private void loaded(Response response) {
		// a cached page is followed by the one from the network
		if (!response.isCache()) {
			isLoading = false;
		}
		notifyDataSetChanged();
		if (loadSuccess != null) {
			loadSuccess.callBack(response);
		}
	}
}
