/*
 * Normalizes phone numbers with libphonenumber and reads the newest call-log entries through the
 * content resolver. Most formatting methods first force a leading plus through addPlusPrefix and
 * parse with no default region. When the parse fails or the number is invalid, they fall back to a
 * country from CountryPrefs or the network. The three call-log queries share a fallback chain for
 * the row limit. getLastCallDetails hands its cursor to compareCallEntry, which uses
 * stripNonDialChars and getNationalNumber to decide whether the newest call matches a given
 * number. Most failures are logged and turned into empty, zero, null or default results, and the
 * PhoneNumberUtil instance is cached in a static field.
 */
package app.call;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData;
import logging.Logger;

import java.util.Locale;

public class PhoneNumberHelper {

    /**
     * Library instance cached by getPhoneUtil; it is null until that method first runs, so read it
     * through the method.
     */
    public static PhoneNumberUtil phoneUtil;

    /**
     * Example: "4412" becomes "+4412"; null, and numbers already starting with a plus, come back
     * unchanged. The parsing helpers call this first because parsing with a null region needs the
     * leading plus.
     */
    public static String addPlusPrefix(String number) {
        if (number != null && !number.startsWith("+")) {
            number = "+" + number;
        }
        return number;
    }

    /**
     * Keeps only digits, '+', '*' and '#'. Example: "+1 (555) 010-1234" becomes "+15550101234".
     * Null is returned as is, and if the regex runs out of memory the input is returned unchanged.
     */
    public static String stripNonDialChars(String numberString) {
        if(numberString == null) {
            return numberString;
        }
        try {
            return numberString.replaceAll("[^\\d\\+\\*\\#]", "");
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
        }
        return numberString;
    }

