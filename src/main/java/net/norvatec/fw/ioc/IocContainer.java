package net.norvatec.fw.ioc;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared instance per type. An interface is created through the class bound to it.
 * A class with a (Context) constructor gets the application context, others are made with their
 * no-arg constructor.
 */
public class IocContainer {
	private static IocContainer share;

	private Context context;
	private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();
	private final Map<Class<?>, Class<?>> binds = new HashMap<Class<?>, Class<?>>();

	public static synchronized IocContainer getShare() {
		if (share == null) {
			share = new IocContainer();
		}
		return share;
	}

	/** Called by the application at start; instances made for an earlier application are dropped. */
	public synchronized void initApplication(Application app) {
		context = app.getApplicationContext();
		instances.clear();
	}

	public Context getApplicationContext() {
		return context;
	}

	public synchronized void bind(Class<?> type, Class<?> impl) {
		binds.put(type, impl);
		instances.remove(type);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T get(Class<T> type) {
		Object o = instances.get(type);
		if (o == null) {
			Class<?> impl = binds.containsKey(type) ? binds.get(type) : type;
			try {
				Constructor<?> c;
				try {
					c = impl.getDeclaredConstructor(Context.class);
					c.setAccessible(true);
					o = c.newInstance(context);
				} catch (NoSuchMethodException e) {
					c = impl.getDeclaredConstructor();
					c.setAccessible(true);
					o = c.newInstance();
				}
			} catch (Exception e) {
				throw new RuntimeException("IocContainer cannot create " + impl.getName(), e);
			}
			instances.put(type, o);
		}
		return (T) o;
	}
}
