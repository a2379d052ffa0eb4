/*
 * Holds one process-wide list of ThemeItem contacts, created on first use. getContacts returns the
 * live list, so ContactSortTask fills it and readers see the same object.
 */
package app.lorberex;

import java.util.ArrayList;

public class ContactCache {

    public static ContactCache instance;

    public static ContactCache getInstance() {
        if(instance == null) {
            instance = new ContactCache();
        }
        return instance;
    }

    public final ArrayList<ThemeItem> contacts = new ArrayList<>();

    public ArrayList<ThemeItem> getContacts() {
        return contacts;
    }
}
