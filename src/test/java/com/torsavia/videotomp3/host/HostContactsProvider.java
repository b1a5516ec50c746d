package com.torsavia.videotomp3.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The host's contacts ("com.android.contacts" authority) that Robolectric lacks: the contacts table
 * over SQLite with the columns a device shows (_id, display_name, photo_uri, custom_ringtone,
 * phonebook_label, sort_key). The app's own code queries it and writes custom_ringtone.
 */
public class HostContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider for the contacts authority. */
    public static HostContactsProvider install() {
        return Robolectric.setupContentProvider(HostContactsProvider.class, "com.android.contacts");
    }

    /** Adds a contact as the phone book would index it (label = upper-case first letter, "#" for others). */
    public long add(String name) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("sort_key", name);
        char first = Character.toUpperCase(name.charAt(0));
        values.put("phonebook_label", Character.isLetter(first) ? String.valueOf(first) : "#");
        return db.insert("contacts", null, values);
    }

    /** The contact's custom_ringtone column, null when it has none. */
    public String ringtoneOf(long id) {
        try (Cursor c = db.query("contacts", new String[]{"custom_ringtone"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name, photo_uri,"
                + " custom_ringtone, phonebook_label, sort_key)");
        return true;
    }

    /** Contacts providers sort with the LOCALIZED collator; here the nearest SQLite one. */
    private static String order(String sortOrder) {
        return sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
    }

    private static String byId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String id = "_id = " + Long.parseLong(uri.getPathSegments().get(1));
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("contacts", projection, byId(uri, selection), selectionArgs, null, null, order(sortOrder));
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/contact";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("contacts", byId(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("contacts", values, byId(uri, selection), selectionArgs);
    }
}
