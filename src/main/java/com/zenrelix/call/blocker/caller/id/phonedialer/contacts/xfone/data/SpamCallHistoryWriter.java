package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;
import android.content.Intent;

import logging.Logger;
import app.call.PhoneNumberHelper;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

import java.util.List;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.orm.SugarRecord;

/**
 * Same flow as BlockedCallHistoryWriter, but it flags the call as spam instead of storing a block
 * reason.
 */
public class SpamCallHistoryWriter implements Runnable {
    public final Context context;
    public final String phoneNumber;

    public SpamCallHistoryWriter(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    // Retries up to six times, a second apart, until a timestamp for the number is found
    @Override
    public void run() {
        long timestamp = 0;
        int count = 0;
        try {
            while ((timestamp <= 0) && (count < 6)) {
                // An interrupted sleep lands in the catch and nothing is saved.
                Thread.sleep(1000);
                timestamp = PhoneNumberHelper.getLastCallDetails(context, phoneNumber).getTimestamp();
                count++;
            }
            // When no timestamp appears after six tries, nothing is written or reported.
            if (timestamp > 0) {
                saveSpamCall(timestamp);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /* Now that we have a valid timestamp that looks correct, we write it to our database
    only add new record if there's no existing one and also broadcast a call history
    refresh message*/
    public final void saveSpamCall(long timestamp) {
        List<CallHistory> existingData = SugarRecord.find(CallHistory.class,
                "timestamp = ?", String.valueOf(timestamp));
        CallHistory existingData2 = null;
        if (existingData != null && existingData.size() != 0) {
            existingData2 = existingData.get(0);
        }
        if (existingData2 != null) {
            // An existing row only gains the spam flag; its block reason is left as it was.
            existingData2.setSpamCall(true);
            existingData2.save();
            CallRecordCache.getInstance().remove(timestamp);
        } else if (existingData == null || existingData.size() == 0) {
            new CallHistory(timestamp, true).save();
            Logger.debug("Call history spam call row inserted!");
            CallRecordCache.getInstance().remove(timestamp);
        }
        broadcastHistoryRefresh(context);
    }

    public final void broadcastHistoryRefresh(Context context) {
        Logger.debug("Broadcasting history refresh message");
        Intent intent = new Intent("refresh_call_history_broadcast");
        // Tells the history list to collapse any expanded item on refresh.
        intent.putExtra("clear_expanded_item_extra", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
