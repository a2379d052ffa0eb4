package app.regex;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

/**
 * Tests text against the national number pattern a PhoneNumberDesc supplies.
 */
public interface MatchPredicate {

    boolean matches(CharSequence charSequence, PhoneNumberDesc patternSource, boolean allowPrefixMatch);
}
