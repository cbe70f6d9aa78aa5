package com.norvatec.nutrition.bo;

import net.norvatec.fw.db.DhDB;

import android.database.Cursor;

import com.norvatec.nutrition.entity.Catalog;

/**
 * 自定义方案业务类
 */
public class CatalogBO {

	/**
	 * The largest stored customtmpid, 0 when there is none. The caller adds one for a new plan.
	 */
	public static int getMaxCatalogTmpId(DhDB db) {
		db.createTable(Catalog.class);
		Cursor c = db.getDb().rawQuery("select max(customtmpid) from catalog", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
