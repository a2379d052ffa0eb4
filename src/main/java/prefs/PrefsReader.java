package prefs;

import android.content.SharedPreferences;

/**
 * Read side of a named preference store; edit() hands out its writer.
 */
public interface PrefsReader extends SharedPreferences {

    @Override
    PrefsEditor edit();
}
