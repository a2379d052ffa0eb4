/*
 * Holds the in-call tone keypad and the add-call dialpad shared by concrete call screens.
 * findDtmfViews looks up and stores the keypad views, and must run before bindDtmfLabels and
 * before any method that uses those fields. Each bound key appends its string to the digit text
 * and passes its first character to the subclass's sendDtmfTone. Showing and hiding the keypad
 * goes through one Handler: toggleDtmf flips dtmfShown, posts the action-row animation after 100
 * ms, and restyles the keypad button after 250 ms using the flag's value at that moment. The
 * add-call dialpad is a fragment placed in addCallFragmentHolder. Opening it switches the status
 * and navigation bars to the app theme setting, and closing it switches them to the lorbeRex
 * background.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.anim.CallActionsAnimation;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import app.dialer.CallState;
import app.dialer.DialpadFragment;

import java.util.Locale;

import logging.Logger;

import app.call.AppUtils;
import app.call.CountryPrefs;
import androidx.core.content.ContextCompat;

/**
 * Subclasses supply the actual tone sending through sendDtmfTone.
 */
public abstract class BaseDtmfCallActivity extends AppCompatActivity {
    /**
     * True while the keypad should be shown. The delayed button restyle reads this field when it
     * runs, not when it is posted, so toggling twice within 250 ms styles the button for the final
     * value.
     */
    public boolean dtmfShown = false;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * and both delayed posts run on that thread.
     */
    public final Handler handler = new Handler();
    public FrameLayout addCallFragmentHolder;
    public LinearLayout dtmfLayout;
    public LinearLayout dtmfSecondRowLayout;
    public LinearLayout dtmfThirdRowLayout;
    public LinearLayout dtmfFourthRowLayout;
    public FrameLayout dtmfNumber1Holder;
    public FrameLayout dtmfNumber2Holder;
    public FrameLayout dtmfNumber3Holder;
    public FrameLayout dtmfNumber4Holder;
    public FrameLayout dtmfNumber5Holder;
    public FrameLayout dtmfNumber6Holder;
    public FrameLayout dtmfNumber7Holder;
    public FrameLayout dtmfNumber8Holder;
    public FrameLayout dtmfNumber9Holder;
    public FrameLayout dtmfNumber0Holder;
    public FrameLayout dtmfStarHolder;
    public FrameLayout dtmfHashHolder;

    public TextView dtmfNumber1Text;
    public TextView dtmfNumber2Text;
    public TextView dtmfNumber3Text;
    public TextView dtmfNumber4Text;
    public TextView dtmfNumber5Text;
    public TextView dtmfNumber6Text;
    public TextView dtmfNumber7Text;
    public TextView dtmfNumber8Text;
    public TextView dtmfNumber9Text;
    public TextView dtmfNumber0Text;
    public TextView dtmfStarText;
    public TextView dtmfHashText;

    public TextView dtmfNumber2Letters;
    public TextView dtmfNumber3Letters;
    public TextView dtmfNumber4Letters;
    public TextView dtmfNumber5Letters;
    public TextView dtmfNumber6Letters;
    public TextView dtmfNumber7Letters;
    public TextView dtmfNumber8Letters;
    public TextView dtmfNumber9Letters;
    public TextView dtmfText;
    public ImageView dtmfCallIcon;
    public TextView dtmfCallLabel;
    /**
     * Null, or a null isWhiteBackground, is treated as a dark background by every check in this
     * class.
     */
    public LorbeRex lorbeRex = null;
    /**
     * When null, animateCallActions returns without animating anything. callPosition is passed
     * unchanged into CallActionsAnimation.
     */
    public CallManager callController;
    public int callPosition;

