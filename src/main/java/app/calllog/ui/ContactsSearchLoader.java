package app.calllog.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import app.call.PhoneNumberHelper;
import app.contacts.ContactEntry;
import app.contacts.ContactSearchLoader2;
import app.contacts.ContactsProjections;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads device contacts matching a dialpad query
 */
public class ContactsSearchLoader extends AsyncTaskLoader<MatrixCursor> {

    /**
     * The query is fixed for the life of this loader.
     */
    public final String query;
    /**
     * Holds the cursor last delivered, or null after reset. q checks it for null.
     */
    public MatrixCursor result;
    /**
     * Holds the cursor that C is building, or null after reset. The row scan in C checks it for
     * null while holding the loader's lock.
     */
    private MatrixCursor building;

    /**
     * Create dialpad contacts search loader
     *
     * @param context Context
     * @param query   Query to match
     */
    public ContactsSearchLoader(final Context context, final String query) {
        super(context);
        this.query = query;
    }

    /**
     * Add the row to matches if the whole name matches the query, or to
     * partialMatches if one word of the name matches it.
     *
     * @param id                Contact row id
     * @param lookupKey         Lookup key
     * @param name              Contact name
     * @param numberTypeStr     Number type
     * @param numberCustomLabel Number label
     * @param contactEntry      Combined entry of the contact's numbers
     * @param matches           List of exact matches
     * @param partialMatches    List of partial matches
     */
    public final void collectMatches(String id, String lookupKey, String name, String numberTypeStr, String numberCustomLabel,
                                ContactEntry contactEntry,
                                final List<Object[]> matches, final List<Object[]> partialMatches) {
        if (contactEntry == null) {
            return;
        }

        if (name == null) {
            return;
        }

        // Query 52 gives [5jkl][2abc].* and String.matches needs the whole string. So "jack smith"
        // matches as a whole name, while "mary kate" matches only through its word "kate".
        String regex = DialpadRegex.toSearchRegex(query); // Make regex from query
        if (regex == null) {
            return;
        }
        String loweredName = name.toLowerCase(Locale.getDefault());
        // A whole-name match must start with the dialed letters. Lowercasing the name first lets
        // the lowercase classes cover capitals.
        if (loweredName.matches(regex)) {
            // The fifth column holds contactEntry.getKey(). In rows from the number pass in C,
            // that column holds the stripped phone number.
            matches.add(new Object[]{id, lookupKey, name, numberTypeStr, contactEntry.getKey(), numberCustomLabel});
        } else {
            String[] drawnames = name.split("\\s+"); // \\s+ means any number of whitespaces between tokens
            if (drawnames.length > 0) {
                for (String drawname : drawnames) {
                    if (drawname != null && drawname.toLowerCase(Locale.getDefault()).matches(regex)) {
                        partialMatches.add(new Object[]{id, lookupKey, name, numberTypeStr, contactEntry.getKey(), numberCustomLabel});
                        // Only one partial row is added per contact, however many of its words
                        // match.
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void deliverResult(MatrixCursor data) {
        // Kept so q can deliver this cursor again without loading.
        result = data;

        super.deliverResult(data);
    }

    /**
     * Get first match index of text
     *
     * @param text The whole text
     * @return Index of the first match, -1 if not found
     */
    public final int matchIndex(String text) {
        // Case-sensitive, unlike the adapter's indexOfQuery. Returns -1 for an empty query.
        if (!TextUtils.isEmpty(query)) {
            return text.indexOf(query);
        }
        return -1;
    }

    @Override
    public MatrixCursor loadInBackground() {
        // A new cursor is built on each load. An empty query returns it with columns but no rows.
        MatrixCursor cursor = new MatrixCursor(ContactsProjections.PROJECTION_SIMPLE);
        synchronized (this) {
            building = cursor;
        }

        if (TextUtils.isEmpty(query)) {
            return cursor;
        }

        Context context = getContext();

        Cursor c;
        // A contact that matches by both name and number appears once from the name pass, and
        // again for each matching number.
        try {
            // Name matches first, highest priority
            queryContacts(context);

            // Then number matches, each number once per contact
            c = context.getContentResolver().query(
                    CommonDataKinds.Phone.CONTENT_URI,
                    ContactsProjections.PROJECTION_BASIC,
                    CommonDataKinds.Phone.DISPLAY_NAME + "<>'' AND " + CommonDataKinds.Phone.IN_VISIBLE_GROUP + "=1",
                    null,
                    CommonDataKinds.Phone.SORT_KEY_PRIMARY);

            // Rows arrive sorted by SORT_KEY_PRIMARY, so a contact's numbers are adjacent.
            // Grouping is by display name, so two contacts with the same name share one group.
            if (c != null) {
                boolean moved;
                // The selection excludes empty display names, so the first row always starts a new
                // group.
                String previousName = "";
                List<String> previousPhones = new ArrayList<String>();
                while (true) {
                    moved = c.moveToNext();
                    if (!moved) {
                        break;
                    }
                    try {
                        String rawPhoneNumber = c.getString(4);
                        if (rawPhoneNumber == null) {
                            continue;
                        }
                        // The duplicate check and the query search both use the number after
                        // stripNonDialChars.
                        String currentPhone = PhoneNumberHelper.stripNonDialChars(rawPhoneNumber);
                        String currentName = c.getString(2);

                        boolean first;
                        if (!previousName.equals(currentName)) {
                            // New contact, add number anyway
                            previousName = currentName;
                            previousPhones.clear();
                            previousPhones.add(currentPhone);
                            first = true;
                        } else if (previousPhones.contains(currentPhone)) {
                            // Same contact, but already seen this number
                            first = false;
                        } else {
                            // Same contact, and new number
                            previousPhones.add(currentPhone);
                            first = true;
                        }
                        // matchIndex is a plain, case-sensitive substring test on the stripped
                        // number.
                        if (!first || matchIndex(currentPhone) == -1) {
                            continue;
                        }
                        String name = currentName;
                        String phoneNumberStr = currentPhone;
                        String id = c.getString(0);
                        String lookupKey = c.getString(1);
                        String numberTypeStr = c.getString(3);
                        String numberCustomLabel = c.getString(5);

                        // p sets building to null on reset, so scanning stops here instead of
                        // adding to a discarded cursor.
                        synchronized (this) {
                            if (building == null) {
                                // Loader was reset, stop reading
                                break;
                            }
                            building.addRow(new Object[]{
                                    id, lookupKey, name, numberTypeStr, phoneNumberStr, numberCustomLabel
                            });
                        }
                    } catch (Exception e) {
                        // A failing row is logged and skipped, and the scan goes on.
                        Logger.log(e);
                    }
                }
                c.close();
            }
        } catch (SecurityException e) {
            // Without contacts permission the query throws SecurityException. Rows gathered before
            // that point are still returned.
            Logger.log(e);
        } catch (Exception e) {
            Logger.log(e);
        }
        return cursor;
    }

    /**
     * Scans every contact, combines each name group's numbers into one ContactEntry, and appends
     * whole-name matches ahead of partial ones.
     */
    public final void queryContacts(Context context) {
        Cursor starredCursor = null;
        try {
            starredCursor = context.getContentResolver().query(
                    CommonDataKinds.Phone.CONTENT_URI,
                    ContactsProjections.PROJECTION_FULL,
                    CommonDataKinds.Phone.DISPLAY_NAME + "<>'' AND " + CommonDataKinds.Phone.IN_VISIBLE_GROUP + "=1", // Filter
                    null,
                    CommonDataKinds.Phone.SORT_KEY_PRIMARY
            );
            if (starredCursor == null) {
                return;
            }

            // These hold the group being read: its distinct stripped numbers, and one entry per
            // number.
            List<String> previousPhones = new ArrayList<String>();
            List<ContactEntry> previousEntries = new ArrayList<ContactEntry>();
            // combinedEntry belongs to the group that just finished. It is set when the next group
            // starts.
            ContactEntry combinedEntry = null;
            String previousName = "";

            final List<Object[]> matches = new ArrayList<Object[]>();
            final List<Object[]> partialMatches = new ArrayList<Object[]>();

            // The first row has no finished group before it, so nothing is collected at that
            // point.
            boolean firstIteration = true;

            while (starredCursor.moveToNext()) {
                try {
                    String rawPhoneNumber = starredCursor.getString(4);
                    if (rawPhoneNumber == null) {
                        continue;
                    }
                    String currentPhone = PhoneNumberHelper.stripNonDialChars(rawPhoneNumber);
                    String currentName = starredCursor.getString(2);

                    boolean first;
                    if (!previousName.equals(currentName)) {
                        // New contact, add number anyway
                        previousName = currentName;
                        // This runs before the lists are cleared, so previousEntries still holds
                        // the finished group. A single entry is used as is, and several go to
                        // pickBestMatch.
                        int prevSize = previousPhones.size();
                        // Combine entries with same names but different numbers
                        if (prevSize > 0) {
                            if (prevSize == 1) {
                                combinedEntry = previousEntries.get(0);
                            } else {
                                combinedEntry = ContactSearchLoader2.pickBestMatch(previousEntries);
                            }
                        }
                        previousPhones.clear();
                        previousPhones.add(currentPhone);
                        previousEntries.clear();
                        previousEntries.add(ContactSearchLoader2.buildContactMatch(currentPhone, currentName, starredCursor, false));
                        first = true;
                    } else if (previousPhones.contains(currentPhone)) {
                        // Same contact, but already seen this number
                        first = false;
                    } else {
                        // Same contact, and new number
                        previousPhones.add(currentPhone);
                        previousEntries.add(ContactSearchLoader2.buildContactMatch(currentPhone, currentName, starredCursor, false));
                        // Extra numbers only feed the combined entry. The group is collected once,
                        // when the next name begins.
                        first = false;
                    }

                    if (first) {
                        if (firstIteration) {
                            // There is no previous combined entry
                            firstIteration = false;
                            continue;
                        } else {
                            // Condition is met for collecting previous entry (combined if multiple)
                            starredCursor.moveToPrevious(); // Reverse out of last read phone number
                            // The previous row is the last row of the finished group, so its id,
                            // lookup key and name describe that group.
                            String name = starredCursor.getString(2);
                            String id = starredCursor.getString(0);
                            String lookupKey = starredCursor.getString(1);
                            String numberTypeStr = starredCursor.getString(3);
                            String numberCustomLabel = starredCursor.getString(5);

                            collectMatches(id, lookupKey, name, numberTypeStr, numberCustomLabel, combinedEntry, matches, partialMatches);
                            starredCursor.moveToNext(); // Go back to current phone number
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
            // The last group has no following name to trigger its collection, so it is collected
            // here. The loop leaves the cursor past the end, and moveToPrevious lands on the last
            // row.
            if (starredCursor.getCount() > 0) {
                starredCursor.moveToPrevious();
                // There is a previous entry
                String name = starredCursor.getString(2);
                String id = starredCursor.getString(0);
                String lookupKey = starredCursor.getString(1);
                String numberTypeStr = starredCursor.getString(3);
                String numberCustomLabel = starredCursor.getString(5);
                int prevSize = previousPhones.size();
                ContactEntry tmpEntry;
                // Combine entries with same names but different numbers
                if (prevSize > 0) {
                    if (prevSize == 1) {
                        tmpEntry = previousEntries.get(0);
                    } else {
                        tmpEntry = ContactSearchLoader2.pickBestMatch(previousEntries);
                    }
                } else {
                    tmpEntry = combinedEntry;
                }

                collectMatches(id, lookupKey, name, numberTypeStr, numberCustomLabel, tmpEntry, matches, partialMatches);
            }
            // Whole-name matches go in before partial ones. Nothing is added if the loader was
            // reset in the meantime.
            synchronized (this) {
                if (building != null) {
                    if (!matches.isEmpty()) {
                        for (Object[] currentRow : matches) {
                            building.addRow(currentRow);
                        }
                    }
                    if (!partialMatches.isEmpty()) {
                        for (Object[] currentRow : partialMatches) {
                            building.addRow(currentRow);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            if (starredCursor != null) {
                starredCursor.close();
            }
        }
    }

    /**
     * Handles a request to reset the loader.
     */
    @Override
    public void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        try {
            // Once result is closed and set to null, q starts a new load. Clearing building below
            // makes a running row scan in C stop adding rows.
            if (result != null && !result.isClosed()) {
                result.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = null;
        synchronized (this) {
            building = null;
        }
    }

    /**
     * Delivers a loaded result right away, otherwise starts a load.
     */
    @Override
    public void onStartLoading() {
        if (result != null) {
            super.deliverResult(result);
        }
        if (result == null) {
            try {
                forceLoad();
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

}
