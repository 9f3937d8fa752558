/*
 * Tests of the two screens reached from the launcher's options menu. fromMenu launches the app,
 * clicks a menu item and opens whatever activity that item started. The theme test checks the
 * stored index and the sample preview. The settings test turns off incoming calls and checks that
 * ringing then opens nothing.
 */
package com.solnomex.full.screen.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThemesSettingsTest {

	/** Opens the screen that an item of the launcher's options menu starts. */
	static Activity fromMenu(int item) throws Exception {
		Contacts contacts = Host.launch();
		shadowOf(contacts).clickMenuItem(item);
		return Host.open(Host.nextStarted());
	}

	@Test
	public void choosingThemeStoresItAndPreviewsIt() throws Exception {
		// No contacts are added, but the provider is still installed for the app's queries.
		Host.addContacts();
		GridView grid = (GridView) ((android.view.ViewGroup) fromMenu(R.id.themes)
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(10, grid.getAdapter().getCount());
		// Position 8 is the ninth theme, so th9 is expected below.
		grid.performItemClick(grid.getChildAt(8), 8, 0);
		assertEquals(8, PreferenceManager.getDefaultSharedPreferences(Host.app()).getInt("theme", 0));

		Activity preview = Host.open(Host.nextStarted());
		// The preview shows a fixed sample caller rather than one of the contacts.
		assertEquals(Arrays.asList("John Cena", "+55555555"),
				Host.texts(preview.findViewById(R.id.group)).subList(0, 2));
		assertEquals(R.drawable.th9,
				shadowOf(preview.findViewById(R.id.relMain).getBackground()).getCreatedFromResId());
		RelativeLayout.LayoutParams group = (RelativeLayout.LayoutParams) preview.findViewById(R.id.group)
				.getLayoutParams();
		// In preview, the caller group is aligned to the bottom of its parent.
		assertEquals(RelativeLayout.TRUE, group.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
	}

	@Test
	public void incomingOffKeepsCallScreenHidden() throws Exception {
		Host.addContacts("Alice Wong", "+15550102");
		ListView settings = ((android.preference.PreferenceActivity) fromMenu(R.id.settings)).getListView();
		// Idled so that the preference list is laid out before the click; clicking its first item
		// turns incoming to false.
		ShadowLooper.idleMainLooper();
		shadowOf(settings).performItemClick(0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(Host.app()).getBoolean("incoming", true));

		CallTest.callState(TelephonyManager.CALL_STATE_RINGING, "+15550102");
		assertNull(Host.nextStarted());
	}
}
