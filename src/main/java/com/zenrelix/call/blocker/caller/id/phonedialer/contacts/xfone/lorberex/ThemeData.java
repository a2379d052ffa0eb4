/*
 * Holds one load of themes: the parsed list, plus the id, category and popularity views that
 * ThemeFetcher and ThemeManager.indexThemes fill in.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex;

import java.util.List;
import java.util.Map;

public class ThemeData {
    public List<LorbeRex> themes;
    public Map<Integer, LorbeRex> themesById;
    public Map<String, List<LorbeRex>> themesByCategory;
    public List<LorbeRex> themesByPopularity;
}
