/*
 * Formats a long by handing it, with the shared two-entry suffixes array, to NumberCodec.format.
 */
package app.format;

public class LongFormatter {

    /**
     * Both entries are set in the static block before format can run.
     */
    public static final String[] suffixes = new String[2];
    
    static {
        suffixes[0] = ""; suffixes[1] = "";
    }

    public static String format(long value) {
        return NumberCodec.format(value, suffixes);
    }
}
