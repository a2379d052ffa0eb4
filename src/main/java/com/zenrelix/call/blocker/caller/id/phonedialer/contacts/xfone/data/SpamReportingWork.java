package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SpamReportingWork extends Worker {
    public SpamReportingWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Sends the report stored under "json_data_key" to the spam server. The work fails when the
     * server does not take it.
     */
    @Override
    public ListenableWorker.Result doWork() {
        String data = getInputData().getString("json_data_key");
        CallLogSync client = new CallLogSync(getApplicationContext());
        return client.sendReport(data) ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
    }
}
