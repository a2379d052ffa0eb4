/*
 * Decides whether a number about to be dialled should first go through the assisted dialing
 * dialog, and shows that dialog if so. All four checks must hold: the device is roaming, the
 * setting is on, the chosen option is 2, and PhoneNumberHelper does not accept the number as
 * valid. A tag lookup keeps a second dialog from being shown while one is already attached.
 */
package app.calls;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import app.call.PhoneNumberHelper;
import app.call.TelephonyUtils;
import app.recording2.AppPreferences;

import logging.Logger;

public class AssistedDialingHelper {

    public static boolean showAssistedDialingIfNeeded(Context context, FragmentManager sfm, String number, int simForCalls) {
        // Shows the assisted dialing dialog when needed; returns whether it was shown
        if(
                TelephonyUtils.isNetworkRoaming(context)
                    && AppPreferences.getInstance(context).isAssistedDialingOn()
                    && AppPreferences.getInstance(context).getAssistedDialingOption() == 2
                    && !PhoneNumberHelper.isValidNumber(context, number)) {

            // When a fragment with this tag already exists, nothing new is shown and the method
            // falls through to return false.
            AssistedDialingDialogFragment fragment =
                    (AssistedDialingDialogFragment)sfm.findFragmentByTag("AssistedDialingDialogFragment");

            if (fragment == null) {
                try {
                    AssistedDialingDialogFragment assistedDialingDialogFragment =
                            AssistedDialingDialogFragment.newInstance(number, simForCalls);
                    assistedDialingDialogFragment.show(sfm, "AssistedDialingDialogFragment");
                } catch (Exception e) {
                    // A failing show, such as one after the fragment manager has saved its state,
                    // is logged and reported as not shown.
                    Logger.logException(e);
                    return false;
                }

                return true;
            }
        }


        return false;
    }
}
