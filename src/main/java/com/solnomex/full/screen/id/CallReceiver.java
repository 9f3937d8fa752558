package com.solnomex.full.screen.id;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Shows CallScreen while ringing, and closes it and opens MissedCall if the call ends without
 * going off-hook. The flags are static, so every instance shares them and each constructor resets
 * them.
 */
public final class CallReceiver extends PhoneStateListener {

	Context context;

	static boolean ringing;

	static boolean inCall;

	static boolean skipMissedCall;

	// The phone gives the number only while ringing, so the missed-call screen takes it from here.
	String ringingNumber;

	SharedPreferences prefs;

	public CallReceiver(Context context) {
		super();
		this.context = context;
		ringing = false;
		inCall = false;
		skipMissedCall = false;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public final void onCallStateChanged(int state, final String number) {
		Intent intent;
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			ringing = true;
			ringingNumber = number;
			Log.e("DEBUG", "RINGING");

			Thread mythread = new Thread() {

				@Override
				public void run() {

					Log.e("Hello", "Run Block");
					try {

						// Waits 500 ms before launching. Because the launch is in finally, it
						// still happens if the sleep is interrupted, as long as inCall is false,
						// the call is still ringing and "incoming" (default true) holds.
						sleep(500);
					} catch (Exception e) {
						e.printStackTrace();

					} finally {

						boolean flag = prefs.getBoolean("incoming", true);
						Log.e("finally", "in finally block");
						Intent intent = new Intent();
						intent.setClass(context, CallScreen.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("number", number);

						if (!inCall && ringing && flag) {
							Log.e("ringing", "activity started");
							context.startActivity(intent);

						}
					}
				}
			};
			mythread.start();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Log.e("DEBUG", "OFFHOOK");
			// Answering clears ringing so the later IDLE is not treated as missed.
			ringing = false;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			Log.e("DEBUG", "IDLE");
			/* Check if call was not answered */
			if (ringing) {
				/* close the incoming call screen */
				intent = new Intent(context, CallScreen.class);
				// CLEAR_TOP with SINGLE_TOP hands "close" to a CallScreen already at the top
				// rather than stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				intent.putExtra("close", true);
				Log.e("idle", "activity started for close");
				context.startActivity(intent);
				if (!skipMissedCall) {
					intent = new Intent(context, MissedCall.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("number", ringingNumber);
					context.startActivity(intent);
				}
				ringing = false;
			}
			break;
		default:
			break;
		}
	}
}
