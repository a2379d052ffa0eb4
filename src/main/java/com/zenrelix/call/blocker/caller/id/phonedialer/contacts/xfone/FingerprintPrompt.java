/*
 * Wraps the Reprint fingerprint library in one shared instance that drives a status icon and
 * reports outcomes to a PromptListener. Call setup before startListening: setup stores the icon,
 * delay and listener and creates the icon-reset task that the failure path posts. startListening
 * registers a callback and shows the fingerprint icon. stopListening sets the cancelled flag,
 * which makes the callback ignore later failures where hasSuccess is true. On success the icon
 * becomes a done mark and the listener is notified after the delay.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.annotation.TargetApi;
import android.os.Handler;
import android.widget.ImageView;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

@TargetApi(23)
public class FingerprintPrompt {

    public PromptListener listener = null;
    public ImageView icon;
    public boolean firstAttempt;
    public boolean cancelled;
    public int failureCount;
    public Runnable resetIconTask;
    public int retryDelayMs = 0;

    public static FingerprintPrompt instance;

    /**
     * Fields outlive each screen that uses the shared instance, so each caller must run setup
     * again to reset the listener, icon and count.
     */
    public static FingerprintPrompt getInstance() {
        if (instance == null) {
            instance = new FingerprintPrompt();
        }
        return instance;
    }

    public void setup(ImageView icon, boolean firstAttempt, int retryDelayMs, PromptListener listener) {
        this.icon = icon;
        this.firstAttempt = firstAttempt;
        this.retryDelayMs = retryDelayMs;
        this.listener = listener;
        failureCount = 0;
        // Keeping one Runnable lets onSuccess remove a pending reset by identity.
        resetIconTask = () -> resetIcon();
    }

    private void resetIcon() {
        if (icon != null) {
            icon.setImageResource(R.drawable.round_fingerprint_white_48);
        }
    }

    public void startListening() {

        // Without hardware or an enrolled fingerprint, nothing is registered and the icon is left
        // unchanged.
        if (!isAvailable()) {
            return;
        }

        // Cleared here so an earlier stopListening does not mute errors in this new session.
        cancelled = false;
        AuthenticationListener fingerprintCallback = new AuthenticationListener() {
            private void notifyListener() {
                if (listener != null) {
                    listener.onAuthenticated();
                }
            }

            @Override
            public void onSuccess(int errorCode) {
                if (icon != null) {
                    // Drops a reset still pending from an earlier failure, which would otherwise
                    // replace the done icon.
                    icon.removeCallbacks(resetIconTask);
                    icon.setImageResource(R.drawable.round_done_white_48);
                }
                // The listener fires retryDelayMs after success on the Looper of the thread that
                // built the Handler.
                new Handler().postDelayed(() -> notifyListener(),
                        retryDelayMs);
                failureCount = 0;
            }

            @Override
            public void onFailure(AuthenticationFailureReason result, boolean hasSuccess, CharSequence helpString, int errorMessageId, int errorCode) {
                if (hasSuccess) {
                    if (!cancelled) {
                        // With firstAttempt false, the first such error is skipped and the flag is
                        // set, so only later errors reach onError. The second argument tells the
                        // listener whether earlier attempts failed.
                        if (firstAttempt) {
                            if (icon != null) {
                                icon.setImageResource(R.drawable.round_priority_high_white_48);
                            }
                            if (listener !=  null) {
                                CharSequence msg = helpString;
                                listener.onError(msg, failureCount > 0);
                            }
                            failureCount = 0;
                        } else {
                            firstAttempt = true;
                        }
                    }


                } else {
                    // Show the error icon briefly, then restore the fingerprint icon
                    if (icon != null) {
                        icon.setImageResource(R.drawable.round_priority_high_white_48);
                        // The error icon shows for 1600 ms before the fingerprint icon returns.
                        icon.postDelayed(resetIconTask, 1600L);
                    }
                    failureCount++;
                }
            }
        };
        Reprint.authenticate(fingerprintCallback);
        if (icon != null) {
            icon.setImageResource(R.drawable.round_fingerprint_white_48);
        }
    }

    public void stopListening() {
        cancelled = true;
        Reprint.cancelAuthentication();
    }

    public boolean isAvailable() {
        return Reprint.isHardwarePresent() &&  Reprint.hasFingerprintRegistered();
    }

    public boolean hasHardware() {
        return Reprint.isHardwarePresent();
    }


    public interface PromptListener {
        void onAuthenticated();
        void onError(CharSequence key, boolean failed);
    }
}
