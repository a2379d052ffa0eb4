package app.format;

public class NumberCodec {

    // No decoder (README, "Hidden strings"): each long stands as its own decimal digits, so a store or key read and written under the same long still meets itself.
    public static String format(long value, String[] suffixes) {
        return Long.toString(value);
    }
}
