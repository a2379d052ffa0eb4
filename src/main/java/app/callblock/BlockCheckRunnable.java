/*
 * Checks, as a runnable task, whether a number should be blocked and, if so, ends the call. run
 * asks the BlockingManager singleton for a verdict with an UNKNOWN spam state. On a block it reads
 * the reason from that same singleton and passes number and reason to CallBlocker.blockCall.
 */
package app.callblock;

import android.content.Context;
import android.text.TextUtils;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.BlockingManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.CallHistory;
import timber.log.Timber;

public class BlockCheckRunnable implements Runnable {
    public Context context;
    public String phoneNumber;


    public BlockCheckRunnable(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(phoneNumber)) {
            Timber.w("PhoneNumber is null - returning!");
            return;
        }

        try {
            boolean blocked = BlockingManager.getInstance().shouldBlockCall(phoneNumber, context, BlockingManager.SpamState.UNKNOWN);
            if (blocked) {
                // The reason does not come back from shouldBlockCall, so it is fetched from the
                // shared instance only after that check.
                CallHistory.BlockReason blockReason = BlockingManager.getInstance().getLastBlockReason();
                CallBlocker.blockCall(context, phoneNumber, blockReason);
            }
        } catch (Exception e) {
            // Exceptions from the check or the block are only logged and do not leave run.
            Timber.w(e);
        }
    }
}
