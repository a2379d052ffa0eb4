package app.callblock;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;

import app.call.ThreadPools;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.BlockedCallHistoryWriter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;

public class CallBlocker {

    /**
     * Returns true whenever no exception escapes, even if the call was not ended or the permission
     * was missing.
     */
    public static boolean blockCall(Context context, String phoneNumber, CallHistory.BlockReason blockReason){
        try {
            ho.a_2.d("Block - Enter function");
            // Before Android P there is no public API for ending a call, so the reflective helper
            // is used.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                ho.a_2.d("Block - < Build.VERSION_CODES.P");
                EndCallHelper.endCall(context);
            } else {
                ho.a_2.d("Block - >= Build.VERSION_CODES.P");
                TelecomManager tm = (TelecomManager) context.getSystemService(context.TELECOM_SERVICE);
                if (tm != null) {
                    int permissionCheck = u2.a_2.a(context, Manifest.permission.ANSWER_PHONE_CALLS);
                    // On P and later, TelecomManager.endCall requires ANSWER_PHONE_CALLS.
                    if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        if(tm.endCall()){
                            ho.a_2.d("Block - endCall() success");
                        }
                    } else {
                        ho.a_2.d("Block - ANSWER_PHONE_CALLS missing");
                    }
                }
            }

            // The history entry is written whether or not the call was ended, one second after
            // this point.
            BlockedCallHistoryWriter historyWriter = new BlockedCallHistoryWriter(context, phoneNumber, blockReason);
            int delayMillis = 1000;
            ThreadPools.scheduleDelayed(historyWriter, delayMillis);
            return true;
        } catch (Exception e) {
            ho.a_2.e(e);
            return false;
        }
    }
}
