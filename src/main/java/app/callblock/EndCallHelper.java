/*
 * Ends the active call on older Android versions. It calls the hidden getITelephony method on
 * TelephonyManager through reflection, then invokes endCall on the telephony service object that
 * comes back.
 */
package app.callblock;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import timber.log.Timber;

public class EndCallHelper {
    public static void endCall(Context context){
        TelephonyManager telephonyManager =
                (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);

        Class c = null;
        try {
            c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            // setAccessible lets the non-public method be called. Any failure, including a null
            // manager or service or a missing method, is only logged and the call is left
            // connected.
            m.setAccessible(true);
            Object telephonyService = m.invoke(telephonyManager);
            Class telephonyClass =
                    Class.forName(telephonyService.getClass().getName());
            Method endCallMethod =
                    telephonyClass.getDeclaredMethod("endCall");
            endCallMethod.setAccessible(true);
            endCallMethod.invoke(telephonyService);
        } catch (Exception e) {
            Timber.w(e);
        }
    }
}
