/*
 * Three call-control operations: ending a call, silencing the ringer and answering the ringing
 * call.
 */
package com.phone.internal.telephony;

/**
 * The calls that CallScreen and Outgoing make on the phone's telephony service, which they reach
 * through TelephonyManager's hidden getITelephony.
 */
public interface ITelephonyStub {

	void endCall();

	void silenceRinger();

	void answerRingingCall();
}
