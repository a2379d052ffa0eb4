package ads.request;

/**
 * Initialisation status of an ad request.
 */
public enum AdRequestInitStatus {

  /**
   * Negative codes are failures, zero is unset, positive codes are progress or availability; the
   * code is not stored.
   */
  REQUEST_ERROR(-3),
  WATERFALL_NO_NETWORK(-2),
  WATERFALL_NO_CONFIG(-1),
  UN_INITIALIZED(0),
  AD_AVAILABLE(1),
  CACHED_AD_AVAILABLE(2),
  WATERFALL_RUNNING(3),
  WATERFALL_STARTED(4);

  /**
   * @param value the status code, which is not stored
   */
  private AdRequestInitStatus(int value) {
  }

  /**
   * @return all statuses in declaration order
   */
  public final static AdRequestInitStatus[] getAll() {
    // Returns a new array each call, in declaration order.
    return new AdRequestInitStatus[]{
            REQUEST_ERROR,
            WATERFALL_NO_NETWORK,
            WATERFALL_NO_CONFIG,
            UN_INITIALIZED,
            AD_AVAILABLE,
            CACHED_AD_AVAILABLE,
            WATERFALL_RUNNING,
            WATERFALL_STARTED
    };
  }
}
