/*
 * Robolectric tests of the incoming-call flow. Each run launches the app with one contact and
 * installs TelephonyStub. Tests then set the call state on the shadow TelephonyManager so that the
 * registered CallReceiver reacts, and they check which activities start, using Host.nextStarted.
 * Ringing opens CallScreen, and its answer and reject buttons are checked against the calls that
 * TelephonyStub records. Going idle sends CallScreen a close intent and then opens the missed-call
 * screen.
 */
package com.solnomex.full.screen.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

	/**
	 * Records the telephony methods the app calls, in call order, in its calls list; a fresh one
	 * is installed by every launch.
	 */
	TelephonyStub telephony;

	@Before
	public void launch() throws Exception {
		telephony = Host.launchWithCaller();
	}

	/**
	 * The shadow notifies listeners registered for LISTEN_CALL_STATE, so this drives the
	 * CallReceiver that the launched service registered.
	 */
	static void callState(int state, String number) {
		TelephonyManager tm = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(state, number);
	}

	/** Rings with the number and opens the screen that the app starts for it. */
	static ActivityController<? extends Activity> ring(String number) throws Exception {
		callState(TelephonyManager.CALL_STATE_RINGING, number);
		// CallScreen may start after a delay, so this polls through nextStarted rather than
		// reading the shadow queue once.
		Intent intent = Host.nextStarted();
		assertEquals(CallScreen.class.getName(), intent.getComponent().getClassName());
		return Host.controller(intent).setup();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void ringingShowsCallerOverThemeOrPicture() throws Exception {
		Activity screen = ring("+15550102").get();
		assertEquals("Alice Wong", text(screen, R.id.Name));
		assertEquals("+15550102", text(screen, R.id.number));
		// No theme preference is set in this run, so the background must be the default, th1.
		assertEquals(R.drawable.th1, shadowOf(screen.findViewById(R.id.main).getBackground()).getCreatedFromResId());
	}

	@Test
	public void unknownNumberShowsUnknown() throws Exception {
		Activity screen = ring("+15559999").get();
		assertEquals("Unknown", text(screen, R.id.Name));
	}

	@Test
	public void savedPictureIsTheBackground() throws Exception {
		// Writes a row straight into the app's contactinfo table that links the caller's name to a
		// picture path; with such a row the background is a bitmap rather than a theme resource.
		Host.app().openOrCreateDatabase("Contact", Context.MODE_PRIVATE, null).execSQL(
				"insert into contactinfo values(?, ?)", new Object[] { "Alice Wong", "/sdcard/none.png" });
		Activity screen = ring("+15550102").get();
		assertTrue(screen.findViewById(R.id.main).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void everyThemeOpens() throws Exception {
		int[] backgrounds = { R.drawable.th1, R.drawable.th2, R.drawable.th3, R.drawable.th4, R.drawable.th5,
				R.drawable.th6, R.drawable.th7, R.drawable.th8, R.drawable.th9, R.drawable.th10 };
		// Each pass destroys the screen and then goes off-hook, so the next ring starts from a
		// state that is not ringing.
		for (int theme = 0; theme < 10; theme++) {
			PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("theme", theme).commit();
			ActivityController<? extends Activity> screen = ring("+15550102");
			assertEquals(backgrounds[theme],
					shadowOf(screen.get().findViewById(R.id.main).getBackground()).getCreatedFromResId());
			screen.destroy();
			callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		}
	}

	@Test
	public void callAnsweredWithinHalfASecondShowsNoScreen() throws Exception {
		// Going off-hook straight after ringing, before the looper runs, checks that the screen is
		// delayed and is dropped when the call is answered first.
		callState(TelephonyManager.CALL_STATE_RINGING, "+15550102");
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertNull(Host.nextStarted());
	}

	@Test
	public void answerAnswersAndOpensOutgoing() throws Exception {
		Activity screen = ring("+15550102").get();
		screen.findViewById(R.id.btn1).performClick();
		// Answering must silence the ringer first and then answer, in exactly this order.
		assertEquals(Arrays.asList("silenceRinger", "answerRingingCall"), telephony.calls);
		Intent outgoing = Host.nextStarted();
		assertEquals(Outgoing.class.getName(), outgoing.getComponent().getClassName());
		assertEquals("+15550102", outgoing.getStringExtra("number"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void answerWithoutTelephonyFallsBackToHeadset() throws Exception {
		// With no telephony service, answering falls back to a media-button broadcast; it is the
		// second broadcast sent, so index 1 is read.
		TelephonyManager.setupITelephonyForTest(null);
		ring("+15550102").get().findViewById(R.id.btn1).performClick();
		assertEquals(Intent.ACTION_MEDIA_BUTTON, shadowOf(Host.app()).getBroadcastIntents().get(1).getAction());
	}

	@Test
	public void rejectEndsCallAndShowsNoMissedCall() throws Exception {
		Activity screen = ring("+15550102").get();
		screen.findViewById(R.id.btn2).performClick();
		assertEquals(Arrays.asList("endCall"), telephony.calls);
		// The screen does not finish at once, so the main looper is advanced 500 ms before the
		// check.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(screen.isFinishing());
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		// After a rejection, going idle only sends CallScreen a close intent, and no missed-call
		// screen follows it.
		assertTrue(Host.nextStarted().getBooleanExtra("close", false));
		assertNull(Host.nextStarted());
	}

	@Test
	public void unansweredCallClosesScreenAndShowsMissedCall() throws Exception {
		ActivityController<? extends Activity> screen = ring("+15550102");
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		// Delivering the close intent to the screen that is still running is what makes it finish.
		screen.newIntent(Host.nextStarted());
		assertTrue(screen.get().isFinishing());
		Activity missed = Host.open(Host.nextStarted());
		assertEquals("Alice Wong", text(missed, R.id.Name));
		assertEquals("+15550102", text(missed, R.id.Number));
		missed.findViewById(R.id.close).performClick();
		assertTrue(missed.isFinishing());

		// Destroying the old screen and ringing again checks that a second call still opens
		// CallScreen, because ring asserts the class.
		screen.destroy();
		ring("+15550102");
	}

	@Test
	public void missedOffClosesMissedCallScreen() throws Exception {
		// With missed turned off, the missed-call activity still starts but finishes at once; the
		// first nextStarted throws away the close intent.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("missed", false).commit();
		ring("+15550102");
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		Host.nextStarted();
		assertTrue(Host.open(Host.nextStarted()).isFinishing());
	}
}
