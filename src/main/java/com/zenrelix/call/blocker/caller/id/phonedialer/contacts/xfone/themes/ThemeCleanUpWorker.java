/*
 * Deletes a call theme's files in the background once nothing refers to the theme. enqueue
 * serializes the theme to JSON with Gson and schedules a one-time WorkManager job that carries it
 * under "theme_key". doWork parses the theme back and calls ThemeManager.deleteThemeFiles only
 * when isThemeInUse finds it is neither the saved theme nor set on any ContactSettings row.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemePrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;

import java.util.List;

import logging.Logger;

public class ThemeCleanUpWorker extends Worker {
    public ThemeCleanUpWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue(Context context, LorbeRex themeItem) {
        String itemContent = new Gson().toJson(themeItem);
        Data data = new Data.Builder()
                .putString("theme_key", itemContent)
                .build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ThemeCleanUpWorker.class);
        WorkRequest request = builder.setInputData(data).build();
        WorkManager.getInstance(context).enqueue(request);
    }

    /**
     * Returns true when the id equals the saved theme's id, or when a ContactSettings row has it
     * as call_theme_id; the limit "1" stops the query at the first match. Any exception also
     * returns true, so on error the files are kept.
     */
    public final boolean isThemeInUse(Context context, Integer themeId) {
        try {
            LorbeRex defaultLorbeRex = ThemePrefs.getSavedTheme(context);
            if (themeId.equals(defaultLorbeRex.getId())) {
                return true;
            }
            List<ContactSettings> results = SugarRecord.find(ContactSettings.class, "call_theme_id = ?",
                    new String[]{themeId.toString()}, null, null, "1");
            return results != null && results.size() != 0;
        } catch (Exception e) {
            Logger.logException(e);
        }

        return true;
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            Context context = getApplicationContext();

            String content = getInputData().getString("theme_key");

            LorbeRex theme = new Gson().fromJson(content, LorbeRex.class);

            if (!isThemeInUse(context, theme.getId())) {
                ThemeManager.getInstance().deleteThemeFiles(context, theme);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Success is reported even when parsing or deletion throws, so WorkManager does not retry
        // this job.
        return ListenableWorker.Result.success();
    }
}
