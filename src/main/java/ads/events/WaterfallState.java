/*
 * Lists waterfall states; getAll builds a new array in declaration order on every call.
 */
package ads.events;

public enum WaterfallState {
    ERROR,
    NOT_STARTED,
    STARTED,
    PAUSED,
    RESUMED,
    SUCCESS,
    FAILED,
    CANCELLED;


    public static final WaterfallState[] getAll(){
        return new WaterfallState[]{ERROR, NOT_STARTED,STARTED,PAUSED,RESUMED,SUCCESS,FAILED,CANCELLED};
    }
}
