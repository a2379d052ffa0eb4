package lookup;

import java.util.List;

import callerinfo.CallerInfo;

/**
 * Finds the contacts a phone number belongs to; the first one is the caller.
 */
public interface CallerLookup {
    List<CallerInfo> lookup(String number);
}
