package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.recording2.AppPreferences;

import logging.Logger;

import interstitial.InterstitialAd;

/**
 * This class shows a loaded interstitial ad, at most once until the ads are cleared,
 * with a minimum interval of 20 seconds between two ads and never for premium users.
 */

public class InterstitialAds {
    public static InterstitialAd interstitialAd;
    public static boolean interstitialShown;

    public static void clearAds2() {
        // Clears the once-only flag, so the next loaded interstitial can be shown.
        Logger.debug("Interstitial clearAds()");
        interstitialShown = false;
        interstitialAd = null;
    }

    public static boolean isAllowedToShow(Context context) {
        boolean result = false;

        // 20000 ms is the minimum gap between two interstitials. With redundantPeriod at 0 the
        // install-date check passes as soon as the date is stored.
        long unit = 20000;
        long redundantPeriod = 0;

        String PREF_FILE = "xphone_interstitial_data";
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        long installedDate = sharedPrefs.getLong("installed_date_key", 0);
        long lastRunDate;
        // Stores the install time on the first call, so later calls measure from a fixed point.
        if (installedDate == 0) {
            installedDate = System.currentTimeMillis();
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.putLong("installed_date_key", installedDate);
            edit.apply();
        }

        // Let the app use for initial period
        if (System.currentTimeMillis() >= installedDate + unit * redundantPeriod) {
            // Only if the last ad was shown at least 20s before
            lastRunDate = sharedPrefs.getLong("last_run_date_key", 0);
            // lastRunDate defaults to 0, so the first ad is never held back by the interval.
            if (System.currentTimeMillis() >= lastRunDate + unit * 1) {
                result = true;
            }
        }

        return result;
    }

    public static void saveLastRunDate(Context context) {
        try {
            SharedPreferences sharedPrefs;
            // Must match the file name read in isAllowedToShow, or the interval check never sees
            // this timestamp.
            String PREF_FILE = "xphone_interstitial_data";
            sharedPrefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.putLong("last_run_date_key", System.currentTimeMillis());
            edit.apply();
        } catch (Exception e) {
            Logger.error(e, "putLastRunDate err");
        }
    }


    /**
     * Shows the interstitial if it has been loaded, has not been shown yet,
     * the user is not premium and enough time has passed since the last ad.
     *
     * @param activity The activity to show the ad in
     */
    public static void show(final Activity activity) {
        Logger.debug("Interstitial show called, interstitial = %s", interstitialAd);
        if (interstitialShown) {
            Logger.debug("Interstitial showCalled = true");
            return;
        }

        if (AppPreferences.getInstance(activity).isPremiumSubscription()) {
            Logger.debug("Interstitial isPremium = true");
            return;
        }

        try {
            if (!isAllowedToShow(activity)) {
                Logger.debug("Interstitial isInterstitialAllowedtoShow = false");
                return;
            }

            if (interstitialAd != null) {
                // Saved before show, so the 20 s interval starts even if show throws.
                saveLastRunDate(activity);
                interstitialAd.show(activity);
                // Set only after show returns normally. A failed show leaves the ad eligible again
                // after the interval.
                interstitialShown = true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }
}
