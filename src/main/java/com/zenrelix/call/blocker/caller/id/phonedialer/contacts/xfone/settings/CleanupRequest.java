/*
 * Builds a RecordingCleaner from the selection string and context, then runs its cleanup call on
 * the AsyncTask worker thread. On the main thread it passes itself to the listener and then drops
 * the cleaner.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import android.content.Context;
import android.os.AsyncTask;

import app.recording2.RecordingCleaner;

/**
 * Runs RecordingCleaner for one folder off the main thread, then notifies the listener.
 */
public class CleanupRequest extends AsyncTask<Void, Void, Void> {

    public interface CleanupListener {
        void onCleanupFinished(CleanupRequest request);
    }

    public CleanupListener listener;
    public RecordingCleaner request;

    public CleanupRequest(Context context, String selection, CleanupListener listener) {
        this.listener = listener;
        request = new RecordingCleaner(selection, context);
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // An exception thrown by the listener is swallowed, so the cleaner reference below is
            // still cleared.
            listener.onCleanupFinished(this);
        } catch (Exception e) {
            // ignore
        }
        // This is cleared only after the listener returns, so the listener can still reach the
        // cleaner through this request.
        request = null;
    }

    @Override
    public Void doInBackground(Void... voids) {
        request.cleanup("CleanupRequest");
        return null;
    }
}
