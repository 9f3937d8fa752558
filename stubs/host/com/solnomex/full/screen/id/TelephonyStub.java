/*
 * Stand-in for the phone's telephony service, which Robolectric lacks: an object implementing
 * ITelephony and ITelephonyStub that records the calls made on it. install() hands it to
 * TelephonyManager, whose hidden getITelephony then returns it.
 */
package com.solnomex.full.screen.id;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.phone.internal.telephony.ITelephonyStub;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class TelephonyStub {

	/** Names of the methods called, in order. */
	public final List<String> calls = new ArrayList<String>();

	public static TelephonyStub install() {
		TelephonyStub stub = new TelephonyStub();
		Object telephony = Proxy.newProxyInstance(TelephonyStub.class.getClassLoader(),
				new Class<?>[] { ITelephony.class, ITelephonyStub.class }, (proxy, method, args) -> {
					stub.calls.add(method.getName());
					// Returns null for every call, so primitive-returning methods throw
					// NullPointerException, unlike the real telephony service.
					return null;
				});
		TelephonyManager.setupITelephonyForTest((ITelephony) telephony);
		return stub;
	}
}
