package net.norvatec.fw.net;

import android.content.Context;

/**
 * The callbacks of one request. doInBackground runs on the worker thread for every reply that
 * arrives, then doInUI runs once on the main thread with the code of the last transfer() call (0 when
 * none was made). A request that gets no reply goes to onErray on the main thread instead.
 */
public abstract class NetTask {
	/** The screen the request belongs to; DhNet shows its progress dialog there. */
	Context taskContext;

	public NetTask(Context ctx) {
		taskContext = ctx;
	}

	public void doInBackground(Response response) {
	}

	public abstract void doInUI(Response response, Integer transfer);

	/** A request that failed: no connection, an HTTP error; response.msg says so. */
	public void onErray(Response response) {
	}

	/** Sets the code that doInUI will get for this response; it posts nothing by itself. */
	public void transfer(Response response, Integer code) {
		response.transfer = code;
	}
}
