/*
 * Reads device contacts into groups keyed by phonebook label, and writes a custom ringtone for one
 * contact through the contacts provider. Loading runs a single query sorted by the localized sort
 * key. Each contact's ringtone is compared with a default that is looked up once before the loop.
 * Setting a ringtone first flags the target URI as a ringtone, then updates the contact row by ID.
 * Exceptions are printed and swallowed, so callers get a partial map or a false result instead of
 * an exception.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.torsavia.videotomp3.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ContactRingtones {

    private static boolean markAsRingtone(Context c, Uri uri) {
        if (uri.toString().startsWith("file://")) return true;
        ContentResolver cr = c.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("is_ringtone", "1");

        try {
            cr.update(uri, values, null, null);
        } catch (SecurityException ex) {
            // app does not have permission to modify data
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A TreeMap makes groups iterate in String order of their label, e.g. "#" before "A". Within a
     * group, contacts keep the cursor's sort-key order. The map is empty if the query gives no
     * cursor or throws before the first row.
     */
    public static Map<String, List<ContactBean>> loadContactsByLetter(Context context) {
        Map<String, List<ContactBean>> contactsMap = new TreeMap<>();

        // Получаем данные один раз
        String defaultSilentFolder = FolderPaths.getDefaultFolder(context);
        // The default URI and its resolved path are fetched once and reused for every contact that
        // keeps the default ringtone.
        Uri defaultSilentRingtoneUri = RingtoneSettings.getDefaultUri(context, 1);
        String defaultSilentRingtonePath = UriPaths.getPath(context, defaultSilentRingtoneUri, false);

        // This column order fixes the indexes 0 to 4 read by getString in the loop, so reordering
        // it breaks those reads.
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI,
                ContactsContract.Contacts.CUSTOM_RINGTONE,
                "phonebook_label"
        };

        android.content.ContentResolver resolver = context.getContentResolver();
        android.database.Cursor cursor = null;

        try {
            cursor = resolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    projection,
                    null,
                    null,
                    ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC"
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(0);
                    String displayName = cursor.getString(1);
                    String photoUri = cursor.getString(2);
                    String strRingtone = cursor.getString(3);
                    String letter = cursor.getString(4);

                    // Unlabelled contacts go under "#", because a null key would make the TreeMap
                    // throw.
                    if (letter == null) letter = "#";

                    // Получаем или создаем список для этой группы
                    List<ContactBean> contacts = contactsMap.get(letter);
                    if (contacts == null) {
                        contacts = new ArrayList<>();
                        contactsMap.put(letter, contacts);
                    }

                    // Each contact starts with the default folder, URI and path, and
                    // hasDefaultRingtone set to true. These are replaced only when a non-empty
                    // custom ringtone resolves to a non-null path that differs from the default
                    // path. An unresolvable custom URI leaves the contact reported as using the
                    // default.
                    String ringtoneName = defaultSilentFolder;
                    Uri ringtoneUri = defaultSilentRingtoneUri;
                    String ringtonePath = defaultSilentRingtonePath;
                    boolean hasDefaultRingtone = true;

                    if (!TextUtils.isEmpty(strRingtone)) {
                        String customPath = UriPaths.getPath(context, Uri.parse(strRingtone), false);
                        if (customPath != null) {
                            // The comparison is by resolved path, not URI string. A different URI
                            // string that resolves to the default path still counts as the default
                            // and keeps the default folder name.
                            hasDefaultRingtone = customPath.equals(defaultSilentRingtonePath);
                            if (!hasDefaultRingtone) {
                                ringtonePath = customPath;
                                ringtoneName = FolderPaths.getFolderName(context, strRingtone);
                                ringtoneUri = Uri.parse(strRingtone);
                            } else {
                                ringtonePath = defaultSilentRingtonePath;
                                ringtoneUri = defaultSilentRingtoneUri;
                            }
                        }
                    }
                    ContactBean bean = new ContactBean(contactId, displayName, ringtonePath, ringtoneName, ringtoneUri, hasDefaultRingtone, photoUri);
                    contacts.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both success and failure; a failing close
            // is only logged.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return contactsMap;
    }

    /**
     * Returns false for a null URI, when marking the URI as a ringtone fails, or when the
     * contact update fails. A SecurityException while marking the URI still returns true.
     */
    public static boolean setCustomRingtone(Context c, String contactId, Uri uri) {
        if (uri == null) return false;

        // The URI is flagged before the contact row is written, so a hard failure there leaves the
        // contact unchanged.
        if (!markAsRingtone(c, uri)) return false;

        ContentResolver cr = c.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
        String[] args = new String[1];
        args[0] = contactId;
        try {
            // Only rows whose _ID equals contactId, passed as a bound argument, are updated. The
            // updated-row count is not checked, so an ID that matches no row still returns true.
            // Unlike in markAsRingtone, a SecurityException here returns false.
            cr.update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = ?", args);
        } catch (SecurityException ex) {
            // app does not have permission to modify data
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
