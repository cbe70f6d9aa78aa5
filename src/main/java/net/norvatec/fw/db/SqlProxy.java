package net.norvatec.fw.db;

/**
 * A raw select whose rows are read into beans of a given class, which may differ from the table,
 * e.g. selectSql(UserDrisVo.class, "select * from userDris ", ":groupId = ? ", groupId).
 */
public class SqlProxy {

	Class<?> beanClass;
	String sql;
	Object[] args;

	/**
	 * Builds sql + " where " + where; the :field tokens of where become the column names and the ?
	 * are bound from args in order.
	 */
	public static SqlProxy selectSql(Class<?> beanClass, String sql, String where, Object... args) {
		SqlProxy proxy = new SqlProxy();
		proxy.beanClass = beanClass;
		proxy.sql = DhDB.isEmpty(where) ? sql : sql + " where " + DhDB.translate(where);
		proxy.args = args;
		return proxy;
	}
}
