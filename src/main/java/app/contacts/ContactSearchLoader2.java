/*
 * Reads phone rows from the contacts provider, ordered by the primary sort key, and merges
 * consecutive rows with the same display name into one output row per contact, written to a
 * MatrixCursor in the ContactsProjections column layout. With a non-empty query, it emits only
 * contacts whose name contains the query or whose chosen number does. With an empty query, it
 * emits every contact, puts a one-letter section header row before each new base letter, and
 * collects rows flagged as favorites into the shared FavoritesListHolder list through
 * addToRecents. Both modes reset and increment the static matchCount. The loader keeps the last
 * delivered cursor, hands it back when loading starts again, and closes it on reset.
 */
package app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.call.PhoneNumberHelper;

import logging.Logger;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import androidx.loader.content.AsyncTaskLoader;

public class ContactSearchLoader2 extends AsyncTaskLoader<MatrixCursor> {
    /**
     * Empty selects the full-list mode; loadInBackground calls isEmpty on it inside its try, so a
     * null query ends the load with a logged error and an empty cursor.
     */
    public final String query;
    /**
     * Merging looks only at consecutive rows with equal names, so it depends on this ordering to
     * bring a contact's numbers together.
     */
    public final boolean sortAscending;
    // Last loaded cursor, redelivered when loading starts again
    public MatrixCursor result;
    /**
     * Static, so every instance shares one count; each load sets it to 0 and adds one per contact
     * row, never per header row.
     */
    public static int matchCount = 0;

    public ContactSearchLoader2(Context context, String query, boolean sortGroupsAscending) {
        super(context);

        this.query = query;
        this.sortAscending = sortGroupsAscending;
    }

    /**
     * Reads fixed column indexes of the ContactsProjections.PROJECTION_DATA row the cursor is on:
     * 0 as the long id, 3 as the photo string, 7 as the starred flag (any non-zero value counts),
     * and, only when forRecents is true, 8 as rank and 9 as tag. These indexes must stay in step
     * with that projection.
     */
    public static ContactEntry buildContactMatch(String normalizedNumber, String name, Cursor cursor, boolean forRecents) {
        boolean starred = cursor.getInt(7) != 0;
        long id = cursor.getLong(0);
        ContactEntry match = new ContactEntry(normalizedNumber, name, cursor.getString(3), starred, id);

        if (forRecents) {
            match.setRank(cursor.getInt(8));
            match.setTag(cursor.getString(9));
        }

        return match;
    }

    /**
     * Keeps the first entry, then lets a later entry replace it only while the kept one is
     * unstarred: a starred candidate always wins, otherwise a lower contact id wins. For ids 9, 4,
     * 7 (starred) and 2, the choice moves 9 → 4 → 7 and then stays on 7. An empty list gives null.
     */
    public static ContactEntry pickBestMatch(List<ContactEntry> contactMatches) {
        ContactEntry bestCandidate = null;
        if (!contactMatches.isEmpty()) {
            for (int i = 0; i < contactMatches.size(); i++) {
                ContactEntry candidate = contactMatches.get(i);

                if (i == 0) {
                    bestCandidate = candidate;
                    continue;
                }

                if (bestCandidate != null && !bestCandidate.isStarred()) {
                    if (candidate.isStarred()) {
                        bestCandidate = candidate;
                    } else {
                        if (candidate.getContactId() < bestCandidate.getContactId()) {
                            bestCandidate = candidate;
                        }
                    }
                }
            }
        }

        return bestCandidate;
    }

    @Override
    public void deliverResult(MatrixCursor data) {
        // Keeps the cursor so that onStartLoading can hand it back without a reload.
        result = data;
        super.deliverResult(data);
    }

