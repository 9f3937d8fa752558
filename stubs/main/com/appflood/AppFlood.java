/*
 * Stand-in for the AppFlood ad SDK, which is not rebuilt here: only the calls that Contacts makes,
 * and they show no ad.
 */
package com.appflood;

import android.content.Context;

public class AppFlood {

	public static void initialize(Context context, String appKey, String secretKey, int adType) {
	}

	public static void showFullScreen(Context context) {
	}
}
