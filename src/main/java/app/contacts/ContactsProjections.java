package app.contacts;

import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Projections used for loading information about contacts from the content provider.
 */
public interface ContactsProjections {

    /**
     * Every projection starts with the six PROJECTION_BASIC columns in the same order, so indices
     * 0–5 agree across all of them. In PROJECTION_DATA, TYPE is index 8 and LABEL is 9. In
     * PROJECTION_COUNT, phone_numbers_count is 6, TYPE 7 and LABEL 8.
     */
    String[] PROJECTION_STARRED = {
            Phone._ID,
            Phone.LOOKUP_KEY,
            Phone.DISPLAY_NAME,
            Phone.CONTACT_ID,
            Phone.NUMBER,
            Phone.SORT_KEY_PRIMARY,
            Phone.STARRED,
            Phone.IS_SUPER_PRIMARY
    };

    String[] PROJECTION_BASIC = {
            Phone._ID,
            Phone.LOOKUP_KEY,
            Phone.DISPLAY_NAME,
            Phone.CONTACT_ID,
            Phone.NUMBER,
            Phone.SORT_KEY_PRIMARY
    };

    /**
     * Projection used to query phone numbers and specific fields.
     */
    String[] PROJECTION_DATA = {
            Phone._ID, // 0
            Phone.LOOKUP_KEY,
            Phone.DISPLAY_NAME,
            Phone.CONTACT_ID,
            Phone.NUMBER,
            Phone.SORT_KEY_PRIMARY, // 5
            Phone.STARRED,
            Phone.IS_SUPER_PRIMARY,
            Phone.TYPE,
            Phone.LABEL
    };

    /**
     * "starred_st" is a literal column name, not a Phone constant, so the queried source must
     * provide a column by that name.
     */
    String[] PROJECTION_STARRED_ST = {
            Phone._ID,
            Phone.LOOKUP_KEY,
            Phone.DISPLAY_NAME,
            Phone.CONTACT_ID,
            Phone.NUMBER,
            Phone.SORT_KEY_PRIMARY,
            Phone.STARRED,
            "starred_st"
    };

    /**
     * Projection used to query phone numbers and specific fields.
     */
    String[] PROJECTION_SIMPLE = {
            Phone._ID, // 0
            Phone.LOOKUP_KEY,
            Phone.DISPLAY_NAME,
            Phone.CONTACT_ID,
            Phone.NUMBER,
            Phone.SORT_KEY_PRIMARY, // 5
    };

    /**
     * Every column of PROJECTION_DATA, for the dial pad's contact search.
     */
    String[] PROJECTION_FULL = PROJECTION_DATA;

    /**
     * Projection used to query phone numbers and specific fields.
     */
    String[] PROJECTION_COUNT = {
            Phone._ID, // 0
            Phone.LOOKUP_KEY,
            Phone.DISPLAY_NAME,
            Phone.CONTACT_ID,
            Phone.NUMBER,
            Phone.SORT_KEY_PRIMARY, // 5
            "phone_numbers_count",
            Phone.TYPE,
            Phone.LABEL
    };
}
