package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

/**
 * The call-blocking settings, kept in one preferences file. Several screens name the same setting
 * differently (isBlockEnabled, isBlockingEnabled, isEnabled …); each such group of names reads and
 * writes one key.
 */
public class BlockSettings {

    /**
     * The two number lists: BLOCKED (the block list) and ALWAYS_RING (the private list, numbers
     * that ring through do-not-disturb). The list screens call them BLOCKING and PRIVATE_LIST.
     */
    public enum BlockType {
        BLOCKED,
        ALWAYS_RING;

        public static final BlockType BLOCKING = BLOCKED;
        public static final BlockType PRIVATE_LIST = ALWAYS_RING;
    }

    public static final String PREFS_NAME = "block_settings";

    public static final String KEY_BLOCK_ENABLED = "block_enabled";
    public static final String KEY_DND_ACTIVE = "dnd_active";
    public static final String KEY_SCHEDULE_ENABLED = "dnd_schedule_enabled";
    public static final String KEY_RING_ENABLED = "dnd_ring_enabled";
    public static final String KEY_RING_MY_CONTACTS = "dnd_ring_my_contacts";
    public static final String KEY_RING_PRIVATE_LIST = "dnd_ring_private_list";
    public static final String KEY_START_HOUR = "dnd_start_hour";
    public static final String KEY_START_MINUTE = "dnd_start_minute";
    public static final String KEY_END_HOUR = "dnd_end_hour";
    public static final String KEY_END_MINUTE = "dnd_end_minute";
    public static final String KEY_BLOCK_SPAM = "block_spam_calls";
    public static final String KEY_BLOCK_UNKNOWN = "block_unknown_numbers";
    public static final String KEY_BLOCK_INTERNATIONAL = "block_international";
    public static final String KEY_NOTIFY_BLOCKED = "notify_blocked_call";
    public static final String KEY_BLOCK_HOTKEY = "block_hotkey";
    public static final String KEY_SORT_ASCENDING = "block_list_sort_ascending";
    public static final String KEY_PRIVATE_SORT_ASCENDING = "private_list_sort_ascending";
    public static final String KEY_SPAM_SERVER_URL = "spam_server_url";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    // Master switch of the blocking tab.
    public static boolean isBlockingEnabled(Context context) {
        return getBoolean(context, KEY_BLOCK_ENABLED, true);
    }

    public static boolean isBlockEnabled(Context context) {
        return isBlockingEnabled(context);
    }

    public static boolean isEnabled(Context context) {
        return isBlockingEnabled(context);
    }

    public static boolean isDoNotDisturbEnabled(Context context) {
        return isBlockingEnabled(context);
    }

