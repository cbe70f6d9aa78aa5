package net.norvatec.fw.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of beans shown through one item layout: bindView fills a row, and the click listeners
 * registered by view id are set on the views of every row.
 */
public abstract class BeanAdapter<T> extends BaseAdapter {

	/** Clicks on a view inside a row: the row, the clicked view, the row's position and item. */
	public static interface InViewClickListener {
		void OnClickListener(View parentV, View v, Integer position, Object values);
	}

	protected Context mContext;
	private final int itemLayoutId;
	private final List<T> values = new ArrayList<T>();
	private final SparseArray<InViewClickListener> inViewClicks = new SparseArray<InViewClickListener>();

	public BeanAdapter(Context ctx, int itemLayoutId) {
		this.mContext = ctx;
		this.itemLayoutId = itemLayoutId;
	}

	public abstract void bindView(View itemV, int position, T item);

	/** One listener per view id; the id may be the row's root view. */
	public void setOnInViewClickListener(int viewId, InViewClickListener l) {
		inViewClicks.put(viewId, l);
	}

	public void add(T item) {
		values.add(item);
	}

	/** null adds nothing; notifies, as clear() does, since some callers fill the adapter with clear() and addAll() alone */
	public void addAll(Collection<? extends T> items) {
		if (items != null) {
			values.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		values.clear();
		notifyDataSetChanged();
	}

	public void remove(int index) {
		values.remove(index);
	}

	/** The list itself, not a copy */
	public List<T> getValues() {
		return values;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public T getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View row = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(itemLayoutId, parent, false);
		bindView(row, position, getItem(position));
		for (int i = 0; i < inViewClicks.size(); i++) {
			final InViewClickListener l = inViewClicks.valueAt(i);
			View v = row.findViewById(inViewClicks.keyAt(i));
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						l.OnClickListener(row, clicked, position, getItem(position));
					}
				});
			}
		}
		return row;
	}
}
