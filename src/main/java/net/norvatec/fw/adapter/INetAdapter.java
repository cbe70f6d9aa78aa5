package net.norvatec.fw.adapter;

import net.norvatec.fw.net.Response;

/**
 * An adapter that loads its rows from the server page by page.
 */
public interface INetAdapter {

	/** Called on the main thread after each page load, successful or not, once the rows are in. */
	public static interface LoadSuccessCallBack {
		void callBack(Response res);
	}

	void setOnLoadSuccess(LoadSuccessCallBack cb);

	/** The last page came back full, so another may follow. */
	boolean hasMore();

	/** Loads the next page and appends it. */
	void showNext();

	/** Loads the first page again and replaces the rows. */
	void refresh();
}
