/*
 * Decides when to ask the user for a rating, shows the rating dialog, and turns the result into
 * stored flags or a feedback email. shouldShowRateDialog counts launches in the app_rater_pref
 * store. Once enough launches and time have passed and a store app is present, it calls
 * showRatingDialog. The dialog's rating listener writes back either a never-show-again flag or a
 * negative launch count that delays the next prompt. It also records the rating on the instance,
 * so sendFeedbackEmail can put it in the email body. State shared between these steps lives in the
 * instance fields rating and ratingDialog.
 */
package app.call;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.calls.CrashReporter;
import app.recording2.AppPreferences;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ClientRegistry;
import kotlin.Unit;
import logging.Logger;
import prefs.PrefsEditor;
import prefs.PrefsReader;
import rating.RatingDialog;

public class AppRater {

    // Rating value
    public float rating = 0;

    // Singleton
    public static AppRater instance;

    /**
     * Dialog created by the most recent showRatingDialog call; onRatingChanged reads it to hide
     * the title, and it stays null if building the dialog failed.
     */
    public RatingDialog ratingDialog;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static AppRater getInstance() {
        if (instance == null) {
            instance = new AppRater();
        }
        return instance;
    }

    /**
     * Counts one launch per call and returns whether the dialog was shown. Example: from a count
     * of 0, the sixth call stores 6; if at least 43200000 ms (12 hours) have passed since the
     * first launch date, the count is reset to 0, and when a store app is present the dialog is
     * shown and true returned. Without a store app the count is still reset, so six more calls are
     * needed. After a low rating the count is -30, so 36 calls pass before the check can succeed.
     * Any exception is logged and false returned.
     */
    public boolean shouldShowRateDialog(FragmentActivity activity) {
        boolean fire = false;
        try {
            PrefsReader preferences = ClientRegistry.getClient(activity, "app_rater_pref");

            // Once the never-show flag is set, nothing is counted or written.
            if (!preferences.getBoolean("dontshowagain_key", false )) {
                final PrefsEditor editor = preferences.edit();

                long launchCount = preferences.getLong("launch_count_key", 0) + 1;
                editor.putLong("launch_count_key", launchCount);

                long firstLaunch = AppPreferences.getInstance(activity).getFirstLaunchDate();

                // Wait for enough launches and at least 12 hours after the first launch
                if (launchCount >= 6 && System.currentTimeMillis() >= (firstLaunch + 43200000L)) {
                    editor.putLong("launch_count_key", 0);
                    if (isStoreInstalled(activity)) {
                        showRatingDialog(activity);
                        fire = true;
                    }
                }

                // One apply commits the incremented or reset count; it runs right after the dialog
                // is shown, before the user can rate, so the values onRatingChanged writes later
                // are not overwritten by this one.
                editor.apply();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return fire;
    }

    /**
     * Walks the installed packages and returns true on the first one whose name equals either of
     * the two store package names; false if none matches.
     */
    public final boolean isStoreInstalled(Context context) {
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        for (PackageInfo packageInfo : packageManager
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)) {
            if (packageInfo.packageName.equals("com.google.market")
                    || packageInfo.packageName.equals("com.android.vending")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a plain-text body of rating, device, model, SDK, OS release and app version followed
     * by the user's text, then opens a chooser for it. A failed package lookup only drops the
     * AppVer entry; any other failure is logged and nothing is shown.
     */
    public final void sendFeedbackEmail(Activity context, String feedback) {

        try {

            // Add information about device and android
            // Also add package information (version name)
            PackageInfo packageInfo = null;
            try {
                Application application = context.getApplication();
                packageInfo = application.getPackageManager()
                        .getPackageInfo(application.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logException(e);
            }

            String body = "\nRating: " + (rating != 0 ? rating : "");
            body += "\nDevice: " + Build.DEVICE;
            body += "\nModel: " + Build.MODEL;
            body += "\nSDK: " + Build.VERSION.SDK_INT;
            body += "\nOSVer: " + Build.VERSION.RELEASE;
            if (packageInfo != null) {
                body += "\nAppVer: " + packageInfo.versionName;
            }
            body += "\n\n";
            if (feedback != null) {
                body += feedback;
            }

            // The ACTION_SENDTO selector with a bare mailto: URI narrows the matching apps to
            // email handlers, while the ACTION_SEND intent below carries the recipient, subject
            // and body extras.
            Intent sendIntentSelector = new Intent(Intent.ACTION_SENDTO);
            sendIntentSelector.setData(Uri.parse("mailto:"));

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.in_app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            sendIntent.setSelector(sendIntentSelector);

            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.rating_dialog_feedback)));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the dialog with a default of 4 stars and routes both listeners back to this instance.
     * Because setCancelable(false) blocks back-press and outside taps, the user must leave through
     * one of the dialog's buttons.
     */
    public void showRatingDialog(final FragmentActivity activity) {

        try {
            ratingDialog = new RatingDialog.Builder(activity)
                .setIcon(R.mipmap.ic_launcher_app)
                .setDefaultRating(4)
                .setTitle(R.string.rate_description, R.color.black)
                .setNegativeButton(R.string.button_no_thanks, com.applovin.sdk.R.color.material_deep_teal_500, R.drawable.ripple_rate_dialog_btn_no_thanks, null)
                .setSubmitButton(R.string.rating_dialog_submit, com.applovin.sdk.R.color.material_deep_teal_500, 0)
                .setCancelButton(R.string.cancel, null, 0)
                .setFeedbackHint(R.string.rating_dialog_suggestions, R.color.grey_400)
                .setFeedbackTextColor(R.color.text_color_gray)
                .setRatingBarColors(R.color.material_amber_500, R.color.grey_400)
                .setPlayStoreUrl("https://play.google.com/store/apps/details?id=com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone")
                .setOnRatingChangedListener((rate, thanks) -> onRatingChanged(activity, rate, thanks))
                .setOnFeedbackSubmitListener(feedback -> onFeedbackSubmitted(activity, feedback))
                .build();

            ratingDialog.setCancelable(false);
            ratingDialog.show();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Forwards the typed feedback to the email chooser, so the rating stored earlier by
     * onRatingChanged appears in the body.
     */
    private Unit onFeedbackSubmitted(FragmentActivity activity, String feedback) {
        sendFeedbackEmail(activity, feedback);
        return null;
    }

    /**
     * At 4 stars or more the prompt is turned off for good. Below 4, both counters are set to -30,
     * which pushes back the next prompt, and the dialog title is hidden. Example: a 3-star rating
     * writes -30, hides R.id.my_title and stores 3 in rating for the feedback email.
     */
    private Unit onRatingChanged(FragmentActivity activity, Float rate, Boolean thanks) {

        // Store the value
        PrefsEditor editor = ClientRegistry.getClient(activity, "app_rater_pref").edit();

        // A null editor only skips storing; the title and rating updates below still run.
        if (editor != null) {
            if (rate >= 4) {
                // At 4 stars or more, don't show dialog again
                editor.putBoolean("dontshowagain_key", true);
            } else {
                // If not, reset values so the dialog can show again in the future
                editor.putLong("launch_count_key", -30L);
                editor.putLong("launch_count_force_key", -30L);
            }
            editor.apply();
        }

        // Hide the title for a low rating
        if (rate < 4) {
            if (this.ratingDialog != null) {
                TextView textView = this.ratingDialog.findViewById(R.id.my_title);
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                // A missing dialog is reported to the crash reporter instead of being thrown, so
                // the rating is still recorded.
                CrashReporter.recordException(new NullPointerException("ratingDialog is null"));
            }
        }


        this.rating = rate;

        return null;
    }
}
