/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It holds the contacts a run inserts (display_name, number) and answers the app's two
 * queries: the phones list with display names, and the phone-lookup filter by number.
 */
package com.solnomex.full.screen.id;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {

	private final List<String[]> phones = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Adds one phone row: values hold Phone.DISPLAY_NAME and Phone.NUMBER. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		phones.add(new String[] { values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER) });
		return Uri.withAppendedPath(Phone.CONTENT_URI, String.valueOf(phones.size()));
	}

	/**
	 * Ignores projection, selection, arguments and sort order, which the real contacts provider
	 * applies; rows come back in insertion order, with display name and number only.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		boolean lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		for (String[] phone : phones) {
			if (!lookup || PhoneNumberUtils.compare(phone[1], uri.getLastPathSegment()))
				cursor.addRow(phone);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
