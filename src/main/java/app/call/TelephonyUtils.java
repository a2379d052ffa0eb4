/*
 * Reads telephony state: roaming status, SIM operator, network country, and the operator code. The
 * operator code comes from the SIM on GSM phones and from a system property on CDMA phones; other
 * phone types give null.
 */
package app.call;

import android.content.Context;
import android.telephony.TelephonyManager;

import logging.Logger;

import java.lang.reflect.Method;

public class TelephonyUtils {

    public static boolean isNetworkRoaming(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.isNetworkRoaming();
        }
        // Without a TelephonyManager, roaming is reported as false.
        return false;
    }

    public static String getSimOperator(Context context) {
        String operator = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            operator = tm.getSimOperator();
        }
        return operator;
    }

    public static String getCdmaOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reads the system property through reflection; a non-CDMA phone, a null manager or
            // any reflection failure gives null.
            if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // The method is static, so the object passed to invoke is ignored.
                return (String) get.invoke(c, "ro.cdma.home.operator.numeric");
            }
        } catch (Exception ignored) {
            Logger.warn(ignored);
        }
        return null;
    }

    public static String getOperatorCode(Context context) {
        String operator = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null ) {
            // The phone type is checked twice; phone types other than GSM and CDMA leave the
            // result null.
            if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                operator = getSimOperator(context);
            } else if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                operator = getCdmaOperator(context);
            }

        }
        return operator;
    }

    public static String getNetworkCountry(Context context) {
        String operator = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null ) {
            // Returns the network's ISO country code, or "" when no TelephonyManager is available.
            operator = tm.getNetworkCountryIso();
        }

        return operator;
    }
}
