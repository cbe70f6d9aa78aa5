package com.norvatec.nutrition.download;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue of download tasks that can also be read by position. The Downloader threads reach it
 * through DownloadHelper, so every method is synchronized.
 */
public class DynamicArray<T> {

	private final List<T> list = new ArrayList<T>();

	/** Appends at the end. */
	public synchronized void insert(T item) {
		list.add(item);
	}

	/** Removes and returns the head, or null when empty. */
	public synchronized T poll() {
		return list.isEmpty() ? null : list.remove(0);
	}

	public synchronized boolean isEmpty() {
		return list.isEmpty();
	}

	/** The item at i, or null when i is out of range (callers pass list positions). */
	public synchronized T getObjectAt(int i) {
		return i >= 0 && i < list.size() ? list.get(i) : null;
	}
}
