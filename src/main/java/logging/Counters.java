/*
 * Adds to an AtomicLong only when the SDK log config exists, counters are enabled and the counter
 * is non-null; otherwise nothing happens.
 */
package logging;

import java.util.concurrent.atomic.AtomicLong;

import sdk.LogConfig;
import sdk.SdkContext;

public class Counters {
    public static void addToCounter(AtomicLong counter, int increment) {
        LogConfig objLogConfig = SdkContext.getInstance().getLogConfig();
        if (objLogConfig != null && objLogConfig.isCountersEnabled()) {
            if (counter != null) {
                counter.getAndAdd(increment);
            }
        }
    }
}
