package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK's factory (not served by any registry). A share service is not
 * rebuilt: the handle accepts the app id and the request, and logs what would have been shared.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return id != null;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (req == null || req.message == null) {
					return false;
				}
				Log.i("WXAPI", req.transaction + " scene " + req.scene + ": " + req.message.title);
				return true;
			}
		};
	}
}
