package util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import callerinfo.CallerInfo;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

/**
 * Reads the caller data for cache.CallerDataCache: every contact phone number, normalized, with
 * the contact's CallerInfo. Without the contacts permission the result is empty.
 */
public class CallerDataSource {
    public static Map<String, CallerInfo> load(Context context) {
        Map<String, CallerInfo> callers = new HashMap<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return callers;
        }
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (number != null) {
                    callers.put(PhoneNumberUtils.normalizeNumber(number),
                            new CallerInfo(cursor.getInt(0), cursor.getString(2), cursor.getString(3)));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return callers;
    }
}
