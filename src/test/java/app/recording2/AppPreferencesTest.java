package app.recording2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    @Test
    public void pairedNamesMeetAndTheRecorderReadsTheSameFormat() {
        Context context = ApplicationProvider.getApplicationContext();
        AppPreferences prefs = AppPreferences.getInstance(context);

        // Caller-ID settings write isCallerId; the floating widget reads isCallerIdBlockingEnabled.
        prefs.setCallerId(false);
        assertFalse(prefs.isCallerIdBlockingEnabled());
        // Recording settings write isRecordCalls; the call-state listener reads isRecordingActive.
        prefs.setRecordCalls(true);
        assertTrue(AppPreferences.getInstance().isRecordingActive());

        // RecordService and CallRecorder read the format straight from the default preferences.
        prefs.setAudioFormat(1);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_AUDIO_FORMAT", 0));
    }
}