    /**
     * Looks up the action rows, keypad, avatar and the four call-detail layouts on each run. It
     * builds one CallActionsAnimation over all of them with 200 and isShowing, and starts it on
     * the first action row.
     */
    private void animateCallActions(boolean isShowing) {
        if (callController == null) {
            return;
        }

        // The call state is read when the posted task runs, not when it was scheduled.
        CallState callState = callController.getCallStatus().getState();

        LinearLayout firstRowLayout = findViewById(R.id.callActionsFirstRow);
        LinearLayout addCallLayout = findViewById(R.id.addCallLayout);
        LinearLayout holdButtonLayout = findViewById(R.id.holdButtonLayout);
        LinearLayout bluetoothButtonLayout = findViewById(R.id.bluetoothButtonLayout);
        RelativeLayout avatarBg = findViewById(R.id.avatarBg);
        LinearLayout callDetailsLayout = findViewById(R.id.callDetailsLayout);
        LinearLayout onHoldCallDetailsLayout = findViewById(R.id.onHoldCallDetailsLayout);
        LinearLayout secondCallDetailsLayout = findViewById(R.id.secondCallDetailsLayout);
        LinearLayout conferenceCallDetailsLayout = findViewById(R.id.conferenceCallDetailsLayout);
        Animation animation = new CallActionsAnimation(this, firstRowLayout, dtmfLayout,
                addCallLayout, holdButtonLayout, bluetoothButtonLayout, avatarBg,
                callDetailsLayout, onHoldCallDetailsLayout, secondCallDetailsLayout, conferenceCallDetailsLayout,
                callState, callPosition,
                200, isShowing);

        // Showing eases to a stop at the end, and hiding speeds up towards the end.
        if (isShowing) {
            animation.setInterpolator(new DecelerateInterpolator());
        } else {
            animation.setInterpolator(new AccelerateInterpolator());
        }

        firstRowLayout.startAnimation(animation);
    }

    /**
     * isShowing is captured when the task is posted, and the animation starts 100 ms later.
     */
    public final void scheduleCallActionsAnimation(boolean isShowing) {
        handler.postDelayed(
                () -> this.animateCallActions(isShowing)
                , 100
        );
    }

    /**
     * Restyles the keypad toggle button from dtmfShown as it stands when this runs.
     */
    private void updateDtmfIconBackground() {
        FrameLayout dtmfCallIconBg = findViewById(R.id.dtmfCallIconBg);
        styleDtmfCallButton(dtmfCallIcon, dtmfCallIconBg, dtmfCallLabel, dtmfShown);
    }

    /**
     * Runs on both the show and hide paths. It only restyles the button, 250 ms later, which is
     * after the 100 ms animation post.
     */
    public final void scheduleDtmfHide() {
        handler.postDelayed(
                this::updateDtmfIconBackground
                , 250
        );
    }

    /**
     * Replaces any click listener already on the key. dtmfString is fixed at bind time.
     */
    @SuppressLint("SetTextI18n")
    public final void setDtmfKeyClick(View dtmfKey, final String dtmfString) {
        dtmfKey.setOnClickListener(view -> {
            onDtmfKeyClicked(dtmfString, view);
        });
    }

    /**
     * When CallManager reports the keypad as disabled, the click is dropped entirely: no text and
     * no tone. The whole string is appended but only its first character is sent, so dtmf must not
     * be empty. For example, "5" appends "5" and sends '5'.
     */
    private void onDtmfKeyClicked(String dtmf, View v) {
        if (!CallManager.getInstance(this).isDtmfDisabled()) {
            appendDtmfText(dtmf);
            sendDtmfTone(dtmf.charAt(0));
        }
    }

    @SuppressLint("SetTextI18n")
    public final void appendDtmfText(String digits) {
        // Rebuilds the text from its current string form plus the new digits, so "12" plus "3"
        // gives "123". The text only grows here.
        dtmfText.setText(dtmfText.getText() + digits);
    }

    /**
     * Called only after the digit has been appended to the visible text.
     */
    public abstract void sendDtmfTone(char digit);

