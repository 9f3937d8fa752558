/*
 * Robolectric tests of the outgoing-call screen. Each run launches with one contact and installs
 * TelephonyStub, then broadcasts ACTION_NEW_OUTGOING_CALL as the phone would, and opens the
 * activity that Host.nextStarted returns. The tests cover the caller details, the timer that ticks
 * once a second, the speakerphone toggle, ending the call with its timer thread, the dialpad
 * button and the outgoing switch.
 */
package com.solnomex.full.screen.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OutgoingTest {

	TelephonyStub telephony;

	@Before
	public void launch() throws Exception {
		telephony = Host.launchWithCaller();
	}

	/** Dials the number as the phone does, and opens the screen that the app starts for it. */
	static ActivityController<? extends Activity> dial(String number) throws Exception {
		Host.app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		Intent intent = Host.nextStarted();
		// Returns null when no activity started within Host's wait, so a caller can assert that
		// the screen stayed hidden.
		return intent == null ? null : Host.controller(intent).setup();
	}

	@Test
	public void dialledNumberShowsCallerAndRunningTimer() throws Exception {
		Activity outgoing = dial("+15550102").get();
		// texts reads in layout order: name, number and then the timer, which starts at 00:00:00.
		assertEquals(Arrays.asList("Alice Wong", "+15550102", "00:00:00"),
				Host.texts(outgoing.findViewById(R.id.group)));
		assertEquals(R.drawable.th1,
				shadowOf(outgoing.findViewById(R.id.relMain).getBackground()).getCreatedFromResId());
		// A real sleep of just over a second, then an idle so that the posted timer update runs,
		// turning 00:00:00 into 00:00:01.
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper();
		assertEquals("00:00:01", CallTest.text(outgoing, R.id.timer));
	}

	@Test
	public void speakerSwitchesOnThenOff() throws Exception {
		Activity outgoing = dial("+15550102").get();
		ImageButton speaker = (ImageButton) outgoing.findViewById(R.id.speaker);
		AudioManager audio = (AudioManager) outgoing.getSystemService(Context.AUDIO_SERVICE);
		speaker.performClick();
		assertTrue(audio.isSpeakerphoneOn());
		// The icon is speaker while the speakerphone is on and speakermute while it is off.
		assertEquals(R.drawable.speaker, shadowOf(speaker.getDrawable()).getCreatedFromResId());
		speaker.performClick();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.speakermute, shadowOf(speaker.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void endEndsCallAndClosesWithItsTimer() throws Exception {
		ActivityController<? extends Activity> outgoing = dial("+15550102");
		outgoing.get().findViewById(R.id.end).performClick();
		assertEquals(Arrays.asList("endCall"), telephony.calls);
		assertTrue(outgoing.get().isFinishing());
		// Running the rest of the lifecycle must stop the timer thread t; join waits up to two
		// seconds for it to end.
		outgoing.pause().stop().destroy();
		Thread timer = ((Outgoing) outgoing.get()).t;
		timer.join(2000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void dialpadPointsToOriginalDialpadAndCloses() throws Exception {
		Activity outgoing = dial("+15550102").get();
		outgoing.findViewById(R.id.dialpad).performClick();
		assertEquals("Use original dialpad instead", ShadowToast.getTextOfLatestToast());
		assertTrue(outgoing.isFinishing());
	}

	@Test
	public void nothingShowsWhenOutgoingIsOff() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("outgoing", false).commit();
		// With outgoing set to false, no activity starts for the dialled number.
		assertNull(dial("+15550102"));
	}
}
