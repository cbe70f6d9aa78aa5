package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Stand-in for the android-wheel library's picker (not served by any registry): a small working
 * view with only the members the app calls. It draws the adapter's items around the current one,
 * which sits in a band at the middle. A vertical drag moves the current item by one for each item
 * height dragged (wrapping round when cyclic), telling the scrolling listeners when the drag
 * starts and ends; every change of the current item is told to the changing listeners; a tap on
 * an item tells the clicking listeners its index.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem;
	private boolean cyclic;
	private int itemHeight, itemWidth;
	private View[] itemViews = new View[0];
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final Paint paint = new Paint();
	private final int touchSlop;
	private float downY, lastY;
	private float dragOffset;
	private boolean dragging;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemViews = new View[0];
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** The wheel moves at once, animated or not. */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** The index shown offset items below the current one, or -1 past the ends. */
	private int indexAt(int offset) {
		int count = itemsCount(), index = currentItem + offset;
		if (cyclic && count > 0) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private int itemHeight() {
		if (itemHeight == 0 && itemsCount() > 0) {
			View v = viewAdapter.getItem(0, null, null);
			if (v != null) {
				int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				v.measure(unspecified, unspecified);
				itemHeight = v.getMeasuredHeight();
				itemWidth = v.getMeasuredWidth();
			}
		}
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = resolveSize(itemHeight() * visibleItems, heightMeasureSpec);
		int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? itemWidth
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int ih = itemHeight(), w = getWidth(), top = getHeight() / 2 - ih / 2;
		paint.setColor(0x2232A05A);
		canvas.drawRect(0, top, w, top + ih, paint);
		paint.setColor(0xFF32A05A);
		canvas.drawLine(0, top, w, top, paint);
		canvas.drawLine(0, top + ih, w, top + ih, paint);
		if (itemsCount() == 0) {
			return;
		}
		int half = getHeight() / ih / 2 + 2;
		if (itemViews.length != 2 * half + 1) {
			itemViews = new View[2 * half + 1];
		}
		for (int k = -half; k <= half; k++) {
			int index = indexAt(k);
			if (index < 0) {
				continue;
			}
			View v = viewAdapter.getItem(index, itemViews[k + half], null);
			itemViews[k + half] = v;
			if (v == null) {
				continue;
			}
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, ih);
			canvas.save();
			canvas.translate(0, top + k * ih + dragOffset);
			// items away from the current one are drawn paler
			canvas.saveLayerAlpha(0, 0, w, ih, k == 0 ? 255 : 110);
			v.draw(canvas);
			canvas.restore();
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			if (dragging) {
				drag(event.getY() - lastY);
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				dragOffset = 0;
				invalidate();
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int index = indexAt(Math.round((event.getY() - getHeight() / 2f) / itemHeight()));
				if (index >= 0) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(this, index);
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Moves the items by dy pixels; each half item height passed changes the current item. */
	private void drag(float dy) {
		int ih = itemHeight();
		dragOffset += dy;
		while (dragOffset > ih / 2f && indexAt(-1) >= 0) {
			dragOffset -= ih;
			setCurrentItem(currentItem - 1);
		}
		while (dragOffset < -ih / 2f && indexAt(1) >= 0) {
			dragOffset += ih;
			setCurrentItem(currentItem + 1);
		}
		if ((dragOffset > 0 && indexAt(-1) < 0) || (dragOffset < 0 && indexAt(1) < 0)) {
			dragOffset = 0;
		}
		invalidate();
	}
}
