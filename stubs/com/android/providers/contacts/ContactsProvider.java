// Stand-in for Android's own contacts provider (authority com.android.contacts), which the phone
// has and Robolectric lacks. It holds the contacts inserted into it, in memory, each a set of
// ContactsContract.PhoneLookup columns (NUMBER and DISPLAY_NAME), and answers a phone_lookup
// filter query with the contacts whose number matches the one at the end of the URI.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private final List<ContentValues> contacts = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		contacts.add(values);
		return Uri.withAppendedPath(uri, String.valueOf(contacts.size()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues contact : contacts) {
			if (!PhoneNumberUtils.compare(uri.getLastPathSegment(), contact.getAsString(PhoneLookup.NUMBER)))
				continue;
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				row[i] = contact.get(projection[i]);
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Changes nothing and reports zero rows in this stub, unlike Android's contacts provider,
	 * which updates matching rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Deletes nothing here, unlike the real provider.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
