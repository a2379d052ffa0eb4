/*
 * Builds a share intent for a recording on a background thread. It copies the file into the app
 * cache under a share-friendly name and wraps it in a FileProvider URI. onPostExecute then hands
 * the intent, or null on any failure, to the listener on the main thread.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import logging.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ShareRecordingTask extends AsyncTask<Void, Void, Void> {

    public Intent shareIntent;
    /**
     * Held weakly so the task does not keep the caller alive; the application context is used as a
     * fallback.
     */
    public WeakReference<Context> contextRef;
    public String filePath;
    public String phoneNumber;
    public long callTime;

    public interface ShareListener {
        void onShareReady(Intent shareIntent);
    }

    public ShareListener listener;

    public ShareRecordingTask(Context context, ShareListener listener, String filePath, String phoneNumber, long callTime) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.filePath = filePath;
        this.phoneNumber = phoneNumber;
        this.callTime = callTime;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Reset first, so every early return below delivers null to the listener.
        shareIntent = null;

        if(TextUtils.isEmpty(filePath)) {
            return null;
        }

        Context context = contextRef.get();
        if(context == null) {
            context = CallMasterApp.getContext();
        }
        if (context != null) {
            File srcfile = new File(filePath);
            if(!srcfile.exists()) {
                return null;
            }

            // A descriptive name is built only with a non-empty number and a positive call time;
            // otherwise the source file's own name is reused.
            boolean nameSet = !TextUtils.isEmpty(phoneNumber) && callTime > 0;
            String sharefilename;
            if (nameSet) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(callTime);
                // Only ".wav" is kept; every other source extension is shared as ".mp3".
                String extension = filePath.endsWith(".wav") ? ".wav" : ".mp3";
                String name = PhoneNumberHelper.stripNonDialChars(phoneNumber);
                name = name.replace("*", "");
                name = name.replace("#", "");
                // After non-dial characters are stripped, "*" and "#" are removed and "+" becomes
                // "p", so "+441" turns into "p441".
                name = name.replace("+", "p");

                // MONTH is zero-based, hence the +1, and no field is zero-padded: day 5 of month
                // index 2 at 9:07:03 gives "5-3-<year>_9-7-3".
                sharefilename = "CALLMASTER_"
                        + cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR)
                        + "_" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE) + "-" + cal.get(Calendar.SECOND)
                        + "_" + name + extension;
                Logger.debug("New Record File: %s", sharefilename);
            } else {
                String name = srcfile.getName();
                if (name.startsWith(".")) {
                    // A leading dot is removed, so ".rec.mp3" is shared as a name ending in
                    // "_rec.mp3".
                    name = name.substring(1);
                }
                sharefilename = "CALLMASTER_" + name;
            }

            Context appContext = context.getApplicationContext();
            File cacheDir = appContext.getCacheDir();
            File sharefile = new File(cacheDir.getAbsolutePath(), sharefilename);

            // The cache is cleared before the copy, so earlier shared copies may be deleted once
            // the cache exceeds 5 MiB.
            FileUtils.clearCacheIfLarge(context);

            try {
                // Copying into the cache directory places the file under the path the FileProvider
                // below exposes.
                FileUtils.copyFile(srcfile, sharefile);

                shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.in_app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_signature));

                ArrayList<Uri> uris = new ArrayList<>();
                // getUriForFile throws IllegalArgumentException when the authority has no matching
                // FileProvider or the cache path is not configured. The catch below then drops
                // the partly built intent.
                Uri uri = FileProvider.getUriForFile(context,
                        "com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.attach.fileprovider", sharefile);
                uris.add(uri);

                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } catch (Exception e) {
                shareIntent = null;
                Logger.error(e);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        // Runs on the main thread after doInBackground; the listener receives null whenever no
        // intent was built.
        super.onPostExecute(v);

        if(listener != null) {
            listener.onShareReady(shareIntent);
        }
    }
}
