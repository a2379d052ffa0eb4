package lookup;

import callerinfo.CallerInfo;

/**
 * A contact lookup done for one list row: the row position it was started for and the contact
 * found (null when the number belongs to none).
 */
public class CallerLookupResult {
    public final int position;
    public final CallerInfo callerInfo;

    public CallerLookupResult(int position, CallerInfo callerInfo) {
        this.position = position;
        this.callerInfo = callerInfo;
    }

    public int getPosition() {
        return position;
    }

    public CallerInfo getCallerInfo() {
        return callerInfo;
    }
}
