package app.regex;

import metadata.PatternSource;

/**
 * Tests text against the pattern a PatternSource supplies.
 */
public interface MatchPredicate {

    boolean matches(CharSequence charSequence, PatternSource patternSource, boolean allowPrefixMatch);
}
