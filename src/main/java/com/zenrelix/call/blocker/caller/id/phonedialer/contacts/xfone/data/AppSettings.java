/*
 * Keeps the app's color and theme-mode settings as ints, each one reached through ClientRegistry
 * by a client name and a key that LongFormatter.format builds from a long literal on every call.
 * Each getter first resolves its fallback, usually a color resource through ContextCompat, then
 * reads the int from the client and returns the fallback when the read throws. Each setter opens
 * an editor on the same client, puts the int and applies it, and logs a failure instead of
 * rethrowing it. applyDarkThemeDefaults and applyLightThemeDefaults call the same setters in the
 * same order, each with its own theme's values. getResolvedThemeMode combines the stored mode with
 * the system night flag to give 1 or 2.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;
import android.content.res.Configuration;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import androidx.core.content.ContextCompat;
import app.format.LongFormatter;
import logging.Logger;
import prefs.PrefsEditor;

/**
 * All members are static and this class caches nothing. Every method takes the Context it passes
 * on to ContextCompat and ClientRegistry, and repeats the client lookup and key formatting on each
 * call, so a getter always sees the latest value the client holds.
 */
public class AppSettings {

         /**
          * Each prefKey constant is formatted once, when the class is initialized, rather than on
          * each call. An exception thrown by LongFormatter.format here would therefore surface as
          * a class initialization failure on the first use of AppSettings, not as a logged error
          * like the per-call formatting in the methods below.
          */
         public static final String prefKey01 = LongFormatter.format(176741425675545702L);

         public static final String prefKey02 = LongFormatter.format(176741378430905446L);

         public static final String prefKey03 = LongFormatter.format(176741318301363302L);

         public static final String prefKey04 = LongFormatter.format(176741258171821158L);

         public static final String prefKey05 = LongFormatter.format(176741116437900390L);

         public static final String prefKey06 = LongFormatter.format(176740970409012326L);

         public static final String prefKey07 = LongFormatter.format(176740923164372070L);

         public static final String prefKey08 = LongFormatter.format(176740858739862630L);

         public static final String prefKey09 = LongFormatter.format(176740794315353190L);

         public static final String prefKey10 = LongFormatter.format(176740729890843750L);

         public static final String prefKey11 = LongFormatter.format(176740665466334310L);

         public static final String prefKey12 = LongFormatter.format(176740592451890278L);

         public static final String prefKey13 = LongFormatter.format(176740455012936806L);

         public static final String prefKey14 = LongFormatter.format(176740356228688998L);

         public static final String prefKey15 = LongFormatter.format(176740283214244966L);

         public static final String prefKey16 = LongFormatter.format(176740162955160678L);

         public static final String prefKey17 = LongFormatter.format(176740068465880166L);

         public static final String prefKey18 = LongFormatter.format(176739973976599654L);

         public static final String prefKey19 = LongFormatter.format(176739862307449958L);

         public static final String prefKey20 = LongFormatter.format(176739703393660006L);

         public static final String prefKey21 = LongFormatter.format(176739596019477606L);

         public static final String prefKey22 = LongFormatter.format(176739484350327910L);

         public static final String prefKey23 = LongFormatter.format(176739346911374438L);

         public static final String prefKey24 = LongFormatter.format(176739196587519078L);

         public static final String prefKey25 = LongFormatter.format(176739072033467494L);

         public static final String prefKey26 = LongFormatter.format(176738947479415910L);

         public static final String prefKey27 = LongFormatter.format(176738831515298918L);

         public static final String prefKey28 = LongFormatter.format(176738694076345446L);

         public static final String prefKey29 = LongFormatter.format(176738556637391974L);

         public static final String prefKey30 = LongFormatter.format(176738397723602022L);

         public static final String prefKey31 = LongFormatter.format(176738234514844774L);

         public static final String prefKey32 = LongFormatter.format(176738045536283750L);

         public static final String prefKey33 = LongFormatter.format(176737852262755430L);

         public static final String prefKey34 = LongFormatter.format(176737732003671142L);

         public static final String prefKey35 = LongFormatter.format(176737594564717670L);

         public static final String prefKey36 = LongFormatter.format(176737470010666086L);

         public static final String prefKey37 = LongFormatter.format(176737311096876134L);

         public static final String prefKey38 = LongFormatter.format(176737182247857254L);

         public static final String prefKey39 = LongFormatter.format(176737057693805670L);

         public static final String prefKey40 = LongFormatter.format(176736907369950310L);

         public static final String prefKey41 = LongFormatter.format(176736761341062246L);

         public static final String prefKey42 = LongFormatter.format(176736619607141478L);

         public static final String prefKey43 = LongFormatter.format(176736443513482342L);

