/*
 * Runs a RecordingCleaner over a source directory on a background thread, then tells the listener
 * it finished and drops the cleaner.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import android.content.Context;
import android.os.AsyncTask;

import app.recording2.RecordingCleaner;

public class CleanupTask extends AsyncTask<Void, Void, Void> {
    public CleanupListener listener;
    public RecordingCleaner cleaner;

    public CleanupTask(Context context, String sourceDir, CleanupListener listener) {

        this.listener = listener;
        this.cleaner = new RecordingCleaner(sourceDir, context);
    }

    @Override
    public void onPostExecute(Void v) {
        super.onPostExecute(v);
        try {
            // Any exception from the listener is swallowed, so the cleaner reference below is
            // still cleared.
            listener.onCleanupFinished(CleanupTask.this);
        } catch (Exception e) {
        }

        // clean up the reference
        cleaner = null;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Runs before onPostExecute, so cleaner is still set here.
        cleaner.cleanup("CleanupRequest");
        return null;
    }

    public interface CleanupListener {
        public void onCleanupFinished(CleanupTask task);
    }
}
