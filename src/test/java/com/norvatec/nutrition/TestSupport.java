package com.norvatec.nutrition;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatec.nutrition.activity.HomeActivity;

/**
 * What the screen tests share: the home screen on a tab, the backend stand-in, waiting for the
 * network callbacks, the texts a screen shows.
 */
public final class TestSupport {

	/** HomeActivity as AppStart opens it, with tab n of its strip clicked as a user does. */
	public static HomeActivity home(int n) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.mainPage_tabStrip)).getChildAt(0)).getChildAt(n).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * The page the home screen shows: the clicked tab's fragment view. The other tabs stay loaded,
	 * so an id that two tabs share is looked up here.
	 */
	public static View page(HomeActivity home) {
		ViewPager pager = home.findViewById(R.id.mainPage_mPager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	/** Starts the backend stand-in (once per JVM). */
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * Runs the main looper until the condition holds: replies arrive on worker threads and are
	 * posted to the main thread.
	 */
	public static void waitFor(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (done.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(5);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A finger on v across its middle, from fromX to toX (fractions of its width) through the
	 * activity, once the screen is laid out: down, ten moves, up; the same fractions make a tap.
	 */
	public static void swipe(Activity a, View v, float fromX, float toX) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX * v.getWidth(), y, 0));
		for (int i = 1; i <= 10; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, at[0] + (fromX + (toX - fromX) * i / 10) * v.getWidth(), y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, at[0] + toX * v.getWidth(), y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until each request behind a progress dialog has answered. */
	public static void answered() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** The text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the shown TextViews under v, one per line, in layout order. */
	public static String texts(View v) {
		return texts(v, false);
	}

	/** The same, with onScreen only those that lie on the screen (not in a pager's other pages). */
	public static String texts(View v, boolean onScreen) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb, onScreen);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb, boolean onScreen) {
		if (v.getVisibility() != View.VISIBLE || onScreen && !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// A button's word laid over it in a RelativeLayout takes its size from the button, so it
		// shows only while the button does.
		if (v.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			int button = ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRule(RelativeLayout.ALIGN_LEFT);
			if (button != 0 && ((View) v.getParent()).findViewById(button).getVisibility() == View.GONE) {
				return;
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb, onScreen);
			}
		}
	}
}
