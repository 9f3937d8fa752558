/*
 * For as long as the service exists it keeps one CallReceiver registered with TelephonyManager for
 * call-state changes, and it removes that registration when destroyed. onBind returns null, so the
 * service can only be started, not bound.
 */
package com.solnomex.full.screen.id;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Keeps one CallReceiver listening to the phone's call state while the service runs.
 */
public class CallService extends Service {

	CallReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new CallReceiver(this);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(receiver,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(receiver,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
