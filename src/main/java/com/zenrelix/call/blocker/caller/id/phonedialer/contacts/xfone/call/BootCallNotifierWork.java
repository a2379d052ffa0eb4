package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import logging.Logger;

/**
 * Only makes sure the CallManager instance exists. A failure is logged and success is still
 * returned, so WorkManager never retries the job.
 */
public class BootCallNotifierWork extends Worker {
    public BootCallNotifierWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            CallManager.getInstance(getApplicationContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ListenableWorker.Result.success();
    }
}
