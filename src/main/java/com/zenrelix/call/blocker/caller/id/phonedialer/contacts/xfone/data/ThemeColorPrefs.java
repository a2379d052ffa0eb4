/*
 * Keeps the app's themeable UI colors as ints in a preference store and gives them back with
 * fallbacks. Each getter except getAlpha and getThemeMode first resolves a fallback color resource
 * with ContextCompat.getColor. It then reads an int through AppPreferences.getPreferences, using a
 * store name and key that EncodedStrings.decodeString decodes on every call, and passes the
 * fallback as the default. On any exception the getter logs through ErrorLogger and returns the
 * fallback. Each setter opens an editor, puts the int and calls apply(), and logs and swallows any
 * failure. resetDarkTheme and resetLightTheme write two fixed presets through 42 of these setters,
 * and getCurrentTheme combines the stored mode with the system night flag.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import logging.ErrorLogger;
import prefs.PreferenceEditor;
import app.strings.EncodedStrings;

public class ThemeColorPrefs {
    /**
     * Forty-three public keys, themeKeyA through themeKeyUpperQ, are decoded here while the class
     * initializes. If any decodeString call throws, class initialization fails and every later use
     * of ThemeColorPrefs fails with it.
     */
    public static final String themeKeyA = EncodedStrings.decodeString(-24860112316301L);
    public static final String themeKeyB = EncodedStrings.decodeString(-24907356956557L);
    public static final String themeKeyC = EncodedStrings.decodeString(-24967486498701L);
    public static final String themeKeyD = EncodedStrings.decodeString(-25027616040845L);
    public static final String themeKeyE = EncodedStrings.decodeString(-25169349961613L);
    public static final String themeKeyF = EncodedStrings.decodeString(-25315378849677L);
    public static final String themeKeyG = EncodedStrings.decodeString(-25362623489933L);
    public static final String themeKeyH = EncodedStrings.decodeString(-25427047999373L);
    public static final String themeKeyI = EncodedStrings.decodeString(-25491472508813L);
    public static final String themeKeyJ = EncodedStrings.decodeString(-25555897018253L);
    public static final String themeKeyK = EncodedStrings.decodeString(-25620321527693L);
    public static final String themeKeyL = EncodedStrings.decodeString(-25693335971725L);
    public static final String themeKeyM = EncodedStrings.decodeString(-25830774925197L);
    public static final String themeKeyN = EncodedStrings.decodeString(-25929559173005L);
    public static final String themeKeyO = EncodedStrings.decodeString(-26002573617037L);
    public static final String themeKeyP = EncodedStrings.decodeString(-26122832701325L);
    public static final String themeKeyQ = EncodedStrings.decodeString(-26217321981837L);
    public static final String themeKeyR = EncodedStrings.decodeString(-26311811262349L);
    public static final String themeKeyS = EncodedStrings.decodeString(-26423480412045L);
    public static final String themeKeyT = EncodedStrings.decodeString(-26582394201997L);
    public static final String themeKeyU = EncodedStrings.decodeString(-26689768384397L);
    public static final String themeKeyV = EncodedStrings.decodeString(-26801437534093L);
    public static final String themeKeyW = EncodedStrings.decodeString(-26938876487565L);
    public static final String themeKeyX = EncodedStrings.decodeString(-27089200342925L);
    public static final String themeKeyY = EncodedStrings.decodeString(-27213754394509L);
    public static final String themeKeyZ = EncodedStrings.decodeString(-27338308446093L);
    /**
     * The upper-case series follows the same pattern as themeKeyA to themeKeyZ. Each field passes
     * its own literal, so editing one literal changes only that field's value.
     */
    public static final String themeKeyUpperA = EncodedStrings.decodeString(-27454272563085L);
    public static final String themeKeyUpperB = EncodedStrings.decodeString(-27591711516557L);
    public static final String themeKeyUpperC = EncodedStrings.decodeString(-27729150470029L);
    public static final String themeKeyUpperD = EncodedStrings.decodeString(-27888064259981L);
    public static final String themeKeyUpperE = EncodedStrings.decodeString(-28051273017229L);
    public static final String themeKeyUpperF = EncodedStrings.decodeString(-28240251578253L);
    public static final String themeKeyUpperG = EncodedStrings.decodeString(-28433525106573L);
    public static final String themeKeyUpperH = EncodedStrings.decodeString(-28553784190861L);
    public static final String themeKeyUpperI = EncodedStrings.decodeString(-28691223144333L);
    public static final String themeKeyUpperJ = EncodedStrings.decodeString(-28815777195917L);
    public static final String themeKeyUpperK = EncodedStrings.decodeString(-28974690985869L);
    public static final String themeKeyUpperL = EncodedStrings.decodeString(-29103540004749L);
    public static final String themeKeyUpperM = EncodedStrings.decodeString(-29228094056333L);
    public static final String themeKeyUpperN = EncodedStrings.decodeString(-29378417911693L);
    public static final String themeKeyUpperO = EncodedStrings.decodeString(-29524446799757L);
    public static final String themeKeyUpperP = EncodedStrings.decodeString(-29666180720525L);
    public static final String themeKeyUpperQ = EncodedStrings.decodeString(-29842274379661L);

    /**
     * The white fallback is resolved before the try block, so a resource lookup failure reaches
     * the caller. Any failure while opening the store or reading the int is logged and answered
     * with white.
     */
    public static int getDarkPrimaryText(Context context) {
        int i = ContextCompat.getColor(context, R.color.white);
        try {
            // The store name and key are decoded again on every call. The stored int is returned
            // as is, with no check that it is a usable color.
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-22480700434317L)).getInt(EncodedStrings.decodeString(-22527945074573L), i);
        } catch (Exception e) {
            // The exception is logged before the fallback is returned, so the failure is still
            // recorded even though the caller gets an ordinary color.
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Stores the int without validation. resetDarkTheme passes the transparent color and
     * resetLightTheme passes theme_light_shadow_2. Any failure from decoding to apply() is logged
     * and dropped, and the caller gets no signal that nothing was written.
     */
    public static void setDarkPrimaryText(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-12061109774221L)).edit();
            edit.putInt(EncodedStrings.decodeString(-12108354414477L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Unlike most getters, the fallback is the literal 255 rather than a color resource. Nothing
     * runs outside the try block, so every failure path, the read included, yields 255.
     */
    public static int getAlpha(Context context) {
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-22824297817997L)).getInt(EncodedStrings.decodeString(-22871542458253L), 255);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return 255;
        }
    }

    /**
     * Stores whatever int it receives. Both presets pass a resolved color int here: transparent
     * for dark, theme_light_shadow_3 for light.
     */
    public static void setAlpha(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-12284448073613L)).edit();
            edit.putInt(EncodedStrings.decodeString(-12331692713869L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to colorPrimary. That resource is resolved outside the try block, so only store
     * and read failures are absorbed.
     */
    public static int getPrimaryColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.colorPrimary);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-23219434809229L)).getInt(EncodedStrings.decodeString(-23266679449485L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Written by both presets: transparent in resetDarkTheme and theme_light_shadow_4 in
     * resetLightTheme. A failed write is only logged.
     */
    public static void setPrimaryColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-12507786373005L)).edit();
            edit.putInt(EncodedStrings.decodeString(-12555031013261L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to theme_dark_call_log_more_info_action_text. That is the same resource used by
     * getCallLogActionTextAlt and getCallLogActionTextSecondary, so all three return the same
     * color on the fallback path.
     */
    public static int getCallLogActionText(Context context) {
        int i = ContextCompat.getColor(context, R.color.theme_dark_call_log_more_info_action_text);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-19843590514573L)).getInt(EncodedStrings.decodeString(-19890835154829L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes contactsGreen here and resetLightTheme writes theme_light_primary. Any
     * int is accepted and stored unchanged.
     */
    public static void setCallLogActionText(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-11343850235789L)).edit();
            edit.putInt(EncodedStrings.decodeString(-11391094876045L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Same fallback resource as getCallLogActionText, but the store name and key come from
     * different encoded literals.
     */
    public static int getCallLogActionTextAlt(Context context) {
        int i = ContextCompat.getColor(context, R.color.theme_dark_call_log_more_info_action_text);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-19371144112013L)).getInt(EncodedStrings.decodeString(-19418388752269L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes call_history_blue and resetLightTheme writes theme_light_primary. In
     * the light preset this matches setCallLogActionText and setTransparentD.
     */
    public static void setCallLogActionTextAlt(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-10961598146445L)).edit();
            edit.putInt(EncodedStrings.decodeString(-11008842786701L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to call_history_for_number_text_green when the read fails. That resource is
     * resolved before the try block.
     */
    public static int getNumberTextGreen(Context context) {
        int i = ContextCompat.getColor(context, R.color.call_history_for_number_text_green);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-18950237317005L)).getInt(EncodedStrings.decodeString(-18997481957261L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme stores white here and resetLightTheme stores theme_light_text. Failures are
     * logged and the previous value, if any, stays as it was.
     */
    public static void setNumberTextGreen(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-11631613044621L)).edit();
            edit.putInt(EncodedStrings.decodeString(-11678857684877L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to call_history_for_number_text_blue. Like the other getters, it logs and returns
     * that fallback on any store or read exception.
     */
    public static int getNumberTextBlue(Context context) {
        int i = ContextCompat.getColor(context, R.color.call_history_for_number_text_blue);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-18537920456589L)).getInt(EncodedStrings.decodeString(-18585165096845L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Writes the dark preset by calling 42 setters in a fixed order. Every argument is a color
     * resolved from resources except setWindowAlpha, which gets 255. Each argument is resolved
     * before its setter is entered and outside that setter's try, so a resource failure aborts the
     * remaining calls and leaves earlier writes in place. A failure inside a setter is only
     * logged, and the sequence goes on. setAccentColor is not among the calls.
     */
    public static void resetDarkTheme(Context context) {
        setTransparentD(context, ContextCompat.getColor(context, R.color.colorPrimary));
        setCallLogActionTextAlt(context, ContextCompat.getColor(context, R.color.call_history_blue));
        setCallLogActionText(context, ContextCompat.getColor(context, R.color.contactsGreen));
        setNumberTextGreen(context, ContextCompat.getColor(context, R.color.white));
        setMissedIconColorAlt(context, ContextCompat.getColor(context, R.color.transparent));
        setDarkPrimaryText(context, ContextCompat.getColor(context, R.color.transparent));
        // setAlpha and setPrimaryColor get the transparent color here, as do
        // setMissedIconColorAlt, setDarkPrimaryText and setBlackColor in this preset.
        setAlpha(context, ContextCompat.getColor(context, R.color.transparent));
        setPrimaryColor(context, ContextCompat.getColor(context, R.color.transparent));
        setCallThemesDetailsBg(context, ContextCompat.getColor(context, R.color.theme_dark_graph_line));
        setBlackColor(context, ContextCompat.getColor(context, R.color.transparent));
        setWhiteTransparent80(context, ContextCompat.getColor(context, R.color.graph_bg));
        setWhiteColorB(context, ContextCompat.getColor(context, R.color.theme_dark_graph_date));
        setContactsNameTextTransparent(context, ContextCompat.getColor(context, R.color.white));
        setWhiteColorC(context, ContextCompat.getColor(context, R.color.theme_dark_graph_grid_line));
        setWhiteTransparent80Alt(context, ContextCompat.getColor(context, R.color.white_transparent_40));
        setBlockedNumberColor(context, ContextCompat.getColor(context, R.color.theme_dark_graph_spinner_arrow));
        setBlackColorAlt(context, ContextCompat.getColor(context, R.color.call_history_call_missed_icon));
        setCallLogWhiteText(context, ContextCompat.getColor(context, R.color.white));
        setCallTypeArrowColor(context, ContextCompat.getColor(context, R.color.white));
        setCallSearchHintColor(context, ContextCompat.getColor(context, R.color.white_transparent_80));
        setCallLogTypeLabelColor(context, ContextCompat.getColor(context, R.color.white_transparent_80));
        setCallHistoryReceivedIcon(context, ContextCompat.getColor(context, R.color.call_history_call_received_icon));
        setCallHistoryBlueAccent(context, ContextCompat.getColor(context, R.color.call_history_blue));
        setCallHistoryMissedIcon(context, ContextCompat.getColor(context, R.color.call_history_call_missed_icon));
        setCallHistoryReceivedIconAlt(context, ContextCompat.getColor(context, R.color.call_history_call_received_icon));
        setCallHistoryBlue(context, ContextCompat.getColor(context, R.color.call_history_blue));
        setGraphGridLineColor(context, ContextCompat.getColor(context, R.color.theme_dark_call_log_more_info_action_text));
        setGraphDateColor(context, ContextCompat.getColor(context, R.color.theme_dark_call_log_more_info_action_text));
        setGraphLineColor(context, ContextCompat.getColor(context, R.color.call_history_for_number_text_blue));
        setGraphGridTextColor(context, ContextCompat.getColor(context, R.color.call_history_for_number_text_green));
        setReceivedIconColorAlt(context, ContextCompat.getColor(context, R.color.white));
        setBlueAccent(context, ContextCompat.getColor(context, R.color.white_transparent_80));
        setCallHistoryBlueAlt(context, ContextCompat.getColor(context, R.color.black));
        setMissedIconColor(context, ContextCompat.getColor(context, R.color.black));
        // setCurrentTheme receives a resolved color here, contactsNameText3Transparent.
        // getCurrentTheme builds its 1-or-2 answer from getThemeMode and the configuration
        // instead.
        setCurrentTheme(context, ContextCompat.getColor(context, R.color.contactsNameText3Transparent));
        setReceivedIconColor(context, ContextCompat.getColor(context, R.color.blocked_contact_number2));
        setWhiteTransparentAlt(context, ContextCompat.getColor(context, R.color.white));
        // This is the only argument in the dark preset given as a literal rather than a resource.
        // resetLightTheme writes 96 to the same slot.
        setWindowAlpha(context, 255);
        setGraphBackground(context, ContextCompat.getColor(context, R.color.colorPrimary));
        setSpinnerArrowColor(context, ContextCompat.getColor(context, R.color.colorPrimaryTransparent2));
        setCallThemesDetailsActions(context, ContextCompat.getColor(context, R.color.theme_dark_call_themes_details_actions_bg));
        // This is the last write. If the method returns normally, all 42 setters have been called,
        // though any of them may have logged and skipped its own write.
        setWhiteColorE(context, ContextCompat.getColor(context, R.color.theme_dark_call_log_more_info_action_text));
    }

    /**
     * Falls back to theme_dark_call_log_more_info_action_text, the same resource as
     * getCallLogActionText and getCallLogActionTextAlt.
     */
    public static int getCallLogActionTextSecondary(Context context) {
        int i = ContextCompat.getColor(context, R.color.theme_dark_call_log_more_info_action_text);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-24430615586701L)).getInt(EncodedStrings.decodeString(-24477860226957L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Mirrors resetDarkTheme call for call: the same 42 setters in the same order, but with light
     * resources. The same failure rules apply, so a resource lookup that throws stops the run
     * partway, and a setter that fails only logs.
     */
    public static void resetLightTheme(Context context) {
        setTransparentD(context, ContextCompat.getColor(context, R.color.theme_light_primary));
        setCallLogActionTextAlt(context, ContextCompat.getColor(context, R.color.theme_light_primary));
        setCallLogActionText(context, ContextCompat.getColor(context, R.color.theme_light_primary));
        setNumberTextGreen(context, ContextCompat.getColor(context, R.color.theme_light_text));
        setMissedIconColorAlt(context, ContextCompat.getColor(context, R.color.general_settings_btn_shadow3));
        setDarkPrimaryText(context, ContextCompat.getColor(context, R.color.theme_light_shadow_2));
        setAlpha(context, ContextCompat.getColor(context, R.color.theme_light_shadow_3));
        setPrimaryColor(context, ContextCompat.getColor(context, R.color.theme_light_shadow_4));
        setCallThemesDetailsBg(context, ContextCompat.getColor(context, R.color.call_history_blue));
        setBlackColor(context, ContextCompat.getColor(context, R.color.theme_light_graph_point_circle_shadow));
        // setWhiteTransparent80 gets plain white in this preset, where the dark preset gives it
        // graph_bg.
        setWhiteTransparent80(context, ContextCompat.getColor(context, R.color.white));
        setWhiteColorB(context, ContextCompat.getColor(context, R.color.theme_light_graph_date));
        setContactsNameTextTransparent(context, ContextCompat.getColor(context, R.color.theme_light_text));
        setWhiteColorC(context, ContextCompat.getColor(context, R.color.theme_light_graph_grid_line));
        setWhiteTransparent80Alt(context, ContextCompat.getColor(context, R.color.theme_light_graph_grid_text));
        // graph_yellow goes to setBlockedNumberColor, to setBlackColorAlt on the next line, and to
        // setCallHistoryBlueAccent further down.
        setBlockedNumberColor(context, ContextCompat.getColor(context, R.color.graph_yellow));
        setBlackColorAlt(context, ContextCompat.getColor(context, R.color.graph_yellow));
        setCallLogWhiteText(context, ContextCompat.getColor(context, R.color.call_history_blue));
        setCallTypeArrowColor(context, ContextCompat.getColor(context, R.color.theme_light_call_log_type_arrow));
        setCallSearchHintColor(context, ContextCompat.getColor(context, R.color.theme_light_call_log_search_edit_hint));
        setCallLogTypeLabelColor(context, ContextCompat.getColor(context, R.color.theme_light_call_log_type_label_and_date));
        setCallHistoryReceivedIcon(context, ContextCompat.getColor(context, R.color.call_history_blue));
        setCallHistoryBlueAccent(context, ContextCompat.getColor(context, R.color.graph_yellow));
        setCallHistoryMissedIcon(context, ContextCompat.getColor(context, R.color.theme_light_call_log_missed_icon));
        setCallHistoryReceivedIconAlt(context, ContextCompat.getColor(context, R.color.white));
        setCallHistoryBlue(context, ContextCompat.getColor(context, R.color.white));
        setGraphGridLineColor(context, ContextCompat.getColor(context, R.color.theme_light_call_log_more_info_action_text_blue));
        setGraphDateColor(context, ContextCompat.getColor(context, R.color.theme_light_call_log_more_info_action_text_green));
        setGraphLineColor(context, ContextCompat.getColor(context, R.color.theme_light_text));
        setGraphGridTextColor(context, ContextCompat.getColor(context, R.color.theme_light_text));
        setReceivedIconColorAlt(context, ContextCompat.getColor(context, R.color.contactsGreen));
        setBlueAccent(context, ContextCompat.getColor(context, R.color.theme_light_contacts_search_edit_hint));
        setCallHistoryBlueAlt(context, ContextCompat.getColor(context, R.color.theme_light_text));
        setMissedIconColor(context, ContextCompat.getColor(context, R.color.theme_light_text));
        setCurrentTheme(context, ContextCompat.getColor(context, R.color.theme_light_call_log_type_label_and_date));
        setReceivedIconColor(context, ContextCompat.getColor(context, R.color.blocked_contact_number));
        // setWhiteTransparentAlt gets black here, while the dark preset gives it white.
        setWhiteTransparentAlt(context, ContextCompat.getColor(context, R.color.black));
        // 96 here and 255 in resetDarkTheme are the only literal numbers either preset writes.
        setWindowAlpha(context, 96);
        setGraphBackground(context, ContextCompat.getColor(context, R.color.white));
        setSpinnerArrowColor(context, ContextCompat.getColor(context, R.color.theme_light_recording_gain_level_cover));
        setCallThemesDetailsActions(context, ContextCompat.getColor(context, R.color.theme_light_call_themes_details_actions_bg));
        // buy_font_color takes the place of the dark preset's
        // theme_dark_call_log_more_info_action_text in this last slot.
        setWhiteColorE(context, ContextCompat.getColor(context, R.color.buy_font_color));
    }

    /**
     * Falls back to colorPrimary, resolved before the try block. Store and read failures are
     * logged and return that fallback.
     */
    public static int getAccentColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.colorPrimary);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-10557871220621L)).getInt(EncodedStrings.decodeString(-10605115860877L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Neither resetDarkTheme nor resetLightTheme calls this. A value stored here is therefore left
     * untouched when a preset is applied.
     */
    public static void setAccentColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-10450497038221L)).edit();
            edit.putInt(EncodedStrings.decodeString(-10497741678477L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to the transparent color resource. getTransparentA, getTransparentB and
     * getTransparentC differ only in the encoded store name and key they read.
     */
    public static int getTransparentA(Context context) {
        int i = ContextCompat.getColor(context, R.color.transparent);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-11726102325133L)).getInt(EncodedStrings.decodeString(-11773346965389L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Same shape as getTransparentA, with its own encoded literals. The transparent fallback is
     * resolved outside the try block.
     */
    public static int getTransparentB(Context context) {
        int i = ContextCompat.getColor(context, R.color.transparent);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-11949440624525L)).getInt(EncodedStrings.decodeString(-11996685264781L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Same shape as getTransparentA and getTransparentB. A failed read is logged and returns
     * transparent.
     */
    public static int getTransparentC(Context context) {
        int i = ContextCompat.getColor(context, R.color.transparent);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-12172778923917L)).getInt(EncodedStrings.decodeString(-12220023564173L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Falls back to contactsGreen. A store or read exception is logged and that color is returned.
     */
    public static int getContactsGreen(Context context) {
        int i = ContextCompat.getColor(context, R.color.contactsGreen);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-11150576707469L)).getInt(EncodedStrings.decodeString(-11197821347725L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Falls back to call_history_blue, the same resource getCallHistoryBlueAlt and getBlueAccent
     * use.
     */
    public static int getCallHistoryBlue(Context context) {
        int i = ContextCompat.getColor(context, R.color.call_history_blue);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-10772619585421L)).getInt(EncodedStrings.decodeString(-10819864225677L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Falls back to white. Like getWhiteColorB through getWhiteColorE, it differs from them only
     * in its encoded literals.
     */
    public static int getWhiteColorA(Context context) {
        int i = ContextCompat.getColor(context, R.color.white);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-11537123764109L)).getInt(EncodedStrings.decodeString(-11584368404365L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * Returns the stored mode unchanged, with 1 both as the getInt default and as the failure
     * value. In getCurrentTheme, any value other than 0 or 1 ends up as 2.
     */
    public static int getThemeMode(Context context) {
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-10343122855821L)).getInt(EncodedStrings.decodeString(-10390367496077L), 1);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return 1;
        }
    }

    /**
     * resetDarkTheme writes call_history_blue here and resetLightTheme writes white. A failure is
     * logged and not rethrown.
     */
    public static void setCallHistoryBlue(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-18353236862861L)).edit();
            edit.putInt(EncodedStrings.decodeString(-18400481503117L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * resetDarkTheme writes call_history_call_received_icon and resetLightTheme writes
     * call_history_blue.
     */
    public static void setCallHistoryReceivedIcon(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-16957372491661L)).edit();
            edit.putInt(EncodedStrings.decodeString(-17004617131917L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * resetDarkTheme writes call_history_call_missed_icon and resetLightTheme writes
     * theme_light_call_log_missed_icon.
     */
    public static void setCallHistoryMissedIcon(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-17635977324429L)).edit();
            edit.putInt(EncodedStrings.decodeString(-17683221964685L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * resetDarkTheme writes call_history_blue and resetLightTheme writes graph_yellow. Any int is
     * stored as given.
     */
    public static void setCallHistoryBlueAccent(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-17300969875341L)).edit();
            edit.putInt(EncodedStrings.decodeString(-17348214515597L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * resetDarkTheme writes call_history_call_received_icon and resetLightTheme writes white.
     */
    public static void setCallHistoryReceivedIconAlt(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-17983869675405L)).edit();
            edit.putInt(EncodedStrings.decodeString(-18031114315661L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * resetDarkTheme writes white_transparent_80 and resetLightTheme writes
     * theme_light_call_log_search_edit_hint.
     */
    public static void setCallSearchHintColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-16205753214861L)).edit();
            edit.putInt(EncodedStrings.decodeString(-16252997855117L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * resetDarkTheme writes white and resetLightTheme writes theme_light_call_log_type_arrow.
     */
    public static void setCallTypeArrowColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-15862155831181L)).edit();
            edit.putInt(EncodedStrings.decodeString(-15909400471437L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * resetDarkTheme writes white and resetLightTheme writes call_history_blue.
     */
    public static void setCallLogWhiteText(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-15548623218573L)).edit();
            edit.putInt(EncodedStrings.decodeString(-15595867858829L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * resetDarkTheme writes white_transparent_80 and resetLightTheme writes
     * theme_light_call_log_type_label_and_date.
     */
    public static void setCallLogTypeLabelColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-16588005304205L)).edit();
            edit.putInt(EncodedStrings.decodeString(-16635249944461L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * This is the second-to-last write in both presets: theme_dark_call_themes_details_actions_bg
     * for dark and theme_light_call_themes_details_actions_bg for light.
     */
    public static void setCallThemesDetailsActions(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-24207277287309L)).edit();
            edit.putInt(EncodedStrings.decodeString(-24254521927565L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    // 1 when the saved mode is 1, or mode 0 (follow system) while night mode is on; otherwise 2.
    public static int getCurrentTheme(Context context) {
        // There is no try block here because getThemeMode already absorbs store failures and
        // returns 1, so a broken store makes this method report 1.
        int themeMode = getThemeMode(context);
        // uiMode & 48 keeps only the night-mode bits, and 32 is the night-yes value. With mode 0
        // and uiMode 0x21, 0x21 & 0x30 = 0x20 = 32, so the result is 1. With mode 0 and uiMode
        // 0x11 the masked value is 16, so the result is 2. Mode 2 gives 2 without reading the
        // configuration.
        return (themeMode == 1 || (themeMode == 0 && (context.getResources().getConfiguration().uiMode & 48) == 32)) ? 1 : 2;
    }

    /**
     * Stores any int. The presets pass resolved color resources here: contactsNameText3Transparent
     * for dark and theme_light_call_log_type_label_and_date for light.
     */
    public static void setCurrentTheme(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-21922354685837L)).edit();
            edit.putInt(EncodedStrings.decodeString(-21969599326093L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to call_history_blue. The fallback is resolved outside the try block, so a
     * resource failure propagates.
     */
    public static int getCallHistoryBlueAlt(Context context) {
        int i = ContextCompat.getColor(context, R.color.call_history_blue);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-18168553269133L)).getInt(EncodedStrings.decodeString(-18215797909389L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes black here and resetLightTheme writes theme_light_text, the same pair
     * setMissedIconColor receives.
     */
    public static void setCallHistoryBlueAlt(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-21200800180109L)).edit();
            edit.putInt(EncodedStrings.decodeString(-21248044820365L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to call_history_call_received_icon, the same resource as getReceivedIconColorAlt.
     */
    public static int getReceivedIconColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.call_history_call_received_icon);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-16785573799821L)).getInt(EncodedStrings.decodeString(-16832818440077L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes blocked_contact_number2 and resetLightTheme writes
     * blocked_contact_number.
     */
    public static void setReceivedIconColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-22304606775181L)).edit();
            edit.putInt(EncodedStrings.decodeString(-22351851415437L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to call_history_call_missed_icon, the same resource as getMissedIconColorAlt.
     */
    public static int getMissedIconColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.call_history_call_missed_icon);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-17472768567181L)).getInt(EncodedStrings.decodeString(-17520013207437L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes black and resetLightTheme writes theme_light_text. A failure is only
     * logged.
     */
    public static void setMissedIconColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-21544397563789L)).edit();
            edit.putInt(EncodedStrings.decodeString(-21591642204045L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to call_history_blue. A store or read exception is logged and that fallback is
     * returned.
     */
    public static int getBlueAccent(Context context) {
        int i = ContextCompat.getColor(context, R.color.call_history_blue);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-17129171183501L)).getInt(EncodedStrings.decodeString(-17176415823757L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes white_transparent_80 and resetLightTheme writes
     * theme_light_contacts_search_edit_hint.
     */
    public static void setBlueAccent(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-20844317894541L)).edit();
            edit.putInt(EncodedStrings.decodeString(-20891562534797L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to call_history_call_received_icon, resolved before the read is attempted.
     */
    public static int getReceivedIconColorAlt(Context context) {
        int i = ContextCompat.getColor(context, R.color.call_history_call_received_icon);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-17799186081677L)).getInt(EncodedStrings.decodeString(-17846430721933L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes white and resetLightTheme writes contactsGreen.
     */
    public static void setReceivedIconColorAlt(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-20492130576269L)).edit();
            edit.putInt(EncodedStrings.decodeString(-20539375216525L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to white_transparent_80, the same resource getWhiteTransparent80Alt and
     * getWhiteTransparentAlt use.
     */
    public static int getWhiteTransparent80(Context context) {
        int i = ContextCompat.getColor(context, R.color.white_transparent_80);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-16021069621133L)).getInt(EncodedStrings.decodeString(-16068314261389L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes graph_bg and resetLightTheme writes white.
     */
    public static void setWhiteTransparent80(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-13375369766797L)).edit();
            edit.putInt(EncodedStrings.decodeString(-13422614407053L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to white. On failure it logs and returns white.
     */
    public static int getWhiteColorB(Context context) {
        int i = ContextCompat.getColor(context, R.color.white);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-15703242041229L)).getInt(EncodedStrings.decodeString(-15750486681485L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes theme_dark_graph_date and resetLightTheme writes
     * theme_light_graph_date.
     */
    public static void setWhiteColorB(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-13641657739149L)).edit();
            edit.putInt(EncodedStrings.decodeString(-13688902379405L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to white, resolved outside the try block.
     */
    public static int getWhiteColorC(Context context) {
        int i = ContextCompat.getColor(context, R.color.white);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-15394004395917L)).getInt(EncodedStrings.decodeString(-15441249036173L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes theme_dark_graph_grid_line and resetLightTheme writes
     * theme_light_graph_grid_line.
     */
    public static void setWhiteColorC(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-14238658193293L)).edit();
            edit.putInt(EncodedStrings.decodeString(-14285902833549L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to white_transparent_80. The store name and key are decoded fresh on each call.
     */
    public static int getWhiteTransparent80Alt(Context context) {
        int i = ContextCompat.getColor(context, R.color.white_transparent_80);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-16390436808589L)).getInt(EncodedStrings.decodeString(-16437681448845L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes white_transparent_40 and resetLightTheme writes
     * theme_light_graph_grid_text.
     */
    public static void setWhiteTransparent80Alt(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-14522126034829L)).edit();
            edit.putInt(EncodedStrings.decodeString(-14569370675085L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to theme_dark_call_themes_details_actions_bg, the resource resetDarkTheme passes
     * to setCallThemesDetailsActions.
     */
    public static int getCallThemesDetailsBg(Context context) {
        int i = ContextCompat.getColor(context, R.color.theme_dark_call_themes_details_actions_bg);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-23983938987917L)).getInt(EncodedStrings.decodeString(-24031183628173L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes theme_dark_graph_line here and resetLightTheme writes
     * call_history_blue.
     */
    public static void setCallThemesDetailsBg(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-12739714606989L)).edit();
            edit.putInt(EncodedStrings.decodeString(-12786959247245L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to contactsNameText3Transparent. On failure it logs and returns that color.
     */
    public static int getContactsNameTextTransparent(Context context) {
        int i = ContextCompat.getColor(context, R.color.contactsNameText3Transparent);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-21716196255629L)).getInt(EncodedStrings.decodeString(-21763440895885L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes white and resetLightTheme writes theme_light_text.
     */
    public static void setContactsNameTextTransparent(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-13929420547981L)).edit();
            edit.putInt(EncodedStrings.decodeString(-13976665188237L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to black, the same resource getBlackColorAlt uses.
     */
    public static int getBlackColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.black);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-21029001488269L)).getInt(EncodedStrings.decodeString(-21076246128525L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes transparent and resetLightTheme writes
     * theme_light_graph_point_circle_shadow.
     */
    public static void setBlackColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-13044657285005L)).edit();
            edit.putInt(EncodedStrings.decodeString(-13091901925261L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to blocked_contact_number2, which resetDarkTheme also passes to
     * setReceivedIconColor.
     */
    public static int getBlockedNumberColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.blocked_contact_number2);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-22128513116045L)).getInt(EncodedStrings.decodeString(-22175757756301L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes theme_dark_graph_spinner_arrow and resetLightTheme writes
     * graph_yellow.
     */
    public static void setBlockedNumberColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-14822773745549L)).edit();
            edit.putInt(EncodedStrings.decodeString(-14870018385805L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to black, resolved before the try block.
     */
    public static int getBlackColorAlt(Context context) {
        int i = ContextCompat.getColor(context, R.color.black);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-21372598871949L)).getInt(EncodedStrings.decodeString(-21419843512205L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes call_history_call_missed_icon and resetLightTheme writes graph_yellow.
     */
    public static void setBlackColorAlt(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-15187845965709L)).edit();
            edit.putInt(EncodedStrings.decodeString(-15235090605965L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to white_transparent_80. A store or read exception is logged and that fallback is
     * returned.
     */
    public static int getWhiteTransparentAlt(Context context) {
        int i = ContextCompat.getColor(context, R.color.white_transparent_80);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-20659634300813L)).getInt(EncodedStrings.decodeString(-20706878941069L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes white and resetLightTheme writes black.
     */
    public static void setWhiteTransparentAlt(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-22652499126157L)).edit();
            edit.putInt(EncodedStrings.decodeString(-22699743766413L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to white. Like the other getters, it swallows and logs any exception raised
     * inside its try block.
     */
    public static int getWhiteColorD(Context context) {
        int i = ContextCompat.getColor(context, R.color.white);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-20324626851725L)).getInt(EncodedStrings.decodeString(-20371871491981L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * The presets feed this setter literals, 255 for dark and 96 for light. There is no range
     * check, so any int is stored.
     */
    public static void setWindowAlpha(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-23021866313613L)).edit();
            edit.putInt(EncodedStrings.decodeString(-23069110953869L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to graph_bg, the resource resetDarkTheme passes to setWhiteTransparent80.
     */
    public static int getGraphBackground(Context context) {
        int i = ContextCompat.getColor(context, R.color.graph_bg);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-13229340878733L)).getInt(EncodedStrings.decodeString(-13276585518989L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes colorPrimary here and resetLightTheme writes white.
     */
    public static void setGraphBackground(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-23412708337549L)).edit();
            edit.putInt(EncodedStrings.decodeString(-23459952977805L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to theme_dark_graph_date. On failure it logs and returns that color.
     */
    public static int getGraphDateColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.theme_dark_graph_date);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-13521398654861L)).getInt(EncodedStrings.decodeString(-13568643295117L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes theme_dark_call_log_more_info_action_text and resetLightTheme writes
     * theme_light_call_log_more_info_action_text_green.
     */
    public static void setGraphDateColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-20084108683149L)).edit();
            edit.putInt(EncodedStrings.decodeString(-20131353323405L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to theme_dark_graph_grid_line, resolved outside the try block.
     */
    public static int getGraphGridLineColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.theme_dark_graph_grid_line);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-14096924272525L)).getInt(EncodedStrings.decodeString(-14144168912781L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes theme_dark_call_log_more_info_action_text and resetLightTheme writes
     * theme_light_call_log_more_info_action_text_blue.
     */
    public static void setGraphGridLineColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-19607367313293L)).edit();
            edit.putInt(EncodedStrings.decodeString(-19654611953549L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to white_transparent_40. A failed read returns that fallback after logging.
     */
    public static int getGraphGridTextColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.white_transparent_40);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-14380392114061L)).getInt(EncodedStrings.decodeString(-14427636754317L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes call_history_for_number_text_green and resetLightTheme writes
     * theme_light_text.
     */
    public static void setGraphGridTextColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-19160690714509L)).edit();
            edit.putInt(EncodedStrings.decodeString(-19207935354765L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to theme_dark_graph_line. On failure it logs and returns that color.
     */
    public static int getGraphLineColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.theme_dark_graph_line);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-12619455522701L)).getInt(EncodedStrings.decodeString(-12666700162957L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes call_history_for_number_text_blue and resetLightTheme writes
     * theme_light_text.
     */
    public static void setGraphLineColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-18744078886797L)).edit();
            edit.putInt(EncodedStrings.decodeString(-18791323527053L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to white. The store name and key are decoded on each call.
     */
    public static int getWhiteColorE(Context context) {
        int i = ContextCompat.getColor(context, R.color.white);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-13761916823437L)).getInt(EncodedStrings.decodeString(-13809161463693L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * This is the final write in both presets: theme_dark_call_log_more_info_action_text for dark
     * and buy_font_color for light.
     */
    public static void setWhiteColorE(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-24645363951501L)).edit();
            edit.putInt(EncodedStrings.decodeString(-24692608591757L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to transparent, resolved before the try block, so only store and read failures
     * are absorbed.
     */
    public static int getTransparentD(Context context) {
        int i = ContextCompat.getColor(context, R.color.transparent);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-12859973691277L)).getInt(EncodedStrings.decodeString(-12907218331533L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * This is the first write in both presets: colorPrimary for dark and theme_light_primary for
     * light. If its argument's resource lookup throws, no preset write happens at all.
     */
    public static void setTransparentD(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-10665245403021L)).edit();
            edit.putInt(EncodedStrings.decodeString(-10712490043277L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to theme_dark_graph_spinner_arrow. On failure it logs and returns that color.
     */
    public static int getSpinnerArrowColor(Context context) {
        int i = ContextCompat.getColor(context, R.color.theme_dark_graph_spinner_arrow);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-14663859955597L)).getInt(EncodedStrings.decodeString(-14711104595853L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes colorPrimaryTransparent2 and resetLightTheme writes
     * theme_light_recording_gain_level_cover.
     */
    public static void setSpinnerArrowColor(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-23794960426893L)).edit();
            edit.putInt(EncodedStrings.decodeString(-23842205067149L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Falls back to call_history_call_missed_icon. A store or read exception is logged and that
     * fallback is returned.
     */
    public static int getMissedIconColorAlt(Context context) {
        int i = ContextCompat.getColor(context, R.color.call_history_call_missed_icon);
        try {
            return AppPreferences.getPreferences(context, EncodedStrings.decodeString(-14981687535501L)).getInt(EncodedStrings.decodeString(-15028932175757L), i);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return i;
        }
    }

    /**
     * resetDarkTheme writes transparent here and resetLightTheme writes
     * general_settings_btn_shadow3. As with every setter, a failure is logged and not rethrown.
     */
    public static void setMissedIconColorAlt(Context context, int i) {
        try {
            PreferenceEditor edit = AppPreferences.getPreferences(context, EncodedStrings.decodeString(-11837771474829L)).edit();
            edit.putInt(EncodedStrings.decodeString(-11885016115085L), i);
            edit.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
