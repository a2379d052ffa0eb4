/*
 * Holds one contact's lookup key, name, number, starred flag and contact id, all fixed at
 * construction, plus a rank and a tag that callers may change later.
 */
package app.contacts;

/**
 * Simple value object that contains contact data.
 */
public class ContactEntry {

    public final String key;
    public final String name;
    public final String number;
    public final boolean starred;
    public final long contactId;
    /**
     * rank starts at 0 and tag at null until setRank or setTag runs.
     */
    public int rank;
    public String tag;

    public ContactEntry(String key, String name, String uri,
                        boolean starred, long contactId) {
        this.key = key;
        this.name = name;
        // The number field is filled from the constructor's uri argument.
        this.number = uri;
        this.starred = starred;
        this.contactId = contactId;
    }

    public String getNumber() {
        return number;
    }

    public long getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public int getRank() {
        return rank;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

}
