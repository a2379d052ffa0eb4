/*
 * Builds ad requests for the Mobile Ads library and supplies the helpers around them: picking an
 * AdSize from a profile's banner-size name, and, when debug settings are on, registering this
 * device as a test device first. The test-device id is the upper-case MD5 hex of the ANDROID_ID
 * setting, or a fixed id when build properties look like an emulator. buildRequest calls
 * hashedAndroidId, which uses isEmulator and md5Hex; all methods are static and keep no state.
 */
package ads.loader;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.overlay.DebugSettings;

import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.models.BannerSize;

import kotlin.collections.CollectionsKt;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import kotlin.jvm.internal.Intrinsics;

import java.security.MessageDigest;
import java.util.Locale;

public final class AdRequestUtils {

    /*
    In debug mode a test device configuration is applied; a plain ad request is returned
     */
    public static final AdManagerAdRequest buildRequest(Context context, AdProfileModel adProfileModel) {
        // These Kotlin-style checks throw on a null argument before anything is configured or
        // built.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adProfileModel, "adProfileModel");

        // The configuration is set globally on MobileAds, so in debug mode it affects every later
        // request, not only the one built here.
        if (DebugSettings.INSTANCE.isEnabled()) {

            // The id list always holds exactly one entry, whatever hashedAndroidId returns,
            // including its empty-string result on failure.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(CollectionsKt.listOf(hashedAndroidId(context))).build());
        }

        // Debug and normal mode return the same bare request with no targeting or extras; test
        // mode comes only from the global configuration above.
        AdManagerAdRequest adRequest = (new AdManagerAdRequest.Builder()).build();
        Intrinsics.checkNotNullExpressionValue(adRequest, "Builder().build()");
        return adRequest;


    }

    /*
    Get hashed android id
     */
    @SuppressLint("HardwareIds")
    public static final String hashedAndroidId(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // Emulators get a fixed 32-character upper-case hex id instead of a hash of their
            // ANDROID_ID.
            if (isEmulator()) {
                return "B3EEABB8EE11C2BE770B684D95219ECB";
            } else {
                String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                // A null setting makes this check throw; the catch below turns that into an empty
                // result.
                Intrinsics.checkNotNullExpressionValue(androidId, "getString(context.conten\u2026ttings.Secure.ANDROID_ID)");
                // md5Hex yields lower-case hex, and Locale.ROOT upper-cases it without
                // locale-specific letter rules, e.g. "a1b2" becomes "A1B2".
                String hashed = md5Hex(androidId).toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(hashed, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                return hashed;
            }
        } catch (Exception e) {
            // Any failure gives an empty string rather than an exception.
            return "";
        }
    }

    /*
    Check the banner size to display ad
     */
    public static final AdSize adSizeFor(AdProfileModel adProfileModel) {
        Intrinsics.checkNotNullParameter(adProfileModel, "adProfileModel");
        // The profile holds the enum constant's name, so matching is exact and case-sensitive,
        // e.g. "LARGE_BANNER" gives AdSize.LARGE_BANNER but "large_banner" does not.
        String bannerSize = adProfileModel.getBannerSize();
        AdSize adSize;
        if (Intrinsics.areEqual(bannerSize, BannerSize.MEDIUM_RECTANGLE.name())) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if (Intrinsics.areEqual(bannerSize, BannerSize.STANDARD_BANNER.name())) {
            adSize = AdSize.BANNER;
        } else if (Intrinsics.areEqual(bannerSize, BannerSize.LARGE_BANNER.name())) {
            adSize = AdSize.LARGE_BANNER;
        } else {
            // Any other value, including null or an unknown name, falls back to SMART_BANNER.
            adSize = AdSize.SMART_BANNER;
        }
        Intrinsics.checkNotNullExpressionValue(adSize, "when (adProfileModel.ban\u2026 -> AdSize.SMART_BANNER\n}");
        return adSize;
    }

    /*
    Checks whether a device is an emulator
     */
    public static final boolean isEmulator() {
        // Heuristic over build properties: each test is case-sensitive (ignoreCase false) and the
        // first match returns true.
        String value = Build.FINGERPRINT;
        Intrinsics.checkNotNullExpressionValue(value, "FINGERPRINT");
        if (StringsKt.startsWith(value, "generic", false)) {
            return true;
        }
        Intrinsics.checkNotNullExpressionValue(value, "FINGERPRINT");
        if (StringsKt.startsWith(value, "unknown", false)) {
            return true;
        }
        value = Build.MODEL;
        Intrinsics.checkNotNullExpressionValue(value, "MODEL");
        if (StringsKt.contains(value, "google_sdk", false)) {
            return true;
        }
        Intrinsics.checkNotNullExpressionValue(value, "MODEL");
        if (StringsKt.contains(value, "Emulator", false)) {
            return true;
        }
        Intrinsics.checkNotNullExpressionValue(value, "MODEL");
        if (StringsKt.contains(value, "Android SDK built for x86", false)) {
            return true;
        }
        value = Build.MANUFACTURER;
        Intrinsics.checkNotNullExpressionValue(value, "MANUFACTURER");
        if (StringsKt.contains(value, "Genymotion", false)) {
            return true;
        }
        value = Build.BRAND;
        Intrinsics.checkNotNullExpressionValue(value, "BRAND");
        // A generic brand alone is not enough; the device name must also start with "generic".
        if (StringsKt.startsWith(value, "generic", false)) {
            value = Build.DEVICE;
            Intrinsics.checkNotNullExpressionValue(value, "DEVICE");
            if (StringsKt.startsWith(value, "generic", false)) {
                return true;
            }
        }
        // Last test is an exact product match; a null PRODUCT compares unequal, giving false.
        return Intrinsics.areEqual("google_sdk", Build.PRODUCT);
    }

    /*
    Generate md5 hash for a given string
     */
    public static final String md5Hex(String s) {
        Intrinsics.checkNotNullParameter(s, "s");

        try {
            // MD5 gives 16 bytes, so a successful result is always 32 lower-case hex characters.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = s.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            digest.update(bytes);
            byte[] hash = digest.digest();
            StringBuffer hexString = new StringBuffer();
            int length = hash.length;

            for (int i = 0; i < length; ++i) {
                // Masking with 255 turns the signed byte into 0..255, e.g. byte -1 gives "ff"
                // instead of "ffffffff".
                String hex = Integer.toHexString(hash[i] & 255);

                // left-pad single digit bytes with a zero
                while (hex.length() < 2) {
                    hex = '0' + hex;
                }

                hexString.append(hex);
            }

            String result = hexString.toString();
            Intrinsics.checkNotNullExpressionValue(result, "hexString.toString()");
            return result;
        } catch (Exception e) {
            // On failure the trace is printed and an empty string returned, which hashedAndroidId
            // passes on after upper-casing.
            e.printStackTrace();
            return "";
        }

    }
}
