package net.norvatec.fw.net;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.IocContainer;
import net.norvatec.fw.net.cache.CachePolicy;

/**
 * One request to the server: a URL and its parameters, sent on a worker thread over
 * HttpURLConnection (GET, or a multipart POST for doPost and upload). The reply goes to the NetTask: its
 * doInBackground on the worker, then doInUI on the main thread, always after the call has returned.
 * A failure without a reply goes to onErray on the main thread.
 */
public class DhNet {
	private static final int TIMEOUT = 15000;
	private static final String ERROR_MSG = "网络访问错误";
	private static final ExecutorService WORKER = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DhNet");
			t.setDaemon(true);
			return t;
		}
	});

	private String url;
	/** Sorted, so that the cache key does not depend on the order of addParam */
	private final Map<String, String> params = new TreeMap<String, String>();
	private int cachePolicy = CachePolicy.POLICY_NOCACHE;

	public DhNet() {
	}

	public DhNet(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The value is sent as its text; null as "". */
	public void addParam(String key, Object value) {
		params.put(key, value == null ? "" : String.valueOf(value));
	}

	/** One of the CachePolicy constants */
	public void useCache(int policy) {
		cachePolicy = policy;
	}

	public void doGet(NetTask task) {
		execute(task, false, null, null);
	}

	/** As doGet, with a progress dialog on the task's screen until the reply is delivered. */
	public void doGetInDialog(NetTask task) {
		execute(task, true, null, null);
	}

	/** As doGet, with the parameters in a POST body instead of the URL. */
	public void doPost(NetTask task) {
		execute(task, false, "", null);
	}

	/**
	 * Posts the parameters as multipart form fields, with the file (if not null) as the part named
	 * fileField. Each response delivered carries getBundle("uploading") == FALSE: the upload is over.
	 */
	public void upload(String fileField, File file, NetTask task) {
		execute(task, true, fileField == null ? "" : fileField, file);
	}

	private void execute(final NetTask task, boolean inDialog, final String fileField, final File file) {
		final Dialog dialog = inDialog ? IocContainer.getShare().get(IDialog.class).showProgressDialog(task.taskContext)
				: null;
		// what was added so far is sent, even if the DhNet is changed before the worker runs
		final String q = query();
		final Map<String, String> form = new TreeMap<String, String>(params);
		final String key = url + "?" + q;
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				String cached = null;
				if (cachePolicy == CachePolicy.POLICY_CACHE_AndRefresh || cachePolicy == CachePolicy.POLICY_CACHE_ONLY) {
					cached = readCache(key);
					if (cached != null) {
						deliver(task, new Response(cached), true, fileField, dialog);
						if (cachePolicy == CachePolicy.POLICY_CACHE_ONLY) {
							return;
						}
					}
				}
				String body;
				try {
					body = fileField == null ? get(q) : post(form, fileField, file);
				} catch (IOException e) {
					cached = cachePolicy == CachePolicy.POLICY_BEFORE_AND_AFTER_NET ? readCache(key) : null;
					if (cached != null) {
						deliver(task, new Response(cached), true, fileField, dialog);
					} else {
						fail(task, Response.error(ERROR_MSG), dialog);
					}
					return;
				}
				Response r = new Response(body);
				if (cachePolicy != CachePolicy.POLICY_NOCACHE && r.isSuccess()) {
					writeCache(key, body);
				}
				deliver(task, r, false, fileField, dialog);
			}
		});
	}

	private static void deliver(final NetTask task, final Response r, boolean cache, String fileField,
			final Dialog dialog) {
		r.cache = cache;
		if (fileField != null) {
			r.addBundle("uploading", Boolean.FALSE);
		}
		try {
			task.doInBackground(r);
		} catch (RuntimeException e) {
			// doInUI still runs, with the code set before the exception
			e.printStackTrace();
		}
		final Integer code = r.transfer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dismiss(dialog);
				task.doInUI(r, code);
			}
		});
	}

	private static void fail(final NetTask task, final Response r, final Dialog dialog) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dismiss(dialog);
				task.onErray(r);
			}
		});
	}

	private static void dismiss(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (RuntimeException e) {
			// the screen has gone
		}
	}

	private String query() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private String get(String q) throws IOException {
		String u = q.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + q;
		HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
		return read(c);
	}

	private String post(Map<String, String> form, String fileField, File file) throws IOException {
		String boundary = "----DhNet" + System.currentTimeMillis();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.setConnectTimeout(TIMEOUT);
		OutputStream out = c.getOutputStream();
		try {
			for (Map.Entry<String, String> e : form.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			if (file != null) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return read(c);
	}

	/** The body of a 2xx reply; any other status is a failure. */
	private static String read(HttpURLConnection c) throws IOException {
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		try {
			int status = c.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			try {
				copy(in, bytes);
			} finally {
				in.close();
			}
			return bytes.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	private static String readCache(String key) {
		Cursor c = IocContainer.getShare().get(DhDB.class).getDb()
				.rawQuery("select value from cache where key = ?", new String[] { key });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static void writeCache(String key, String value) {
		IocContainer.getShare().get(DhDB.class).getDb().execSQL(
				"insert or replace into cache (key, value, time) values (?, ?, ?)",
				new Object[] { key, value, System.currentTimeMillis() });
	}
}

