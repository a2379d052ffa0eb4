package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import android.content.Context;
import android.os.AsyncTask;

import core.DataCleaner;

/**
 * Runs DataCleaner for one selection off the main thread, then notifies the listener.
 */
public class CleanupRequest extends AsyncTask<Void, Void, Void> {

    public interface CleanupListener {
        void onCleanupFinished(CleanupRequest request);
    }

    public CleanupListener listener;
    public DataCleaner request;

    public CleanupRequest(Context context, String selection, CleanupListener listener) {
        this.listener = listener;
        request = new DataCleaner(selection, context);
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Listener exceptions, including a null listener, are ignored. The cleaner is then
        // released.
        try {
            listener.onCleanupFinished(this);
        } catch (Exception e) {
            // ignore
        }
        request = null;
    }

    @Override
    public Void doInBackground(Void... voids) {
        request.clean("CleanupRequest");
        return null;
    }
}