    /**
     * Looks up a display name through the contacts phone-lookup filter URI; the number is
     * URI-encoded so characters such as '+' or '#' survive in the path. Returns "" when the cursor
     * is null or empty, or when the query throws.
     */
    public static String lookupContactName(Context context, String e164Number) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(e164Number));
        String [] projection = new String[] {
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };
        String name = "";
        Cursor nameLookup = null;

        try {
            nameLookup = context.getContentResolver().query(lookupUri, projection,
                    null, null, null);
            if (nameLookup != null) {
                if (nameLookup.moveToFirst()) {
                    name = nameLookup.getString(0);
                }
                nameLookup.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return name;

    }

    /**
     * Returns the country-code (int) corresponding to a given region-code (String)
     *
     * @param context    Application Context
     * @param regionCode Region code
     * @return The corresponding country-code or zero if the region code is empty.
     */
    public static int countryCodeOf(Context context, String regionCode) {
        if (!TextUtils.isEmpty(regionCode)) {
            // The region is upper-cased before the lookup, so "us" becomes "US" and yields 1.
            return getPhoneUtil(context).getCountryCodeForRegion(regionCode.toUpperCase(Locale.ENGLISH));
        }
        return 0;
    }

    /**
     * Returns the date in ms of the newest call-log row, or 0 when the log is empty or cannot be
     * read, or when the row's date is not positive.
     */
    public static long getLastCallDate(Context context) {
        Cursor calls = null;
        long timestamp = 0;

        try {
            Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
            String[] selectCols = {

                    android.provider.CallLog.Calls.DATE
            };

            // Up to three attempts in turn: a limit appended to the sort order; on
            // IllegalArgumentException, the limit as a "limit" URI query parameter; if that also
            // throws, no limit at all. Each attempt sorts by date descending, so moveToFirst reads
            // the newest row whichever one succeeds. If the last query throws, the outer catch
            // logs it and 0 is returned.
            try {
                // Query only the most recent row
                calls = context.getContentResolver().query(
                        uri,
                        selectCols,
                        null,
                        null,
                        CallLog.Calls.DATE + " desc limit 1");
            } catch (IllegalArgumentException ex2) {
                try {
                    // Pass the limit as a query parameter when it is rejected in the sort order
                    Uri uriWithLimit =
                            uri.buildUpon().appendQueryParameter("limit", "1").build();

                    calls = context.getContentResolver().query(
                            uriWithLimit,
                            selectCols,
                            null,
                            null,
                            CallLog.Calls.DATE + " desc");
                } catch (Exception innerException) {
                    // Fall back to a query without a limit
                    Logger.logException(innerException);
                    calls = context.getContentResolver().query(
                            uri,
                            selectCols,
                            null,
                            null,
                            CallLog.Calls.DATE + " desc");
                }
            }
            if (calls != null) {
                if (calls.moveToFirst()) {
                    long lastCallTimestamp = calls.getLong(0);

                    if (lastCallTimestamp > 0) {
                        timestamp = lastCallTimestamp;
                    }
                }
                calls.close();
            }
        } catch (Exception ex1) {
            Logger.logException(ex1);
        }

        return timestamp;
    }

    /**
     * Returns a CallInfo for the newest call. The defaults, lastUpdated 0 and duration -1, remain
     * when there is no row or its date is not positive.
     */
    public static CallInfo getLastCallDetails(Context context, String number) {
        Cursor calls = null;
        CallInfo callInfo = new CallInfo();
        callInfo.setLastUpdated(0);
        callInfo.setDuration(-1);

        try {
            Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
            // Column order matters: the indices 0 to 3 read below, and index 1 read inside
            // compareCallEntry, rely on DATE, NUMBER, DURATION, TYPE in exactly this order.
            String[] selectCols = {
                    android.provider.CallLog.Calls.DATE,
                    android.provider.CallLog.Calls.NUMBER,
                    android.provider.CallLog.Calls.DURATION,
                    android.provider.CallLog.Calls.TYPE
            };

            // Same three-step limit fallback as getLastCallDate; the unlimited fallback gives the
            // same result because only the first row is read.
            try {
                // Query only the most recent row
                calls = context.getContentResolver().query(
                        uri,
                        selectCols,
                        null,
                        null,
                        CallLog.Calls.DATE + " desc limit 1");
            } catch (IllegalArgumentException ex2) {
                try {
                    // Pass the limit as a query parameter when it is rejected in the sort order
                    Uri uriWithLimit =
                            uri.buildUpon().appendQueryParameter("limit", "1").build();

                    calls = context.getContentResolver().query(
                            uriWithLimit,
                            selectCols,
                            null,
                            null,
                            CallLog.Calls.DATE + " desc");
                } catch (Exception innerException) {
                    // Fall back to a query without a limit
                    Logger.logException(innerException);
                    calls = context.getContentResolver().query(
                            uri,
                            selectCols,
                            null,
                            null,
                            CallLog.Calls.DATE + " desc");
                }
            }
            if (calls != null) {
                if (calls.moveToFirst()) {
                    // Match the last call against the given number
                    long lastCallTimestamp = calls.getLong(0);

                    if (lastCallTimestamp > 0) {
                        // compareCallEntry runs first because it resets lastUpdated and sets the
                        // match fields. The name is then filled from column 1, the NUMBER column,
                        // and duration and type come straight from the row.
                        PhoneNumberHelper.compareCallEntry(context, number, calls, lastCallTimestamp, callInfo);
                        callInfo.setName(calls.getString(1));
                        callInfo.setDuration(calls.getLong(2));
                        callInfo.setType(calls.getInt(3));
                    }
                }
                calls.close();
            }
        } catch (Exception ex1) {
            Logger.logException(ex1);
        }

        return callInfo;
    }

    /**
     * Like getLastCallDate, but skips rows whose type is missed, rejected or blocked, so the
     * result is the newest call of any other type, or 0 when none qualifies.
     */
    public static long getLastOutgoingCallDate(Context context) {
        Cursor calls = null;
        long timestamp = 0;

        try {
            Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
            String[] selectCols = {

                    android.provider.CallLog.Calls.DATE
            };

            // Three placeholders bound in order to the three type constants in selectioArgs, so
            // the type values are passed as arguments rather than written into the selection text.
            String selection = CallLog.Calls.TYPE + " <> ?" +
                    " AND " +
                    CallLog.Calls.TYPE + " <> ?" +
                    " AND " +
                    CallLog.Calls.TYPE + " <> ?";
            String[] selectioArgs = new String[]{
                    String.valueOf(CallLog.Calls.MISSED_TYPE),
                    String.valueOf(CallLog.Calls.REJECTED_TYPE),
                    String.valueOf(CallLog.Calls.BLOCKED_TYPE)
            };

            try {
                // Query only the most recent row
                calls = context.getContentResolver().query(
                        uri,
                        selectCols,
                        selection,
                        selectioArgs,
                        CallLog.Calls.DATE + " desc limit 1");
            } catch (IllegalArgumentException ex2) {
                try {
                    // Pass the limit as a query parameter when it is rejected in the sort order
                    Uri uriWithLimit =
                            uri.buildUpon().appendQueryParameter("limit", "1").build();

                    calls = context.getContentResolver().query(
                            uriWithLimit,
                            selectCols,
                            selection,
                            selectioArgs,
                            CallLog.Calls.DATE + " desc");
                } catch (Exception innerException) {
                    // Fall back to a query without a limit
                    Logger.logException(innerException);
                    calls = context.getContentResolver().query(
                            uri,
                            selectCols,
                            selection,
                            selectioArgs,
                            CallLog.Calls.DATE + " desc");
                }
            }
            if (calls != null) {
                if (calls.moveToFirst()) {
                    long lastCallTimestamp = calls.getLong(0);
                    if (lastCallTimestamp > 0) {
                        timestamp = lastCallTimestamp;
                    }
                }
                calls.close();
            }
        } catch (Exception ex1) {
            Logger.logException(ex1);
        }

        return timestamp;
    }

    /**
     * Stores the call's timestamp on callInfo and decides whether the entry's number (column 1 of
     * call) matches number. A match sets blocked true and lastUpdated to the timestamp; no match
     * sets blocked false and leaves lastUpdated at 0. An empty filter number, or an entry without
     * a number, sets lastUpdated without touching blocked. Exceptions are logged and leave
     * whatever fields were already set.
     */
    public static void compareCallEntry(Context context, String number, Cursor call, long lastCallTimestamp, CallInfo callInfo) {
        callInfo.setTimestamp(lastCallTimestamp);
        callInfo.setLastUpdated(0);
        try {
            if (TextUtils.isEmpty(number)) {
                callInfo.setLastUpdated(lastCallTimestamp);
            } else {
                String lastCallPhoneNumber = call.getString(1);
                if (TextUtils.isEmpty(lastCallPhoneNumber)) {
                    // The call log entry has no number
                    callInfo.setLastUpdated(lastCallTimestamp);
                } else {
                    // Both sides are reduced to dial characters first, so spaces, dashes or
                    // brackets never block an exact match: "+1 555-010-1234" and "+15550101234"
                    // compare equal.
                    String filterNumber = PhoneNumberHelper.stripNonDialChars(number);
                    String lastCallPhoneNumberStripped = PhoneNumberHelper.stripNonDialChars(lastCallPhoneNumber);
                    if (filterNumber.equals(lastCallPhoneNumberStripped)) {
                        callInfo.setBlocked(true);
                        callInfo.setLastUpdated(lastCallTimestamp);
                    } else {
                        // Past the exact check, both numbers are converted to national form.
                        // getNationalNumber may return null for either one, and that decides which
                        // branch below runs. The national forms are also stored on callInfo as
                        // number and label.
                        String nationalFilterNumber = PhoneNumberHelper.getNationalNumber(context, filterNumber);
                        String nationalLastCallPhoneNumber = PhoneNumberHelper.getNationalNumber(context, lastCallPhoneNumberStripped);

                        callInfo.setNumber(nationalFilterNumber);
                        callInfo.setLabel(nationalLastCallPhoneNumber);
                        if (nationalFilterNumber != null) {
                            // The checks go from strict to loose: equal national forms, the
                            // national filter against the stripped entry, then suffix matches, and
                            // finally a 10-character tail comparison.
                            if (nationalFilterNumber.equals(nationalLastCallPhoneNumber)
                                    || nationalFilterNumber.equals(lastCallPhoneNumberStripped)
                                    || nationalFilterNumber.endsWith(lastCallPhoneNumberStripped)) {
                                callInfo.setBlocked(true);
                                callInfo.setLastUpdated(lastCallTimestamp);
                            } else if (nationalLastCallPhoneNumber != null) {
                                if (nationalLastCallPhoneNumber.equals(filterNumber)
                                        || nationalLastCallPhoneNumber.endsWith(filterNumber)) {
                                    callInfo.setBlocked(true);
                                    callInfo.setLastUpdated(lastCallTimestamp);
                                } else if (nationalFilterNumber.endsWith(nationalLastCallPhoneNumber)
                                        || nationalLastCallPhoneNumber.endsWith(nationalFilterNumber)) {
                                    callInfo.setBlocked(true);
                                    callInfo.setLastUpdated(lastCallTimestamp);
                                } else {
                                    // Raw suffix match in either direction. Example: an entry
                                    // "+15550101234" matches a filter "0101234" because the entry
                                    // ends with it.
                                    if (filterNumber.endsWith(lastCallPhoneNumberStripped)
                                            || lastCallPhoneNumberStripped.endsWith(filterNumber)) {
                                        callInfo.setBlocked(true);
                                        callInfo.setLastUpdated(lastCallTimestamp);
                                    } else {
                                        // Compare the last ten digits of both numbers
                                        if(filterNumber.length() >= 10) {
                                            if (lastCallPhoneNumberStripped.length() >= 10) {
                                                String filterNumberTail = filterNumber.substring(filterNumber.length() - 10);
                                                String lastCallPhoneNumberTail = lastCallPhoneNumberStripped.substring(lastCallPhoneNumberStripped.length() - 10);
                                                if (filterNumberTail.equals(lastCallPhoneNumberTail)) {
                                                    callInfo.setBlocked(true);
                                                    callInfo.setLastUpdated(lastCallTimestamp);
                                                } else {
                                                    callInfo.setBlocked(false);
                                                }
                                            } else {
                                                callInfo.setBlocked(false);
                                            }
                                        } else {
                                            callInfo.setBlocked(false);
                                        }
                                    }
                                }
                            } else {
                                // The entry has no national form, so only the raw suffix and
                                // 10-character tail checks remain.
                                if (filterNumber.endsWith(lastCallPhoneNumberStripped)
                                        || lastCallPhoneNumberStripped.endsWith(filterNumber)) {
                                    callInfo.setBlocked(true);
                                    callInfo.setLastUpdated(lastCallTimestamp);
                                } else {
                                    // Compare the last ten digits of both numbers
                                    if(filterNumber.length() >= 10) {
                                        if (lastCallPhoneNumberStripped.length() >= 10) {
                                            String filterNumberTail = filterNumber.substring(filterNumber.length() - 10);
                                            String lastCallPhoneNumberTail = lastCallPhoneNumberStripped.substring(lastCallPhoneNumberStripped.length() - 10);
                                            if (filterNumberTail.equals(lastCallPhoneNumberTail)) {
                                                callInfo.setBlocked(true);
                                                callInfo.setLastUpdated(lastCallTimestamp);
                                            } else {
                                                callInfo.setBlocked(false);
                                            }
                                        } else {
                                            callInfo.setBlocked(false);
                                        }
                                    } else {
                                        callInfo.setBlocked(false);
                                    }
                                }
                            }
                        } else {
                            // The filter has no national form: the entry's national form is
                            // compared with the stripped filter, followed by the same raw suffix
                            // and tail checks.
                            if (nationalLastCallPhoneNumber != null
                                    && (nationalLastCallPhoneNumber.equals(filterNumber)
                                    || nationalLastCallPhoneNumber.endsWith(filterNumber))) {
                                callInfo.setBlocked(true);
                                callInfo.setLastUpdated(lastCallTimestamp);
                            } else if (filterNumber.endsWith(lastCallPhoneNumberStripped)
                                    || lastCallPhoneNumberStripped.endsWith(filterNumber)) {
                                callInfo.setBlocked(true);
                                callInfo.setLastUpdated(lastCallTimestamp);
                            } else {
                                // Compare the last ten digits of both numbers
                                if(filterNumber.length() >= 10) {
                                    if (lastCallPhoneNumberStripped.length() >= 10) {
                                        String filterNumberTail = filterNumber.substring(filterNumber.length() - 10);
                                        String lastCallPhoneNumberTail = lastCallPhoneNumberStripped.substring(lastCallPhoneNumberStripped.length() - 10);
                                        if (filterNumberTail.equals(lastCallPhoneNumberTail)) {
                                            callInfo.setBlocked(true);
                                            callInfo.setLastUpdated(lastCallTimestamp);
                                        } else {
                                            callInfo.setBlocked(false);
                                        }
                                    } else {
                                        callInfo.setBlocked(false);
                                    }
                                } else {
                                    callInfo.setBlocked(false);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public static PhoneNumberUtil getPhoneUtil(Context context) {
        // Fills the static cache with the library's shared instance on first use and returns the
        // cached one afterwards.
        if (phoneUtil == null) {
            phoneUtil = PhoneNumberUtil.getInstance();
        }
        return phoneUtil;
    }

    /**
     * Gets the type of phone in E.164 format.
     *
     * @param context   Android Context
     * @param rawNumber phone to be processsed
     * @return phone type
     */
    public static PhoneNumberUtil.PhoneNumberType getNumberType(Context context, String rawNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberHelper.getPhoneUtil(context);

        try {
            // With a null default region the library can only parse numbers starting with '+', so
            // input like "5550101234" throws here and UNKNOWN is returned.
            PhoneNumber phoneNumber = phoneUtil.parse(rawNumber, null);
            return phoneUtil.getNumberType(phoneNumber);
        } catch (Exception e) {
            Logger.debug("Invalid number: %s", rawNumber);
        }

        return PhoneNumberUtil.PhoneNumberType.UNKNOWN;
    }

    /**
     * Check whether the given number in international format is valid
     *
     * @param context   Android Context
     * @param rawNumber the phone number to be validated, in international format
     * @return true if the number is likely an actual phone-number, false otherwise
     */
    public static boolean isValidNumber(Context context, String rawNumber) {
        boolean isValid;

        // The plus is added first, so a bare international number such as "33612345678" can be
        // parsed without a region.
        rawNumber = addPlusPrefix(rawNumber);

        PhoneNumberUtil phoneUtil = PhoneNumberHelper.getPhoneUtil(context);

        try {
            PhoneNumber phoneNumber = phoneUtil.parse(rawNumber, null);

            if (phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {
                // Rebuilds the number as "+", the country code and the national significant
                // number. The equality check then rejects formatted input: "+33 6 12 34 56 78"
                // gives false even if the number is valid, while "+33612345678" can pass.
                String numStr = "+" + phoneNumber.getCountryCode() + phoneUtil.getNationalSignificantNumber(phoneNumber);

                // the number must also already be written in its canonical form
                isValid = phoneUtil.isValidNumber(phoneNumber) && rawNumber.equals(numStr);
            } else {
                isValid = phoneUtil.isValidNumber(phoneNumber);
            }
        } catch (Exception e) {
            Logger.debug("Invalid number: %s", rawNumber);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Returns the given number (String) removing the plus sign in front (if there is any).
     *
     * @param number Phone number in International format
     * @return The given number with no plus sign in front (if there was any).
     */
    public static String removePlusPrefix(String number) {
        if (number != null && number.startsWith("+")) {
            number = number.substring(1);
        }
        return number;
    }

    /**
     * Removes the given country-code (int) part from the start of the given number (String) when
     * the given PhoneNumber carries that same country-code. Otherwise no strip will be made.
     *
     * @param number      Phone number without plus sign
     * @param phoneNumber A parsed PhoneNumber instance, may be null
     * @param countryCode Country code to be stripped
     * @return The given number without the country-code (if it was stripped).
     */
    public static String stripCountryCode(String number, PhoneNumber phoneNumber, int countryCode) {
        // only strip when the parsed number carries the same country code
        if (phoneNumber != null && phoneNumber.hasCountryCode()) {
            if (phoneNumber.getCountryCode() == countryCode) {
                String countryCodeString = String.valueOf(countryCode);
                // Example: number "33612345678", with phoneNumber carrying code 33 and countryCode
                // 33, gives "612345678"; a number not starting with "33" is returned unchanged.
                // number must not be null on this path.
                if (number.startsWith(countryCodeString)) {
                    number = number.substring(countryCodeString.length());
                }
            }
        }

        return number;
    }

    /**
     * Strips the leading '0' from a given number (String). For example, from 0345 66 55 44 to
     * 345 66 55 44.
     *
     * @param number Phone number
     * @return The given number with no leading zero (if there was any).
     */
    public static String stripLeadingZero(String number) {
        if (number != null && number.startsWith("0")) {
            number = number.substring(1);
        }

        return number;
    }

    /**
     * Gets the country (ISO 3166-1 alpha-2) given a phone in E.164 format.
     *
     * @param context   Android Context
     * @param rawNumber phone to be processsed
     * @return the country of the number, or the stored country if the number is not valid.
     */
    public static String getCountryIso(Context context, String rawNumber) {
        String country = null;

        rawNumber = addPlusPrefix(rawNumber);

        PhoneNumberUtil phoneUtil = PhoneNumberHelper.getPhoneUtil(context);

        try {
            PhoneNumber phoneNumber = phoneUtil.parse(rawNumber, null);

            // Only a valid parse yields a region. Invalid or unparseable numbers fall through to
            // the stored country, which is returned as CountryPrefs holds it.
            if (phoneUtil.isValidNumber(phoneNumber)) {
                country = phoneUtil.getRegionCodeForNumber(phoneNumber).toLowerCase(Locale.ENGLISH);
            }
        } catch (Exception e) {
            Logger.debug("Invalid number: %s", rawNumber);
        }

        if (country == null) {
            country = CountryPrefs.getInstance(context).getCountry();
        }

        return country;
    }

    /**
     * Gets the national part of the phone if it is valid, otherwise the number without its
     * leading zero.
     *
     * @param context   Android Context
     * @param rawNumber phone to be processsed
     * @return the national number, or null if it can't be derived.
     */
    public static String getNationalNumber(Context context, String rawNumber) {
        String nationalNumber = null;

        rawNumber = addPlusPrefix(rawNumber);

        PhoneNumberUtil phoneUtil = PhoneNumberHelper.getPhoneUtil(context);

        try {
            PhoneNumber phoneNumber = phoneUtil.parse(rawNumber, null);

            if (phoneUtil.isValidNumber(phoneNumber)) {
                if (phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {
                    // The national number is a long, so the string holds only digits without the
                    // country code, and a leading zero in the national part cannot appear in it.
                    nationalNumber = String.valueOf(phoneNumber.getNationalNumber());
                } else {
                    nationalNumber = rawNumber;
                }
            }

        } catch (Exception e) {
            Logger.debug("Invalid number: %s", rawNumber);
        } finally {
            // not valid: only a number with a leading zero can be used
            if (nationalNumber == null) {
                String onlyNumber = removePlusPrefix(rawNumber);
                if (onlyNumber.startsWith("0")) {
                    nationalNumber = onlyNumber.substring(1);
                }
            }
        }

        return nationalNumber;
    }

    /**
     * Gets the phone in E.164 format.
     *
     * @param context   Android Context
     * @param rawNumber phone to be processsed
     * @return a formatted phone in E.164 format, using the stored country if the number is not valid
     */
    public static String formatNumberE164(Context context, String rawNumber) {
        rawNumber = addPlusPrefix(rawNumber);

        String formattedNumber = null;

        PhoneNumberUtil phoneUtil = PhoneNumberHelper.getPhoneUtil(context);

        PhoneNumber phoneNumber = null;

        try {
            phoneNumber = phoneUtil.parse(rawNumber, null);

            if (phoneUtil.isValidNumber(phoneNumber)) {
                if (phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {
                    // Rebuilt from the parsed parts, so a valid "+33 6 12 34 56 78" comes out as
                    // "+33612345678".
                    formattedNumber = "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
                } else {
                    formattedNumber = rawNumber;
                }
            }

        } catch (Exception e) {
            Logger.debug("Invalid number: %s", rawNumber);
        } finally {
            // not valid: prefix the number with the stored country's code
            if (formattedNumber == null) {
                String onlyNumber = removePlusPrefix(rawNumber);
                onlyNumber = stripLeadingZero(onlyNumber);
                String country = CountryPrefs.getInstance(context).getCountry();
                int countryCode = phoneUtil.getCountryCodeForRegion(country.toUpperCase(Locale.ENGLISH));
                onlyNumber = stripCountryCode(onlyNumber, phoneNumber, countryCode);
                formattedNumber = "+" + countryCode + onlyNumber;
            }
        }

        return formattedNumber;
    }

    /**
     * Parses the given number into its E.164 form and its country.
     *
     * @param context   Android Context
     * @param rawNumber Phone number in International format
     * @return The formatted number together with its lower case country.
     */
    public static DialerData parseToDialerData(Context context, String rawNumber) {
        String country = null;

        rawNumber = addPlusPrefix(rawNumber);

        PhoneNumberUtil phoneUtil = PhoneNumberHelper.getPhoneUtil(context);

        PhoneNumber phoneNumber = null;

        try {
            phoneNumber = phoneUtil.parse(rawNumber, null);

            // For a valid number, the E.164 form and its lower-case region are kept. A valid
            // number lacking a country code or national part keeps the plus-prefixed input.
            if (phoneUtil.isValidNumber(phoneNumber)) {
                if (phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {
                    rawNumber = "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
                }

                country = phoneUtil.getRegionCodeForNumber(phoneNumber).toLowerCase(Locale.ENGLISH);
            }
        } catch (Exception e) {
            Logger.debug("Invalid number: %s", rawNumber);
        }

        // Same fallback as formatNumberE164; country is also set to the stored country, so both
        // fields of the result come from the same path.
        if (country == null) {
            String onlyNumber = removePlusPrefix(rawNumber);
            onlyNumber = stripLeadingZero(onlyNumber);
            country = CountryPrefs.getInstance(context).getCountry();
            int countryCode = phoneUtil.getCountryCodeForRegion(country.toUpperCase(Locale.ENGLISH));
            onlyNumber = stripCountryCode(onlyNumber, phoneNumber, countryCode);
            rawNumber = "+" + countryCode + onlyNumber;
        }

        DialerData dialerData = new DialerData();
        dialerData.setRawNumber(rawNumber);
        dialerData.setCountryCode(country);

        return dialerData;
    }

    /**
     * Same steps as formatNumberE164, except that the fallback country comes from
     * TelephonyUtils.getNetworkCountry instead of the stored preference.
     */
    public static String formatInternational(Context context, String rawNumber) {
        String formattedNumber = null;

        rawNumber = addPlusPrefix(rawNumber);

        PhoneNumberUtil phoneUtil = PhoneNumberHelper.getPhoneUtil(context);

        PhoneNumber phoneNumber = null;

        try {
            phoneNumber = phoneUtil.parse(rawNumber, null);
            if (phoneUtil.isValidNumber(phoneNumber)) {
                if (phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {
                    formattedNumber = "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
                } else {
                    formattedNumber = rawNumber;
                }
            }
        } catch (Exception e) {
            Logger.debug("Invalid number: %s", rawNumber);
        }

        if (formattedNumber == null) {
            String onlyNumber = removePlusPrefix(rawNumber);
            onlyNumber = stripLeadingZero(onlyNumber);
            String country = TelephonyUtils.getNetworkCountry(context);
            int countryCode = phoneUtil.getCountryCodeForRegion(country.toUpperCase(Locale.ENGLISH));
            onlyNumber = stripCountryCode(onlyNumber, phoneNumber, countryCode);
            formattedNumber = "+" + countryCode + onlyNumber;
        }

        return formattedNumber;
    }

    /**
     * Opens an SMS composer addressed to number through an smsto: URI. FLAG_ACTIVITY_NEW_TASK lets
     * a non-Activity context start it, and a null context does nothing.
     */
    public static void sendSms(Context context, String number) {
        if (context == null) {
            return;
        }

        Uri uri = Uri.parse("smsto:" + number);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // When no app handles the intent directly, a chooser is started. An exception from
            // this second start is not caught by the following clause and reaches the caller.
            Intent chooser = Intent.createChooser(i, context.getString(R.string.action_send_text));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
