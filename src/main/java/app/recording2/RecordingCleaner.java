package app.recording2;

import android.content.Context;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import logging.Logger;

/**
 * The recordings in one folder, and their clean-up by the storage limit chosen in the memory
 * settings: the newest files within the count (file_num_array) or the space (space_array_b, in
 * bytes) are kept, or the files older than the age (day_array, in days) are removed.
 */
public class RecordingCleaner {
    private final File folder;
    private final Context context;

    public RecordingCleaner(String folder, Context context) {
        this.folder = new File(folder);
        this.context = context;
    }

    /** The recording files, or null when the folder cannot be read. */
    public File[] listRecordingFiles() {
        return folder.listFiles(File::isFile);
    }

    /** Does nothing while no limit is on. The tag names the caller in the log. */
    public void cleanup(String tag) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (!prefs.isUseMemoryLimit()) {
            return;
        }
        File[] files = listRecordingFiles();
        if (files == null) {
            return;
        }
        // Newest first, so whatever lies past a limit is the oldest.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        int type = prefs.getMemoryLimitType();
        int removed = 0;
        if (type == 1) {
            int maxFiles = context.getResources().getIntArray(R.array.file_num_array)[prefs.getFileNumberLimitOption()];
            for (int i = maxFiles; i < files.length; i++) {
                removed += delete(files[i]);
            }
        } else if (type == 3) {
            int maxDays = context.getResources().getIntArray(R.array.day_array)[prefs.getFileDateLimitOption()];
            long oldest = System.currentTimeMillis() - maxDays * 24L * 60 * 60 * 1000;
            for (File file : files) {
                if (file.lastModified() < oldest) {
                    removed += delete(file);
                }
            }
        } else {
            long maxBytes = context.getResources().getIntArray(R.array.space_array_b)[prefs.getFileSizeLimitOption()];
            long used = 0;
            for (File file : files) {
                used += file.length();
                if (used > maxBytes) {
                    removed += delete(file);
                }
            }
        }
        Logger.debug("%s: clean-up removed %d recordings", tag, removed);
    }

    private static int delete(File file) {
        return file.delete() ? 1 : 0;
    }
}
