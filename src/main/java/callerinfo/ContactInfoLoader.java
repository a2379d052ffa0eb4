package callerinfo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.concurrent.Callable;

import logging.Logger;

/**
 * Looks a phone number up in the contacts, for TaskRunner. Gives the contact's CallerInfo, or null
 * when the number is empty, matches no contact or the lookup fails (no contacts permission).
 */
public class ContactInfoLoader implements Callable<CallerInfo> {
    public final Context context;
    public final String number;

    public ContactInfoLoader(Context context, String number) {
        this.context = context.getApplicationContext();
        this.number = number;
    }

    @Override
    public CallerInfo call() {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new CallerInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }
}
