/*
 * Stand-in for the Baidu location SDK's LocationClient. Plain stand-in: no location service is used.
 * start() answers the registered BDLocationListener once, on the main thread, with a fix read from
 * the system properties location.province and location.city (locType 161), or, when both are
 * absent, a failed fix (locType 62). stop() before the answer drops it.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		String province = System.getProperty("location.province");
		String city = System.getProperty("location.city");
		final BDLocation location;
		if (province == null && city == null) {
			location = new BDLocation(62, null, null);
		} else {
			location = new BDLocation(BDLocation.TypeNetWorkLocation, province != null ? province : "",
					city != null ? city : "");
		}
		started = true;
		handler.post(new Runnable() {
			public void run() {
				if (started) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
