/*
 * Ends the current call with an API chosen by Android version, then records the blocked call.
 * Before Android P it uses the reflective EndCallHelper. From P on it uses TelecomManager, which
 * needs the ANSWER_PHONE_CALLS permission. In both cases a BlockedCallHistoryWriter is scheduled
 * on ThreadPools to run one second later.
 */
package app.callblock;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;

import app.call.ThreadPools;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.BlockedCallHistoryWriter;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;
import timber.log.Timber;
import androidx.core.content.ContextCompat;

public class CallBlocker {

    public static boolean blockCall(Context context, String phoneNumber, CallHistory.BlockReason blockReason){
        try {
            Timber.d("Block - Enter function");
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                Timber.d("Block - < Build.VERSION_CODES.P");
                EndCallHelper.endCall(context);
            } else {
                Timber.d("Block - >= Build.VERSION_CODES.P");
                TelecomManager tm = (TelecomManager) context.getSystemService(context.TELECOM_SERVICE);
                if (tm != null) {
                    int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS);
                    // Without the permission the call is not ended, but the history write below is
                    // still scheduled and true is returned.
                    if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        if(tm.endCall()){
                            Timber.d("Block - endCall() success");
                        }
                    } else {
                        Timber.d("Block - ANSWER_PHONE_CALLS missing");
                    }
                }
            }

            BlockedCallHistoryWriter historyWriter = new BlockedCallHistoryWriter(context, phoneNumber, blockReason);
            int delayMillis = 1000;
            // true means the write was scheduled, whether or not the call was ended. false is
            // returned only when an exception is caught.
            ThreadPools.scheduleDelayed(historyWriter, delayMillis);
            return true;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }
}
