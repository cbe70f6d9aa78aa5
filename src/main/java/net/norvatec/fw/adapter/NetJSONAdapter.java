package net.norvatec.fw.adapter;

import android.content.Context;

import org.json.JSONObject;

/**
 * A NetBeanAdapter whose rows are the JSON objects of the "data" array as they came.
 */
public abstract class NetJSONAdapter extends NetBeanAdapter<JSONObject> {

	public NetJSONAdapter(String url, Context ctx, int itemLayoutId) {
		super(JSONObject.class, url, ctx, itemLayoutId);
	}
}
