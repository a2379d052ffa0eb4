/*
 * Holds one lazily created store of SelectableContact entries for the whole process: getInstance
 * builds it on first call, and getEntries returns the stored list itself, so every caller shares
 * and mutates the same list.
 */
package app.callblock;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.SelectableContact;

import java.util.ArrayList;

public class BlockListStore {
    public ArrayList<SelectableContact> entries = new ArrayList<>();
    public static BlockListStore instance;

    public static BlockListStore getInstance() {
        if (instance == null) {
            instance = new BlockListStore();
        }
        return instance;
    }

    public ArrayList<SelectableContact> getEntries() {
        return this.entries;
    }
}
