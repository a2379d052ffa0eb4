package app.recording2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;

/**
 * The app's main settings, kept in the default SharedPreferences, where the recorder and the
 * recording services also read PREF_AUDIO_SOURCE and PREF_AUDIO_FORMAT directly. Where callers
 * use two names for one setting, both names read the same key.
 */
public class AppPreferences {

    private static final String PREF_AUDIO_SOURCE = "PREF_AUDIO_SOURCE";
    private static final String PREF_AUDIO_FORMAT = "PREF_AUDIO_FORMAT";
    private static final String PREF_QUALITY_LEVEL = "PREF_QUALITY_LEVEL";
    private static final String PREF_AUDIO_CHANNELS = "PREF_AUDIO_CHANNELS";
    private static final String PREF_AUDIO_ENCODING = "PREF_AUDIO_ENCODING";
    private static final String PREF_USE_AUDIO_GAIN = "PREF_USE_AUDIO_GAIN";
    private static final String PREF_AUDIO_GAIN_LEVEL = "PREF_AUDIO_GAIN_LEVEL";
    private static final String PREF_RECORD_CALLS = "PREF_RECORD_CALLS";
    private static final String PREF_SWITCHED_TO_MIC = "PREF_SWITCHED_TO_MIC";
    private static final String PREF_FILE_NO_DATA_RECORDED = "PREF_FILE_NO_DATA_RECORDED";
    private static final String PREF_NEW_RECORDINGS_COUNT = "PREF_NEW_RECORDINGS_COUNT";
    private static final String PREF_LAST_RESET_TIME = "PREF_LAST_RESET_TIME";
    private static final String PREF_USE_MEMORY_LIMIT = "PREF_USE_MEMORY_LIMIT";
    private static final String PREF_MEMORY_LIMIT_TYPE = "PREF_MEMORY_LIMIT_TYPE";
    private static final String PREF_FILE_NUMBER_LIMIT_OPTION = "PREF_FILE_NUMBER_LIMIT_OPTION";
    private static final String PREF_FILE_SIZE_LIMIT_OPTION = "PREF_FILE_SIZE_LIMIT_OPTION";
    private static final String PREF_FILE_DATE_LIMIT_OPTION = "PREF_FILE_DATE_LIMIT_OPTION";
    private static final String PREF_CALLER_ID = "PREF_CALLER_ID";
    private static final String PREF_USE_SPAM = "PREF_USE_SPAM";
    private static final String PREF_WIDGET_EXPANDED = "PREF_WIDGET_EXPANDED";
    private static final String PREF_ASSISTED_DIALING = "PREF_ASSISTED_DIALING";
    private static final String PREF_ASSISTED_DIALING_OPTION = "PREF_ASSISTED_DIALING_OPTION";
    private static final String PREF_LOCK_WITH_FINGERPRINT = "PREF_LOCK_WITH_FINGERPRINT";
    private static final String PREF_WIZARD_TYPE = "PREF_WIZARD_TYPE";
    private static final String PREF_WARNING_TIMESTAMP = "PREF_WARNING_TIMESTAMP";
    private static final String PREF_LAST_CLOSED_CARD = "PREF_LAST_CLOSED_CARD";
    private static final String PREF_CARD_CLOSE_COUNT = "PREF_CARD_CLOSE_COUNT";
    private static final String PREF_PREMIUM_TIMESTAMP = "PREF_PREMIUM_TIMESTAMP";
    private static final String PREF_PREMIUM_REMINDER_DAYS = "PREF_PREMIUM_REMINDER_DAYS";
    private static final String PREF_PREMIUM_VARIANT = "PREF_PREMIUM_VARIANT";
    private static final String PREF_PREMIUM_SUBSCRIPTION = "PREF_PREMIUM_SUBSCRIPTION";
    private static final String PREF_SHOW_AFTERCALL_ADS = "PREF_SHOW_AFTERCALL_ADS";
    private static final String PREF_AFTERCALL_ADS_TIMEOUT = "PREF_AFTERCALL_ADS_TIMEOUT";
    private static final String PREF_APP_ICON_REMINDER = "PREF_APP_ICON_REMINDER";
    private static final String PREF_FIRST_LAUNCH_DATE = "PREF_FIRST_LAUNCH_DATE";

    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The first launch is the first time the settings are opened in this install.
        if (!prefs.contains(PREF_FIRST_LAUNCH_DATE)) {
            prefs.edit().putLong(PREF_FIRST_LAUNCH_DATE, System.currentTimeMillis()).apply();
        }
    }

    public static synchronized void init(Application application) {
        instance = new AppPreferences(application.getApplicationContext());
    }

    /** Made from the application context when init has not run yet. */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /** The instance made by init (the launcher) or by an earlier getInstance(Context), else from the app context. */
    public static synchronized AppPreferences getInstance() {
        return instance != null ? instance : getInstance(CallMasterApp.getContext());
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // Recording

    /** Before API 29 the recorder falls back to VOICE_COMMUNICATION, above it to the mic. */
    public int getAudioSource() {
        int fallback = Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        return prefs.getInt(PREF_AUDIO_SOURCE, fallback);
    }

    public void setAudioSource(int source) {
        putInt(PREF_AUDIO_SOURCE, source);
    }

    /** 0 is MP3, 1 is WAV. */
    public int getAudioFormat() {
        return prefs.getInt(PREF_AUDIO_FORMAT, 0);
    }

    public void setAudioFormat(int format) {
        putInt(PREF_AUDIO_FORMAT, format);
    }

    /** 0 to 3: 8000, 11025, 22050 and 44100 Hz. */
    public int getQualityLevel() {
        return prefs.getInt(PREF_QUALITY_LEVEL, 0);
    }

    public void setQualityLevel(int level) {
        putInt(PREF_QUALITY_LEVEL, level);
    }

    public int getAudioChannels() {
        return prefs.getInt(PREF_AUDIO_CHANNELS, AudioFormat.CHANNEL_IN_MONO);
    }

    public void setAudioChannels(int channels) {
        putInt(PREF_AUDIO_CHANNELS, channels);
    }

    public int getAudioEncodingBitRate() {
        return prefs.getInt(PREF_AUDIO_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
    }

    public void setAudioEncodingBitRate(int encoding) {
        putInt(PREF_AUDIO_ENCODING, encoding);
    }

    public boolean isUseAudioGain() {
        return prefs.getBoolean(PREF_USE_AUDIO_GAIN, false);
    }

    public void setUseAudioGain(boolean useGain) {
        putBoolean(PREF_USE_AUDIO_GAIN, useGain);
    }

    public int getAudioGainLevel() {
        return prefs.getInt(PREF_AUDIO_GAIN_LEVEL, 0);
    }

    public void setAudioGainLevel(int level) {
        putInt(PREF_AUDIO_GAIN_LEVEL, level);
    }

    public boolean isRecordCalls() {
        return prefs.getBoolean(PREF_RECORD_CALLS, false);
    }

    public void setRecordCalls(boolean record) {
        putBoolean(PREF_RECORD_CALLS, record);
    }

    /** The call-state listener's name for isRecordCalls. */
    public boolean isRecordingActive() {
        return isRecordCalls();
    }

    public boolean isSwitchedToMic() {
        return prefs.getBoolean(PREF_SWITCHED_TO_MIC, false);
    }

    public void setSwitchedToMic(boolean switched) {
        putBoolean(PREF_SWITCHED_TO_MIC, switched);
    }

    /** Path of the last recording that got no audio data, or null. */
    public String getFileNoDataRecorded() {
        return prefs.getString(PREF_FILE_NO_DATA_RECORDED, null);
    }

    public void setFileNoDataRecorded(String path) {
        prefs.edit().putString(PREF_FILE_NO_DATA_RECORDED, path).apply();
    }

    /** The recordings folder, inside the app's own files. */
    public String getDefaultLocation() {
        return new File(context.getFilesDir(), "recordings").getAbsolutePath();
    }

    public int getNewRecordingsCount() {
        return prefs.getInt(PREF_NEW_RECORDINGS_COUNT, 0);
    }

    public void setNewRecordingsCount(int count) {
        putInt(PREF_NEW_RECORDINGS_COUNT, count);
    }

    /** In seconds. */
    public void setLastResetTime(int time) {
        putInt(PREF_LAST_RESET_TIME, time);
    }

    // Storage limits: the options are indexes into file_num_array, space_array_b and day_array.

    public boolean isUseMemoryLimit() {
        return prefs.getBoolean(PREF_USE_MEMORY_LIMIT, false);
    }

    public void setUseMemoryLimit(boolean useLimit) {
        putBoolean(PREF_USE_MEMORY_LIMIT, useLimit);
    }

    /** 1 limits the file count, 2 the space, 3 the file age. */
    public int getMemoryLimitType() {
        return prefs.getInt(PREF_MEMORY_LIMIT_TYPE, 1);
    }

    public void setMemoryLimitType(int type) {
        putInt(PREF_MEMORY_LIMIT_TYPE, type);
    }

    public int getFileNumberLimitOption() {
        return prefs.getInt(PREF_FILE_NUMBER_LIMIT_OPTION, 0);
    }

    public void setFileNumberLimitOption(int option) {
        putInt(PREF_FILE_NUMBER_LIMIT_OPTION, option);
    }

    public int getFileSizeLimitOption() {
        return prefs.getInt(PREF_FILE_SIZE_LIMIT_OPTION, 0);
    }

    public void setFileSizeLimitOption(int option) {
        putInt(PREF_FILE_SIZE_LIMIT_OPTION, option);
    }

    public int getFileDateLimitOption() {
        return prefs.getInt(PREF_FILE_DATE_LIMIT_OPTION, 0);
    }

    public void setFileDateLimitOption(int option) {
        putInt(PREF_FILE_DATE_LIMIT_OPTION, option);
    }

    // Caller ID

    public boolean isCallerId() {
        return prefs.getBoolean(PREF_CALLER_ID, true);
    }

    public void setCallerId(boolean enabled) {
        putBoolean(PREF_CALLER_ID, enabled);
    }

    /** The floating caller-ID widget's name for isCallerId. */
    public boolean isCallerIdBlockingEnabled() {
        return isCallerId();
    }

    public boolean isUseSpam() {
        return prefs.getBoolean(PREF_USE_SPAM, false);
    }

    public void setUseSpam(boolean useSpam) {
        putBoolean(PREF_USE_SPAM, useSpam);
    }

    public boolean isWidgetExpandedState() {
        return prefs.getBoolean(PREF_WIDGET_EXPANDED, false);
    }

    public void setWidgetExpandedState(boolean expanded) {
        putBoolean(PREF_WIDGET_EXPANDED, expanded);
    }

    // Dialer

    public boolean isAssistedDialingOn() {
        return prefs.getBoolean(PREF_ASSISTED_DIALING, false);
    }

    public void setAssistedDialingOn(boolean on) {
        putBoolean(PREF_ASSISTED_DIALING, on);
    }

    /** 0 home country, 1 roaming country, 2 ask every time. */
    public int getAssistedDialingOption() {
        return prefs.getInt(PREF_ASSISTED_DIALING_OPTION, 0);
    }

    public void setAssistedDialingOption(int option) {
        putInt(PREF_ASSISTED_DIALING_OPTION, option);
    }

    public void disableAppIconReminder() {
        putBoolean(PREF_APP_ICON_REMINDER, false);
    }

    public long getFirstLaunchDate() {
        return prefs.getLong(PREF_FIRST_LAUNCH_DATE, 0);
    }

    // PIN lock and wizard

    public boolean isLockWithFingerprint() {
        return prefs.getBoolean(PREF_LOCK_WITH_FINGERPRINT, false);
    }

    public void setLockWithFingerprint(boolean lock) {
        putBoolean(PREF_LOCK_WITH_FINGERPRINT, lock);
    }

    /** A WizardActivity.WizardType id; -1 when no wizard ran. */
    public int getWizardType() {
        return prefs.getInt(PREF_WIZARD_TYPE, -1);
    }

    public void setWizardType(int type) {
        putInt(PREF_WIZARD_TYPE, type);
    }

    // Warning cards and the premium reminder

    public long getWarningTimestamp() {
        return prefs.getLong(PREF_WARNING_TIMESTAMP, 0);
    }

    public void setWarningTimestamp(long time) {
        putLong(PREF_WARNING_TIMESTAMP, time);
    }

    /** A PermissionWarningFragment.WarningType id; -1 when no card was closed. */
    public int getLastClosedCard() {
        return prefs.getInt(PREF_LAST_CLOSED_CARD, -1);
    }

    public void setLastClosedCard(int typeId) {
        putInt(PREF_LAST_CLOSED_CARD, typeId);
    }

    public void setCardCloseCount(int count) {
        putInt(PREF_CARD_CLOSE_COUNT, count);
    }

    /** Stores and returns the count plus one. */
    public int incrementCardCloseCount() {
        int count = prefs.getInt(PREF_CARD_CLOSE_COUNT, 0) + 1;
        setCardCloseCount(count);
        return count;
    }

    public long getPremiumTimestamp() {
        return prefs.getLong(PREF_PREMIUM_TIMESTAMP, 0);
    }

    public void setPremiumTimestamp(long time) {
        putLong(PREF_PREMIUM_TIMESTAMP, time);
    }

    public int getPremiumReminderDays() {
        return prefs.getInt(PREF_PREMIUM_REMINDER_DAYS, 3);
    }

    /** Which paywall layout PremiumActivity shows: 0 the old one, any other value the new one. */
    public int getPremiumVariantCode() {
        return prefs.getInt(PREF_PREMIUM_VARIANT, 0);
    }

    // Premium and ads

    /** Nothing here makes a user premium: billing answers that. */
    public boolean isPremiumSubscription() {
        return prefs.getBoolean(PREF_PREMIUM_SUBSCRIPTION, false);
    }

    public boolean isPremium() {
        return isPremiumSubscription();
    }

    /** The in-call screen's larger recorded panel has the room the ad would take: premium only. */
    public boolean isRecordedPanelEnabled() {
        return isPremiumSubscription();
    }

    public boolean getShowAftercallAds() {
        return prefs.getBoolean(PREF_SHOW_AFTERCALL_ADS, true);
    }

    /** The call-ended panel shows the same after-call ad. */
    public boolean isInCallAdEnabled() {
        return getShowAftercallAds();
    }

    /** How long the after-call ad ignores clicks, in ms. */
    public long getAfterCallAdsTimeout() {
        return prefs.getLong(PREF_AFTERCALL_ADS_TIMEOUT, 0);
    }
}
