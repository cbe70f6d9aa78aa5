package net.norvatec.fw.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Calls the @OnEvent methods registered under a name when that name is fired. Listeners are held
 * weakly, since nothing unregisters them.
 */
public class EventBus {
	private final Map<String, List<Listener>> listeners = new HashMap<String, List<Listener>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	static class Listener {
		WeakReference<Object> target;
		Method method;
		boolean ui;
	}

	/** Registers once per object and method, however often the object is injected. */
	synchronized void register(String name, Object target, Method method, boolean ui) {
		List<Listener> list = listeners.get(name);
		if (list == null) {
			list = new ArrayList<Listener>();
			listeners.put(name, list);
		}
		for (Listener l : list) {
			if (l.target.get() == target && l.method.equals(method)) {
				return;
			}
		}
		Listener l = new Listener();
		l.target = new WeakReference<Object>(target);
		l.method = method;
		l.ui = ui;
		list.add(l);
	}

	/**
	 * Calls each listener of name with args. A listener without parameters is called without
	 * them; one whose parameters do not fit is skipped.
	 */
	public void fireEvent(String name, final Object... args) {
		List<Listener> copy = new ArrayList<Listener>();
		synchronized (this) {
			List<Listener> list = listeners.get(name);
			if (list == null) {
				return;
			}
			for (Iterator<Listener> it = list.iterator(); it.hasNext();) {
				Listener l = it.next();
				if (l.target.get() == null) {
					it.remove();
				} else {
					copy.add(l);
				}
			}
		}
		for (final Listener l : copy) {
			final Object target = l.target.get();
			int n = l.method.getParameterTypes().length;
			if (target == null) {
				continue;
			}
			if (n != 0 && n != args.length) {
				Log.w("EventBus", name + ": " + l.method + " does not take " + args.length + " arguments");
				continue;
			}
			final Object[] params = n == 0 ? new Object[0] : args;
			if (l.ui && Looper.myLooper() != Looper.getMainLooper()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						call(l.method, target, params);
					}
				});
			} else {
				call(l.method, target, params);
			}
		}
	}

	/** Forgets every listener of name. */
	public synchronized void clearEvents(String name) {
		listeners.remove(name);
	}

	private static void call(Method m, Object target, Object[] params) {
		try {
			m.invoke(target, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
