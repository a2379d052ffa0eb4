/*
 * Immutable pair of an adapter position and a contact count, carrying a count from
 * ContactCountTask back to the row it was computed for.
 */
package app.lorberex;

public class ContactCount {

    public final int position;
    public final long count;

    public ContactCount(int position, long count) {
        this.position = position;
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    public int getPosition() {
        return position;
    }
}
