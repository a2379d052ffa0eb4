package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.orm.SugarRecord;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;

import app.call.PhoneNumberHelper;

import logging.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.callblock.CountryCodeResolver;

/**
 * The lists start empty and are filled by loadSettings on a background thread. Checks made before
 * loading finishes see empty lists, the default country "us" and a null phoneUtil.
 */
public class BlockingManager {

    /**
     * Reset to NOT_SET on each shouldBlockCall. In the DND branch it is set to DND even when the
     * call is then allowed.
     */
    public CallHistory.BlockReason lastBlockReason;

    public enum SpamState {
        UNKNOWN(0),
        SPAM_CALL(1),
        NOT_SPAM(2);

        /**
         * Numeric codes 0 to 2, in declaration order.
         */
        public final int value;
        SpamState(int i) {
            this.value = i;
        }
    }

    public static BlockingManager instance;

    public final String tag = "BlockingManager";

    public PhoneNumberUtil phoneUtil;

    public HashSet<String> blacklist = new HashSet<>(5);

    public HashSet<String> alwaysRingList = new HashSet<>(5);

    public HashMap<String, Boolean> spamCache = new HashMap<>(5);

    public String countryCode = "us";

    /**
     * Created on first use; the constructor starts loading the settings in the background.
     */
    public static BlockingManager getInstance() {
        if (instance == null) {
            instance = new BlockingManager();
        }
        return instance;
    }

    public BlockingManager() {
        initAsync();
    }

    /**
     * Keeps the in-memory lists matching stored settings. Numbers are stored exactly as given, so
     * later lookups must use the same form.
     */
    public void addToList(String phoneNumber, BlockSettings.BlockType type) {
        Logger.d("addToList phone number: %s", phoneNumber);
        try {
            switch (type) {
                case BLOCKED: {
                    synchronized (blacklist) { blacklist.add(phoneNumber); }
                    break;
                }
                case ALWAYS_RING: {
                    synchronized (alwaysRingList) { alwaysRingList.add(phoneNumber); }
                    break;
                }
            }
        } catch (Exception exc) {
            Logger.logException(exc);
        }
    }

    public void cacheSpamState(String phoneNumber, boolean isSpam) {
        try {
            Logger.d("Adding to Spam list: %s %s", phoneNumber, isSpam);
            synchronized (spamCache) { spamCache.put(phoneNumber, isSpam); }
        } catch (Exception exc) {
            Logger.logException(exc);
        }

    }

    /**
     * DND replaces every other rule, but only when blocking is also enabled. Any exception lets
     * the call ring.
     */
    public boolean shouldBlockCall(String phoneNumber, Context context, SpamState spamState) {
        Logger.d("blockNumber %s", phoneNumber);
        lastBlockReason = CallHistory.BlockReason.NOT_SET;
        try {
            if (BlockSettings.isBlockingEnabled(context) && BlockSettings.isDndEnabled(context)) {
                Logger.d("DND ENABLED");
                lastBlockReason = CallHistory.BlockReason.DND;
                return checkDndMode(context, phoneNumber);
            } else {
                return checkBlockingRules(context, phoneNumber, spamState);
            }
        } catch (Exception exc) {
            Logger.logException(exc);
            Logger.d("Something went wrong - returning FALSE");
            // Defaulting to not blocking the call.
            return false;
        }
    }

    /**
     * The first matching rule wins and sets the reason. The blacklist needs the blocking switch;
     * each other rule needs only its own switch. The spam lookup comes last because it can wait up
     * to 3 s.
     */
    public final boolean checkBlockingRules(Context context, String phoneNumber, SpamState spamState) {

        boolean blocked = false;

        Logger.d("BlackList check ENABLED");
        if (BlockSettings.isBlockingEnabled(context) && listContains(blacklist, phoneNumber)) {
            Logger.d("BlackList BLOCKED");
            blocked = true;
            lastBlockReason = CallHistory.BlockReason.BLACKLIST;
            return blocked;
        }

        if (BlockSettings.isBlockSpamEnabled(context) && spamState == SpamState.SPAM_CALL) {
            Logger.d("Block Spam ENABLED");
            blocked = true;
            lastBlockReason = CallHistory.BlockReason.SPAMCALL;
            return blocked;
        }

        if (BlockSettings.isBlockUnknownEnabled(context)) {
            Logger.d("BlockUnknown ENABLED");
            blocked = isUnknownCaller(context, phoneNumber);
            if (blocked) {
                lastBlockReason = CallHistory.BlockReason.UNKNOWNNR;
                return blocked;
            }
        }

        if (BlockSettings.isBlockInternationalEnabled(context)) {
            Logger.d("BlockInternational ENABLED");
            blocked = isInternationalNumber(context, phoneNumber);
            if (blocked) {
                lastBlockReason = CallHistory.BlockReason.INTERNATIONAL;
                return blocked;
            }
        }

        // Runs only when the caller has not supplied a spam state.
        if (BlockSettings.isBlockSpamEnabled(context) && spamState == SpamState.UNKNOWN) {
            Logger.d("Block Spam ENABLED - Unknown spam state");
            blocked = isSpamNumber(context, phoneNumber);
            if (blocked) {
                lastBlockReason = CallHistory.BlockReason.SPAMCALL;
                return blocked;
            }
        }

        Logger.d("Blocking conditions not met - Let the call Ring");
        return blocked;
    }

