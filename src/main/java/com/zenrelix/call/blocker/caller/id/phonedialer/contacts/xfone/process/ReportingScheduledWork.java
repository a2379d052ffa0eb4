/*
 * Reports how long ago the app was first launched, using a chain of one-time work requests.
 * scheduleNext queues a run for the next 06:00 local time. Each doWork run reports an event named
 * DAY_ followed by the number of whole days since first launch, then calls scheduleNext again to
 * queue the next day's run.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.process;

import app.resources.ErrorReporter;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.FirstLaunchStore;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ReportingScheduledWork extends Worker {

    public ReportingScheduledWork(Context context,
                                  WorkerParameters workerParams) {
        super(context, workerParams);

    }


    public static void scheduleNext(Context context) {

        Calendar currentTime = Calendar.getInstance();

        Calendar targetTime = Calendar.getInstance();
        targetTime.set(Calendar.HOUR_OF_DAY, 6);
        targetTime.set(Calendar.MINUTE, 0);
        targetTime.set(Calendar.SECOND, 0);

        if (targetTime.before(currentTime)) {
            // If the target time has already passed today, add one day to target
            targetTime.add(Calendar.HOUR_OF_DAY, 24);
        }

        // For example, at 07:30 today's 06:00 has already passed, so the target moves to tomorrow
        // and the delay is 22.5 hours in milliseconds.
        long milliSecondsToFirstRun = targetTime.getTimeInMillis() - currentTime.getTimeInMillis();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ReportingScheduledWork.class)
                .setInitialDelay(milliSecondsToFirstRun, TimeUnit.MILLISECONDS)
                .build();
        WorkManager.getInstance(context).enqueue(workRequest);

    }

    @Override
    public Worker.Result doWork() {

        try {
            Context context = getApplicationContext();
            long firstLaunch = FirstLaunchStore.getFirstLaunchTime(context);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // With a stored first-launch time of 0 or less nothing is reported, but the next run
            // is still scheduled.
            if ((firstLaunch > 0) && (currentTime > 0)) {
                long diffMilli = currentTime - firstLaunch;

                long numHours = diffMilli / (1000 * 60 * 60);
                long numDays = numHours / 24;
                // For example, 47 hours gives 1 day with 23 hours left over, which rounds up to
                // DAY_2. 50 hours gives DAY_2 with no rounding, and 20 hours gives 0 days and no
                // event.
                if (numHours % 24 > 22) {
                    // count an almost complete day as a full one
                    numDays++;
                }

                if (numDays > 0) {
                    StringBuilder sb = new StringBuilder("DAY_");
                    sb.append(numDays);
                    ErrorReporter.reportEvent(context, sb.toString());
                }
            }


            scheduleNext(context);
        } catch (Exception err) {
            Timber.w(err);
        }
        return Result.success();
    }
}
