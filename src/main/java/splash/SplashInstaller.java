package splash;

import android.app.Activity;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

/**
 * The launcher starts in SplashTheme (the manifest gives it), whose window background is the
 * splash; install hands the activity on to the app theme once it has been created.
 */
public class SplashInstaller {
    public static void install(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }
}
