/*
 * Downloads the theme list as a Callable and sends the app's package name as the "pkg" query
 * parameter. The body of a 200 response is saved through ThemeManager, then parsed with Gson into
 * a list. That list is sorted in place by id, copied into a list sorted by popularity, and indexed
 * by id and category. Any other status returns null. Only the application context is held, and
 * only weakly; if it has been collected, CallMasterApp's context is used instead.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;

import app.call.JsonDownloader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ThemeFetcher implements Callable<ThemeData> {
    public final WeakReference<Context> contextRef;

    public ThemeFetcher(Context context) {
        // Storing the application context, not the caller's context, keeps an Activity from being
        // held by the task.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * The themes server's URL, for the list and the votes: the system property "xfone.themes.url",
     * by default the stand-in server on this machine (README).
     */
    public static String getThemesUrl() {
        return System.getProperty("xfone.themes.url", "http://127.0.0.1:8089/default/themes");
    }

    @Override
    public ThemeData call() {
        Context context = contextRef.get();
        if (context == null) {
            context = CallMasterApp.getAppContext();
        }
        if (context == null) {
            return null; // No context available
        }

        JsonDownloader downloader = new JsonDownloader();
        Map<String, String> queryParams = new HashMap<>(1);
        queryParams.put("pkg", context.getPackageName());
        String themesUrl = getThemesUrl();
        JsonDownloader.DownloadResult result = downloader.download(themesUrl, queryParams);
        String downloadResult = null;
        // Any status other than 200 leaves downloadResult null, so call() returns null and the
        // saved JSON stays untouched.
        if (result.statusCode == 200) {
            downloadResult = result.body;
        }

        ThemeData data = null;

        if (downloadResult != null) {
            // The raw JSON is saved before it is parsed, so a body that Gson then rejects is still
            // stored and later read by loadThemes and refreshThemes.
            ThemeManager.getInstance().saveThemesJson(context, downloadResult);
            Type listType = new TypeToken<ArrayList<LorbeRex>>(){}.getType();
            data = new ThemeData();
            data.themes = new Gson().fromJson(downloadResult, listType);

            // sortById reorders data.themes itself into descending id order, while
            // sortByPopularity returns a separate sorted copy.
            ThemeManager.getInstance().sortById((ArrayList<LorbeRex>) data.themes);
            data.themesByPopularity = ThemeManager.getInstance().sortByPopularity((ArrayList<LorbeRex>) data.themes);
            ThemeManager.getInstance().indexThemes(context, data);

        }

        return data;
    }
}
