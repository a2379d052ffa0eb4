package app.calllog.ui;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Turns dialpad keys into regular expressions over the keys' letters.
 */
public class DialpadRegex {

    /**
     * Keys 0, 1 and # have no letters and match only themselves. * and + are escaped because they
     * are regex operators. The letter classes are lowercase, so text must be lowercased before
     * matching.
     */
    public static final HashMap<Character, String> DIGIT_REGEX;

    static {
        DIGIT_REGEX = new HashMap<Character, String>();
        DIGIT_REGEX.put('1', "1");
        DIGIT_REGEX.put('2', "[2abc]");
        DIGIT_REGEX.put('3', "[3def]");
        DIGIT_REGEX.put('4', "[4ghi]");
        DIGIT_REGEX.put('5', "[5jkl]");
        DIGIT_REGEX.put('6', "[6mno]");
        DIGIT_REGEX.put('7', "[7pqrs]");
        DIGIT_REGEX.put('8', "[8tuv]");
        DIGIT_REGEX.put('9', "[9wxyz]");
        DIGIT_REGEX.put('*', "\\*");
        DIGIT_REGEX.put('0', "0");
        DIGIT_REGEX.put('+', "\\+");
        DIGIT_REGEX.put('#', "#");
    }

    /**
     * Builds a regex from the dialed keys, followed by ".*".
     *
     * @param query Dialed keys
     * @return The regex, or null if the query is empty or has no known key
     */
    public static String toSearchRegex(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Characters without an entry are skipped, so "2-6" gives [2abc][6mno].*. The trailing .*
        // lets String.matches accept any text that starts with the keys.
        for (char digit : query.toCharArray()) {
            String regexDigit = regexFor(digit);
            if (regexDigit != null) {
                builder.append(regexDigit);
            }
        }
        if (builder.length() > 0) {
            return builder.append(".*").toString();
        } else {
            return null;
        }
    }

    /**
     * @param c Dialpad key
     * @return Regex for the key, or null if unknown
     */
    public static String regexFor(Character c) {
        return c != null ? DIGIT_REGEX.get(c) : null;
    }

}
