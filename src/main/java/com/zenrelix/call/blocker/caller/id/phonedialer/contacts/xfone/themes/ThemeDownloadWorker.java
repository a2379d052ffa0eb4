/*
 * Runs a theme download as one-time background work through WorkManager. enqueue serializes a
 * LorbeRex to JSON, puts it in the input data, and asks for expedited work, which runs as normal
 * work when the expedited quota is used up. doWork reads the same key back and passes the rebuilt
 * object to ThemeManager. getForegroundInfoAsync supplies the notification that WorkManager shows
 * if it runs the expedited job as a foreground service.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;

import app.calls.NotificationChannels;

import logging.Logger;
import com.google.common.util.concurrent.Futures;

public class ThemeDownloadWorker extends Worker {
    public ThemeDownloadWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue(Context context, LorbeRex lorbeRex) {
        // The theme is passed as a JSON string because WorkManager input data holds only simple
        // values.
        String temp = new Gson().toJson(lorbeRex);

        Data inputData = new Data.Builder()
                .putString("theme_key", temp)
                .build();
        WorkRequest downloadWorkRequest =
                new OneTimeWorkRequest.Builder(ThemeDownloadWorker.class)
                        .setInputData(inputData)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .build();

        WorkManager
                .getInstance(context)
                .enqueue(downloadWorkRequest);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            String temp = getInputData().getString("theme_key");
            LorbeRex theme = new Gson().fromJson(temp, LorbeRex.class);

            ThemeManager.getInstance().downloadThemeFiles(theme);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        return Result.success();
    }

    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        Context context = getApplicationContext();

        Intent mainIntent = new Intent(context, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);

        // The themes channel is set up before the notification that posts to it is built.
        NotificationChannels.getInstance(context).setupThemesChannel();

        Notification notification = new NotificationCompat.Builder(context, "channel_05")
                .setSmallIcon(R.drawable.set_theme)
                .setContentTitle(context.getString(R.string.in_app_name))
                .setContentText(context.getString(R.string.downloading_theme))
                .setContentIntent(pendingIntent)
                .build();

        // Returned as an already-completed future, because the notification is built
        // synchronously.
        return Futures.immediateFuture(new ForegroundInfo(102399, notification));
    }
}
