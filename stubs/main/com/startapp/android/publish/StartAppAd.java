/*
 * Stand-in for the StartApp ad SDK, which is not rebuilt here: only the calls that Contacts makes,
 * and they show no ad.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

public class StartAppAd {

	public static void init(Context context, String developerId, String appId) {
	}

	public static void showSlider(Activity activity) {
	}
}
