/*
 * Stand-in for the phone's media provider (authority media), which Robolectric lacks. A picture
 * inserted with its _data path gets a content URI, as the gallery hands back to a picker, and a
 * query on that URI answers the _data column.
 */
package com.solnomex.full.screen.id;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class GalleryProviderStub extends ContentProvider {

	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.Images.Media.DATA));
		return ContentUris.withAppendedId(uri, paths.size() - 1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Projection, selection and sort order are ignored here and only the _data column comes
		// back, whereas the media provider honours the requested projection.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { paths.get((int) ContentUris.parseId(uri)) });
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
