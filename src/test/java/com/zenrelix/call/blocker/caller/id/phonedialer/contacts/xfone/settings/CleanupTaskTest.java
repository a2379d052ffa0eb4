package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.recording2.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanupTaskTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final AppPreferences prefs = AppPreferences.getInstance(context);
    private final File folder = new File(prefs.getDefaultLocation());

    /** Twelve recordings, one a day: rec0 is the newest, rec11 is eleven days old. */
    private void makeRecordings() throws Exception {
        folder.mkdirs();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            File file = new File(folder, "rec" + i + ".wav");
            file.createNewFile();
            file.setLastModified(now - i * 24L * 60 * 60 * 1000 - 60000);
        }
    }

    private String[] cleanUp() throws Exception {
        boolean[] finished = {false};
        CleanupTask task = new CleanupTask(context, folder.getPath(), t -> finished[0] = true);
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, finished[0]);
        String[] left = folder.list();
        Arrays.sort(left, (a, b) -> Integer.parseInt(a.replaceAll("\\D", "")) - Integer.parseInt(b.replaceAll("\\D", "")));
        return left;
    }

    @Test
    public void keepsOnlyTheNewestRecordingsTheFileLimitAllows() throws Exception {
        makeRecordings();
        prefs.setUseMemoryLimit(true);
        prefs.setMemoryLimitType(1);
        prefs.setFileNumberLimitOption(0); // 10 files

        assertArrayEquals(new String[] {"rec0.wav", "rec1.wav", "rec2.wav", "rec3.wav", "rec4.wav",
                "rec5.wav", "rec6.wav", "rec7.wav", "rec8.wav", "rec9.wav"}, cleanUp());
    }

    @Test
    public void ageLimitRemovesOlderRecordingsAndNoLimitRemovesNone() throws Exception {
        makeRecordings();
        prefs.setMemoryLimitType(3);
        prefs.setFileDateLimitOption(1); // 7 days

        prefs.setUseMemoryLimit(false);
        assertEquals(12, cleanUp().length);

        prefs.setUseMemoryLimit(true);
        assertArrayEquals(new String[] {"rec0.wav", "rec1.wav", "rec2.wav", "rec3.wav", "rec4.wav",
                "rec5.wav", "rec6.wav"}, cleanUp());
    }
}
