package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import app.recording2.AppPreferences;

@RunWith(RobolectricTestRunner.class)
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
        return left();
    }

    private String[] left() {
        String[] left = folder.list();
        Arrays.sort(left, (a, b) -> Integer.parseInt(a.replaceAll("\\D", "")) - Integer.parseInt(b.replaceAll("\\D", "")));
        return left;
    }

    @Test
    public void cleanUpOnTheStorageScreenKeepsOnlyTheNewestRecordingsTheFileLimitAllows() throws Exception {
        makeRecordings();
        MemorySettingsActivity screen = Robolectric.buildActivity(MemorySettingsActivity.class).setup().get();
        screen.findViewById(R.id.use_limit_check).performClick();
        screen.findViewById(R.id.btn1).performClick();
        assertEquals("10", ((TextView) screen.findViewById(R.id.limit_desc)).getText().toString());
        screen.findViewById(R.id.btn_cleanup).performClick();
        for (int i = 0; i < 100 && folder.list().length > 10; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new String[] {"rec0.wav", "rec1.wav", "rec2.wav", "rec3.wav", "rec4.wav",
                "rec5.wav", "rec6.wav", "rec7.wav", "rec8.wav", "rec9.wav"}, left());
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
