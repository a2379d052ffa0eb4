/*
 * Returns the language part of the default Locale at call time, or an empty string when it has
 * none.
 */
package app.call;

import java.util.Locale;

public class LocaleUtil
{
    public static String currentLanguage()
    {
        return Locale.getDefault().getLanguage();
    }
}
