/*
 * Maps a display name to a contact id by querying the phone data rows for an exact name match and
 * returning the first hit.
 */
package app.call;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import logging.Logger;

public class ContactLookup {

    /**
     * Returns the id of the contact with this display name, or "" when the name is empty, when no
     * row matches, or when the query throws.
     */
    public static String getContactId(Context context, String name) {
        String contactId = "";
        try {
            if (!TextUtils.isEmpty(name)) {
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String [] contactProjection = new String [] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
                String phoneSelection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?";
                String [] selectionArgs = new String [] {name};
                String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " asc";
                // " limit 1" is appended to the sort order so the provider returns at most one
                // row. When several rows share the name, the ascending sort on that same name does
                // not decide which one comes back.
                Cursor cursor = context.getContentResolver().query(uri, contactProjection, phoneSelection, selectionArgs, sortOrder + " limit 1");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Column 0 is CONTACT_ID, the only column in the projection.
                        contactId =cursor.getString(0);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
        return contactId;
    }
}
