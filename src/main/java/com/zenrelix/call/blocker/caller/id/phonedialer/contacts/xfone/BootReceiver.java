package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.BootCallNotifierWork;

import g5.l_2;
import g5.t_2;

import util.CallerIdPolicy;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is caught so onReceive never throws.
        try {
            if (!CallerIdPolicy.shouldSkipService(context)) {
                CallerIdService.startCallerIdService(context);
            }
            // The boot work is enqueued even when the policy skips the service.
            l_2 workRequest = l_2.e(BootCallNotifierWork.class);
            t_2.e(context).c(workRequest);
        } catch (Exception e) {
            fp.a_2.h(e);
        }
    }
}
