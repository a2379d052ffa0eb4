/*
 * Stand-in for the FlagKit flag library (com.murgupluoglu.flagkit, not served by a registry): the
 * flag of a country is the app's drawable named by its lower-case ISO code, as the library's own
 * flag resources are named. A code with no such drawable throws Resources.NotFoundException, which
 * app.call.FlagLoader handles.
 */
package com.murgupluoglu.flagkit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.Locale;

import androidx.core.content.ContextCompat;

public class FlagKit {
    public static Drawable getDrawable(Context context, String isoCountryCode) {
        String name = isoCountryCode.toLowerCase(Locale.ROOT);
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId == 0) {
            throw new Resources.NotFoundException("No flag for country code " + isoCountryCode);
        }
        return ContextCompat.getDrawable(context, resId);
    }
}
