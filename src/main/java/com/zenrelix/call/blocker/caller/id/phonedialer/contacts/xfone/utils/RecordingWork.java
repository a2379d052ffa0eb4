/*
 * Runs call recording as a one-time expedited WorkManager job. enqueueRecording copies the phone
 * number and call type from an Intent into the work's input data and keeps the request id in a
 * static field. doWork turns that data back into an Intent, starts the recorder built in the
 * constructor, then waits until the work is stopped. cancelRecording cancels the kept request,
 * which leads to onStopped and so to recorder.onDestroy.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils;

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
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.calls.NotificationChannels;

import app.call.CallRecordService;

import logging.Logger;

import java.util.UUID;
import com.google.common.util.concurrent.Futures;

public class RecordingWork extends Worker {
    /**
     * Holds only the most recent request, shared by the whole process: a second enqueue overwrites
     * it, so cancelRecording can then reach just the newer one.
     */
    public static UUID workId = null;
    public CallRecordService recorder;

    public RecordingWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        // Each worker instance gets its own recorder, initialised before doWork or onStopped can
        // use it.
        recorder = new CallRecordService();
        recorder.init(context);
    }

    public static void enqueueRecording(Context context, Intent intent) {
        Data inputData;
        // A missing extra is stored as null. A null intent, or one without extras, gives empty
        // input data, and doWork then reads null for both values.
        if (intent != null && intent.getExtras() != null) {
            String phoneNumber = (String) intent.getExtras().get("phonenumber");
            String callType = (String) intent.getExtras().get("calltype");
            inputData = new Data.Builder()
                    .putString("phonenumber", phoneNumber)
                    .putString("calltype", callType)
                    .build();
        } else {
            inputData = new Data.Builder()
                    .build();
        }

        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(RecordingWork.class)
                        .setInputData(inputData)
                        .setExpedited(OutOfQuotaPolicy.DROP_WORK_REQUEST)
                        .build();
        workId = workRequest.getId();
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    public static void cancelRecording(Context context) {
        try {
            // Clearing the id after cancelling makes a second call do nothing; failures are
            // logged, not thrown.
            if (workId != null) {
                WorkManager.getInstance(context).cancelWorkById(workId);
                workId = null;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }

    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Intent intent = new Intent();
        String phoneNumber = getInputData().getString("phonenumber");
        String callType = getInputData().getString("calltype");

        intent.putExtra("phonenumber", phoneNumber);
        intent.putExtra("calltype", callType);
        recorder.onStart(intent);
        // The recording lasts until cancelRecording stops this work; onStopped then stops and
        // saves it.
        while (!isStopped()) {
            try {
                // Polls every 200 ms. An interrupt also ends the wait, and both paths report
                // success.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        return ListenableWorker.Result.success();
    }


    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // WorkManager asks for this notification when it runs the expedited work as a foreground
        // service; tapping it opens MainActivity.
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationChannels notificationChannels = NotificationChannels.getInstance(context);
        // Channel setup runs before the notification for channel_01 is built.
        notificationChannels.setupRecordingChannel();
        Notification notification;
        notification = new NotificationCompat.Builder(context, "channel_01")
                .setSmallIcon(R.drawable.record_notification)
                .setContentTitle(context.getString(R.string.in_app_name))
                .setContentText(context.getString(R.string.recording_call))
                .setContentIntent(pendingIntent)
                .build();

        return Futures.immediateFuture(new ForegroundInfo(102400, notification));
    }

    @Override
    public void onStopped() {
        recorder.onDestroy();
    }


}
