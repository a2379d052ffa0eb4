/*
 * Holds one process-wide list of CallHistoryLoaderState items. The list is created lazily by
 * getInstance and returned by reference from getItems, so every caller shares the same list.
 */
package app.recording;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryLoaderState;

import java.util.ArrayList;

public class HistoryCache {

    public static HistoryCache instance = null;
    public ArrayList<CallHistoryLoaderState> items = new ArrayList<CallHistoryLoaderState>();

    public static HistoryCache getInstance()
    {
        if (null == instance)
            instance = new HistoryCache();

        return instance;
    }

    public ArrayList<CallHistoryLoaderState> getItems()
    {
        return items;
    }
}