        /**
         * This getter pattern repeats throughout the class. The fallback is resolved before the
         * try, so a ContextCompat lookup that throws reaches the caller. A failing client lookup or
         * read is logged and the fallback returned. Here the fallback is transparent, what the
         * default dark theme stores, used when nothing is stored or the read fails (a fresh
         * install: the surface text on this background is white).
         */
        public static int getBackgroundColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.transparent);
            int value = defValue;
            try {
                // The client name and key here must stay identical to the pair in
                // setBackgroundColor. If either long differed, this getter would read a key the
                // setter never writes and would keep returning defValue with no error logged.
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176743805087427686L)).getInt(LongFormatter.format(176743757842787430L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * One editor per call, with putInt followed by apply, so this write is applied on its own
         * and not batched with other settings. applyDarkThemeDefaults stores transparent here,
         * which equals getBackgroundColor's fallback, while applyLightThemeDefaults stores
         * theme_light_shadow_2.
         */
        public static void setBackgroundColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176743805087427686L)).edit();
                editor.putInt(LongFormatter.format(176743757842787430L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * The fallback 255 is a literal, not a resource, so unlike the color getters nothing can
         * throw before the try. A stored value or 255 is returned in every case.
         */
        public static int getAlphaValue(Context ctx) {
            int defValue = 255;
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176743461490044006L)).getInt(LongFormatter.format(176743414245403750L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * Stores the int exactly as given, with no clamping to 0..255. Both defaults methods pass
         * the result of a ContextCompat.getColor call here, so the stored value is whatever that
         * call returns.
         */
        public static void setAlphaValue(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176743461490044006L)).edit();
                editor.putInt(LongFormatter.format(176743414245403750L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to colorPrimary, but both defaults methods write this pair: transparent for
         * dark and theme_light_shadow_4 for light. After either has stored its value, the fallback
         * only shows when the read throws.
         */
        public static int getPrimaryColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.colorPrimary);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176743066353052774L)).getInt(LongFormatter.format(176743019108412518L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * Shares its client and key with getPrimaryColor. A failed write is only logged, so the
         * caller gets no signal, and a following getPrimaryColor can still return the old value.
         */
        public static void setPrimaryColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176743066353052774L)).edit();
                editor.putInt(LongFormatter.format(176743019108412518L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * The fallback is theme_dark_call_log_more_info_action_text. The dark defaults store
         * contactsGreen over it, and the light defaults store theme_light_primary.
         */
        public static int getMoreInfoActionColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.theme_dark_call_log_more_info_action_text);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176746442197347430L)).getInt(LongFormatter.format(176746394952707174L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * The write pair matches getMoreInfoActionColor, not getMoreInfoActionColorAlt, even
         * though both getters share a fallback resource.
         */
        public static void setMoreInfoActionColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176746442197347430L)).edit();
                editor.putInt(LongFormatter.format(176746394952707174L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Uses the same fallback resource as getMoreInfoActionColor but its own client and key, so
         * the two settings are stored and changed independently. The dark defaults write
         * call_history_blue here and the light defaults write theme_light_primary.
         */
        public static int getMoreInfoActionColorAlt(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.theme_dark_call_log_more_info_action_text);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176746914643749990L)).getInt(LongFormatter.format(176746867399109734L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * The longs must match getMoreInfoActionColorAlt's pair. Copying the pair from
         * setMoreInfoActionColor instead would merge the two settings.
         */
        public static void setMoreInfoActionColorAlt(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176746914643749990L)).edit();
                editor.putInt(LongFormatter.format(176746867399109734L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to call_history_for_number_text_green. The dark defaults replace it with
         * white and the light defaults with theme_light_text.
         */
        public static int getNumberTextGreen(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.call_history_for_number_text_green);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176747335550544998L)).getInt(LongFormatter.format(176747288305904742L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * Written by both defaults methods, so a theme switch always overwrites any value a caller
         * stored here earlier.
         */
        public static void setNumberTextGreen(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176747335550544998L)).edit();
                editor.putInt(LongFormatter.format(176747288305904742L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * No setter in this class and neither defaults method uses this client and key. It returns
         * call_history_for_number_text_blue unless something else writes the pair.
         */
        public static int getNumberTextBlue(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.call_history_for_number_text_blue);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176747747867405414L)).getInt(LongFormatter.format(176747700622765158L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

    /**
     * Stores the default colors of the dark theme.
     */
    public static void applyDarkThemeDefaults(Context ctx) {

        // Both defaults methods must call the same 42 setters. A setting left out of one list
        // would keep the other theme's value after a switch. Each setter opens and applies its own
        // editor, and a failing write is only logged, so the remaining calls still run and the
        // store can end up partly updated. Each ContextCompat.getColor argument is evaluated before
        // the setter's try, so a lookup that throws stops the method partway, and the writes
        // before it stay in place.
        setTransparentColor(ctx, ContextCompat.getColor(ctx, R.color.colorPrimary));
        // call_history_blue differs from getMoreInfoActionColorAlt's fallback, so once this write
        // is applied the getter no longer shows its fallback.
        setMoreInfoActionColorAlt(ctx, ContextCompat.getColor(ctx, R.color.call_history_blue));
        setMoreInfoActionColor(ctx, ContextCompat.getColor(ctx, R.color.contactsGreen));
        setNumberTextGreen(ctx, ContextCompat.getColor(ctx, R.color.white));
        setMissedCallIconColor(ctx, ContextCompat.getColor(ctx, R.color.transparent));
        // Transparent is also getBackgroundColor's fallback, so this setting reads the same in the
        // dark theme whether or not this write happened.
        setBackgroundColor(ctx, ContextCompat.getColor(ctx, R.color.transparent));
        setAlphaValue(ctx, ContextCompat.getColor(ctx, R.color.transparent));
        // After this write, getPrimaryColor returns transparent instead of its colorPrimary
        // fallback.
        setPrimaryColor(ctx, ContextCompat.getColor(ctx, R.color.transparent));
        // The dark graph line color goes into setGraphLineColor's pair. getGraphLineDarkColor's
        // pair receives call_history_for_number_text_blue further down.
        setGraphLineColor(ctx, ContextCompat.getColor(ctx, R.color.theme_dark_graph_line));
        setGraphPointColor(ctx, ContextCompat.getColor(ctx, R.color.transparent));
        // Stores graph_bg, while getOverlayColor would otherwise fall back to
        // white_transparent_80.
        setOverlayColor(ctx, ContextCompat.getColor(ctx, R.color.graph_bg));
        setGraphCardColor(ctx, ContextCompat.getColor(ctx, R.color.theme_dark_graph_date));
        setGraphTextColor(ctx, ContextCompat.getColor(ctx, R.color.white));
        setGridLineColor(ctx, ContextCompat.getColor(ctx, R.color.theme_dark_graph_grid_line));
        // white_transparent_40 here, compared with the white_transparent_80 fallback in
        // getOverlayTextColor.
        setOverlayTextColor(ctx, ContextCompat.getColor(ctx, R.color.white_transparent_40));
        setSpinnerArrowColor(ctx, ContextCompat.getColor(ctx, R.color.theme_dark_graph_spinner_arrow));
        setBlackTextColor(ctx, ContextCompat.getColor(ctx, R.color.call_history_call_missed_icon));
        setCallLogNameColor(ctx, ContextCompat.getColor(ctx, R.color.white));
        setCallLogArrowColor(ctx, ContextCompat.getColor(ctx, R.color.white));
        setCallLogHintColor(ctx, ContextCompat.getColor(ctx, R.color.white_transparent_80));
        setCallLogOverlayColor(ctx, ContextCompat.getColor(ctx, R.color.white_transparent_80));
        setCallHistoryReceivedIcon(ctx, ContextCompat.getColor(ctx, R.color.call_history_call_received_icon));
        setGraphYellowAccent(ctx, ContextCompat.getColor(ctx, R.color.call_history_blue));
        setMissedIconColor(ctx, ContextCompat.getColor(ctx, R.color.call_history_call_missed_icon));
        setReceivedIconSecondary(ctx, ContextCompat.getColor(ctx, R.color.call_history_call_received_icon));
        setCallHistoryBlue(ctx, ContextCompat.getColor(ctx, R.color.call_history_blue));
        setGridLineDarkColor(ctx, ContextCompat.getColor(ctx, R.color.theme_dark_call_log_more_info_action_text));
        setGraphDateColor(ctx, ContextCompat.getColor(ctx, R.color.theme_dark_call_log_more_info_action_text));
        setGraphLineDarkColor(ctx, ContextCompat.getColor(ctx, R.color.call_history_for_number_text_blue));
        setGridTextColor(ctx, ContextCompat.getColor(ctx, R.color.call_history_for_number_text_green));
        setSecondaryReceivedIconColor(ctx, ContextCompat.getColor(ctx, R.color.white));
        setCallHistoryBlueColor(ctx, ContextCompat.getColor(ctx, R.color.white_transparent_80));
        setLinkColor(ctx, ContextCompat.getColor(ctx, R.color.black));
        setCallMissedIconColor(ctx, ContextCompat.getColor(ctx, R.color.black));
        setContactsNameColor(ctx, ContextCompat.getColor(ctx, R.color.contactsNameText3Transparent));
        setCallReceivedIconColor(ctx, ContextCompat.getColor(ctx, R.color.blocked_contact_number2));
        setSearchOverlayColor(ctx, ContextCompat.getColor(ctx, R.color.white));
        setCardTextColor(ctx, ContextCompat.getColor(ctx, R.color.white));
        // colorPrimary here, compared with getGraphBackgroundColor's graph_bg fallback. The light
        // list stores white instead.
        setGraphBackgroundColor(ctx, ContextCompat.getColor(ctx, R.color.colorPrimary));
        setSpinnerArrowDarkColor(ctx, ContextCompat.getColor(ctx, R.color.colorPrimaryTransparent2));
        setLorbeRexBackground(ctx, ContextCompat.getColor(ctx, R.color.theme_dark_call_themes_details_actions_bg));
        // Popup text gets theme_dark_call_log_more_info_action_text here, where getPopupTextColor
        // would fall back to white.
        setPopupTextColor(ctx, ContextCompat.getColor(ctx, R.color.theme_dark_call_log_more_info_action_text));
    }

    /**
     * Stores the default colors of the light theme.
     */
    public static void applyLightThemeDefaults(Context ctx) {

        // The sequence of setters matches applyDarkThemeDefaults call for call, so the two lists
        // can be compared line by line when a setting is added. Here the transparent-color setting
        // gets theme_light_primary instead of the dark list's colorPrimary.
        setTransparentColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_primary));
        setMoreInfoActionColorAlt(ctx, ContextCompat.getColor(ctx, R.color.theme_light_primary));
        setMoreInfoActionColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_primary));
        setNumberTextGreen(ctx, ContextCompat.getColor(ctx, R.color.theme_light_text));
        setMissedCallIconColor(ctx, ContextCompat.getColor(ctx, R.color.general_settings_btn_shadow3));
        // theme_light_shadow_2, _3 and _4 fill the background, alpha and primary settings, in that
        // order.
        setBackgroundColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_shadow_2));
        setAlphaValue(ctx, ContextCompat.getColor(ctx, R.color.theme_light_shadow_3));
        setPrimaryColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_shadow_4));
        setGraphLineColor(ctx, ContextCompat.getColor(ctx, R.color.call_history_blue));
        setGraphPointColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_graph_point_circle_shadow));
        // White overlay, where the dark list stores graph_bg into the same pair.
        setOverlayColor(ctx, ContextCompat.getColor(ctx, R.color.white));
        setGraphCardColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_graph_date));
        setGraphTextColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_text));
        setGridLineColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_graph_grid_line));
        setOverlayTextColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_graph_grid_text));
        setSpinnerArrowColor(ctx, ContextCompat.getColor(ctx, R.color.graph_yellow));
        // graph_yellow is stored for both the spinner-arrow and the black-text settings, so in the
        // light theme both getters return the same color.
        setBlackTextColor(ctx, ContextCompat.getColor(ctx, R.color.graph_yellow));
        setCallLogNameColor(ctx, ContextCompat.getColor(ctx, R.color.call_history_blue));
        setCallLogArrowColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_call_log_type_arrow));
        setCallLogHintColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_call_log_search_edit_hint));
        setCallLogOverlayColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_call_log_type_label_and_date));
        setCallHistoryReceivedIcon(ctx, ContextCompat.getColor(ctx, R.color.call_history_blue));
        setGraphYellowAccent(ctx, ContextCompat.getColor(ctx, R.color.graph_yellow));
        setMissedIconColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_call_log_missed_icon));
        setReceivedIconSecondary(ctx, ContextCompat.getColor(ctx, R.color.white));
        setCallHistoryBlue(ctx, ContextCompat.getColor(ctx, R.color.white));
        setGridLineDarkColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_call_log_more_info_action_text_blue));
        setGraphDateColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_call_log_more_info_action_text_green));
        setGraphLineDarkColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_text));
        setGridTextColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_text));
        setSecondaryReceivedIconColor(ctx, ContextCompat.getColor(ctx, R.color.contactsGreen));
        setCallHistoryBlueColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_contacts_search_edit_hint));
        setLinkColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_text));
        setCallMissedIconColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_text));
        setContactsNameColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_call_log_type_label_and_date));
        setCallReceivedIconColor(ctx, ContextCompat.getColor(ctx, R.color.blocked_contact_number));
        // Search overlay becomes black. The dark list stores white here, and the getter's own
        // fallback is white_transparent_80.
        setSearchOverlayColor(ctx, ContextCompat.getColor(ctx, R.color.black));
        setCardTextColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_text));
        setGraphBackgroundColor(ctx, ContextCompat.getColor(ctx, R.color.white));
        setSpinnerArrowDarkColor(ctx, ContextCompat.getColor(ctx, R.color.theme_light_recording_gain_level_cover));
        setLorbeRexBackground(ctx, ContextCompat.getColor(ctx, R.color.theme_light_call_themes_details_actions_bg));
        // buy_font_color appears only in this list. The dark list stores
        // theme_dark_call_log_more_info_action_text into the same pair.
        setPopupTextColor(ctx, ContextCompat.getColor(ctx, R.color.buy_font_color));
    }

    /**
     * Read-only in this class: no setter here and neither defaults method uses this client and
     * key. It returns theme_dark_call_log_more_info_action_text unless the pair is written
     * elsewhere.
     */
    public static int getHeaderTextColor(Context ctx) {
        int defValue = ContextCompat.getColor(ctx, R.color.theme_dark_call_log_more_info_action_text);
        int value = defValue;
        try {
            value = ClientRegistry.getClient(ctx, LongFormatter.format(176741855172275302L)).getInt(LongFormatter.format(176741807927635046L), defValue);
        } catch(Exception e) {
            Logger.logError(e);
        }
        return value;
    }


    /**
     * Falls back to colorPrimary. The only writer in this class is setToolbarColor, which neither
     * defaults method calls, so applying theme defaults leaves a stored toolbar color unchanged.
     */
    public static int getToolbarColor(Context ctx) {
        int defValue = ContextCompat.getColor(ctx, R.color.colorPrimary);
        int value = defValue;
        try {
            value = ClientRegistry.getClient(ctx, LongFormatter.format(176755727916641382L)).getInt(LongFormatter.format(176755680672001126L), defValue);
        } catch(Exception e) {
            Logger.logError(e);
        }
        return value;
    }

    /**
     * Writes the setting read by getToolbarColor.
     */
    public static void setToolbarColor(Context ctx, int value) {
        try {
            PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176755727916641382L)).edit();
            editor.putInt(LongFormatter.format(176755680672001126L), value);
            editor.apply();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * The three shadow getters each have their own client and key, all with a transparent
     * fallback. This class writes none of the three pairs.
     */
    public static int getShadowColor(Context ctx) {
        int defValue = ContextCompat.getColor(ctx, R.color.transparent);
        int value = defValue;
        try {
            value = ClientRegistry.getClient(ctx, LongFormatter.format(176754559685536870L)).getInt(LongFormatter.format(176754512440896614L), defValue);
        } catch(Exception e) {
            Logger.logError(e);
        }
        return value;
    }

    /**
     * The second shadow pair. It shares only its fallback with getShadowColor, so storing one
     * shadow color does not change the other.
     */
    public static int getShadowSecondColor(Context ctx) {
        int defValue = ContextCompat.getColor(ctx, R.color.transparent);
        int value = defValue;
        try {
            value = ClientRegistry.getClient(ctx, LongFormatter.format(176754336347237478L)).getInt(LongFormatter.format(176754289102597222L), defValue);
        } catch(Exception e) {
            Logger.logError(e);
        }
        return value;
    }

    /**
     * The third shadow pair, with the same transparent fallback and a key of its own.
     */
    public static int getShadowThirdColor(Context ctx) {
        int defValue = ContextCompat.getColor(ctx, R.color.transparent);
        int value = defValue;
        try {
            value = ClientRegistry.getClient(ctx, LongFormatter.format(176754113008938086L)).getInt(LongFormatter.format(176754065764297830L), defValue);
        } catch(Exception e) {
            Logger.logError(e);
        }
        return value;
    }

    /**
     * Falls back to contactsGreen. This pair is distinct from every pair the defaults methods
     * write, so a theme switch does not change it.
     */
    public static int getAccentGreen(Context ctx) {
        int defValue = ContextCompat.getColor(ctx, R.color.contactsGreen);
        int value = defValue;
        try {
            value = ClientRegistry.getClient(ctx, LongFormatter.format(176755135211154534L)).getInt(LongFormatter.format(176755087966514278L), defValue);
        } catch(Exception e) {
            Logger.logError(e);
        }
        return value;
    }

    /**
     * Falls back to call_history_blue. No setter in this class writes this client and key.
     */
    public static int getAccentBlue(Context ctx) {
        int defValue = ContextCompat.getColor(ctx, R.color.call_history_blue);
        int value = defValue;
        try {
            value = ClientRegistry.getClient(ctx, LongFormatter.format(176755513168276582L)).getInt(LongFormatter.format(176755465923636326L), defValue);
        } catch(Exception e) {
            Logger.logError(e);
        }
        return value;
    }

    /**
     * Falls back to white and is not written anywhere in this class.
     */
    public static int getSurfaceColor(Context ctx) {
        int defValue = ContextCompat.getColor(ctx, R.color.white);
        int value = defValue;
        try {
            value = ClientRegistry.getClient(ctx, LongFormatter.format(176754748664097894L)).getInt(LongFormatter.format(176754701419457638L), defValue);
        } catch(Exception e) {
            Logger.logError(e);
        }
        return value;
    }

    /**
     * Fallback 1 means an unset mode resolves to 1 in getResolvedThemeMode. setThemeMode writes
     * the mode.
     */
    public static int getThemeMode(Context ctx) {
        int defValue = 1;
        int value = defValue;
        try {
            // Any stored int is returned unchanged, including values other than 0, 1 and 2. Only
            // getResolvedThemeMode folds it into 1 or 2 and takes the system night flag into
            // account.
            value = ClientRegistry.getClient(ctx, LongFormatter.format(176755942665006182L)).getInt(LongFormatter.format(176755895420365926L), defValue);
        } catch(Exception e) {
            Logger.logError(e);
        }
        return value;
    }

    /**
     * Stores the theme mode that getThemeMode reads (DialerSettingsActivity's theme choice).
     */
    public static void setThemeMode(Context ctx, int value) {
        // No range check: storing 5 succeeds, and getResolvedThemeMode later maps it to 2, just as
        // it does 2 itself.
        try {
            PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176755942665006182L)).edit();
            editor.putInt(LongFormatter.format(176755895420365926L), value);
            editor.apply();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }






        /**
         * This pair is distinct from the one used by get/setCallHistoryBlueColor despite the
         * similar name, so changing one does not affect the other. The dark defaults store
         * call_history_blue here and the light defaults store white.
         */
        public static void setCallHistoryBlue(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176747932550999142L)).edit();
                editor.putInt(LongFormatter.format(176747885306358886L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Separate from setCallReceivedIconColor's pair. The dark defaults store
         * call_history_call_received_icon and the light defaults store call_history_blue.
         */
        public static void setCallHistoryReceivedIcon(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176749328415370342L)).edit();
                editor.putInt(LongFormatter.format(176749281170730086L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * One of three distinct missed-icon pairs, alongside setMissedCallIconColor and
         * setCallMissedIconColor. The dark defaults store call_history_call_missed_icon and the
         * light defaults store theme_light_call_log_missed_icon.
         */
        public static void setMissedIconColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176748649810537574L)).edit();
                editor.putInt(LongFormatter.format(176748602565897318L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * The dark defaults store call_history_blue here and the light defaults store
         * graph_yellow.
         */
        public static void setGraphYellowAccent(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176748984817986662L)).edit();
                editor.putInt(LongFormatter.format(176748937573346406L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Not the same pair as setSecondaryReceivedIconColor. The dark defaults write
         * call_history_call_received_icon here and the light defaults write white.
         */
        public static void setReceivedIconSecondary(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176748301918186598L)).edit();
                editor.putInt(LongFormatter.format(176748254673546342L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * The dark defaults write white_transparent_80 and the light defaults write
         * theme_light_call_log_search_edit_hint.
         */
        public static void setCallLogHintColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176750080034647142L)).edit();
                editor.putInt(LongFormatter.format(176750032790006886L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * The dark defaults write white and the light defaults write
         * theme_light_call_log_type_arrow.
         */
        public static void setCallLogArrowColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176750423632030822L)).edit();
                editor.putInt(LongFormatter.format(176750376387390566L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * The dark defaults write white and the light defaults write call_history_blue.
         */
        public static void setCallLogNameColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176750737164643430L)).edit();
                editor.putInt(LongFormatter.format(176750689920003174L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * The dark defaults write white_transparent_80 and the light defaults write
         * theme_light_call_log_type_label_and_date.
         */
        public static void setCallLogOverlayColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176749697782557798L)).edit();
                editor.putInt(LongFormatter.format(176749650537917542L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Takes the theme_dark_ or theme_light_call_themes_details_actions_bg color from the
         * matching defaults method.
         */
        public static void setLorbeRexBackground(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176742078510574694L)).edit();
                editor.putInt(LongFormatter.format(176742031265934438L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

    /**
     * Returns 1 when the stored mode is 1, or when it is 0 and the system is in night mode; otherwise 2.
     */
    public static int getResolvedThemeMode(Context ctx) {
        // Reads through getThemeMode, so an unset or unreadable mode arrives as 1 and resolves to
        // 1 without consulting the system configuration.
        int mode = getThemeMode(ctx);
        // Only the night bits of uiMode are compared, so both UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED leave darkSystem false. getResources() is called outside any
        // try, so an exception here reaches the caller.
        boolean darkSystem = (ctx.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        // Traced cases: stored 0 with the system at UI_MODE_NIGHT_YES gives 1; stored 0 with night
        // off gives 2; stored 2 gives 2 whatever the system says; stored 7 also gives 2.
        if (mode == 1
                || (mode == 0 && darkSystem)) {
            return 1;
        } else {
            return 2;
        }
    }

        /**
         * The dark defaults write contactsNameText3Transparent and the light defaults write
         * theme_light_call_log_type_label_and_date.
         */
        public static void setContactsNameColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176744363433176166L)).edit();
                editor.putInt(LongFormatter.format(176744316188535910L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to call_history_blue. The dark defaults store black over it and the light
         * defaults store theme_light_text.
         */
        public static int getLinkColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.call_history_blue);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176748117234592870L)).getInt(LongFormatter.format(176748069989952614L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * Uses the same pair as getLinkColor. Both defaults methods overwrite whatever is stored
         * here.
         */
        public static void setLinkColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176748117234592870L)).edit();
                editor.putInt(LongFormatter.format(176748069989952614L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to call_history_call_received_icon. The dark defaults store
         * blocked_contact_number2 and the light defaults store blocked_contact_number.
         */
        public static int getCallReceivedIconColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.call_history_call_received_icon);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176749500214062182L)).getInt(LongFormatter.format(176749452969421926L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * Writes the pair getCallReceivedIconColor reads, which differs from
         * setCallHistoryReceivedIcon's pair.
         */
        public static void setCallReceivedIconColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176749500214062182L)).edit();
                editor.putInt(LongFormatter.format(176749452969421926L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to call_history_call_missed_icon. The dark defaults store black and the light
         * defaults store theme_light_text.
         */
        public static int getCallMissedIconColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.call_history_call_missed_icon);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176748813019294822L)).getInt(LongFormatter.format(176748765774654566L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * The longs must match getCallMissedIconColor's pair. The two other missed-icon setters
         * use their own pairs.
         */
        public static void setCallMissedIconColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176748813019294822L)).edit();
                editor.putInt(LongFormatter.format(176748765774654566L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to call_history_blue. The dark defaults store white_transparent_80 and the
         * light defaults store theme_light_contacts_search_edit_hint.
         */
        public static int getCallHistoryBlueColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.call_history_blue);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176749156616678502L)).getInt(LongFormatter.format(176749109372038246L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * Writes the same pair as getCallHistoryBlueColor, not the pair of setCallHistoryBlue.
         */
        public static void setCallHistoryBlueColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176749156616678502L)).edit();
                editor.putInt(LongFormatter.format(176749109372038246L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to call_history_call_received_icon. The dark defaults store white and the
         * light defaults store contactsGreen.
         */
        public static int getSecondaryReceivedIconColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.call_history_call_received_icon);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176748486601780326L)).getInt(LongFormatter.format(176748439357140070L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setSecondaryReceivedIconColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176748486601780326L)).edit();
                editor.putInt(LongFormatter.format(176748439357140070L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to white_transparent_80. The dark defaults store graph_bg and the light
         * defaults store white.
         */
        public static int getOverlayColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.white_transparent_80);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176750264718240870L)).getInt(LongFormatter.format(176750217473600614L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setOverlayColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176750264718240870L)).edit();
                editor.putInt(LongFormatter.format(176750217473600614L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to white. The dark defaults store theme_dark_graph_date and the light
         * defaults store theme_light_graph_date.
         */
        public static int getGraphCardColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.white);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176750582545820774L)).getInt(LongFormatter.format(176750535301180518L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setGraphCardColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176750582545820774L)).edit();
                editor.putInt(LongFormatter.format(176750535301180518L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to white, while the separate getGridLineDarkColor pair falls back to
         * theme_dark_graph_grid_line. The defaults write theme_dark_ or
         * theme_light_graph_grid_line here.
         */
        public static int getGridLineColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.white);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176750891783466086L)).getInt(LongFormatter.format(176750844538825830L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setGridLineColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176750891783466086L)).edit();
                editor.putInt(LongFormatter.format(176750844538825830L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to white_transparent_80. The dark defaults store white_transparent_40 and the
         * light defaults store theme_light_graph_grid_text.
         */
        public static int getOverlayTextColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.white_transparent_80);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176749895351053414L)).getInt(LongFormatter.format(176749848106413158L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setOverlayTextColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176749895351053414L)).edit();
                editor.putInt(LongFormatter.format(176749848106413158L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to theme_dark_call_themes_details_actions_bg. The dark defaults store
         * theme_dark_graph_line and the light defaults store call_history_blue.
         */
        public static int getGraphLineColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.theme_dark_call_themes_details_actions_bg);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176742301848874086L)).getInt(LongFormatter.format(176742254604233830L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setGraphLineColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176742301848874086L)).edit();
                editor.putInt(LongFormatter.format(176742254604233830L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to contactsNameText3Transparent. The dark defaults store white and the light
         * defaults store theme_light_text.
         */
        public static int getGraphTextColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.contactsNameText3Transparent);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176744569591606374L)).getInt(LongFormatter.format(176744522346966118L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setGraphTextColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176744569591606374L)).edit();
                editor.putInt(LongFormatter.format(176744522346966118L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to black. The dark defaults store transparent and the light defaults store
         * theme_light_graph_point_circle_shadow.
         */
        public static int getGraphPointColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.black);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176745256786373734L)).getInt(LongFormatter.format(176745209541733478L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setGraphPointColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176745256786373734L)).edit();
                editor.putInt(LongFormatter.format(176745209541733478L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to blocked_contact_number2. The dark defaults store
         * theme_dark_graph_spinner_arrow and the light defaults store graph_yellow.
         */
        public static int getSpinnerArrowColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.blocked_contact_number2);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176744157274745958L)).getInt(LongFormatter.format(176744110030105702L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setSpinnerArrowColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176744157274745958L)).edit();
                editor.putInt(LongFormatter.format(176744110030105702L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to black. The dark defaults store call_history_call_missed_icon and the light
         * defaults store graph_yellow.
         */
        public static int getBlackTextColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.black);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176744913188990054L)).getInt(LongFormatter.format(176744865944349798L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setBlackTextColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176744913188990054L)).edit();
                editor.putInt(LongFormatter.format(176744865944349798L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to white_transparent_80. The dark defaults store white and the light defaults
         * store black.
         */
        public static int getSearchOverlayColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.white_transparent_80);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176745626153561190L)).getInt(LongFormatter.format(176745578908920934L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setSearchOverlayColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176745626153561190L)).edit();
                editor.putInt(LongFormatter.format(176745578908920934L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to white. The defaults lists store white or theme_light_text.
         */
        public static int getCardTextColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.white);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176745961161010278L)).getInt(LongFormatter.format(176745913916370022L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setCardTextColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176745961161010278L)).edit();
                editor.putInt(LongFormatter.format(176745913916370022L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to graph_bg. The dark defaults store colorPrimary and the light defaults
         * store white.
         */
        public static int getGraphBackgroundColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.graph_bg);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176753056446983270L)).getInt(LongFormatter.format(176753009202343014L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setGraphBackgroundColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176753056446983270L)).edit();
                editor.putInt(LongFormatter.format(176753009202343014L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to theme_dark_graph_date. The dark defaults store
         * theme_dark_call_log_more_info_action_text and the light defaults store
         * theme_light_call_log_more_info_action_text_green.
         */
        public static int getGraphDateColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.theme_dark_graph_date);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176752764389207142L)).getInt(LongFormatter.format(176752717144566886L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setGraphDateColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176752764389207142L)).edit();
                editor.putInt(LongFormatter.format(176752717144566886L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to theme_dark_graph_grid_line. The dark defaults store
         * theme_dark_call_log_more_info_action_text and the light defaults store
         * theme_light_call_log_more_info_action_text_blue.
         */
        public static int getGridLineDarkColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.theme_dark_graph_grid_line);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176752188863589478L)).getInt(LongFormatter.format(176752141618949222L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setGridLineDarkColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176752188863589478L)).edit();
                editor.putInt(LongFormatter.format(176752141618949222L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to white_transparent_40. The dark defaults store
         * call_history_for_number_text_green and the light defaults store theme_light_text.
         */
        public static int getGridTextColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.white_transparent_40);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176751905395747942L)).getInt(LongFormatter.format(176751858151107686L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setGridTextColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176751905395747942L)).edit();
                editor.putInt(LongFormatter.format(176751858151107686L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to theme_dark_graph_line. The dark defaults store
         * call_history_for_number_text_blue and the light defaults store theme_light_text.
         */
        public static int getGraphLineDarkColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.theme_dark_graph_line);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176753666332339302L)).getInt(LongFormatter.format(176753619087699046L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setGraphLineDarkColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176753666332339302L)).edit();
                editor.putInt(LongFormatter.format(176753619087699046L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to white. The dark defaults store theme_dark_call_log_more_info_action_text
         * and the light defaults store buy_font_color.
         */
        public static int getPopupTextColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.white);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176752523871038566L)).getInt(LongFormatter.format(176752476626398310L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setPopupTextColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176752523871038566L)).edit();
                editor.putInt(LongFormatter.format(176752476626398310L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to transparent. The dark defaults store colorPrimary and the light defaults
         * store theme_light_primary, so after either has run this setting is no longer
         * transparent.
         */
        public static int getTransparentColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.transparent);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176753425814170726L)).getInt(LongFormatter.format(176753378569530470L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * Called first in both defaults lists. If its ContextCompat.getColor argument throws
         * there, no setting of that list is written.
         */
        public static void setTransparentColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176753425814170726L)).edit();
                editor.putInt(LongFormatter.format(176753378569530470L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to theme_dark_graph_spinner_arrow. The dark defaults store
         * colorPrimaryTransparent2 and the light defaults store
         * theme_light_recording_gain_level_cover.
         */
        public static int getSpinnerArrowDarkColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.theme_dark_graph_spinner_arrow);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176751621927906406L)).getInt(LongFormatter.format(176751574683266150L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        public static void setSpinnerArrowDarkColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176751621927906406L)).edit();
                editor.putInt(LongFormatter.format(176751574683266150L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        /**
         * Falls back to call_history_call_missed_icon. The dark defaults store transparent and the
         * light defaults store general_settings_btn_shadow3.
         */
        public static int getMissedCallIconColor(Context ctx) {
            int defValue = ContextCompat.getColor(ctx, R.color.call_history_call_missed_icon);
            int value = defValue;
            try {
                value = ClientRegistry.getClient(ctx, LongFormatter.format(176751304100326502L)).getInt(LongFormatter.format(176751256855686246L), defValue);
            } catch(Exception e) {
                Logger.logError(e);
            }
            return value;
        }

        /**
         * The third missed-icon pair. It is distinct from both setMissedIconColor and
         * setCallMissedIconColor, so all three can hold different colors at once.
         */
        public static void setMissedCallIconColor(Context ctx, int value) {
            try {
                PrefsEditor editor = ClientRegistry.getClient(ctx, LongFormatter.format(176751304100326502L)).edit();
                editor.putInt(LongFormatter.format(176751256855686246L), value);
                editor.apply();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }


}
