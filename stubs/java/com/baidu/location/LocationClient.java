package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for Baidu's location SDK client (not served by any registry). The app only creates it
 * and starts it; a location device is not rebuilt here, so start() starts nothing.
 */
public class LocationClient {

	public LocationClient(Context context) {
	}

	public void start() {
	}
}