    public final boolean isInDndSchedule(Context context, String phoneNumber) {
        boolean blocked = false;

        // Times are packed as HHMM integers, for example 22:30 becomes 2230 and 7:05 becomes 705.
        int startTime = BlockSettings.getDndStartHour(context) * 100 +
                BlockSettings.getDndStartMinute(context);
        int endTime = BlockSettings.getDndEndHour(context) * 100 +
                BlockSettings.getDndEndMinute(context);

        Calendar calendar = new GregorianCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int now = hour * 100 + minute;
        Logger.d("Schedule times start %s, end %s, now %s", startTime, endTime, now);
        // Both ends are inclusive. When start is not below end, the window crosses midnight: 2200
        // to 700 blocks at 2300 and at 630 but not at 1200. Equal start and end blocks all day.
        if (startTime < endTime) {
            if (startTime <= now && now <= endTime) {
                Logger.d("DND schedule MATCHED - should be blocked");
                blocked = true;
            }
        } else {
            // start time not before end time - overnight
            if (startTime <= now) {
                Logger.d("DND schedule MATCHED - should be blocked");
                blocked = true;
            } else {
                if (now <= endTime) {
                    Logger.d("DND schedule MATCHED - should be blocked");
                    blocked = true;
                }
            }
        }

        if (blocked) {
            if (BlockSettings.isRingInCertainConditionsEnabled(context)) {
                Logger.d("DND RingInCertainCondition ENABLED");

                blocked = !isAllowedWhileDnd(context, phoneNumber);
            }
        }

        return blocked;
    }

    /**
     * With the schedule enabled, the schedule alone decides, including its exceptions. Without it,
     * DND blocks every call unless an exception allows it.
     */
    public final boolean checkDndMode(Context context, String phoneNumber) {

        if (BlockSettings.isDndScheduleEnabled(context)) {
            Logger.d("Do Not Disturb Schedule ENABLED");
            return isInDndSchedule(context, phoneNumber);
        }
        if (BlockSettings.isRingInCertainConditionsEnabled(context)) {
            Logger.d("RingInCertainConditionOn ENABLED");
            if (isAllowedWhileDnd(context, phoneNumber)) {
                Logger.d("Let the call Ring");
                return false;
            }
        }
        Logger.d("DND returning TRUE");
        return true;
    }

    /**
     * If no thread can be created, the lists stay empty and the defaults remain.
     */
    public final void initAsync() {
        try {
            Logger.d("Init starting thread");
            new Thread(() -> loadSettings()).start();
        } catch (OutOfMemoryError exc) {
            Logger.logException(exc);
        }
    }

    /**
     * A "+" is added so digits are parsed as beginning with a country code, with no default
     * region. A parse failure, including a null phoneUtil before loading, counts as not
     * international.
     */
    public final boolean isInternationalNumber(Context context, String phoneNumber) {
        boolean isInternational = false;

        try {
            if (!phoneNumber.startsWith("+")) {
                phoneNumber = "+" + phoneNumber;
            }
            Phonenumber.PhoneNumber phone = phoneUtil.parse(phoneNumber, null);
            int countryCode = phone.getCountryCode();

            String regionCode = phoneUtil.getRegionCodeForCountryCode(countryCode);

            Logger.d("Detected country %s for Phone nr %s", regionCode, phoneNumber);
            Logger.d("User country %s incomming country %s", this.countryCode, regionCode);

            // The comparison ignores case, so "us" matches "US".
            if (!this.countryCode.equalsIgnoreCase(regionCode)) {
                Logger.d("This is international Number!");
                isInternational = true;
            }

        } catch (Exception exc) {
            Logger.logException(exc);
        }
        return isInternational;
    }

