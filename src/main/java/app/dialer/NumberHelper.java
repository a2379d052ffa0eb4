package app.dialer;

import android.net.Uri;
import android.telecom.Call;

/**
 * The phone number of a telecom call, read from its handle (tel:+4930123 gives +4930123).
 */
public final class NumberHelper {

    private NumberHelper() {
    }

    /**
     * Null when the call, its details or its handle are missing, as for a withheld number.
     */
    public static String getNumber(Call call) {
        if (call == null || call.getDetails() == null) {
            return null;
        }
        Uri handle = call.getDetails().getHandle();
        return handle != null ? handle.getSchemeSpecificPart() : null;
    }
}
