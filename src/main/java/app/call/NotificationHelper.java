/*
 * Asks the launcher to pin a shortcut that opens the app at its splash screen in a new, cleared
 * task. Nothing happens when the launcher does not support pinning.
 */
package app.call;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.SplashScreenActivity;

import java.util.Random;

public class NotificationHelper {

    // Requests a pinned launcher shortcut that opens the app.
    public static void showAppNotification(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context.getPackageName(), SplashScreenActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK together with NEW_TASK makes the shortcut start on a fresh task stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // A random long is the shortcut id, so each request asks for a new shortcut instead of
            // updating an existing one.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context,  Long.toString(new Random().nextLong()))
                    .setShortLabel(context.getString(R.string.in_app_name))
                    .setLongLabel(context.getString(R.string.in_app_name))
                    .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher_app))
                    .setIntent(intent)
                    .build();

            // The null callback means no result is delivered when the user accepts or declines.
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        }
    }
}
