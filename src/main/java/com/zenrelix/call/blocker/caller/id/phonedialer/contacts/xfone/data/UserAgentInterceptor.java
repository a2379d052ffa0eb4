/*
 * OkHttp interceptor that copies each outgoing request and sets its User-Agent header to a string
 * describing the app version, installer and device, built on first use and then reused.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import logging.Logger;

public class UserAgentInterceptor implements Interceptor {
    public final Context context;
    /**
     * Static, so the first interceptor to run builds the value from its own context and every
     * later instance reuses it.
     */
    public static String userAgent;

    public UserAgentInterceptor(Context c) {
        context = c;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Request.Builder builder = originalRequest.newBuilder();

        // computed once and shared by all instances
        if (userAgent == null) {
            userAgent = buildUserAgent();
        }

        // Replaces each character other than tab and printable ASCII 0x20 to 0x7E with '?', since
        // OkHttp rejects header values containing such characters; a model name like "Téléphone"
        // becomes "T?l?phone".
        builder.header("User-Agent", userAgent.replaceAll("[^\\t\\x20-\\x7e]", "?"));

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }

    /**
     * Produces the form "<name> / <versionName>(<versionCode>); <installer>; (<manufacturer>;
     * <model>; SDK <sdkInt>; Android <release>)", with placeholder text when the package info
     * lookup fails and "StandAloneInstall" when no installer is recorded. An exception outside the
     * package lookup returns the fixed fallback string instead.
     */
    public final String buildUserAgent() {
        try {
            Context c = context;
            String app_ver = "nameNotFound";
            String app_ver_code = "versionCodeNotFound";
            PackageManager pm = c.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
                app_ver = pi.versionName;
                app_ver_code = String.valueOf(pi.versionCode);
            } catch (Exception ex) {
                Logger.error(ex);
            }
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String sdk_ver = String.valueOf(Build.VERSION.SDK_INT);
            String release_ver = Build.VERSION.RELEASE;
            String installerName;
            installerName = pm.getInstallerPackageName(c.getPackageName());
            if (TextUtils.isEmpty(installerName)) {
                installerName = "StandAloneInstall";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("CallGate / ");
            sb.append(app_ver);
            sb.append("(");
            sb.append(app_ver_code);
            sb.append(")");
            sb.append("; ");
            sb.append(installerName);
            sb.append("; ");
            sb.append("(");
            sb.append(manufacturer);
            sb.append("; ");
            sb.append(model);
            sb.append("; ");
            sb.append("SDK");
            sb.append(" ");
            sb.append(sdk_ver);
            sb.append(";");
            sb.append(" ");
            sb.append("Android");
            sb.append(" ");
            sb.append(release_ver);
            sb.append(")");

            return sb.toString();
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return "CallMaster / Android";
    }
}
