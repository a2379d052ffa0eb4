/*
 * Keeps the app-wide, lazily created set of call-screen themes in memory and decides which theme a
 * phone number should show. Theme JSON comes from the server through refreshThemes and
 * ThemeFetcher. When no list is loaded yet, it comes from the JSON saved in ThemePrefs, and
 * failing that from the bundled raw resource. parseThemes and indexThemes turn it into a list plus
 * id and category maps, where ids 1 and 2 map to built-in themes unless a listed theme uses those
 * ids. getThemeForPhone checks an LruMap sized 12 by number, then a contact record, then the saved
 * theme. Media files for each theme live under files/theme/<id>/.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;

import com.orm.SugarRecord;
import app.call.FileUtils2;
import app.call.LruMap;
import tasks.TaskRunner;
import app.lorberex.VideoCache;

import logging.Logger;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ThemeManager {
    /**
     * Created on the first getInstance call; every caller then shares its lists and maps.
     */
    public static ThemeManager instance;
    /**
     * Empty until parseThemes or applyLoadedData fills it; loadThemes and refreshThemes take an
     * empty list as the signal to load from storage.
     */
    public List<LorbeRex> themes = new ArrayList<>(10);
    /**
     * Includes the built-in entries for ids 1 and 2; getThemeById reads it after calling
     * loadThemes.
     */
    public Map<Integer, LorbeRex> themeMap = new HashMap<>(10);

    /**
     * Holds only themes found through a contact record, keyed by the phone number exactly as
     * passed in; clearCache empties it.
     */
    public final LruMap<String, LorbeRex> themeCache = new LruMap<>(12);
    public List<LorbeRex> themesById = new ArrayList<>(10);
    /**
     * Null or empty makes getThemesByPopularity rebuild it from themes.
     */
    public List<LorbeRex> themesByPopularity = null;
    /**
     * Stays null until a parse or a fetch has indexed the list.
     */
    public Map<String, List<LorbeRex>> themesByCategory = null;

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }
    /**
     * A number starting with '+' comes back unchanged; otherwise leading '0' characters are
     * dropped, so "0044123" gives "44123" and "000" gives an empty string. An empty input throws
     * from charAt(0).
     */
    public static String stripLeadingZeros(String number) {
        if ((number.charAt(0) == '+')) {
            return number;
        } else {
            for (int i = 0; i < number.length(); i++) {
                if (number.charAt(i) != '0') {
                    return number.substring(i);
                }
            }
            return "";
        }
    }

    /**
     * Callback for a background fetch. A null result (no context, or a status other than 200)
     * keeps the current data. Otherwise every list and map is replaced and a local broadcast is
     * sent. After this, themes and themesById refer to the same list object.
     */
    private void applyLoadedData(Context context, ThemeData data) {
        if (data != null) {
            this.themes = data.themes;
            themesById = data.themes;
            themesByPopularity = data.themesByPopularity;
            this.themeMap = data.themesById;
            themesByCategory = data.themesByCategory;
            broadcastThemesLoaded(context);
        }
    }

    /**
     * Builds the id map without categories; the defaults go in first, so a listed theme whose id
     * is 1 or 2 replaces the built-in entry.
     */
    public Map<Integer, LorbeRex> buildThemeMap(Context context, List<LorbeRex> themes) {
        Map<Integer, LorbeRex> themeMap = new HashMap<>(themes.size() + 3);

        LorbeRex defaultTheme = getDefaultTheme(context);
        themeMap.put(1, defaultTheme);
        themeMap.put(2, defaultTheme);

        for (LorbeRex theme : themes) {
            themeMap.put(theme.getId(), theme);
        }
        return themeMap;
    }

    /**
     * Sorts the passed list itself into descending id order and returns that same list, so anyone
     * holding the list sees the new order.
     */
    public List<LorbeRex> sortById(ArrayList<LorbeRex> themes) {
        List<LorbeRex> sorted = (List<LorbeRex>) themes.clone();
        Collections.sort(themes, (t1, t2) -> compareById(t1, t2));
        return themes;
    }

    /**
     * Unlike sortById, this sorts a shallow copy and leaves the order of the passed list alone;
     * the copy runs from highest popularity down, with missing values last.
     */
    public List<LorbeRex> sortByPopularity(ArrayList<LorbeRex> themes) {
        List<LorbeRex> sorted = (List<LorbeRex>) themes.clone();
        Collections.sort(sorted, (t1, t2) -> comparePopularity(t1, t2));
        return sorted;
    }

    /**
     * Replaces the themes list and indexes it by id and category, as a fetch does. The sorted lists
     * are left as they are; an empty one is built on its next read. Null or empty JSON keeps the
     * current list.
     */
    public final synchronized void parseThemes(Context context, String jsonThemes) {
        if (TextUtils.isEmpty(jsonThemes)) {
            Logger.error("Call screen themes json empty!!!");
            return;
        }

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<LorbeRex>>(){}.getType();
        // Malformed JSON makes Gson throw here. loadThemes lets the exception reach its caller,
        // while refreshThemes catches and logs it.
        List<LorbeRex> parsedThemes = gson.fromJson(jsonThemes, listType);
        this.themes = parsedThemes;
        ThemeData data = new ThemeData();
        data.themes = parsedThemes;
        indexThemes(context, data);
        this.themeMap = data.themesById;
        themesByCategory = data.themesByCategory;
    }

    /**
     * Removes the video and image that downloadThemeFiles stores under files/theme/<id>/, using
     * the names FileUtils2 derives from each URI. A missing file is skipped, and the directory
     * itself stays.
     */
    public void deleteThemeFiles(Context context, LorbeRex theme) {
        String fileName;

        fileName = FileUtils2.getFileName(theme.getLorbeRexVideo());
        File videoFile = new File(context.getFilesDir() + "/theme/" + theme.getId().toString() + "/" + fileName);
        if (videoFile.exists()) {
            videoFile.delete();
        }

        fileName = FileUtils2.getFileName(theme.getImageUri());
        File imageFile = new File(context.getFilesDir() + "/theme/" + theme.getId().toString() + "/" + fileName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
    }

    /**
     * The saved time is what refreshThemes compares against its five-second window; empty JSON
     * stores neither the JSON nor the time.
     */
    public void saveThemesJson(Context context, String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                ThemePrefs.saveLastFetchTime(context, System.currentTimeMillis());
                ThemePrefs.saveThemesJsonString(context, json);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Blocks the calling thread: the video download and Glide's submit().get() both wait for the
     * network, and Glide refuses get() on the main thread. mkdir creates one level at a time, so
     * files/theme is made before the folder for the id.
     */
    public void downloadThemeFiles(LorbeRex theme) {
        Context context = CallMasterApp.getAppContext();

        File appFilesDir = new File(context.getFilesDir(), "theme");
        if (!appFilesDir.exists()) {
            appFilesDir.mkdir();
        }
        File themeFilesDir = new File(appFilesDir, theme.getId().toString());
        if (!themeFilesDir.exists()) {
            themeFilesDir.mkdir();
        }
        String videoFileName = FileUtils2.getFileName(theme.getLorbeRexVideo());
        String imageFileName = FileUtils2.getFileName(theme.getImageUri());

        try {
            // Download again only when the local copy is missing or too small
            File videoFile = new File(themeFilesDir, videoFileName);
            // A missing file has length 0, so the 102400-byte (100 KiB) bound also covers absence;
            // a 50000-byte partial video, for example, is fetched again.
            if (videoFile.length() < 102400L) {
                VideoCache.cacheVideoToFile(context, theme.getLorbeRexVideo(), videoFile);
            }

            File imageFile = new File(themeFilesDir, imageFileName);
            // An image under 2048 bytes is fetched through Glide's download cache, and the cached
            // file is copied into the theme folder.
            if (imageFile.length() < 2048L) {
                java.io.File cachedFile = Glide.with(context)
                        .downloadOnly()
                        .load(theme.getImageUri())
                        .submit()
                        .get();

                FileUtils2.copyFile(cachedFile, imageFile);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only receivers registered with LocalBroadcastManager for "call_themes_loaded_broadcast" get
     * this broadcast; system-wide receivers do not.
     */
    public final void broadcastThemesLoaded(Context context) {
        Logger.debug("Broadcasting CALL_THEMES_LOADED loaded message");
        Intent intent = new Intent("call_themes_loaded_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Fills data.themesById and data.themesByCategory from data.themes without changing the
     * manager's own fields. The defaults go in first under ids 1 and 2, so a theme with either id
     * overrides them. Inside each category the themes keep their list order, and a null category
     * becomes a null key in the HashMap.
     */
    public void indexThemes(Context context, ThemeData data) {
        Map<Integer, LorbeRex> themeMap = new HashMap<>(data.themes.size() + 3);

        LorbeRex defaultTheme = getDefaultTheme(context);
        themeMap.put(1, defaultTheme);
        themeMap.put(2, defaultTheme);
        Map<String, List<LorbeRex>> themesByCategory = new HashMap<>(3);

        for (LorbeRex theme : data.themes) {
            themeMap.put(theme.getId(), theme);
            List<LorbeRex> themeList = themesByCategory.get(theme.category);
            if (themeList == null) {
                themeList = new ArrayList<>(3);
                themesByCategory.put(theme.category, themeList);
            }
            themeList.add(theme);
        }

        data.themesById = themeMap;
        data.themesByCategory = themesByCategory;
    }

    /**
     * Builds the built-in theme with id 1 from packaged resources addressed by android.resource
     * URIs, with media type VIDEO. Each call returns a new object.
     */
    public final LorbeRex createDefaultTheme(Context context) {
        String mediaUri = "android.resource://" + context.getPackageName() + "/2131886083";
        String thumbUri = "android.resource://" + context.getPackageName() + "/2131231212";
        String previewUri = "android.resource://" + context.getPackageName() + "/2131231213";
        return new LorbeRex(
                1,
                thumbUri,
                mediaUri,
                null,
                null,
                previewUri,
                MediaType.VIDEO.getValue(),
                1,
                1,
                null,
                null,
                false);
    }

    /**
     * A resolved theme mode of 1 selects the id-1 theme; any other mode gives the id-2 theme.
     */
    public LorbeRex getDefaultTheme(Context context) {
        int themeMode = AppSettings.getResolvedThemeMode(context);
        if (themeMode != 1) {
            return createFallbackTheme(context);
        } else {
            return createDefaultTheme(context);
        }
    }

    /**
     * A type of 1 gives the id-1 theme and every other value gives the id-2 theme; ThemePrefs
     * calls this only with 1 or 2.
     */
    public LorbeRex getThemeForType(Context context, int themeType) {
        if (themeType == 1) {
            return createDefaultTheme(context);
        } else {
            return createFallbackTheme(context);
        }
    }

    /**
     * Same shape as createDefaultTheme, but with id 2, different resources, and the last
     * constructor argument set to true.
     */
    public final LorbeRex createFallbackTheme(Context context) {
        String mediaUri = "android.resource://" + context.getPackageName() + "/2131886084";
        String thumbUri = "android.resource://" + context.getPackageName() + "/2131231490";
        String previewUri = "android.resource://" + context.getPackageName() + "/2131231491";
        return new LorbeRex(
                2,
                thumbUri,
                mediaUri,
                null,
                null,
                previewUri,
                MediaType.VIDEO.getValue(),
                1,
                1,
                null,
                null,
                true);
    }

    public final String readThemesFromRaw(Context context) {
        try (InputStream is = context.getResources().openRawResource(R.raw.callthemes);
             Scanner sc = new Scanner(is)) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // resource. An empty resource makes next() throw, which is logged and gives null, as
            // does any read error.
            return sc.useDelimiter("\\A").next();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * When no list is in memory, this parses the saved JSON, or the bundled JSON if none is saved.
     * It then builds the id map if that is still empty. If both sources are empty, parseThemes
     * returns early and themes stays empty, but themeMap still gets the two built-in entries.
     */
    public List<LorbeRex> loadThemes(Context context) {
        if (themes.isEmpty()) {
            String savedThemesJson = ThemePrefs.getSavedThemesJson(context);
            if (TextUtils.isEmpty(savedThemesJson)) {
                savedThemesJson = readThemesFromRaw(context);
            }
            parseThemes(context, savedThemesJson);
        }

        if (themeMap.isEmpty()) {
            themeMap = buildThemeMap(context, themes);
        }

        return themes;
    }

    /**
     * When themesById is empty, this sorts themes in place and keeps that same object, so both
     * fields become one list in descending id order. It relies on themes being an ArrayList, which
     * the Gson type token in parseThemes produces.
     */
    public List<LorbeRex> getThemesById() {
        if (themesById.size() == 0) {
            themesById = sortById((ArrayList<LorbeRex>) themes);
        }
        return themesById;
    }

    /**
     * The popularity list is rebuilt whenever it is null or empty. If themes is also empty, the
     * copy is empty, so the call falls through to getThemesById, which returns an empty list as
     * well.
     */
    public List<LorbeRex> getThemesByPopularity() {
        if (themesByPopularity == null || themesByPopularity.size() == 0) {
            themesByPopularity = sortByPopularity((ArrayList<LorbeRex>) themes);
        }
        if (themesByPopularity != null && themesByPopularity.size() > 0) {
            return themesByPopularity;
        }

        return getThemesById();
    }

    /**
     * The inverse of getDefaultTheme: mode 1 gives the id-2 theme, and any other mode gives the
     * id-1 theme.
     */
    public LorbeRex getAlternateDefaultTheme(Context context) {
        int themeMode = AppSettings.getResolvedThemeMode(context);
        if (themeMode == 1) {
            return createFallbackTheme(context);
        } else {
            return createDefaultTheme(context);
        }
    }

    /**
     * May read preferences or resources on the calling thread through loadThemes; an id that is
     * not in the map gives null.
     */
    public LorbeRex getThemeById(Context context, Integer themeId) {
        loadThemes(context);
        return themeMap.get(themeId);
    }

    /**
     * For a number like "00123", the contact query pattern becomes "%123", so a stored "+44123" or
     * "0123" matches too. Only themes found through a contact are cached, so the saved-theme
     * fallback is read from preferences again on every call.
     */
    public LorbeRex getThemeForPhone(Context context, String phoneNumber) {
        LorbeRex theme = themeCache.get(phoneNumber);
        if (theme != null) {
            // Found in cache
            return theme;
        }

        // A null number, or one equal to the localized "unknown" string, skips the contact lookup
        // and goes straight to the saved theme.
        if (phoneNumber != null && !context.getString(R.string.unknown).equals(phoneNumber)) {
            try {
                String fixedNumber = stripLeadingZeros(phoneNumber);

                // Match stored numbers ending with the stripped number
                List<ContactSettings> contacts = SugarRecord.find(
                        ContactSettings.class,
                        "phone_number like ?",
                        new String[]{"%" + fixedNumber});
                if (contacts != null && contacts.size() > 0) {
                    // Only the first matching row counts. An id that is null, zero or negative, or
                    // that is missing from themeMap, leaves theme null.
                    Integer themeId = contacts.get(0).getLorbeRexId();
                    if (themeId != null && themeId > 0) {
                        theme = getThemeById(context, themeId);
                    }
                }
            } catch (Exception e) {
                // Any failure during lookup, including a database error or an empty number in
                // stripLeadingZeros, falls through to the saved theme.
                Logger.logException(e);
            }
        }

        if (theme == null) {
            theme = ThemePrefs.getSavedTheme(context);
        } else {
            // Save to in memory cache
            themeCache.put(phoneNumber, theme);
        }

        return theme;
    }

    /**
     * Returns the path that downloadThemeFiles writes the image to, without creating folders or
     * checking that the file exists.
     */
    public File getImageFile(Context context, LorbeRex theme) {
        String fileName;
        fileName = FileUtils2.getFileName(theme.getImageUri());
        return new File(context.getFilesDir() + "/theme/" + theme.getId().toString() + "/" + fileName);
    }

    /**
     * Unlike getImageFile, this creates files/theme and the folder for the id if they are missing,
     * but never the video file itself.
     */
    public File getVideoFile(Context context, LorbeRex theme) {
        File appFilesDir = new File(context.getFilesDir(), "theme");
        if (!appFilesDir.exists()) {
            appFilesDir.mkdir();
        }
        File themeFilesDir = new File(appFilesDir, theme.getId().toString());
        if (!themeFilesDir.exists()) {
            themeFilesDir.mkdir();
        }
        String videoFileName = FileUtils2.getFileName(theme.getLorbeRexVideo());

        return new File(themeFilesDir, videoFileName);
    }

    /**
     * The fetch result arrives later through applyLoadedData. Only a saved 200 body updates the
     * last-fetch time, so failed fetches do not hold back the next try. On first run the stored
     * time is 0, so a fetch always starts. Meanwhile an empty in-memory list is filled
     * synchronously from the saved or bundled JSON, and the fetched data replaces it when it
     * lands.
     */
    public void refreshThemes(Context context) {
        try {
            long lastFetch = ThemePrefs.getLastFetchTime(context);
            // Fetch again only when the last fetch is older than 5 seconds
            if (System.currentTimeMillis() - lastFetch > 5 * 1000) {
                new TaskRunner().executeAsync(new ThemeFetcher(context),
                        (ThemeData data) -> applyLoadedData(context, data));

            }
            if (themes.isEmpty()) {
                String savedThemesJson = ThemePrefs.getSavedThemesJson(context);
                if (TextUtils.isEmpty(savedThemesJson)) {
                    savedThemesJson = readThemesFromRaw(context);
                }
                parseThemes(context, savedThemesJson);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Arguments are reversed to give descending order. A theme without an id or a popularity
     * sorts last.
     */
    public static int compareById(LorbeRex theme1, LorbeRex theme2) {
        return Objects.compare(theme2.getId(), theme1.getId(), Comparator.nullsFirst(Comparator.naturalOrder()));
    }

    /**
     * Uses the same reversed, nulls-last scheme as compareById: popularities 5, null and 9 sort to
     * 9, 5, null.
     */
    public static int comparePopularity(LorbeRex theme1, LorbeRex theme2) {
        return Objects.compare(theme2.getPopularity(), theme1.getPopularity(), Comparator.nullsFirst(Comparator.naturalOrder()));
    }

    /**
     * Drops only the per-number results, so the next getThemeForPhone call queries the contact
     * records again; the lists and maps stay as they are.
     */
    public void clearCache() {
        themeCache.clear();
    }

    public Map<String, List<LorbeRex>> getThemesByCategory() {
        return themesByCategory;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<LorbeRex> getThemes() {
        return themes;
    }

    public boolean isDefaultTheme(LorbeRex theme) {
        return theme.isDefaulTheme();
    }
}
