/*
 * Tells whether the device's brand or uppercased manufacturer matches fixed strings, which
 * configure uses to special-case audio setup.
 */
package app.calls;

import android.os.Build;

public class DeviceUtils {
    public static boolean isNokiaOrHmd() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        return brand.equalsIgnoreCase("NOKIA") || manufacturer.startsWith("HMD GLOBAL");
    }
}
