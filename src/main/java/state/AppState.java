package state;

import cache.CallerDataCache;

/** The process-wide state that CallMasterApp sets up at start. */
public class AppState {
    /** Called when the process ends (CallMasterApp.onTerminate): drops the caller data in memory. */
    public static void release() {
        CallerDataCache.getInstance().clear();
    }
}
