package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SpamReportingWork extends Worker {
    /**
     * The report is sent as soon as the worker is constructed, using the string under
     * "json_data_key". A missing key yields null data.
     */
    public SpamReportingWork(Context context, WorkerParameters params) {
        super(context, params);
        String data = getInputData().getString("json_data_key");
        CallLogSync client = new CallLogSync(context);
        client.onReportSent(data);
    }

    // The report is handed over in the constructor; no result is produced here.
    @Override
    public ListenableWorker.Result doWork() {
        return null;
    }
}
