/*
 * Keeps one lazily created, shared list of CallRecord items that callers read and change through
 * the single instance.
 */
package app.callblock;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.CallRecord;

import java.util.ArrayList;

public class BlockListHolder {
    public static BlockListHolder instance = null;

    public ArrayList<CallRecord> blockedItems = new ArrayList<>();

    public static BlockListHolder getInstance() {
        if (instance == null) {
            instance = new BlockListHolder();
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so a change made by one caller is seen by every other
     * caller.
     */
    public ArrayList<CallRecord> getBlockedItems() {
        return blockedItems;
    }
}
