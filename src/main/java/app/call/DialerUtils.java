/*
 * Places outgoing calls. placeCall first drops the request when this app is the default dialer and
 * a call is already dialing or ringing. While roaming with assisted dialing on, it reformats the
 * number, then builds an ACTION_CALL intent that may carry a SIM account and be pinned to a system
 * app. dispatchCall sends it through TelecomManager when the telecom service exists; otherwise it
 * starts the intent as an activity, preferring a system dialer.
 */
package app.call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.core.content.ContextCompat;

import app.callnotify.DialerRoleUtils;
import app.recording2.AppPreferences;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.CallManager;

import logging.Logger;

import sim.SimManager;

import app.calls.CrashReporter;

import java.util.List;

public class DialerUtils {

    /**
     * Place a call.
     */
    public static void placeCall(Context context, String number, int slotId) {

        // No call is placed and nothing is reported when a dialing or ringing call already exists.
        if (DialerRoleUtils.isDefaultDialer(context)) {
            CallManager callManager = CallManager.getInstance(context);
            if (callManager.hasDialingOrRinging()){
                return;
            }
        }

        // Only when roaming with assisted dialing enabled: option 0 reformats to E.164, option 1
        // to international format, and any other option leaves the number unchanged. Both paths
        // strip non-dial characters first.
        if(TelephonyUtils.isNetworkRoaming(context) && AppPreferences.getInstance(context).isAssistedDialingOn()) {
            int option = AppPreferences.getInstance(context).getAssistedDialingOption();
            if(option == 0) {
                number = PhoneNumberHelper.formatNumberE164(context, PhoneNumberHelper.stripNonDialChars(number));
            } else if(option == 1) {
                number = PhoneNumberHelper.formatInternational(context, PhoneNumberHelper.stripNonDialChars(number));
            }
        }

        Intent intent = createDialIntent(context, number, slotId);
        dispatchCall(context, intent);
    }

    public static Intent createDialIntent(Context context, String number, int simSlotIndex) {
        // Uri.encode escapes characters that are special in a URI, for example "#" becomes "%23",
        // so the tel: URI keeps the whole number.
        String tel = Uri.encode(number);
        Intent intent = createCallIntent(context, tel, simSlotIndex);

        // If a preinstalled system app handles the call intent, send the intent directly to it.
        PackageManager pm = context.getPackageManager();
        // The first resolving activity whose app has FLAG_SYSTEM wins. A NameNotFoundException for
        // one entry is logged and the loop moves on; if none match, the intent keeps no package.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo entry : list) {
            try {
                if ((pm.getApplicationInfo(entry.activityInfo.packageName, 0).flags &
                        ApplicationInfo.FLAG_SYSTEM) != 0) {

                    // Found a packaged dialer.
                    intent.setPackage(entry.activityInfo.packageName);
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(e);
            }
        }

        return intent;
    }

    public static void dispatchCall(Context context, Intent intent) {

        // On the TelecomManager path only the intent's data and extras are used, so any package
        // set on the intent has no effect there.
        Object st = context.getSystemService(Context.TELECOM_SERVICE);
        if (st != null) {
            TelecomManager telecomManager = (TelecomManager) st;

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    telecomManager.placeCall(intent.getData(), intent.getExtras());
                } catch (Exception ex) {
                    Logger.warn(ex);
                }
            } else {
                // Without CALL_PHONE, no call is placed; only an exception report is recorded.
                CrashReporter.recordException(new RuntimeException("Manifest.permission.CALL_PHONE not granted"));
            }

        } else {
            boolean resolveSuccess = setSystemDialerPackage(context, intent);
            if (!resolveSuccess) {
                Logger.warn("Failed to set system dialer package.");
            }
            // Started even when no system dialer was found, leaving the choice of handler to the
            // platform.
            context.startActivity(intent);
        }
    }

    public static Intent createCallIntent(Context context, String tel, int simSlotIndex) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only slots above 0 add a phone account extra, and only when SimManager returns a handle;
        // slot 0 or below uses the default account.
        if (simSlotIndex > 0) {
            PhoneAccountHandle account = SimManager.getInstance(context).getPhoneAccountHandle(simSlotIndex);
            if(account != null) {
                intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", account);
            }
        }
        return intent;
    }

    /**
     * Sets the package of |intent| so it goes to the system dialer.
     *
     * @param context a context
     * @param intent  the create call intent
     * @return True if the system dialer was found and the |intent| was modified.
     */
    public static boolean setSystemDialerPackage(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo entry : list) {
            ActivityInfo activityInfo = entry.activityInfo;
            if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                intent.setPackage(activityInfo.packageName);
                return true;
            }
        }
        return false;
    }
}
