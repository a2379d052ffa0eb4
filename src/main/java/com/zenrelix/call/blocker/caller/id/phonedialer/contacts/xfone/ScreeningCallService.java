package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.BlockedCallHistoryWriter;

import app.call.ThreadPools;

import app.callblock.SpamReporter;

import logging.Logger;

/**
 * The NewApi warning is suppressed here; onScreenCall checks the SDK level before calling
 * screenCall.
 */
@SuppressLint("NewApi")
public class ScreeningCallService extends CallScreeningService {

    /**
     * A blocked call is rejected with no notification but is still written to the system call log.
     */
    public final CallScreeningService.CallResponse buildCallResponse(boolean shouldBlock) {
        CallResponse callResponse;
        if (shouldBlock) {
            Logger.d("onScreenCall number BLOCKED");
            callResponse =
                    new CallResponse.Builder().setDisallowCall(true).setRejectCall(true)
                            .setSkipNotification(true).setSkipCallLog(false)
                            .build();
        } else {
            callResponse =
                    new CallResponse.Builder().setDisallowCall(false).setRejectCall(false)
                            .setSkipNotification(false).setSkipCallLog(false)
                            .build();
        }
        return callResponse;
    }

    public final void screenCall(String phoneNumber, Call.Details callDetails) {
        Context context = getApplicationContext();

        // The spam state is not known yet at this point
        boolean shouldBlock = BlockingManager.getInstance().shouldBlockCall(
                phoneNumber,
                context,
                BlockingManager.SpamState.UNKNOWN);

        CallScreeningService.CallResponse response = buildCallResponse(shouldBlock);
        respondToCall(callDetails, response);
        // The block reason is read now, before the 1000 ms delay, so a later screening cannot
        // overwrite it first.
        if (shouldBlock) {
            ThreadPools.scheduleDelayed(new BlockedCallHistoryWriter(
                    context,
                    phoneNumber, BlockingManager.getInstance().getLastBlockReason()), 1000);
        }
    }

    @Override
    public void onScreenCall(Call.Details callDetails) {
        Uri handle = callDetails.getHandle();
        // The number stays empty when there is no handle; isUnknownCaller counts an empty number
        // as unknown.
        String number = "";
        if (handle != null) {
            number = handle.getSchemeSpecificPart();
        }

        Logger.d("onScreenCall number: %s", number);

        // Runs on the pool alongside screening rather than before it.
        SpamReporter spamReportWorker = new SpamReporter(getApplicationContext(), number);
        ThreadPools.execute(spamReportWorker);

        // 0 is Call.Details.DIRECTION_INCOMING and 1 DIRECTION_OUTGOING. Below Android N nothing
        // is screened and the call is left without a response.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && callDetails.getCallDirection() == 0) {
            Logger.d("onScreenCall direction: %s", callDetails.getCallDirection());
            screenCall(number, callDetails);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && callDetails.getCallDirection() == 1) {
                Logger.d("onScreenCall direction: %s", callDetails.getCallDirection());
                respondToCall(callDetails, buildCallResponse(false));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.d("onScreenCall DIRECTION_UNKNOWN");
                screenCall(number, callDetails);
            }
        }

    }
}
