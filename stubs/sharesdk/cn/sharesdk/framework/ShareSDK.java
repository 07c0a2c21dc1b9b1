/*
 * Stand-in for ShareSDK's ShareSDK class. Plain stand-in: the share service is not rebuilt;
 * initSDK and stopSDK do nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
