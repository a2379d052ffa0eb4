/*
 * Handles the actions a missed-call notification can send back to the app: clearing the missed
 * calls, replying by SMS, or calling back. The reply and call-back paths first mark the call log
 * read through CallManager, then start an activity aimed at the data URI carried by the incoming
 * intent. Any exception in these paths is logged rather than thrown.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.CallManager;

import tasks.TaskRunner;

import logging.Logger;

public class CallActionsBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Static so it can run without a receiver instance. It only asks the CallManager from
     * getInstance to mark the call log read.
     */
    public static void clearMissedCalls(Context context)
    {
        CallManager lCallManager = CallManager.getInstance(context);
        lCallManager.callAnnouncer.markCallLogRead();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.d("Received action: %s", action);
        // Intents without an action are ignored, so the string comparisons below never see null.
        if (action == null)
        {
            return;
        }
        try
        {
            if (action.equals("com.zenrelix.call.ACTION_CLEAR_MISSED_CALLS"))
            {
                // Clearing is handed to a TaskRunner instead of running inline inside onReceive.
                new TaskRunner().execute(() -> clearMissedCalls(context));
            }
            else if (action.equals("com.zenrelix.call.ACTION_SEND_SMS_FROM_NOTIFICATION"))
            {
                CallManager callManager = CallManager.getInstance(context);
                callManager.callAnnouncer.markCallLogRead();
                // The incoming intent's data URI is passed unchanged as the SENDTO target, so
                // whoever built that intent chooses the recipient.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, intent.getData());
                // A receiver's context is not an Activity, and starting an activity from it
                // without NEW_TASK throws.
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(smsIntent);
            }
            else if (action.equals("com.zenrelix.call.ACTION_CALL_BACK_FROM_NOTIFICATION"))
            {
                CallManager callManager = CallManager.getInstance(context);
                callManager.callAnnouncer.markCallLogRead();
                Intent callIntent = new Intent(Intent.ACTION_CALL, intent.getData());
                // The call-back screen also starts in a new task and is kept out of the recents
                // list.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(callIntent);
            }
        } catch (Exception e)
        {
            // Failures, including a failed activity start, are logged and swallowed, so onReceive
            // returns normally.
            Logger.logException(e);
        }
    }
}
