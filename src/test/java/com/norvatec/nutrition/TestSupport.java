package com.norvatec.nutrition;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * What the screen tests share: the backend stand-in, waiting for the network callbacks, the texts
 * a screen shows.
 */
public final class TestSupport {

	/** Holds one tab fragment (its class in the extra "tab"), as HomeActivity holds its tabs. */
	public static class TabHost extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			root.setId(android.R.id.custom);
			setContentView(root);
			try {
				Fragment tab = (Fragment) Class.forName(getIntent().getStringExtra("tab")).newInstance();
				getSupportFragmentManager().beginTransaction().add(android.R.id.custom, tab).commit();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A set-up TabHost holding a tab fragment of class c. */
	public static TabHost tab(Class<? extends Fragment> c) {
		return Robolectric.buildActivity(TabHost.class, new Intent().putExtra("tab", c.getName())).setup().get();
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
