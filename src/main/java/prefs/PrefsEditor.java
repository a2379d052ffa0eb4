package prefs;

import android.content.SharedPreferences;

/**
 * Writer of a named preference store. Changes are kept until apply or commit.
 */
public interface PrefsEditor extends SharedPreferences.Editor {
}