    /**
     * Returns the first entry whose number contains the query, ignoring case; with no such entry
     * it falls back to pickBestMatch. For query "55" and numbers "1234" and "5551", the second is
     * returned. An empty list gives null.
     */
    public final ContactEntry findMatchByQuery(List<ContactEntry> contactMatches) {
        ContactEntry foundMatch = null;
        boolean matchFound = false;
        if (!contactMatches.isEmpty()) {
            for (int i = 0; i < contactMatches.size(); i++) {
                foundMatch = contactMatches.get(i);
                int matchIndex = numberMatchIndex(foundMatch.getKey());
                if (matchIndex != -1) {
                    matchFound = true;
                    break;
                }
            }
        }

        // Without this fallback, foundMatch would be left on the last entry checked rather than
        // the preferred one.
        if (!matchFound)
            foundMatch = pickBestMatch(contactMatches);

        return foundMatch;
    }


    /**
     * Position of the query inside name, ignoring case in the default locale, or -1 when the query
     * is empty or absent; name must be non-null.
     */
    public final int nameMatchIndex(String name) {
        int matchIndex = -1;
        if (!TextUtils.isEmpty(query)) {
            String lowerName = name.toLowerCase(Locale.getDefault());
            String lowerQuery = query.toLowerCase(Locale.getDefault());
            matchIndex = lowerName.indexOf(lowerQuery);
        }

        return matchIndex;
    }

    /**
     * Same case-insensitive substring test as nameMatchIndex, applied to a number string.
     */
    public final int numberMatchIndex(String number) {
        int matchIndex = -1;
        if (!TextUtils.isEmpty(query)) {
            String lowerName = number.toLowerCase(Locale.getDefault());
            String lowerQuery = query.toLowerCase(Locale.getDefault());
            matchIndex = lowerName.indexOf(lowerQuery);
        }

        return matchIndex;
    }

