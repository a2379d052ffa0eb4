package app.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import metadata.PatternSource;

public final class RegexMatcher implements MatchPredicate {
    public final PatternCache patternCache = new PatternCache(100);

    /**
     * Example: pattern "12" on "123" matches a prefix but not the whole text, so the result equals
     * allowPrefixMatch.
     */
    public static boolean matchesPattern(CharSequence charSequence, Pattern pattern, boolean allowPrefixMatch) {
        Matcher matcher = pattern.matcher(charSequence);
        if (!matcher.lookingAt()) {
            return false;
        }
        return matcher.matches() || allowPrefixMatch;
    }

    @Override
    public boolean matches(CharSequence charSequence, PatternSource patternSource, boolean allowPrefixMatch) {
        String regex = patternSource.getPattern();
        // An empty pattern would match any text as a prefix, so it is rejected.
        if (regex.length() == 0) {
            return false;
        }
        return matchesPattern(charSequence, this.patternCache.getPattern(regex), allowPrefixMatch);
    }

    /**
     * Each call returns a new instance with its own pattern cache.
     */
    public static MatchPredicate create() {
        return new RegexMatcher();
    }
}