    /**
     * Must run after the content view is set, since findViewById returns null before then.
     * addCallFragmentHolder is dereferenced at the end, so a layout without that id throws here.
     */
    public void findDtmfViews() {
        dtmfLayout = findViewById(R.id.dtmfLayout2);
        dtmfSecondRowLayout = findViewById(R.id.dtmfLayout2SecondRow);
        dtmfThirdRowLayout = findViewById(R.id.dtmfLayout2ThirdRow);
        dtmfFourthRowLayout = findViewById(R.id.dtmfLayout2FourthRow);

        dtmfNumber1Holder = findViewById(R.id.dtmf_number_1);
        dtmfNumber2Holder = findViewById(R.id.dtmf_number_2);
        dtmfNumber3Holder = findViewById(R.id.dtmf_number_3);
        dtmfNumber4Holder = findViewById(R.id.dtmf_number_4);
        dtmfNumber5Holder = findViewById(R.id.dtmf_number_5);
        dtmfNumber6Holder = findViewById(R.id.dtmf_number_6);
        dtmfNumber7Holder = findViewById(R.id.dtmf_number_7);
        dtmfNumber8Holder = findViewById(R.id.dtmf_number_8);
        dtmfNumber9Holder = findViewById(R.id.dtmf_number_9);
        dtmfNumber0Holder = findViewById(R.id.dtmf_number_0);
        dtmfStarHolder = findViewById(R.id.dtmf_star);
        dtmfHashHolder = findViewById(R.id.dtmf_hash);

        dtmfNumber1Text = findViewById(R.id.dtmf_number_1_text);
        dtmfNumber2Text = findViewById(R.id.dtmf_number_2_text);
        dtmfNumber3Text = findViewById(R.id.dtmf_number_3_text);
        dtmfNumber4Text = findViewById(R.id.dtmf_number_4_text);
        dtmfNumber5Text = findViewById(R.id.dtmf_number_5_text);
        dtmfNumber6Text = findViewById(R.id.dtmf_number_6_text);
        dtmfNumber7Text = findViewById(R.id.dtmf_number_7_text);
        dtmfNumber8Text = findViewById(R.id.dtmf_number_8_text);
        dtmfNumber9Text = findViewById(R.id.dtmf_number_9_text);
        dtmfNumber0Text = findViewById(R.id.dtmf_number_0_text);
        dtmfStarText = findViewById(R.id.dtmf_star_text);
        dtmfHashText = findViewById(R.id.dtmf_hash_text);

        dtmfNumber2Letters = findViewById(R.id.dtmf_number_2_letters);
        dtmfNumber3Letters = findViewById(R.id.dtmf_number_3_letters);
        dtmfNumber4Letters = findViewById(R.id.dtmf_number_4_letters);
        dtmfNumber5Letters = findViewById(R.id.dtmf_number_5_letters);
        dtmfNumber6Letters = findViewById(R.id.dtmf_number_6_letters);
        dtmfNumber7Letters = findViewById(R.id.dtmf_number_7_letters);
        dtmfNumber8Letters = findViewById(R.id.dtmf_number_8_letters);
        dtmfNumber9Letters = findViewById(R.id.dtmf_number_9_letters);

        dtmfText = findViewById(R.id.dtmfText);
        dtmfCallIcon = findViewById(R.id.dtmfCallIcon);
        dtmfCallLabel = findViewById(R.id.dtmfCallLabel);

        addCallFragmentHolder = findViewById(R.id.addCallFragmentHolder);
        addCallFragmentHolder.setBackgroundColor(AppSettings.getToolbarColor(this));
    }

    /**
     * Selected means a blue icon tint, a white round background and the label in the main content
     * colour. Unselected means the icon in the main content colour, a transparent round background
     * and the label in a lighter colour. Each view may be null and is then skipped. For example,
     * with no lorbeRex the unselected icon is white and the label uses white_transparent_80.
     */
    public void styleDtmfCallButton(ImageView dtmfCallIcon, FrameLayout dtmfCallIconBg, TextView dtmfCallIconLabel, boolean selected) {

        boolean isLight;

        // The null check comes before unboxing, so a null Boolean counts as dark instead of
        // throwing.
        if (lorbeRex != null && lorbeRex.isWhiteBackground() != null && lorbeRex.isWhiteBackground()) {
            isLight = true;
        } else {
            isLight = false;
        }

        int lightContentColor;

        if (isLight) {
            lightContentColor = ContextCompat.getColor(this, R.color.theme_light_text);
        } else {
            lightContentColor = ContextCompat.getColor(this, R.color.white);
        }

        if (selected) {
            if (dtmfCallIcon != null) {
                dtmfCallIcon.setColorFilter(ContextCompat.getColor(this, R.color.call_history_blue));
            }
            if (dtmfCallIconBg != null) {
                dtmfCallIconBg.setBackground(ContextCompat.getDrawable(this, R.drawable.call_history_btn_white_bg));
            }
            if (dtmfCallIconLabel != null) {
                dtmfCallIconLabel.setTextColor(lightContentColor);
            }
        } else {
            int lightestContentColor;
            if (isLight) {
                lightestContentColor = ContextCompat.getColor(this, R.color.theme_light_call_log_type_label_and_date);
            } else {
                lightestContentColor = ContextCompat.getColor(this, R.color.white_transparent_80);
            }
            if (dtmfCallIcon != null) {
                dtmfCallIcon.setColorFilter(lightContentColor);
            }
            if (dtmfCallIconBg != null) {
                dtmfCallIconBg.setBackground(ContextCompat.getDrawable(this,
                        R.drawable.selectable_item_round_bg_transparent));
            }
            if (dtmfCallIconLabel != null) {
                dtmfCallIconLabel.setTextColor(lightestContentColor);
            }
        }
    }

