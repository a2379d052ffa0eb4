/*
 * Keeps one lazily created shared list of ThemeItem objects. getItems returns the live list, so
 * additions by any caller are seen by all others.
 */
package app.lorberex;

import java.util.ArrayList;

public class ThemeItemStore {

    public static ThemeItemStore instance;

    public final ArrayList<ThemeItem>themeItems = new ArrayList<>();

    public static ThemeItemStore getInstance()
    {
        if (instance == null){
            instance = new ThemeItemStore();
        }
        return instance;
    }
    public ArrayList<ThemeItem>getItems(){
        return themeItems;
    }
}
