package net.norvatec.fw.ioc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.norvatec.nutrition.perference.BaseStatePerference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectAutoSave;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.BeanUtil;

/**
 * Fills the annotated fields of an activity or fragment. Running it again on the same object is
 * harmless, so screens may call it after BaseActivity has.
 */
public class InjectUtil {
	private static final String TAG = "InjectUtil";

	public static void inject(Object target) {
		for (Field f : fields(target.getClass())) {
			try {
				if (f.isAnnotationPresent(Inject.class)) {
					f.set(target, IocContainer.getShare().get(f.getType()));
				} else if (f.isAnnotationPresent(InjectView.class)) {
					injectView(target, f, f.getAnnotation(InjectView.class));
				} else if (f.isAnnotationPresent(InjectExtra.class)) {
					Bundle extras = extras(target);
					Object v = extras == null ? null : extras.get(f.getAnnotation(InjectExtra.class).name());
					// A missing extra leaves the field as it is.
					if (v != null) {
						f.set(target, f.getType() == String.class ? String.valueOf(v) : v);
					}
				}
				// @InjectAutoSave fields are left alone here, so restored values stay.
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Writes every @InjectAutoSave field into sp under its key; a null value removes the key. */
	public static void autoSave(Object target, BaseStatePerference sp) {
		for (Field f : fields(target.getClass())) {
			InjectAutoSave a = f.getAnnotation(InjectAutoSave.class);
			if (a == null) {
				continue;
			}
			try {
				Object v = f.get(target);
				if (v == null) {
					sp.put(a.key(), null);
				} else if ("List".equals(a.type())) {
					// A list of classType beans is kept whole by serialization: those beans are
					// Serializable, as the screens also pass them in intents.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(bytes);
					out.writeObject(new ArrayList<Object>((List<?>) v));
					out.close();
					sp.put(a.key(), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
				} else {
					sp.put(a.key(), String.valueOf(v));
				}
			} catch (Exception e) {
				Log.w(TAG, "autoSave " + a.key(), e);
			}
		}
	}

	/** Sets every @InjectAutoSave field whose key sp holds, converted to the field's type. */
	public static void autoRestore(Object target, BaseStatePerference sp) {
		for (Field f : fields(target.getClass())) {
			InjectAutoSave a = f.getAnnotation(InjectAutoSave.class);
			String s = a == null ? null : sp.get(a.key());
			if (s == null) {
				continue;
			}
			try {
				if ("List".equals(a.type())) {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
					f.set(target, in.readObject());
					in.close();
				} else {
					f.set(target, BeanUtil.convert(s, f.getType()));
				}
			} catch (Exception e) {
				Log.w(TAG, "autoRestore " + a.key(), e);
			}
		}
	}

	private static void injectView(final Object target, Field f, InjectView a) throws IllegalAccessException {
		View view;
		if (a.inView().length() == 0) {
			view = ((Activity) target).findViewById(a.id());
		} else {
			View root = (View) BeanUtil.getProperty(target, a.inView());
			view = root == null ? null : root.findViewById(a.id());
		}
		f.set(target, view);
		if (view == null || a.click().length() == 0) {
			return;
		}
		final Method withView = method(target.getClass(), a.click(), View.class);
		final Method noArg = withView != null ? null : method(target.getClass(), a.click());
		if (withView == null && noArg == null) {
			// Some screens name a click method they do not have: the view then just does nothing.
			Log.w(TAG, target.getClass().getName() + " has no click method " + a.click());
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (withView != null) {
						withView.invoke(target, v);
					} else {
						noArg.invoke(target);
					}
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static Bundle extras(Object target) {
		if (target instanceof Activity) {
			return ((Activity) target).getIntent().getExtras();
		}
		// Fragments read their arguments, else the intent of their activity.
		Fragment fragment = (Fragment) target;
		if (fragment.getArguments() != null || fragment.getActivity() == null) {
			return fragment.getArguments();
		}
		return fragment.getActivity().getIntent().getExtras();
	}

	/** The fields of the class and of its superclasses up to the Android and Java ones. */
	static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (; c != null && !isPlatform(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Method method(Class<?> c, String name, Class<?>... params) {
		for (; c != null && !isPlatform(c); c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}

	public static boolean isPlatform(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.");
	}
}
