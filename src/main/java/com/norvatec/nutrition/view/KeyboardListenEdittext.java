package com.norvatec.nutrition.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.EditText;

/**
 * An EditText that tells its listener when the soft keyboard shows or hides. It compares the
 * window's visible height with the height of the root view on every layout.
 */
public class KeyboardListenEdittext extends EditText {

	public static final int KEYBOARD_STATE_INIT = -1;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	public interface MOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private MOnKeyboardStateChangedListener listener;
	private int state = KEYBOARD_STATE_INIT;
	private Rect visible = new Rect();

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int rootHeight = getRootView().getHeight();
			getWindowVisibleDisplayFrame(visible);
			// A keyboard takes more than a quarter of the screen.
			int newState = rootHeight - visible.height() > rootHeight / 4 ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
			if (newState != state) {
				state = newState;
				if (listener != null) {
					listener.onKeyboardStateChanged(newState);
				}
			}
		}
	};

	public KeyboardListenEdittext(Context context) {
		super(context);
	}

	public KeyboardListenEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(MOnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		super.onDetachedFromWindow();
	}
}
