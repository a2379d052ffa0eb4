/*
 * Works out a lowercase two-letter country code, trying each source in turn until one gives
 * exactly two characters. The order is the SIM country, then the CDMA home operator or the network
 * country, then the first configured locale, and finally the fixed fallback "us". The CDMA path
 * reads a hidden system property through reflection. It turns the leading mobile country code into
 * a value through CountryPrefs.
 */
package app.callblock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.call.CountryPrefs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CountryCodeResolver {

    /**
     * Try to find the home country for a CDMA phone from the HOME operator numeric property.
     *
     * @return the detected country iso
     */
    @SuppressLint("PrivateApi")
    public static String getCdmaHomeCountry() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // The class object is passed as the receiver; for a static method, reflection ignores
            // the receiver.
            String homeOperator = ((String) get.invoke(c, "ro.cdma.home.operator.numeric"));

            // The first three digits are the mobile country code. A null, shorter or non-numeric
            // value throws, the catch below handles it, and null is returned.
            int mcc = Integer.parseInt(homeOperator.substring(0, 3));
            return CountryPrefs.getCountryName(mcc);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | NullPointerException | IndexOutOfBoundsException
                | NumberFormatException e) {
            // just return null if anything failed
        }
        return null;
    }

    public static String getCountryCode(Context context) {
        String countryCode = null;
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            countryCode = telephonyManager.getSimCountryIso();
            // The length check turns away empty or malformed values, so an empty SIM ISO goes on
            // to the next source.
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode.toLowerCase();
            }

            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // try to find the home country for a CDMA phone
                countryCode = getCdmaHomeCountry();
            } else {
                countryCode = telephonyManager.getNetworkCountryIso();
            }
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode.toLowerCase();
            }
        }

        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N) {
            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        else{
            //noinspection deprecation
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }

        // A language-only locale gives an empty country, which fails this check, so "us" is
        // returned.
        if (countryCode != null && countryCode.length() == 2) {
            return countryCode.toLowerCase();
        }

        return "us";
    }
}