    @Override
    public MatrixCursor loadInBackground() {
        // Every row added below has nine values, and MatrixCursor.addRow throws when the array
        // length differs from the column count, so the projection must list nine columns.
        MatrixCursor result = new MatrixCursor(ContactsProjections.PROJECTION_COUNT);
        Cursor cursor = null;
        // Shared state is cleared at the start of each load so results do not pile up across
        // loads; in search mode the favorites list stays empty.
        matchCount = 0;
        FavoritesListHolder.getInstance().getItems().clear();
        Context context = getContext();
        try {
            String orderBy = ContactsContract.Contacts.SORT_KEY_PRIMARY + " " + (sortAscending ? "asc" : "desc");
            // One row per phone number; the selection drops rows whose display name is empty and
            // contacts outside visible groups, so every name read below is non-empty.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsProjections.PROJECTION_DATA, ContactsContract.Contacts.DISPLAY_NAME + "<>''" + " AND " +
                            ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1", null, orderBy);
            if (cursor != null) {
                // Holds the display name of the group being collected; starting empty means the
                // first row always opens a new group.
                String currentLetter = "";

                // Distinct numbers of the current group after stripNonDialChars, so a number
                // stored twice in forms that differ only in the stripped characters is counted
                // once.
                List<String> uniFitered = new ArrayList<String>();
                // True until the first group opens; that first change of name has no earlier group
                // to flush.
                boolean firstNameInitial = true;
                ContactEntry bestMatch = null;
                List<ContactEntry> currentContactMatches = new ArrayList<ContactEntry>();
                List<ContactEntry> recentListMatches = new ArrayList<ContactEntry>();

                if (!query.isEmpty()) { // Search Search
                    int contactCount = 0;
                    // filter matches for the query
                    while (cursor.moveToNext()) {
                        try {
                            // Column 4 is the number; rows without one are skipped entirely and do
                            // not open or extend a group.
                            String unfiliteredNumber = cursor.getString(4);
                            if (unfiliteredNumber == null) {
                                continue;
                            }
                            String filteredNumber = PhoneNumberHelper.stripNonDialChars(unfiliteredNumber);
                            String name = cursor.getString(2);

                            boolean lastCard = false;
                            if (currentLetter.equals(name)) {
                                if (!uniFitered.contains(filteredNumber)) {
                                    uniFitered.add(filteredNumber);
                                    ContactEntry newMatch = buildContactMatch(filteredNumber, name, cursor, true);
                                    currentContactMatches.add(newMatch);
                                }
                            } else {
                                // The name changed, so the previous group is complete: its
                                // preferred entry is chosen before the lists are replaced for the
                                // new name.
                                lastCard = true;
                                contactCount = uniFitered.size();
                                if (contactCount > 0) {
                                    if (contactCount == 1) {
                                        bestMatch = currentContactMatches.get(0);
                                    } else {
                                        // With several numbers, the one containing the query is
                                        // preferred, so the emitted row shows the number that
                                        // matched.
                                        bestMatch = findMatchByQuery(currentContactMatches);
                                    }
                                }
                                uniFitered = new ArrayList<String>();
                                uniFitered.add(filteredNumber);
                                currentContactMatches = new ArrayList<ContactEntry>();
                                ContactEntry newMatch = buildContactMatch(filteredNumber, name, cursor, true);
                                currentContactMatches.add(newMatch);
                                currentLetter = name;
                            }

                            if (lastCard) {
                                if (firstNameInitial) {
                                    firstNameInitial = false;
                                    continue;
                                }

                                // Steps back to the last row of the finished group to read its id,
                                // name, photo and note. The moveToNext at the end of this block
                                // restores the position, so the while loop continues with the next
                                // row rather than this one again.
                                cursor.moveToPrevious();
                                String firstEntry = cursor.getString(2);
                                String id = cursor.getString(1);
                                String photoUri = cursor.getString(3);
                                String note = cursor.getString(5);
                                if (bestMatch != null) {
                                    // A group is emitted when either its name or its chosen number
                                    // contains the query; for query "ann", a contact named
                                    // "Joanne" matches whatever its numbers are.
                                    boolean hasNameMatch = nameMatchIndex(firstEntry) != -1;
                                    boolean hasNumberMatch = numberMatchIndex(bestMatch.getKey()) != -1;
                                    if (hasNameMatch || hasNumberMatch) { // name or number match
                                        if (result == null) {
                                            break;
                                        }
                                        // Layout: null first column, id, name, photo, chosen
                                        // number, note, count of distinct numbers, rank, tag.
                                        Object[] row = {null, id, firstEntry, photoUri,
                                                bestMatch.getKey(), note, contactCount, bestMatch.getRank(), bestMatch.getTag()};
                                        result.addRow(row);
                                        matchCount++;
                                    }
                                }
                                cursor.moveToNext();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    // The last group is never flushed by a change of name. After the loop the
                    // cursor is past the end, so moveToPrevious lands on the final row.
                    if (cursor.getCount() > 0) {
                        cursor.moveToPrevious();
                        String firstEntry = cursor.getString(2);
                        String id = cursor.getString(1);
                        String photoUri = cursor.getString(3);
                        String note = cursor.getString(5);
                        contactCount = uniFitered.size();
                        if (contactCount > 0) {
                            if (contactCount == 1) {
                                bestMatch = currentContactMatches.get(0);
                            } else {
                                bestMatch = findMatchByQuery(currentContactMatches);
                            }
                        }

                        if (bestMatch != null) {
                            boolean hasNameMatch = nameMatchIndex(firstEntry) != -1;
                            boolean hasNumberMatch = numberMatchIndex(bestMatch.getKey()) != -1;
                            if (hasNameMatch || hasNumberMatch) { // name or number match
                                if (result != null) {
                                    Object[] row = {null, id, firstEntry, photoUri,
                                            bestMatch.getKey(), note, contactCount, bestMatch.getRank(), bestMatch.getTag()};
                                    result.addRow(row);
                                    matchCount++;
                                }
                            }
                        }
                    }

                } else { // Contact List

                    currentLetter = "";
                    firstNameInitial = true;
                    // Full-list mode reuses the grouping logic above but emits every group and
                    // adds letter headers.
                    int contactCount = 0;
                    String photoUri = null;
                    String note = null;
                    String id = null;

                    // build multi-contact cards
                    while (cursor.moveToNext()) {
                        try {
                            // startNewCard marks a change of name; numberAdded marks that this row
                            // added a new distinct number, which gates the favorites check below.
                            boolean startNewCard = false;
                            boolean numberAdded = false;
                            String unfiliteredNumber = cursor.getString(4);
                            if (unfiliteredNumber == null) {
                                continue;
                            }
                            String filteredNumber = PhoneNumberHelper.stripNonDialChars(unfiliteredNumber);

                            String name = cursor.getString(2);
                            if (currentLetter.equals(name)) {
                                if (!uniFitered.contains(filteredNumber)) {
                                    uniFitered.add(filteredNumber);
                                    ContactEntry contactMatch = buildContactMatch(filteredNumber, name, cursor, true);
                                    currentContactMatches.add(contactMatch);
                                    numberAdded = true;
                                }
                            } else {
                                contactCount = uniFitered.size();
                                if (contactCount > 0) {
                                    if (contactCount == 1) {
                                        bestMatch = currentContactMatches.get(0);
                                    } else {
                                        // No query here, so the choice is only starred first, then
                                        // lowest contact id.
                                        bestMatch = pickBestMatch(currentContactMatches);
                                    }
                                }
                                // Cleared in place rather than replaced; bestMatch holds an
                                // element, not the list, so clearing does not change it.
                                uniFitered.clear();
                                uniFitered.add(filteredNumber);
                                currentContactMatches.clear();
                                ContactEntry newMatch = buildContactMatch(filteredNumber, name, cursor, true);
                                currentContactMatches.add(newMatch);
                                currentLetter = name;
                                startNewCard = true;
                                numberAdded = true;
                            }

                            if (startNewCard) {
                                String note2 = cursor.getString(5);
                                if (firstNameInitial) {
                                    firstNameInitial = false;
                                    // NFKD decomposition splits an accented letter into its base
                                    // letter and a combining mark, so the first char is the base;
                                    // "Émile" gives 'E'. toBaseLetter covers letters that do not
                                    // decompose. An error on any one row is caught by the per-row
                                    // catch.
                                    char letter = toBaseLetter(Normalizer.normalize(name, Normalizer.Form.NFKD).toCharArray()[0]);
                                    if (result == null) {
                                        break;
                                    }
                                    // Header row: the letter goes in the name column, id and
                                    // number are null, the count is 0 and the rank is -1.
                                    Object[] row = {null, null, String.valueOf(letter), null, null, note2, 0, -1, null};
                                    result.addRow(row);
                                } else {
                                    // Steps back to flush the finished group and read its name for
                                    // the letter comparison; the moveToNext below restores the
                                    // position.
                                    cursor.moveToPrevious();
                                    String prevName = cursor.getString(2);
                                    id = cursor.getString(1);
                                    photoUri = cursor.getString(3);
                                    note = cursor.getString(5);
                                    if (result == null) {
                                        break;
                                    }
                                    if (bestMatch != null) {
                                        Object[] row = {null, id, prevName, photoUri, bestMatch.getKey(), note, contactCount, bestMatch.getRank(),
                                                bestMatch.getTag()};
                                        result.addRow(row);
                                        matchCount++;
                                    }
                                    char prevLetter = toBaseLetter(Normalizer.normalize(prevName, Normalizer.Form.NFKD).toCharArray()[0]);
                                    char currentLetter1 = toBaseLetter(Normalizer.normalize(name, Normalizer.Form.NFKD).toCharArray()[0]);

                                    // A header is added only when the base letter changes: "Anna"
                                    // then "Bob" emits Anna's row and then header "B", while
                                    // "Anna" then "Alex" emits Anna's row only.
                                    if (currentLetter1 != prevLetter) {
                                        if (result == null) {
                                            break;
                                        }
                                        Object[] row = {null, null, String.valueOf(currentLetter1), null, null, note2, 0, -1, null};
                                        result.addRow(row);
                                    }
                                    cursor.moveToNext();
                                }
                            }

                            if (numberAdded) {
                                // Column 6 equal to "1" marks a favorite; only rows that added a
                                // new distinct number are checked, so a repeated number is not
                                // recorded twice. These entries are built without rank and tag.
                                String favorites = cursor.getString(6);

                                if (favorites != null && favorites.equals("1")) {
                                    ContactEntry contactMatch1 = buildContactMatch(filteredNumber, name, cursor, false);
                                    recentListMatches.add(contactMatch1);
                                }
                            }

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    // add last card
                    if (cursor.getCount() > 0) {
                        cursor.moveToPrevious();
                        String name = cursor.getString(2);
                        id = cursor.getString(1);
                        photoUri = cursor.getString(3);
                        note = cursor.getString(5);
                        contactCount = uniFitered.size();
                        if (contactCount > 0) {
                            if (contactCount == 1) {
                                bestMatch = currentContactMatches.get(0);
                            } else {
                                bestMatch = pickBestMatch(currentContactMatches);
                            }
                        }
                        if (result != null && bestMatch != null) {
                            Object[] row = {null, id, name, photoUri, bestMatch.getKey(), note, contactCount, bestMatch.getRank(),
                                    bestMatch.getTag()};
                            result.addRow(row);
                            matchCount++;
                        }
                    }

                    // add favorites to recents
                    addToRecents(recentListMatches);

                }
            }
        } catch (SecurityException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // Closed on every path; the returned MatrixCursor holds copies of the values, not this
            // cursor.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Entries arrive in sort order, so entries with the same name are next to each other. Each new
     * entry is compared only with the last one kept. A same-named entry replaces it when the kept
     * one is unstarred and the new one is starred or has a lower contact id, which is the same
     * preference as pickBestMatch. For Ann(id 5), Ann(id 3), Bob(id 8), the list becomes Ann(3),
     * Bob(8).
     */
    public final void addToRecents(List<ContactEntry> recentListMatches) {
        if (!recentListMatches.isEmpty()) {
            for (int i = 0; i < recentListMatches.size(); i++) {
                ContactEntry newEntry = recentListMatches.get(i);
                // The first entry has nothing before it to compare with.
                if (i == 0) {
                    FavoritesListHolder.getInstance().getItems().add(newEntry);
                } else {
                    int currentindex = FavoritesListHolder.getInstance().getItems().size() - 1;
                    final ContactEntry listEntry = FavoritesListHolder.getInstance().getItems().get(currentindex);

                    if (newEntry.getName() != null && newEntry.getName().equals(listEntry.getName())) {
                        if (!listEntry.isStarred()) {
                            if (newEntry.isStarred()) {
                                FavoritesListHolder.getInstance().getItems().remove(currentindex);
                                FavoritesListHolder.getInstance().getItems().add(newEntry);
                            } else {
                                if (newEntry.getContactId() < listEntry.getContactId()) {
                                    FavoritesListHolder.getInstance().getItems().remove(currentindex);
                                    FavoritesListHolder.getInstance().getItems().add(newEntry);
                                }
                            }
                        }
                    } else {
                        FavoritesListHolder.getInstance().getItems().add(newEntry);
                    }

                }
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Stop loading before releasing the cursor
        onStopLoading();

        try {
            if (result != null && !result.isClosed()) {
                result.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared so that the next onStartLoading finds nothing cached and calls forceLoad.
        result = null;
    }

    @Override
    public void onStartLoading() {
        // A cached result is passed on at once. forceLoad() is called only when nothing is cached.
        MatrixCursor cursor = result;
        if (cursor != null) {
            super.deliverResult(cursor);
        }

        if (result == null) {
            forceLoad();
        }
    }

    // Maps capitals without a decomposed base letter to a plain section letter
    public final char toBaseLetter(char currentLetter1) {
        // Uppercasing first lets the lowercase forms of these letters reach the same cases.
        char letter = Character.toUpperCase(currentLetter1);

        char baseLetter;
        switch (letter) {
            case 'Đ':
            case 'Ð':
            case '\u0189':
                baseLetter = 'D';
                break;

            case '\u00D8':
                baseLetter = 'O';
                break;

            case '\u0141':
                baseLetter = 'L';
                break;

            default:
                baseLetter = letter;
                break;
        }

        return baseLetter;
    }

    @Override
    public void onStopLoading() {
        // Asks the AsyncTaskLoader to cancel the current load; a result that still arrives is
        // handled as cancelled rather than delivered.
        cancelLoad();
    }
}