    /**
     * Theme mode 1 forces dark, mode 0 follows the system, and any other value counts as light.
     * For example, mode 0 at night gives a graph_bg bar with the light-navigation flag cleared, so
     * the bar's icons are drawn light.
     */
    public final void applyNavigationBarTheme() {
        int currentTheme = AppSettings.getThemeMode(this);
        // The visibility bits are read first so that only the light-navigation bit is changed and
        // the other flags are kept.
        int newVisibility = getWindow().getDecorView().getSystemUiVisibility();

        int nightModeFlag = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        // theme mode 0 follows the system night setting
        boolean isDarkMode = (currentTheme == 1) || (currentTheme == 0 && nightModeFlag == Configuration.UI_MODE_NIGHT_YES);

        if (isDarkMode) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.graph_bg));
            getWindow().getDecorView().setSystemUiVisibility(newVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.grey_200));
            getWindow().getDecorView().setSystemUiVisibility(newVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Uses the same dark decision as applyNavigationBarTheme, but only toggles the
     * light-status-bar bit. The status bar colour itself is left unchanged.
     */
    public final void applyStatusBarTheme() {
        int currentTheme = AppSettings.getThemeMode(this);
        int newVisibility = getWindow().getDecorView().getSystemUiVisibility();

        int nightModeFlag = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        boolean isDarkMode = (currentTheme == 1) || (currentTheme == 0 && nightModeFlag == Configuration.UI_MODE_NIGHT_YES);
        if (isDarkMode) {
            getWindow().getDecorView().setSystemUiVisibility(newVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(newVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Follows the lorbeRex background instead of the app theme setting. A white background gives a
     * grey_200 bar with dark icons, and anything else gives a graph_bg bar with light icons.
     */
    void applyNavigationBarForLorbeRex() {
        boolean isLight = lorbeRex != null && lorbeRex.isWhiteBackground() != null && lorbeRex.isWhiteBackground();
        int newVisibility = getWindow().getDecorView().getSystemUiVisibility();

        if (isLight) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.grey_200));
            getWindow().getDecorView().setSystemUiVisibility(newVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.graph_bg));
            getWindow().getDecorView().setSystemUiVisibility(newVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Sets the light-status-bar bit only when lorbeRex reports a white background, and clears it
     * otherwise.
     */
    void applyStatusBarForLorbeRex() {
        boolean isLight = lorbeRex != null && lorbeRex.isWhiteBackground() != null && lorbeRex.isWhiteBackground();
        int newVisibility = getWindow().getDecorView().getSystemUiVisibility();

        if (isLight) {
            getWindow().getDecorView().setSystemUiVisibility(newVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(newVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Attaches click handlers, not text, using the digit and symbol string resources. It needs
     * findDtmfViews first, or the holders are null and this throws.
     */
    public void bindDtmfLabels() {
        setDtmfKeyClick(dtmfNumber1Holder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.one));
        setDtmfKeyClick(dtmfNumber2Holder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.two));
        setDtmfKeyClick(dtmfNumber3Holder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.three));
        setDtmfKeyClick(dtmfNumber4Holder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.four));
        setDtmfKeyClick(dtmfNumber5Holder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.five));
        setDtmfKeyClick(dtmfNumber6Holder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.six));
        setDtmfKeyClick(dtmfNumber7Holder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.seven));
        setDtmfKeyClick(dtmfNumber8Holder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.eight));
        setDtmfKeyClick(dtmfNumber9Holder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.nine));
        setDtmfKeyClick(dtmfNumber0Holder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.zero));
        setDtmfKeyClick(dtmfStarHolder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.star));
        setDtmfKeyClick(dtmfHashHolder, getString(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.string.hash));
    }

    /**
     * Pops the named back stack entry only when a DialpadFragment is found under the tag. An
     * IllegalStateException, which the pop can throw once the state is saved, is swallowed, and
     * any other exception is logged. The holder is hidden and the bars return to the lorbeRex
     * colours in every case.
     */
    public void hideAddCallDialpad() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentById = fragmentManager.findFragmentByTag("AddCallDialpadFragment");

        if (fragmentById instanceof DialpadFragment) {
            try {
                fragmentManager.popBackStackImmediate("AddCallDialpadFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                // ignored
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        addCallFragmentHolder.setVisibility(View.GONE);
        applyStatusBarForLorbeRex();

        // The light navigation bar flag exists only from API 26.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            applyNavigationBarForLorbeRex();
        }
    }

    /**
     * Each call creates a new fragment that replaces whatever is in the holder and is pushed under
     * the same name that hideAddCallDialpad pops. The commit is asynchronous, while the holder is
     * made visible at once.
     */
    public void showAddCallDialpad() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
            .beginTransaction();
        DialpadFragment callDialpadFragment = new DialpadFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("EXTRA_FORMAT_AS_YOU_TYPE", true);
        arguments.putBoolean("EXTRA_CURSOR_VISIBLE", true);
        String country = CountryPrefs.getInstance(this).getCountry();

        if (country != null) {
            // Upper-cased with the English locale, so "us" becomes "US" whatever the device locale
            // is. A null country is passed on as null.
            country = country.toUpperCase(Locale.ENGLISH);
        }

        arguments.putString("EXTRA_REGION_CODE", country);
        callDialpadFragment.setArguments(arguments);
        fragmentTransaction.replace(R.id.addCallFragmentHolder, callDialpadFragment, "AddCallDialpadFragment");
        fragmentTransaction.addToBackStack("AddCallDialpadFragment");
        fragmentTransaction.commit();
        addCallFragmentHolder.setVisibility(View.VISIBLE);
        applyStatusBarTheme();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            applyNavigationBarTheme();
        }
    }

    /**
     * Showing schedules the row animation (100 ms) and the button restyle (250 ms). Hiding goes
     * through the animated hideDtmfLayout path.
     */
    public void toggleDtmf() {
        dtmfShown = !dtmfShown;
        if (dtmfShown) {
            showCallActions();
            scheduleDtmfHide();
        } else {
            hideDtmfLayout(true);
        }
    }

    /**
     * Only schedules the animation. Callers set dtmfShown themselves.
     */
    public void  showCallActions() {
        scheduleCallActionsAnimation(true);
    }

    /**
     * Clears the flag and schedules the delayed button restyle on both paths. Without animation it
     * hides the keypad at once and shows the action and detail views again. It also resets the
     * first row to its height without the keypad.
     */
    public void hideDtmfLayout(boolean withAnimation) {
        dtmfShown = false;
        scheduleDtmfHide();
        if (withAnimation) {
            scheduleCallActionsAnimation(false);
        } else {
            dtmfLayout.setVisibility(View.GONE);
            findViewById(R.id.addCallLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.holdButtonLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.bluetoothButtonLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.avatarBg).setVisibility(View.VISIBLE);
            findViewById(R.id.callDetailsLayout).setVisibility(View.VISIBLE);
            LinearLayout firstRow = findViewById(R.id.callActionsFirstRow);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstRow.getLayoutParams();
            // The dimension is read as a float of pixels and truncated to an int.
            float height = AppUtils.getDimensionPx(getResources(), R.dimen.call_actions_first_row_height_without_dtmf);
            params.height = (int) height;
            // The layout params were changed in place, which does not trigger a new layout by
            // itself, so one is requested here.
            firstRow.requestLayout();
        }
    }

    /**
     * Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown
     * with SHOW_FORCED.
     */
    public void hideKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public LorbeRex getLorbeRex() {
        return lorbeRex;
    }
}
