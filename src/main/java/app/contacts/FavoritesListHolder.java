/*
 * Lazily creates one process-wide holder whose mutable favorites list is shared by every caller.
 * getInstance uses no locking.
 */
package app.contacts;

import java.util.ArrayList;

public class FavoritesListHolder {
    public static FavoritesListHolder instance = null;
    public final ArrayList<ContactEntry> items = new ArrayList<>();

    public static FavoritesListHolder getInstance() {
        if (instance == null) {
            instance = new FavoritesListHolder();
        }
        return instance;
    }

    public ArrayList<ContactEntry> getItems() {
        return items;
    }
}
