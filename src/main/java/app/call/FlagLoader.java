/*
 * Shows a country flag in an ImageView for a lowercase ISO code, hiding the view when no flag can
 * be found. It first asks FlagKit. When FlagKit has no resource, a set of codes is looked up as
 * app drawables named "flag_" plus the code, and some territories reuse another country's bundled
 * drawable. Any other code hides the view and is reported to CrashReporter.
 */
package app.call;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.calls.CrashReporter;
import logging.Logger;
import androidx.core.content.ContextCompat;
import com.murgupluoglu.flagkit.FlagKit;

public class FlagLoader {

    public static void showCountryFlag(Context context, ImageView imageView, String isoCountryCode) {
        // A null view is a no-op; an empty code hides the view.
        if (imageView == null) {
            return;
        }

        if (TextUtils.isEmpty(isoCountryCode)) {
            imageView.setVisibility(View.GONE);
        } else {
            try {
                imageView.setImageDrawable(FlagKit.getDrawable(context, isoCountryCode));
                imageView.setVisibility(View.VISIBLE);
            } catch (Resources.NotFoundException e) {
                Logger.debug("FlagKit resource not found");
                // These codes are looked up as app drawables named "flag_" plus the code. If the
                // lookup or drawing fails, the view is hidden and the error logged.
                if (isoCountryCode.equals("io") || isoCountryCode.equals("zm") || isoCountryCode.equals("do") || isoCountryCode.equals("je") || isoCountryCode.equals("ss") || isoCountryCode.equals("as") || isoCountryCode.equals("vu") || isoCountryCode.equals("fo") || isoCountryCode.equals("gi") || isoCountryCode.equals("fk") ||
                isoCountryCode.equals("ps") || isoCountryCode.equals("cw") || isoCountryCode.equals("im") || isoCountryCode.equals("tk") || isoCountryCode.equals("mh") || isoCountryCode.equals("sx") || isoCountryCode.equals("ki") || isoCountryCode.equals("gu") || isoCountryCode.equals("tv") || isoCountryCode.equals("nf") || isoCountryCode.equals("eh") || isoCountryCode.equals("gl") || isoCountryCode.equals("aw") || isoCountryCode.equals("ck") || isoCountryCode.equals("vi") || isoCountryCode.equals("nu") || isoCountryCode.equals("ta") || isoCountryCode.equals("nr") || isoCountryCode.equals("mp") || isoCountryCode.equals("pf")) {
                    try {
                        Resources res = context.getResources();
                        int resId = res.getIdentifier("flag_"
                                + isoCountryCode, "drawable", context.getPackageName());
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, resId));
                        imageView.setVisibility(View.VISIBLE);
                    } catch (Exception exception) {
                        imageView.setVisibility(View.GONE);
                        Logger.error(exception);
                    }
                } else if (isoCountryCode.equals("wf") || isoCountryCode.equals("gf") || isoCountryCode.equals("re") || isoCountryCode.equals("mq") || isoCountryCode.equals("nc") || isoCountryCode.equals("gp") || isoCountryCode.equals("pm") || isoCountryCode.equals("yt")) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fr));
                    imageView.setVisibility(View.VISIBLE);
                } else if (isoCountryCode.equals("sj")) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no));
                    imageView.setVisibility(View.VISIBLE);
                } else if (isoCountryCode.equals("xk")) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rs));
                    imageView.setVisibility(View.VISIBLE);
                } else if (isoCountryCode.equals("bq")) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nl));
                    imageView.setVisibility(View.VISIBLE);
                } else if (isoCountryCode.equals("ac") || isoCountryCode.equals("sh") || isoCountryCode.equals("gg")) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gb));
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                    // "001" is hidden without a report; every other unmatched code is sent to
                    // CrashReporter.
                    if (!isoCountryCode.equals("001")) {
                        CrashReporter.recordException(new RuntimeException("Resource not found for country code: " + isoCountryCode));
                    }
                }
            } catch (Exception exception) {
                imageView.setVisibility(View.GONE);
                Logger.error(exception);
            }
        }
    }
}
