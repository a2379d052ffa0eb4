/*
 * Forwards each message's what, arg1 and arg2 to a weakly held ProgressListener's onProgress,
 * which fits the messages AdStatusReceiver builds. Once the listener is collected, messages are
 * dropped.
 */
package app.wizard;

import android.os.Handler;
import android.os.Message;

import app.calls.ProgressListener;

import java.lang.ref.WeakReference;

public class WizardMessageHandler extends Handler {
    public final WeakReference<ProgressListener> owner;

    public WizardMessageHandler(ProgressListener owner) {
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.get() != null) {
            owner.get().onProgress(msg.what, msg.arg1, msg.arg2);
        }
    }
}
