/*
 * Loads the native library callmaster when the class initializes and exposes its native entry
 * points. A load failure is only logged, so a later native call can throw UnsatisfiedLinkError.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.content.Context;
import android.media.AudioRecord;
import timber.log.Timber;

public class Native {
    public static native Object d(Context context, int i, int i2, int i3, int i4, int i5, int i6);

    private static native int a(Context context, AudioRecord audioRecord, int i);

    private static native void b();

    static {
        try {
            System.loadLibrary("callmaster");
        } catch (UnsatisfiedLinkError e) {
            Timber.w(e);
        }
    }

    public static void init() {
        try {
            b();
        } catch (UnsatisfiedLinkError e) {
            Timber.w(e);
        }
    }

    /**
     * startCapture and stopCapture forward to a with 1000 and 0 and return its result. Unlike
     * init, they do not catch UnsatisfiedLinkError.
     */
    public static int startCapture(Context context, AudioRecord audioRecord) {
        return a(context, audioRecord, 1000);
    }

    public static int stopCapture(Context context, AudioRecord audioRecord) {
        return a(context, audioRecord, 0);
    }
}