    /**
     * Polls every 30 ms for up to 3000 ms, which is at most 100 polls, on the screening thread, so
     * the response can be delayed by up to 3 s. A missing entry or an interrupt counts as not
     * spam.
     */
    public final boolean isSpamNumber(Context context, String phoneNumber) {
        boolean isSpam = false;

        try {
            Logger.d("Checking phone number for Spam");

            // Waits up to 3 seconds for the spam state to appear in the cache.
            Boolean spamCached = null;
            long waitInterval = 30; // milliseconds
            long progress = 0;
            long timeout = 3000; // 3 seconds max
            while (spamCached == null && progress < timeout) {
                synchronized (spamCache) { spamCached = spamCache.get(phoneNumber); }
                if (spamCached == null) {
                    Logger.d("Thread Sleeping 30ms - Spam");
                    Thread.sleep(waitInterval);
                    progress += waitInterval;
                }
            }

            if (spamCached != null) {
                isSpam = spamCached;
            }

        } catch (Exception exc) {
            Logger.logException(exc);
        }
        return isSpam;
    }

    /**
     * A null or empty number counts as unknown. A failed lookup counts as known, so a lookup error
     * never blocks a call.
     */
    public final boolean isUnknownCaller(Context context, String phoneNumber) {
        Logger.d("Contact lookup %s", phoneNumber);
        if (TextUtils.isEmpty(phoneNumber)) {
            return true;
        }

        String contactName = null;
        try {
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            String[] mPhoneNumberProjection = {
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };
            Cursor cur = context.getContentResolver().query(
                    lookupUri,
                    mPhoneNumberProjection,
                    null,
                    null,
                    null);
            if (cur != null) {
                if (cur.moveToNext()) {
                    // Only the first match is needed; any non-null name marks the caller as known.
                    contactName = cur.getString(cur.getColumnIndex(
                            ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                cur.close();
            }
        } catch (Exception exc) {
            Logger.logException(exc);
            // Treat the caller as known if the lookup fails
            return false;
        }
        if (contactName != null) {
            Logger.d("Contact lookup success %s", contactName);
            return false;
        }
        return true;
    }

    /**
     * phoneUtil and the country code are set before the lists are read, so a failure while reading
     * the database keeps them.
     */
    public final void loadSettings() {
        try {
            CallMasterApp app = CallMasterApp.getInstance();
            Logger.d("Initializing phone utils");
            phoneUtil = PhoneNumberHelper.getPhoneUtil(app);

            Logger.d("Reading Country code");
            countryCode = CountryCodeResolver.getCountryCode(app);

            Logger.d("Init Load started");
            // Null arguments select every row.
            List<ContactSettings> settings = SugarRecord.find(ContactSettings.class, null, null, null, null, null);
            if (settings != null && settings.size() > 0){
                for (ContactSettings next : settings) {
                    if (next.isBlocked()) {
                        synchronized (blacklist) { blacklist.add(next.getPhoneNumber()); }
                    }
                    if (next.isAlwaysRing()) {
                        synchronized (alwaysRingList) { alwaysRingList.add(next.getPhoneNumber()); }
                    }
                }
            }
            Logger.d("Init Load FINISHED");
        } catch (Exception exc) {
            Logger.logException(exc);
        }
    }

    public void removeFromList(String phoneNumber, BlockSettings.BlockType type) {
        Logger.d("removeFromList phone number: %s", phoneNumber);
        try {
            switch (type) {
                case BLOCKED: {
                    synchronized (blacklist) { blacklist.remove(phoneNumber); }
                    break;
                }
                case ALWAYS_RING: {
                    synchronized (alwaysRingList) { alwaysRingList.remove(phoneNumber); }
                    break;
                }
            }
        } catch (Exception exc) {
            Logger.logException(exc);
        }
    }

    /**
     * Contacts are checked first, then the private list; either one allows the call.
     */
    public final boolean isAllowedWhileDnd(Context context, String phoneNumber) {
        boolean allow = false;
        if (BlockSettings.isRingMyContactsEnabled(context)) {
            Logger.d("DND RingMyContacts ENABLED");
            allow = !isUnknownCaller(context, phoneNumber);
            if (allow) {
                return allow;
            }
        }
        if (BlockSettings.isRingPrivateListEnabled(context)) {
            Logger.d("DND RingPrivateList ENABLED");
            if (listContains(alwaysRingList, phoneNumber)) {
                allow = true;
                Logger.d("Phone is in PrivateList");
            }
        }
        return allow;
    }

    public CallHistory.BlockReason getLastBlockReason() {
        return lastBlockReason;
    }

    private static boolean listContains(HashSet<String> list, String phoneNumber) {
        synchronized (list) {
            return list.contains(phoneNumber);
        }
    }
}
