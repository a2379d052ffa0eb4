package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import logging.Logger;

/**
 * Makes sure the CallManager instance exists and shows the missed calls not yet seen again. A
 * failure is logged and success is still returned, so WorkManager never retries the job.
 */
public class BootCallNotifierWork extends Worker {
    public BootCallNotifierWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            CallManager.getInstance(getApplicationContext()).callAnnouncer.showUnseenMissedCalls();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ListenableWorker.Result.success();
    }
}
