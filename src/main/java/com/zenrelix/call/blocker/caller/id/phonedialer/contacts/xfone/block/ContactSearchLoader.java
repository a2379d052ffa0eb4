/*
 * Builds a cursor of the phone numbers stored in ContactSettings under the blocked or always-ring
 * flag, picked by filterMode, for a loader-driven list. loadInBackground queries the records,
 * looks up a contact name for each number, keeps those whose number or name contains searchText,
 * sorts them with compareContacts and writes rows of position, number and name. deliverResult
 * caches the result in the cursor field. onStartLoading re-delivers that cursor or forces a new
 * load, and onReset cancels work, then closes and drops it. Sort direction and search text are set
 * through the constructor.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.content.Context;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;

import app.call.PhoneNumberHelper;
import logging.Logger;
import app.callblock.StringPair;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import com.orm.SugarRecord;
import androidx.loader.content.AsyncTaskLoader;

public class ContactSearchLoader extends AsyncTaskLoader<MatrixCursor> {

    /**
     * Last cursor handed to deliverResult, which onStartLoading re-delivers instead of querying
     * again and onReset closes; the local of the same name in loadInBackground is a different
     * variable.
     */
    public MatrixCursor cursor;
    public BlockSettings.BlockType filterMode;
    public String searchText;
    public boolean ascending;
    /**
     * Delegates to compareContacts, which reads the ascending field on every comparison, so the
     * direction in force when the sort runs is the one used.
     */
    public Comparator<StringPair> comparator = (f, s) -> compareContacts(f, s);

    /**
     * The column order must match the row arrays built in loadInBackground(): position, number, name.
     */
    public static final String[] CONTACT_COLUMNS = {
            "_id",
            "phone_number",
            "name"
    };

    public ContactSearchLoader(Context context, String text, BlockSettings.BlockType filterMode, boolean ascending) {
        super(context);
        searchText = text;
        this.filterMode = filterMode;
        this.ascending = ascending;
    }

    /**
     * Pairs hold the number first and the looked-up name second, and an empty name means unnamed.
     * Named contacts compare by folded name and unnamed ones by number string; equal folded names
     * fall back to the number, so no two distinct pairs tie. Example, ascending: ("555", "")
     * against ("123", "Ann") returns 1; descending, two unnamed numbers compare in reversed string
     * order.
     */
    private int compareContacts(StringPair f, StringPair s) {
        // named contacts sort by their normalized name, unnamed ones by number; named ones come first when ascending
        if (f.getSecond().isEmpty()) {
            if (s.getSecond().isEmpty()) {
                if (ascending)
                    return f.getFirst().compareTo(s.getFirst());
                else
                    return s.getFirst().compareTo(f.getFirst());
            } else {
                if (ascending)
                    return 1;
                else
                    return -1;
            }
        } else {
            if (s.getSecond().isEmpty()) {
                if (!ascending)
                    return 1;
                else
                    return -1;
            }
            // NFKD splits accented letters into a base letter plus combining marks, and the
            // isLetterOrDigit filter drops those marks along with spaces and punctuation, so
            // "Émile O'Neil" folds to "EmileONeil".
            String firstContactName = Normalizer.normalize(f.getSecond(), Normalizer.Form.NFKD);
            StringBuilder stringBuffer1 = new StringBuilder();
            for (char c : firstContactName.toCharArray()) {
                if (Character.isLetterOrDigit(c)) {
                    stringBuffer1.append(foldChar(c));
                }
            }

            String secondContactName = Normalizer.normalize(s.getSecond(), Normalizer.Form.NFKD);
            StringBuilder stringBuffer2 = new StringBuilder();
            for (char c : secondContactName.toCharArray()) {
                if (Character.isLetterOrDigit(c)) {
                    stringBuffer2.append(foldChar(c));
                }
            }


            int compare;
            String firstFolded = stringBuffer1.toString();
            String secondFolded = stringBuffer2.toString();
            // Case is ignored, so "anna" and "Anna" compare equal here and are ordered by number
            // below.
            if (ascending) {
                compare = firstFolded.compareToIgnoreCase(secondFolded);
            } else {
                compare = secondFolded.compareToIgnoreCase(firstFolded);
            }
            // Example: "Ann-Marie" and "Ann Marie" both fold to "AnnMarie", so their numbers
            // decide the order.
            if (compare == 0) {
                if (ascending)
                    return f.getFirst().compareTo(s.getFirst());
                else
                    return s.getFirst().compareTo(f.getFirst());
            } else {
                return compare;
            }
        }
    }

    @Override
    public void deliverResult(MatrixCursor data) {
        // Cached before delivery so a later onStartLoading can hand it out again without
        // reloading.
        cursor = data;
        super.deliverResult(data);
    }

    /**
     * Case-insensitive start of searchText inside string, lowercasing both under the default
     * locale; -1 when there is no search text, string is null or nothing matches. Example:
     * searchText "AN" in "Dana" gives 1.
     */
    public final int indexOfQuery(String string) {
        if (!TextUtils.isEmpty(searchText) && string != null) {
            return string.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }


    @Override
    public MatrixCursor loadInBackground() {
        // A fresh cursor per load; with no matching records it is returned with the three columns
        // and no rows.
        MatrixCursor cursor = new MatrixCursor(CONTACT_COLUMNS);
        Context context = getContext();

        try {
            List<ContactSettings> list = null;
            // Any other filter mode leaves list null and yields the empty cursor; a null
            // filterMode throws inside the try and ends the same way after logging.
            switch (filterMode) {
                case BLOCKED:
                    String[] blockArgs = {"1"};
                    list = SugarRecord.find(ContactSettings.class, "blocked = ?", blockArgs);
                    break;
                case ALWAYS_RING:
                    String[] alwaysShowArgs = {"1"};
                    list = SugarRecord.find(ContactSettings.class, "always_ring = ?", alwaysShowArgs);
                    break;
            }
            if (list != null) {
                if (list.size() > 0) {
                    List<StringPair> contacts = new ArrayList<>(list.size());
                    for (ContactSettings item : list) {
                        StringPair contact = new StringPair();
                        contact.setFirst(item.getPhoneNumber());
                        // Each stored number is looked up in the device contacts, and the result
                        // is the name that compareContacts treats as unnamed when empty.
                        contact.setSecond(PhoneNumberHelper.lookupContactName(context, contact.getFirst()));

                        // With no search text every record is kept; otherwise a record stays when
                        // the text occurs in its number or its name, e.g. "ann" keeps a number
                        // whose name is "Joanna".
                        if (TextUtils.isEmpty(searchText) || (indexOfQuery(contact.getFirst()) != -1 || indexOfQuery(contact.getSecond()) != -1)){
                            contacts.add(contact);
                        }
                    }

                    // Sorting happens before rows are written, so the _id column equals each row's
                    // sorted position, 0 to size-1.
                    Collections.sort(contacts, comparator);

                    for (int i = 0; i < contacts.size(); i++) {
                        if (cursor != null) {
                            cursor.addRow(new String[]{String.valueOf(i), contacts.get(i).getFirst(), contacts.get(i).getSecond()});
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Rows are written only after sorting, so a failure in the query, a name lookup or the
            // sort returns the cursor with no rows.
            Logger.logException(e);
        }

        return cursor;
    }

    @Override
    public void onReset() {
        super.onReset();

        // Cancels an in-flight load before the cached cursor is closed.
        onStopLoading();

        try {
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared so onStartLoading() cannot deliver a closed cursor again.
        cursor = null;
    }

    @Override
    public void onStartLoading() {
        // A cached cursor is delivered at once. Without one, forceLoad() is called instead.
        if (cursor != null) {
            super.deliverResult(cursor);
        }

        if (cursor == null) {
            forceLoad();
        }
    }

    // maps letters that NFKD does not decompose to their plain base letter
    public final char foldChar(char c) {
        // Upper- and lowercase forms fold to the same lowercase letter, e.g. 'Ł' and 'ł' both
        // become 'l'; every other char passes through unchanged.
        switch (c) {
            case '\u00d0':
            case '\u0110':
            case '\u0111':
            case '\u0189':
                return 'd';
            case '\u0141':
            case '\u0142':
                return 'l';
            case '\u00d8':
            case '\u00f8':
                return 'o';
            default:
                return c;
        }
    }

    @Override
    public void onStopLoading() {
        // Also reached from onReset, so a reset cancels a pending background load too.
        cancelLoad();
    }
}
