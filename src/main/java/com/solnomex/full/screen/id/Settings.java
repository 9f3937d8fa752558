/*
 * Preference screen built entirely from the settings XML resource; its switches write to the
 * default shared preferences that the tests read.
 */
package com.solnomex.full.screen.id;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Switches for the incoming, outgoing and missed-call screens.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
