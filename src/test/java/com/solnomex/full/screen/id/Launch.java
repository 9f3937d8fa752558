/*
 * Asserts nothing: it seeds the same four contacts as ContactsTest, launches through Host, and
 * prints the launcher's class name followed by every visible, non-empty text in its window, depth
 * first.
 */
package com.solnomex.full.screen.id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric with a few contacts and prints what the launcher shows.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Host.addContacts("bob Stone", "+15550101", "Alice Wong", "+15550102", "carol Diaz", "+15550103",
				"Alice Wong", "+15550104");
		Contacts contacts = Host.launch();
		System.out.println("Screen: " + contacts.getClass().getSimpleName());
		for (String text : Host.texts(contacts.getWindow().getDecorView()))
			System.out.println("  " + text);
	}
}
