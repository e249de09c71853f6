/*
 * An in-memory SQLite content provider registered under the contacts authority, so
 * ContactsContract URIs hit two tables: contacts, which also takes raw-contact inserts, and data.
 * add writes through the content resolver as the app would: a raw contact first, then a name row
 * and one row per number. Reads pass the caller's projection, selection and sort straight to
 * SQLite, and only inserts change anything.
 */
package com.ellania.toy.shell;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ellania.toy.application.App;

import org.robolectric.Robolectric;

/**
 * The phone's contacts for the tests: the few tables and columns of the system contacts provider
 * that the app reads and writes (contacts/raw contacts, data rows), kept in an in-memory SQLite.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * Created in onCreate and kept in memory; nothing is written to disk.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Must run before any contacts query or add, so the resolver routes
        // ContactsContract.AUTHORITY to this class.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** A contact with a name and phone numbers, as the phone's own contacts app would save it. */
    public static void add(String name, String... phones) {
        // The raw-contact insert ignores its values and returns the new row's id appended to the
        // URI; that id links the data rows that follow.
        Uri raw = App.get().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = ContentUris.parseId(raw);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        // StructuredName.DISPLAY_NAME and Phone.NUMBER both map to column data1, which the data
        // table defines.
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        App.get().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        // With no phones given, only the name row is written.
        for (String phone : phones) {
            values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            App.get().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database.
        db = SQLiteDatabase.create(null);
        // Only these columns exist; a projection or selection naming any other column fails in
        // SQLite.
        db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text,"
                + " contact_last_updated_timestamp integer default 0)");
        db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer, contact_id integer,"
                + " mimetype text, data1 text, data2 text, data3 text, data15 blob)");
        return true;
    }

    private static String table(Uri uri) {
        // The first path segment picks the table: data goes to data, any other segment (contacts,
        // raw_contacts) to contacts. A URI with no path segments throws from get(0).
        return "data".equals(uri.getPathSegments().get(0)) ? "data" : "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // No grouping or having; sortOrder becomes the ORDER BY.
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (table(uri).equals("contacts")) {
            // Values are ignored; display_name is the null-column hack that lets an empty row be
            // inserted, and its autoincrement id serves as both raw contact id and contact id.
            return ContentUris.withAppendedId(uri, db.insert("contacts", "display_name", new ContentValues()));
        }
        // A name row also copies its data1 into the contacts row whose _id is the raw_contact_id,
        // so contact queries see the name.
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            ContentValues name = new ContentValues();
            name.put("display_name", values.getAsString("data1"));
            db.update("contacts", name, "_id = ?", new String[]{values.getAsString("raw_contact_id")});
        }
        // Each raw contact here is its own contact, so a data row's contact_id is its raw_contact_id.
        values = new ContentValues(values);
        // The copy above leaves the caller's ContentValues untouched when contact_id is added.
        values.put("contact_id", values.getAsLong("raw_contact_id"));
        // Returns the data URI with the new row's id, e.g. .../data/5 for the fifth data row.
        return ContentUris.withAppendedId(uri, db.insert("data", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates and deletes change nothing and report zero rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
