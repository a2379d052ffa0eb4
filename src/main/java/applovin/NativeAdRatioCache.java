package applovin;

/**
 * Keeps the media aspect ratio of the last AppLovin native ad view that was built.
 */
public final class NativeAdRatioCache {
    private static volatile String ratio = "";

    public static void saveRatio(String value) {
        ratio = value;
    }
}
