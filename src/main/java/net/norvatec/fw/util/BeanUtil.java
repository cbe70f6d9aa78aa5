package net.norvatec.fw.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads and writes bean properties by name through the fields, the inherited ones included.
 */
public class BeanUtil {

	/** The value of the property, or null when the bean has no such field. */
	public static Object getProperty(Object bean, String name) {
		Field f = field(bean.getClass(), name);
		try {
			return f == null ? null : f.get(bean);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Sets the property, converting the value to the field's type; an unknown name is ignored. */
	public static void setProperty(Object bean, String name, Object value) {
		Field f = field(bean.getClass(), name);
		if (f == null) {
			return;
		}
		Object v = convert(value, f.getType());
		// null cannot go into a primitive field, which then keeps its value.
		if (v == null && f.getType().isPrimitive()) {
			return;
		}
		try {
			f.set(bean, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Copies every property of from into the property of the same name of to, if it has one. */
	public static void copyBean(Object from, Object to) {
		copy(from, to, true);
	}

	/** As copyBean, but null values are skipped, so to keeps its own. */
	public static void copyBeanWithOutNull(Object from, Object to) {
		copy(from, to, false);
	}

	private static void copy(Object from, Object to, boolean withNull) {
		for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				Field t = field(to.getClass(), f.getName());
				if (t == null || Modifier.isFinal(t.getModifiers())) {
					continue;
				}
				Object v = getProperty(from, f.getName());
				if (v != null || withNull) {
					setProperty(to, f.getName(), v);
				}
			}
		}
	}

	/** Converts a value, or its text, to a String, a number or a boolean of the given type. */
	public static Object convert(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String s = value.toString();
		if (type == String.class) {
			return s;
		}
		if (type == Integer.class || type == int.class) {
			return (int) Double.parseDouble(s);
		}
		if (type == Long.class || type == long.class) {
			return (long) Double.parseDouble(s);
		}
		if (type == Double.class || type == double.class) {
			return Double.valueOf(s);
		}
		if (type == Float.class || type == float.class) {
			return Float.valueOf(s);
		}
		if (type == Boolean.class || type == boolean.class) {
			return Boolean.valueOf(s);
		}
		return value;
	}

	private static Field field(Class<?> c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}
}
