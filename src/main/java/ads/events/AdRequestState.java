package ads.events;

/**
 * The states an ad request can be in.
 */
public enum AdRequestState {
    ERROR, NOT_STARTED, REQUESTED, SUCCESS, FAILED, TIMEOUT, CANCELLED;

    /**
     * Returns a new array on every call, in declaration order, so callers may modify it freely.
     */
    public static final AdRequestState[] getAll(){
        return new AdRequestState[] { ERROR, NOT_STARTED, REQUESTED, SUCCESS, FAILED,TIMEOUT,CANCELLED};
    }
}
