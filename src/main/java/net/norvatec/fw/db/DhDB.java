package net.norvatec.fw.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.norvatec.fw.db.ann.Column;
import net.norvatec.fw.db.ann.NoColumn;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The local database: one SQLite database shared by the whole app. A bean class is stored in the
 * table named after its simple name, with a column per public field of a storable type (String,
 * numbers, boolean) that is not static, transient or marked @NoColumn. The @Column(pk=true) fields
 * form the primary key. In a where clause a :field token stands for the column of that field and the
 * ? are bound from the arguments in order, as strings.
 */
public class DhDB {

	public static final String DB_NAME = "nutrition.db";

	private final SQLiteDatabase db;
	/** Tables already created through this instance */
	private final Set<String> tables = ConcurrentHashMap.newKeySet();

	public DhDB(Context context) {
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// the network cache of DhNet
		db.execSQL("create table if not exists cache (key text primary key, value text, time integer)");
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Creates the table of a bean class when it does not exist yet.
	 */
	public void createTable(Class<?> c) {
		String table = c.getSimpleName();
		if (tables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("create table if not exists ").append(table).append(" (");
		StringBuilder pk = new StringBuilder();
		for (Field f : columns(c)) {
			Class<?> t = f.getType();
			String type = t == String.class ? "text" : isReal(t) ? "real" : "integer";
			sql.append(f.getName()).append(' ').append(type).append(", ");
			if (isPk(f)) {
				pk.append(pk.length() == 0 ? "" : ", ").append(f.getName());
			}
		}
		if (pk.length() > 0) {
			sql.append("primary key (").append(pk).append(")");
		} else {
			sql.setLength(sql.length() - 2);
		}
		db.execSQL(sql.append(")").toString());
		tables.add(table);
	}

	/**
	 * Inserts the bean, or replaces the row that has the same primary key.
	 */
	public void save(Object bean) {
		createTable(bean.getClass());
		db.insertWithOnConflict(bean.getClass().getSimpleName(), null, values(bean),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Writes the bean over the row that has its primary key.
	 */
	public void update(Object bean) {
		List<String> args = new ArrayList<String>();
		String where = keyWhere(bean, args);
		update(bean, where, args.toArray());
	}

	/**
	 * Writes the bean over the rows that the where clause selects.
	 */
	public void update(Object bean, String where, Object... args) {
		createTable(bean.getClass());
		db.update(bean.getClass().getSimpleName(), values(bean), translate(where), strings(args));
	}

	/**
	 * Deletes the row that has the bean's primary key (all its stored values when it has no key).
	 */
	public void delete(Object bean) {
		List<String> args = new ArrayList<String>();
		String where = keyWhere(bean, args);
		delete(bean.getClass(), where, args.toArray());
	}

	public void delete(Class<?> c, String where, Object... args) {
		createTable(c);
		db.delete(c.getSimpleName(), translate(where), strings(args));
	}

	/**
	 * The rows of the class's table that the where clause selects, in query order; empty, never
	 * null.
	 */
	public <T> List<T> queryList(Class<T> c, String where, Object... args) {
		createTable(c);
		String sql = "select * from " + c.getSimpleName();
		return read(c, isEmpty(where) ? sql : sql + " where " + translate(where), args);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryList(SqlProxy proxy) {
		return read((Class<T>) proxy.beanClass, proxy.sql, proxy.args);
	}

	/**
	 * The first row that the where clause selects, or null.
	 */
	public <T> T queryFrist(Class<T> c, String where, Object... args) {
		List<T> list = queryList(c, where, args);
		return list.isEmpty() ? null : list.get(0);
	}

	static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** ":groupId = ? and userId = ?" to "groupId = ? and userId = ?" */
	static String translate(String where) {
		return where == null ? null : where.replaceAll(":([A-Za-z_]\\w*)", "$1");
	}

	private static String[] strings(Object[] args) {
		if (args == null || args.length == 0) {
			return null;
		}
		String[] s = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			s[i] = String.valueOf(args[i]);
		}
		return s;
	}

	private static boolean isReal(Class<?> t) {
		return t == double.class || t == Double.class || t == float.class || t == Float.class;
	}

	private static boolean isPk(Field f) {
		Column col = f.getAnnotation(Column.class);
		return col != null && col.pk();
	}

	private static List<Field> columns(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : c.getFields()) {
			int m = f.getModifiers();
			Class<?> t = f.getType();
			// String, the primitives but char, and their boxes in java.lang
			boolean storable = t == String.class || t.isPrimitive() && t != char.class
					|| t.getName().startsWith("java.lang.") && (Number.class.isAssignableFrom(t) || t == Boolean.class);
			if (storable && !Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isAnnotationPresent(NoColumn.class)) {
				list.add(f);
			}
		}
		return list;
	}

	private static Object get(Field f, Object bean) {
		try {
			return f.get(bean);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static ContentValues values(Object bean) {
		ContentValues cv = new ContentValues();
		for (Field f : columns(bean.getClass())) {
			Object v = get(f, bean);
			if (v == null) {
				cv.putNull(f.getName());
			} else if (v instanceof Boolean) {
				cv.put(f.getName(), (Boolean) v ? 1 : 0);
			} else if (v instanceof Number && isReal(f.getType())) {
				cv.put(f.getName(), ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				cv.put(f.getName(), ((Number) v).longValue());
			} else {
				cv.put(f.getName(), v.toString());
			}
		}
		return cv;
	}

	/** "a = ? and b = ?" over the primary key, or over the non-null columns when there is no key */
	private static String keyWhere(Object bean, List<String> args) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : columns(bean.getClass())) {
			if (isPk(f)) {
				fields.add(f);
			}
		}
		if (fields.isEmpty()) {
			for (Field f : columns(bean.getClass())) {
				if (get(f, bean) != null) {
					fields.add(f);
				}
			}
		}
		StringBuilder where = new StringBuilder();
		for (Field f : fields) {
			where.append(where.length() == 0 ? "" : " and ").append(f.getName()).append(" = ?");
			Object v = get(f, bean);
			args.add(v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v));
		}
		return where.toString();
	}

	private <T> List<T> read(Class<T> c, String sql, Object[] args) {
		Map<String, Field> fields = new HashMap<String, Field>();
		for (Field f : columns(c)) {
			fields.put(f.getName().toLowerCase(), f);
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, strings(args));
		try {
			while (cursor.moveToNext()) {
				T bean = c.getDeclaredConstructor().newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Field f = fields.get(cursor.getColumnName(i).toLowerCase());
					if (f != null && !(cursor.isNull(i) && f.getType().isPrimitive())) {
						f.set(bean, value(cursor, i, f.getType()));
					}
				}
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object value(Cursor cursor, int i, Class<?> t) {
		if (cursor.isNull(i)) {
			return null;
		} else if (t == String.class) {
			return cursor.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return cursor.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(i);
		} else if (t == short.class || t == Short.class) {
			return cursor.getShort(i);
		} else if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(i);
		}
		return cursor.getDouble(i);
	}
}
