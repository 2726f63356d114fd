package com.daldavel.robolectric;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The device's contacts provider, which Robolectric lacks: a test registers it under
 * ContactsContract.AUTHORITY and inserts contacts as on a device (a RawContacts row, then Data rows
 * naming it). Queries answer the Contacts, Phone and Email tables from those rows, one contact per
 * raw contact.
 */
public class ContactsProvider extends ContentProvider {
	/**
	 * The codes double as indexes into the tables array in query, so their order must match it.
	 */
	private static final int RAW_CONTACTS = 1, DATA = 2, CONTACTS = 3, PHONES = 4, EMAILS = 5;
	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
		matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		matcher.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
		// An in-memory database, so each provider starts empty and its rows live only as long as
		// it does.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
		// One contact per raw contact, sharing its _id. The display name is the StructuredName
		// row's data1 (null when there is none), and has_phone_number is 1 or 0.
		db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id,"
				+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
				+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
				+ " FROM raw_contacts r");
		// contact_id equals raw_contact_id because every raw contact is its own contact.
		db.execSQL("CREATE VIEW phones AS SELECT _id, raw_contact_id AS contact_id, raw_contact_id, data1, data2 FROM data WHERE mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE VIEW emails AS SELECT _id, raw_contact_id AS contact_id, raw_contact_id, data1, data2 FROM data WHERE mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = matcher.match(uri);
		// Only the two base tables take rows; the views are read-only.
		if (match != RAW_CONTACTS && match != DATA) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		// The nullColumnHack "_id" lets empty values still insert a row with a generated id.
		// insertOrThrow throws instead of returning -1, so the Uri always ends in a real id, e.g.
		// raw_contacts/1.
		return ContentUris.withAppendedId(uri, db.insertOrThrow(match == RAW_CONTACTS ? "raw_contacts" : "data", "_id", values));
	}

	/** Anything else (a contact's photo among them) is not kept here: no cursor. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Slot 0 is unused so that each match code indexes its own table.
		String[] tables = {null, "raw_contacts", "data", "contacts", "phones", "emails"};
		int match = matcher.match(uri);
		return match == UriMatcher.NO_MATCH ? null : db.query(tables[match], projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any Uri.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
