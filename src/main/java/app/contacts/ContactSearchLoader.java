/*
 * Loads the rows for a contacts list screen into a MatrixCursor on a loader thread. It reads every
 * phone row of visible contacts with a non-empty name, sorted by sort_key in the chosen direction,
 * and within one name skips numbers already seen. With a search query it keeps only rows whose
 * name or stripped number contains the query. Without one it adds a header row each time the first
 * letter changes. In CALL_THEMES mode, cached ThemeItem rows are placed ahead of the first header.
 * In CALL_BLOCKING mode, starred contacts come first and the headers and contact rows follow. The
 * delivered cursor is kept so a restart can re-deliver it and a reset can close it.
 */
package app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.call.PhoneNumberHelper;
import app.lorberex.ContactCache;
import app.lorberex.ThemeItem;

import logging.Logger;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import androidx.loader.content.AsyncTaskLoader;

public class ContactSearchLoader extends AsyncTaskLoader<MatrixCursor> {
    /**
     * Must not be null, since loadInBackground calls query.isEmpty(). An empty string selects the
     * sectioned, unfiltered list.
     */
    public final String query;
    public final boolean ascending;
    /**
     * Decides where theme rows, header rows and starred rows go in the unfiltered list.
     */
    public final ListMode mode;
    /**
     * Static, so it is shared by every instance. It is reset at the start of each loadInBackground() run and
     * counts the starred rows shown in the unfiltered list.
     */
    public static int starredCount = 0;

    /**
     * Null until the first delivery and again after onReset.
     */
    public MatrixCursor cursor;

    public ContactSearchLoader(Context context, String query, boolean ascending, ListMode mode)
    {
        super(context);
        this.query = query;
        this.ascending = ascending;
        this.mode = mode;
    }

    /**
     * Keeps the delivered cursor so onStartLoading() can hand it out again and onReset() can close it.
     */
    @Override public void deliverResult(MatrixCursor cursor) {

        this.cursor = cursor;

        super.deliverResult(cursor);
    }

