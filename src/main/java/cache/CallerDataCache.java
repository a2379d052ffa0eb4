package cache;

import callerinfo.CallerInfo;

import java.util.Collections;
import java.util.Map;

/**
 * The caller data that CallMasterApp loads at start on a background thread (see
 * util.CallerDataSource), held in memory by number. Empty until the load has finished.
 */
public class CallerDataCache {
    private static final CallerDataCache instance = new CallerDataCache();

    private volatile Map<String, CallerInfo> callers = Collections.emptyMap();

    public static CallerDataCache getInstance() {
        return instance;
    }

    public void init(Map<String, CallerInfo> callers) {
        this.callers = Collections.unmodifiableMap(callers);
    }

    /** Drops the loaded data (state.AppState.release). */
    public void clear() {
        callers = Collections.emptyMap();
    }
}
