package app.recording;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ResultCache;

import java.util.concurrent.Callable;

import app.call.PhoneNumberHelper;
import logging.Logger;

/**
 * Looks up the contact of a call-log row's number, for TaskRunner: name, phone type and custom
 * label. A number with no contact gets its bare digits as the name. The result is kept in
 * ResultCache, so later binds of the number need no lookup.
 */
public class ContactLookupRequest implements Callable<ContactLookupResult> {
    public final Context context;
    public final String number;
    public final int position;

    public ContactLookupRequest(Context context, String number, int position) {
        this.context = context.getApplicationContext();
        this.number = number;
        this.position = position;
    }

    @Override
    public ContactLookupResult call() {
        if (TextUtils.isEmpty(number)) {
            return new ContactLookupResult(position, null);
        }
        ContactData contactData = new ContactData(-1, PhoneNumberHelper.stripNonDialChars(number), 0, null);
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactData = new ContactData(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        ResultCache.getInstance().put(number, contactData);
        return new ContactLookupResult(position, contactData);
    }
}
