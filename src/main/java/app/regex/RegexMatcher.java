/*
 * Tests text against a PhoneNumberDesc's national number pattern and reuses compiled patterns
 * through a cache of 100 entries per instance; create returns a new instance each time.
 */
package app.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

public final class RegexMatcher implements MatchPredicate {
    public final PatternCache patternCache = new PatternCache(100);

    /**
     * Example: pattern \d{3} on "12345" passes lookingAt but fails matches, so the result is
     * allowPrefixMatch; on "12" lookingAt fails and the result is false.
     */
    public static boolean matchesPattern(CharSequence charSequence, Pattern pattern, boolean allowPrefixMatch) {
        Matcher matcher = pattern.matcher(charSequence);
        if (!matcher.lookingAt()) {
            return false;
        }
        return matcher.matches() || allowPrefixMatch;
    }

    @Override
    public boolean matches(CharSequence charSequence, PhoneNumberDesc patternSource, boolean allowPrefixMatch) {
        String regex = patternSource.getNationalNumberPattern();
        // An empty pattern never matches, even when prefix matching is allowed.
        if (regex.length() == 0) {
            return false;
        }
        return matchesPattern(charSequence, this.patternCache.getPattern(regex), allowPrefixMatch);
    }

    public static MatchPredicate create() {
        return new RegexMatcher();
    }
}