    /**
     * Case-insensitive match in the default locale, and -1 whenever the query is empty. For
     * example, query "an" in "Dana" gives 1.
     */
    public final int indexOfQueryInName(String name) {
        if (!TextUtils.isEmpty(query)) {
            return name.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Applied to the stripped number in loadInBackground(). For example, query "55" in "0155" gives 2.
     */
    public final int indexOfQueryInAlias(String alias) {
        if (!TextUtils.isEmpty(query)) {
            return alias.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }


    /**
     * Source columns are read by index: 1 contact id, 2 display name, 3 type, 4 number, 5
     * thumbnail id and 6 starred. Each output row has 8 values, the last two being numeric flags.
     * Any exception outside the per-row handlers ends the scan, and the rows added so far are
     * still returned.
     */
    @Override public MatrixCursor loadInBackground() {

        MatrixCursor cursor = new MatrixCursor(ContactsProjections.PROJECTION_STARRED_ST);

        List<Object[]> blockRows = new ArrayList<>();

        // Reset before each run, so starred numbering restarts at 1 for every load.
        starredCount = 0;

        Context context = getContext();
        Cursor phoneCursor = null;
        try {
            // The dedup below compares each row only with the name of the row before it, so it
            // relies on this sort putting a contact's rows next to each other.
            phoneCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsProjections.PROJECTION_STARRED,
                    "display_name<>'' AND in_visible_group=1",
                    null,
                    "sort_key" + " " + (ascending ? "asc" : "desc"));

            // With no cursor from the provider, an empty result with the right columns is
            // returned.
            if (phoneCursor == null) {
                return cursor;
            }



            // Holds the stripped numbers already shown for the current name. token and
            // nameStarredToken hold that name for the search and unfiltered branches.
            List<String> numbers = new ArrayList<>();
            String token = "";
            String nameStarredToken = "";
            if (!query.isEmpty()) {
                while (phoneCursor.moveToNext()) {
                    try {
                        String number = phoneCursor.getString(4);
                        if (number == null) {
                            continue;
                        }

                        number = PhoneNumberHelper.stripNonDialChars(number);
                        String name = phoneCursor.getString(2);

                        boolean showEntry = false;
                        // For example, rows (Ann, 555), (Ann, 555), (Ann, 777), (Bob, 555) show
                        // Ann 555, Ann 777 and Bob 555. The numbers are compared after stripping.
                        if (token.equals(name)) {
                            if (!numbers.contains(number)) {
                                numbers.add(number);
                                showEntry = true;
                            }
                        } else {
                            token = name;
                            numbers.clear();
                            numbers.add(number);
                            showEntry = true;
                        }

                        if (!showEntry) {
                            continue;
                        }

                        // A row is kept if the query appears in either the name or the stripped
                        // number. Search results get no header rows.
                        if (indexOfQueryInName(name) != -1 || indexOfQueryInAlias(number) != -1) {
                            String contactId = phoneCursor.getString(1);
                            String contactType = phoneCursor.getString(3);
                            String thumbId = phoneCursor.getString(5);

                            if (cursor == null) {
                                break;
                            }
                            cursor.addRow(new Object[]{
                                    null,
                                    contactId,
                                    name,
                                    contactType,
                                    number,
                                    thumbId,
                                    0,
                                    0});
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            } else {
                // True until the first shown entry has been handled
                boolean addLorbeRex = true;
                // Unfiltered branch: every shown contact gets a row, and header rows are added
                // where the initial changes.
                while (phoneCursor.moveToNext()) {
                    try {
                        String number = phoneCursor.getString(4);
                        if (number == null) {
                            continue;
                        }

                        number = PhoneNumberHelper.stripNonDialChars(number);

                        String name = phoneCursor.getString(2);

                        boolean showEntry = false;
                        if (nameStarredToken.equals(name)) {
                            if (!numbers.contains(number)) {
                                numbers.add(number);
                                showEntry = true;
                            }
                        } else {
                            nameStarredToken = name;
                            numbers.clear();
                            numbers.add(number);
                            showEntry = true;
                        }

                        if (!showEntry) {
                            continue;
                        }


                        String contactId = phoneCursor.getString(1);
                        String contactType = phoneCursor.getString(3);
                        String thumbId = phoneCursor.getString(5);

                        boolean changedSecValue;
                        char sec;
                        // Reads the previous cursor row, then moves back with moveToNext so the
                        // loop's own moveToNext does not revisit a row. That previous row may be a
                        // skipped duplicate, but it has the same name and so the same initial.
                        if (!addLorbeRex) {
                            // Compare the initial with the one of the previous row
                            phoneCursor.moveToPrevious();
                            String prevLookupName = phoneCursor.getString(2);
                            // NFKD splits an accented letter into its base letter plus marks, so
                            // index 0 is the base letter. For example, "Émile" and "Eva" both give
                            // 'E' and share a header.
                            char prevSec = normalizeInitial(Normalizer.normalize(prevLookupName, Normalizer.Form.NFKD).toCharArray()[0]);
                            sec = normalizeInitial(Normalizer.normalize(name, Normalizer.Form.NFKD).toCharArray()[0]);

                            changedSecValue = sec != prevSec;

                            phoneCursor.moveToNext();
                        } else {
                            // The first shown contact always opens a section, whatever its letter.
                            addLorbeRex = false;
                            sec = normalizeInitial(Normalizer.normalize(name, Normalizer.Form.NFKD).toCharArray()[0]);
                            // Theme rows are placed ahead of everything else. The subtitle goes in
                            // the name column, the image URL in the type column, the title in the
                            // number column and a check mark in the thumbnail column.
                            if (mode == ListMode.CALL_THEMES) {

                                int cnt = ContactCache.getInstance().getContacts().size();
                                if (cnt > 0) {

                                    for (int i = 0; i < cnt; i++) {

                                        ThemeItem themeItem = ContactCache.getInstance().getContacts().get(i);
                                        cursor.addRow(new Object[]{
                                                        null,
                                                        null,
                                                        themeItem.getSubtitle(),
                                                        themeItem.getImageUrl(),
                                                        themeItem.getTitle(),
                                                        "\u2713",
                                                        0,
                                                        0});
                                    }

                                }
                            }
                            changedSecValue = true;
                        }

                        // A header row carries the initial in the name column and the thumbnail id
                        // of the first contact in its section.
                        if (changedSecValue) {
                            if (cursor == null) {
                                break;
                            }
                            // In blocking mode the headers are queued with the contacts, so they
                            // end up after all starred rows.
                            if (mode == ListMode.CALL_BLOCKING) {
                                blockRows.add(new Object[]{
                                        null,
                                        null,
                                        String.valueOf(sec),
                                        null,
                                        null,
                                        thumbId,
                                        0,
                                        0});
                            } else {
                                cursor.addRow(new Object[]{
                                        null,
                                        null,
                                        String.valueOf(sec),
                                        null,
                                        null,
                                        thumbId,
                                        0,
                                        0});
                            }
                        }
                        if (cursor == null) {
                            break;
                        }
                        // Column 6 holding the string "1" marks a starred contact. Anything else,
                        // including null, counts as not starred.
                        String starred = phoneCursor.getString(6);
                        boolean isStarred = false;
                        if ((starred != null) && (starred.equals("1"))) {
                            isStarred = true;
                        }
                        if (isStarred) {
                            starredCount++;
                        }
                        if (mode == ListMode.CALL_BLOCKING) {
                            if (isStarred) {
                                // Starred rows go straight into the cursor, ahead of every queued
                                // row. The first column holds the running count, so the third
                                // starred contact gets "3". The thumbnail column holds a star and
                                // both flags are 1.
                                cursor.addRow(new Object[]{
                                        String.valueOf(starredCount),
                                        contactId,
                                        name,
                                        contactType,
                                        number,
                                        "★",
                                        1,
                                        1});

                            }

                            // Every contact, starred or not, is also queued for the main list,
                            // with the last flag marking the star.
                            blockRows.add(new Object[]{
                                    null,
                                    contactId,
                                    name,
                                    contactType,
                                    number,
                                    thumbId,
                                    0,
                                    isStarred ? 1 : 0});
                        } else {
                            cursor.addRow(new Object[]{
                                    null,
                                    contactId,
                                    name,
                                    contactType,
                                    number,
                                    thumbId,
                                    0,
                                    0});
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                // Lastly insert contacts
                if ((mode == ListMode.CALL_BLOCKING) && (null != cursor)) {
                    for(Object[] row : blockRows) {
                        cursor.addRow(row);
                    }
                }
            }
            phoneCursor.close();
        } catch (SecurityException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // Closes the source cursor when an exception skipped the normal close.
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }
        }

        return cursor;
    }

    @Override
    public void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor = null;
    }

    /**
     * Re-delivers the kept cursor if there is one; otherwise it calls forceLoad().
     */
    @Override public void onStartLoading() {

        if (cursor != null) {
            // Deliver any previously loaded data immediately.
            super.deliverResult(cursor);
        }

        if (cursor == null) {
            forceLoad();
        }
    }

    /**
     * Uppercases the letter, then maps stroke letters that NFKD does not decompose onto their base
     * letter. For example, 'ł' becomes 'Ł' and then 'L', so those names share the L section. Other
     * characters are returned uppercased.
     */
    public final char normalizeInitial(char prevSec) {
        prevSec = Character.toUpperCase(prevSec);
        switch (prevSec) {
            case 'Ł':
                prevSec = 'L';
                break;
            case 'Ð':
            case 'Đ':
            case 'Ɖ':
                prevSec = 'D';
                break;
            case 'Ø':
                prevSec = 'O';
                break;
        }
        return prevSec;
    }

    @Override public void onStopLoading() {

        cancelLoad();
    }

    /**
     * CALL_BLOCKING puts starred rows first. CALL_THEMES puts cached theme rows before the first
     * section.
     */
    public enum ListMode {
        CALL_BLOCKING,
        CALL_THEMES
    }
}
