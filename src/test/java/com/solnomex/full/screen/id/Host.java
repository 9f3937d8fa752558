/*
 * Helpers shared by the test classes. addContacts seeds ContactsProviderStub. launch resolves the
 * launcher activity from the manifest, opens it, builds and starts whatever service it requested,
 * and clears the started queue. nextStarted keeps its own first-in, first-out list of started
 * activity intents, refilled from Robolectric's queue, so every test reads them in the order they
 * started.
 */
package com.solnomex.full.screen.id;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Does the phone's part for a run: contacts, the launcher, started activities and services. */
final class Host {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void addContacts(String... namesAndNumbers) {
		// A call with no pairs still installs the empty provider, so the app's contact queries
		// have one to reach.
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		// Arguments alternate name and number; an odd count throws at the last name.
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			ContentValues values = new ContentValues();
			values.put(Phone.DISPLAY_NAME, namesAndNumbers[i]);
			values.put(Phone.NUMBER, namesAndNumbers[i + 1]);
			app().getContentResolver().insert(Phone.CONTENT_URI, values);
		}
	}

	/** Starts the manifest's launcher activity, then the service it asks for. */
	static Contacts launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		// Takes the first match and throws if the manifest declares no launcher activity.
		ResolveInfo launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		Contacts contacts = (Contacts) open(main.setClassName(app(), launcher.activityInfo.name));
		Intent service = shadowOf(app()).getNextStartedService();
		// Robolectric only records a request to start a service, so the service is built by hand
		// and given flags 0 and start id 1.
		Robolectric.buildService(Class.forName(service.getComponent().getClassName())
				.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
		// Clears intents queued before the test body begins.
		started.clear();
		return contacts;
	}

	/** Launches with one contact, Alice Wong at +15550102, and the telephony stand-in in place. */
	static TelephonyStub launchWithCaller() throws Exception {
		addContacts("Alice Wong", "+15550102");
		launch();
		return TelephonyStub.install();
	}

	static Activity open(Intent intent) throws Exception {
		return controller(intent).setup().get();
	}

	static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent);
	}

	/**
	 * Static, so it is shared across tests in a JVM; launch empties it.
	 */
	static final List<Intent> started = new ArrayList<Intent>();

	/**
	 * The next activity the app starts, in the order started, waiting up to three seconds for its
	 * delay threads.
	 */
	static Intent nextStarted() throws InterruptedException {
		// Up to 60 rounds: each idles the looper so that posted starts run, drains Robolectric's
		// queue, inserting each intent at the front to turn its latest-first order into start
		// order, and sleeps 50 ms if nothing arrived.
		for (int i = 0; i < 60 && started.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			// Robolectric hands back the latest first.
			for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null;)
				started.add(0, intent);
			if (started.isEmpty())
				Thread.sleep(50);
		}
		// Returns null when nothing started in time, which tests use to prove that no screen
		// appeared.
		return started.isEmpty() ? null : started.remove(0);
	}

	/** The texts shown in a view tree, in order. */
	static List<String> texts(View view) {
		// Walks depth first, parent before children, and skips hidden or empty TextViews, so only
		// visible text is counted.
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
