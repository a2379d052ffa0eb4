/*
 * On any broadcast it receives, starts the caller ID service unless CallerIdPolicy says to skip
 * it, then enqueues a one-time BootCallNotifierWork job through WorkManager.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.BootCallNotifierWork;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import util.CallerIdPolicy;
import timber.log.Timber;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is logged as a warning. If starting the service throws, the work request
        // is not enqueued.
        try {
            if (!CallerIdPolicy.shouldSkipService(context)) {
                CallerIdService.startCallerIdService(context);
            }
            OneTimeWorkRequest workRequest = OneTimeWorkRequest.from(BootCallNotifierWork.class);
            WorkManager.getInstance(context).enqueue(workRequest);
        } catch (Exception e) {
            Timber.w(e);
        }
    }
}