    public static void saveBlockEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_BLOCK_ENABLED, enabled);
    }

    // Mode of the tab: do-not-disturb instead of the block rules.
    public static boolean isDndActive(Context context) {
        return getBoolean(context, KEY_DND_ACTIVE, false);
    }

    public static boolean isDndEnabled(Context context) {
        return isDndActive(context);
    }

    public static void setDndActive(Context context, boolean active) {
        putBoolean(context, KEY_DND_ACTIVE, active);
    }

    // Do-not-disturb only between the start and end time.
    public static boolean isScheduledEnabled(Context context) {
        return getBoolean(context, KEY_SCHEDULE_ENABLED, false);
    }

    public static boolean isScheduleEnabled(Context context) {
        return isScheduledEnabled(context);
    }

    public static boolean isDndScheduleEnabled(Context context) {
        return isScheduledEnabled(context);
    }

    public static void setScheduledEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_SCHEDULE_ENABLED, enabled);
    }

    // Exceptions that ring through do-not-disturb.
    public static boolean isRingEnabled(Context context) {
        return getBoolean(context, KEY_RING_ENABLED, false);
    }

    public static boolean isRingInCertainConditionsEnabled(Context context) {
        return isRingEnabled(context);
    }

    public static void setRingEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_RING_ENABLED, enabled);
    }

    public static boolean isRingMyContacts(Context context) {
        return getBoolean(context, KEY_RING_MY_CONTACTS, false);
    }

    public static boolean isRingMyContactsEnabled(Context context) {
        return isRingMyContacts(context);
    }

    public static void setRingMyContacts(Context context, boolean enabled) {
        putBoolean(context, KEY_RING_MY_CONTACTS, enabled);
    }

    public static boolean isRingPrivateList(Context context) {
        return getBoolean(context, KEY_RING_PRIVATE_LIST, false);
    }

    public static boolean isRingPrivateListEnabled(Context context) {
        return isRingPrivateList(context);
    }

    public static void setRingPrivateList(Context context, boolean enabled) {
        putBoolean(context, KEY_RING_PRIVATE_LIST, enabled);
    }

    // Schedule times, 24-hour clock; 22:00 to 07:00 until the user picks others.
    public static int getStartHour(Context context) {
        return getInt(context, KEY_START_HOUR, 22);
    }

    public static int getDndStartHour(Context context) {
        return getStartHour(context);
    }

    public static void setStartHour(Context context, int hour) {
        putInt(context, KEY_START_HOUR, hour);
    }

    public static int getStartMinute(Context context) {
        return getInt(context, KEY_START_MINUTE, 0);
    }

    public static int getDndStartMinute(Context context) {
        return getStartMinute(context);
    }

    public static void setStartMinute(Context context, int minute) {
        putInt(context, KEY_START_MINUTE, minute);
    }

    public static int getEndHour(Context context) {
        return getInt(context, KEY_END_HOUR, 7);
    }

    public static int getDndEndHour(Context context) {
        return getEndHour(context);
    }

    public static void setEndHour(Context context, int hour) {
        putInt(context, KEY_END_HOUR, hour);
    }

    public static int getEndMinute(Context context) {
        return getInt(context, KEY_END_MINUTE, 0);
    }

    public static int getDndEndMinute(Context context) {
        return getEndMinute(context);
    }

    public static void setEndMinute(Context context, int minute) {
        putInt(context, KEY_END_MINUTE, minute);
    }

    // Block rules set in the caller-ID settings.
    public static boolean isBlockSpamCalls(Context context) {
        return getBoolean(context, KEY_BLOCK_SPAM, false);
    }

    public static boolean isBlockSpamEnabled(Context context) {
        return isBlockSpamCalls(context);
    }

    public static void setBlockSpamCalls(Context context, boolean enabled) {
        putBoolean(context, KEY_BLOCK_SPAM, enabled);
    }

    public static boolean isBlockUnknownNumbers(Context context) {
        return getBoolean(context, KEY_BLOCK_UNKNOWN, false);
    }

    public static boolean isBlockUnknownEnabled(Context context) {
        return isBlockUnknownNumbers(context);
    }

    public static void setBlockUnknownNumbers(Context context, boolean enabled) {
        putBoolean(context, KEY_BLOCK_UNKNOWN, enabled);
    }

    public static boolean isBlockInternational(Context context) {
        return getBoolean(context, KEY_BLOCK_INTERNATIONAL, false);
    }

    public static boolean isBlockInternationalEnabled(Context context) {
        return isBlockInternational(context);
    }

    public static void setBlockInternational(Context context, boolean enabled) {
        putBoolean(context, KEY_BLOCK_INTERNATIONAL, enabled);
    }

    public static boolean isNotifyBlockedCall(Context context) {
        return getBoolean(context, KEY_NOTIFY_BLOCKED, true);
    }

    public static boolean shouldShowNotification(Context context) {
        return isNotifyBlockedCall(context);
    }

    public static void setNotifyBlockedCall(Context context, boolean enabled) {
        putBoolean(context, KEY_NOTIFY_BLOCKED, enabled);
    }

    public static boolean isBlockHotkeyEnabled(Context context) {
        return getBoolean(context, KEY_BLOCK_HOTKEY, false);
    }

    public static void setBlockHotkeyEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_BLOCK_HOTKEY, enabled);
    }

    // Sort order of the block list and of the private list.
    public static boolean isSortAscending(Context context) {
        return getBoolean(context, KEY_SORT_ASCENDING, true);
    }

    public static void setSortAscending(Context context, boolean ascending) {
        putBoolean(context, KEY_SORT_ASCENDING, ascending);
    }

    /**
     * Address of the spam server that answers lookups (GET with "phone") and takes reports (POST of
     * the report JSON). Its default, R.string.spam_server_url, points at this machine.
     */
    public static String getSpamServerUrl(Context context) {
        return prefs(context).getString(KEY_SPAM_SERVER_URL, context.getString(R.string.spam_server_url));
    }

    public static boolean isPrivateListSortAscending(Context context) {
        return getBoolean(context, KEY_PRIVATE_SORT_ASCENDING, true);
    }

    public static void setPrivateListSortAscending(Context context, boolean ascending) {
        putBoolean(context, KEY_PRIVATE_SORT_ASCENDING, ascending);
    }
}
