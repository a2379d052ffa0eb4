package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import blur.BlurHelper;
import callerinfo.CallerInfo;
import calls.BluetoothCallback;
import calls.CallManager;
import compat.ColorCompat;
import app.dialer.CallAnswerTouchListener;
import java.util.Locale;
import java.util.Timer;
import app.calls.ConfirmListener;
import app.calls.NumberActionListener;
import logging.Logger;
import media.RingtonePlayer;
import app.places.PlacesManager;
import sim.SimManager;
import tasks.TaskRunner;
import app.call.AppUtils;
import app.call.LocaleUtil;
import app.call.PhoneNumberHelper;
import app.call.ProgressDialogFragment;
import app.call.TouchSwipeHandler;

@SuppressLint("ClickableViewAccessibility")
public class InCallScreenActivity extends BaseDtmfCallActivity
        implements CallManager.CallListener, View.OnClickListener, NumberActionListener, ConfirmListener {
    public FrameLayout rejectCallButtonInCall;
    public FrameLayout answerCallButton;
    public LinearLayout bottomButtonsLayout;
    public FrameLayout contactFrame;
    public FrameLayout answerCallButtonCircularReveal;
    public FrameLayout contactInfoFrame;
    public RelativeLayout answerCommands;
    public RelativeLayout avatarBg;
    public RelativeLayout secondCallAvatarLayer;
    public LinearLayout conferenceRow;
    public RelativeLayout callerInfoLayout;
    public TextView callerNameText2;
    public LinearLayout actionRowLayout;
    public RelativeLayout conferenceAvatarFour;
    public ImageView avatarImage;
    public TextView simText;
    public LinearLayout conferenceLayout;
    public ImageView backgroundImage;
    public TextView statusText;
    public LinearLayout endConferenceLayout;
    public ImageView blurredBackground;
    public View overlayView;
    public LinearLayout callActionsLayout;
    public Space callActionsHorizontalGap1;
    public Space bottomSpace;
    public ImageButton closeBusinessInfoButton;
    public TextView callerNameAltText;
    public TextView holdStatusText;
    public LinearLayout conferenceCallMainLayout;
    public TextView conferenceNameText;
    public LinearLayout conferenceCallButtons;
    public LinearLayout conferenceCallBtnAdd;
    public LinearLayout callEndedLabels;
    public TextView conferenceCallTitle;
    public LinearLayout buttonRowLayout;
    public RingtonePlayer contactAdapter;
    public TextView phoneNumber;
    public LinearLayout mainLayout;
    public LinearLayout callEndedCommands;
    public LinearLayout callEndedInfo;
    public AudioManager audioManager;
    public LinearLayout businessCollapsedContainer;
    public TextView businessInfoTitle;
    public LinearLayout businessExpandedContainer;
    public LinearLayout callRecordedLayout;
    public TextView durationText;
    public LinearLayout bottomControls;
    public LinearLayout endCallLayout;
    public FrameLayout backgroundFrame;
    public boolean isBluetoothPending = false;
    public boolean isHoldPending = false;
    public final Timer timer = new Timer();
    public boolean active = true;
    public boolean isNavbarPadded = false;
    public boolean hideDtmfOnConnect = true;
    public boolean pendingSpeakerToggle = false;
    public boolean pendingMuteToggle = false;
    public boolean pendingHoldToggle = false;
    public boolean pendingEndToggle = false;
    public boolean isBluetoothConnecting = false;

    // Either swipe gestures on the background frame or a click on the reject button
    public final void bindOverlayTouch(final boolean swipe,
                                       final boolean dismiss) {
        // Without the reject button no listener is bound at all, including the swipe handler on
        // the background.
        if (rejectCallButtonInCall == null)
            return;

        if (swipe) {
            backgroundFrame.setOnTouchListener(new TouchSwipeHandler(this) {
                @Override
                public void onSwipeUp() {
                    onOverlayAction(InCallScreenActivity.this, dismiss);
                }

                @Override
                public void onSwipeLeft() {
                    onOverlayAction(InCallScreenActivity.this, dismiss);
                }
            });
        } else {
            // In click mode the reject button forwards the dismiss flag and the clicked view to
            // onMuteToggle.
            rejectCallButtonInCall.setOnClickListener(v -> onMuteToggle(dismiss, v));
        }
    }

    public final void applyStatusBarTheme() {
        // Only runs from Android Q and only when the theme mode setting is 0. An undefined night
        // mode changes nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        int themeMode = AppSettings.getThemeMode(InCallScreenActivity.this);
        if (themeMode != 0) {
            return;
        }
        int nightModeFlags = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        int currentColor = AppSettings.getToolbarColor(InCallScreenActivity.this);
        // When the saved toolbar colour differs from the primary colour of the current night mode,
        // the matching theme defaults are written back.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            int themeColor = ColorCompat.getColor(this, R.color.colorPrimary);
            if (currentColor != themeColor) {
                AppSettings.applyDarkThemeDefaults(InCallScreenActivity.this);
            }
        } else if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            int themeColor = ColorCompat.getColor(this, R.color.theme_light_primary);
            if (currentColor != themeColor) {
                AppSettings.applyLightThemeDefaults(InCallScreenActivity.this);
            }
        }
    }

    /**
     * An empty or null number leaves the screen unchanged.
     */
    public void showSpamCall(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        blurredBackground.setImageDrawable(ColorCompat.getDrawable(InCallScreenActivity.this, R.drawable.in_call_spam_bg));
        // Stops the player held in `contactAdapter` before the spam visuals are shown.
        if (contactAdapter != null) {
            contactAdapter.stop();
        }
        avatarImage.setImageDrawable(ColorCompat.getDrawable(InCallScreenActivity.this, R.drawable.alert_icon));
        String text = getString(R.string.spam_call);
        callerNameText2.setText(text);
        phoneNumber.setText(phone);
        phoneNumber.setVisibility(View.VISIBLE);
    }

    public final void showCallerInfo(CallInfo call, CallerInfo info) {
        // Cleared first so a previous caller's photo does not remain when this caller has none.
        avatarImage.setImageDrawable(null);

        if (info != null) {
            String name = info.getName();
            callerNameText2.setText(name);
            if (info.getPhoto() != null) {
                ((RequestBuilder) Glide.with(this.getApplicationContext()).load(info.getPhoto()).d()).into(avatarImage);
            }
        } else {
            // With no contact info, the display name is looked up as a business. On a match the
            // collapsed business panel is shown, and the avatar is repositioned for it.
            String businessName = PlacesManager.getPlaceNameFor(call.displayName);
            if (businessName != null) {
                callerNameText2.setText(businessName);
                setBusinessImage(avatarImage);
                businessExpandedContainer.setVisibility(View.GONE);
                businessCollapsedContainer.setVisibility(View.VISIBLE);
                businessInfoTitle.setText(businessName);
                positionAvatarView();
            } else {
                callerNameText2.setText(call.displayName);
            }
        }

        // The SIM label is filled from a format string with the slot of the call's account.
        String simLabel = String.format(getString(R.string.sim), SimManager.getInstance(this).getSimSlot(call.accountHandle));
        simText.setText(simLabel);
    }

    @SuppressLint("PrivateApi")
    public final void connectBluetoothDevice(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // The flag is cleared here only on SecurityException. In the bonded case it stays set
        // until the async result is handled. In the bonding state nothing is started and the flag
        // stays set.
        isBluetoothConnecting = true;
        try {
            prepareBluetoothRouting();
            // An unbonded device is only asked to bond here; no connection is attempted in the
            // same call.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                device.createBond();
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                TaskRunner tr = new TaskRunner();
                // Bonded devices are connected off the UI thread, and the result is passed to
                // onBluetoothConnectResult with the device.
                tr.execute(new BluetoothCallback(this), connected -> onBluetoothConnectResult(device, connected));
            }
        } catch (SecurityException e) {
            Logger.error(e);
            isBluetoothConnecting = false;
        }
    }

    /**
     * The audio manager is fetched here and kept in the field for later use.
     */
    public final void enableNoiseSuppression() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setParameters("noise_suppression=auto");
    }

    public final void dismissBluetoothProgress() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // The tag must match the one used when the progress dialog was added, or it will not
            // be found.
            Fragment fragment = fm.findFragmentByTag("bluetooth_progress_dialog");
            if (fragment instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) fragment).dismissDialog();
            }
        }
    }

    public final void updateStatusTextColor() {
        int color;
        LorbeRex theme = lorbeRex;
        // `isWhiteBackground()` can return null, so it is checked before unboxing. A null or false
        // value uses the translucent white colour.
        if (theme != null && theme.isWhiteBackground() != null && lorbeRex.isWhiteBackground()) {
            color = ColorCompat.getColor(this, R.color.theme_light_call_log_type_label_and_date);
        } else {
            color = ColorCompat.getColor(this, R.color.white_transparent_80);
        }
        if (statusText != null) {
            statusText.setTextColor(color);
        }
    }

    public final void stopRingtoneAndHide() {
        // Stops the call controller, hides the button row and marks the activity active again.
        callController.stop();
        buttonRowLayout.setVisibility(View.GONE);
        active = true;
    }

    /**
     * `second` selects hold-button states for a second call. Otherwise the regular call controls
     * are shown without the first-call flag.
     */
    public void showOngoingCallLayout(boolean second) {
        updateStatusTextColor();
        statusText.setVisibility(View.VISIBLE);
        actionRowLayout.setVisibility(View.VISIBLE);

        avatarBg.setVisibility(View.VISIBLE);
        conferenceRow.setVisibility(View.GONE);
        endConferenceLayout.setVisibility(View.GONE);
        conferenceLayout.setVisibility(View.GONE);
        callActionsLayout.setVisibility(View.GONE);

        bottomButtonsLayout.setVisibility(View.VISIBLE);

        backgroundImage.setVisibility(View.GONE);

        answerCommands.setVisibility(View.GONE);
        rejectCallButtonInCall.setVisibility(View.VISIBLE);
        setRecordingState(RecordService.recording);

        bottomControls.setVisibility(View.VISIBLE);
        endCallLayout.setVisibility(View.GONE);

        refreshCallActions();
        bindOverlayTouch(false, false);
        if (second) {
            setHoldButtonStates();
        } else {
            showCallControls(false);
        }

        // A pending hold is consumed once, so the mute update is scheduled a single time.
        if (isHoldPending) {
            isHoldPending = false;
            scheduleMuteUpdate();
        }

        // One-shot: the first time the ongoing layout appears, an open keypad is closed. Later
        // calls leave the keypad as the user set it.
        if (hideDtmfOnConnect) {
            hideDtmfOnConnect = false;
            if (dtmfShown) {
                hideDtmfLayout(false);
            }
        }

        scheduleHoldUpdate();
    }

    public void showIncomingCall(CallInfo call, int count) {
        clearCallViewState();
        updateStatusTextColor();
        statusText.setVisibility(View.VISIBLE);

        bottomButtonsLayout.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.VISIBLE);
        answerCommands.setVisibility(View.VISIBLE);
        actionRowLayout.setVisibility(View.VISIBLE);
        avatarBg.setVisibility(View.VISIBLE);

        // INVISIBLE keeps the reject button's space in the layout while answer commands are shown.
        rejectCallButtonInCall.setVisibility(View.INVISIBLE);
        conferenceRow.setVisibility(View.GONE);
        callActionsLayout.setVisibility(View.GONE);
        endConferenceLayout.setVisibility(View.GONE);
        conferenceLayout.setVisibility(View.GONE);

        phoneNumber.setVisibility(View.INVISIBLE);
        callEndedCommands.setVisibility(View.GONE);
        callEndedInfo.setVisibility(View.GONE);
        callRecordedLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomControls.setVisibility(View.GONE);
        setRecordingState(false);

        endCallLayout.setVisibility(View.GONE);
        closeBusinessInfo();
        // The swipe action gets the dismiss flag only when more than one call exists.
        bindOverlayTouch(true, (count > 1));

        // With a single call, both swipe outcomes answer the call.
        if (count == 1) {
            setupCallButtons();

            answerCallButton.setOnTouchListener(new CallAnswerTouchListener(this, answerCallButtonCircularReveal) {
                @Override
                public void onAnswerSwiped() {
                    InCallScreenActivity.this.callController.hide();
                    answerCall(InCallScreenActivity.this);
                    InCallScreenActivity.this.refreshCallActions();
                }

                @Override
                public void onAnswerCancelled() {
                    InCallScreenActivity.this.callController.hide();
                    answerCall(InCallScreenActivity.this);
                    InCallScreenActivity.this.refreshCallActions();
                }

            });
        } else {
            // Buttons are reset only while the activity is marked active.
            if (active) {
                setupCallButtons();
            }

            answerCallButton.setOnTouchListener(new CallAnswerTouchListener(this, answerCallButtonCircularReveal) {
                @Override
                public void onAnswerSwiped() {
                    // With two calls, the other one is shown as on hold. With more, the waiting
                    // call is answered instead. Either way the activity is then marked inactive.
                    if (count == 2) {
                        showOnHoldCall(InCallScreenActivity.this, call);
                    } else {
                        answerWaitingCall(InCallScreenActivity.this);
                    }
                    InCallScreenActivity.this.refreshCallActions();
                    setActive(InCallScreenActivity.this, false);
                }

                @Override
                public void onAnswerCancelled() {
                    if (count == 2) {
                        showOnHoldCall(InCallScreenActivity.this, call);
                    } else {
                        answerWaitingCall(InCallScreenActivity.this);
                    }
                    InCallScreenActivity.this.refreshCallActions();
                    setActive(InCallScreenActivity.this, false);
                }
            });
        }

        answerCallButton.setEnabled(true);

        // Each time a call layout is shown, any pending speaker, mute, hold or end toggle is
        // dropped.
        pendingSpeakerToggle = false;
        pendingMuteToggle = false;
        pendingHoldToggle = false;
        pendingEndToggle = false;
    }

    public void showActiveCall(int count) {
        clearCallViewState();
        updateStatusTextColor();
        statusText.setVisibility(View.VISIBLE);

        backgroundImage.setVisibility(View.VISIBLE);
        actionRowLayout.setVisibility(View.VISIBLE);
        avatarBg.setVisibility(View.VISIBLE);
        rejectCallButtonInCall.setVisibility(View.VISIBLE);

        conferenceRow.setVisibility(View.GONE);
        answerCommands.setVisibility(View.GONE);
        endConferenceLayout.setVisibility(View.GONE);
        conferenceLayout.setVisibility(View.GONE);
        callActionsLayout.setVisibility(View.GONE);
        bottomButtonsLayout.setVisibility(View.VISIBLE);

        phoneNumber.setVisibility(View.INVISIBLE);
        callEndedCommands.setVisibility(View.GONE);
        callEndedInfo.setVisibility(View.GONE);
        callRecordedLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        setRecordingState(RecordService.recording);

        bottomControls.setVisibility(View.VISIBLE);
        endCallLayout.setVisibility(View.GONE);

        closeBusinessInfo();

        showCallControls(true);

        bindOverlayTouch(false, (count > 1));

        scheduleHoldUpdate();

        pendingSpeakerToggle = false;
        pendingMuteToggle = false;
        pendingHoldToggle = false;
        pendingEndToggle = false;
    }

    public final String getCountryName(String number) {
        String result = getString(R.string.unknown);

        String code = PhoneNumberHelper.getCountryIso(this, number);
        try {
            // `Locale` throws NullPointerException on a null country code. That and any other
            // failure leave the "unknown" string.
            Locale locale = new Locale(LocaleUtil.currentLanguage(), code);
            result = locale.getDisplayCountry();
        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }

    // Gaps and sizes are proportional to the screen height; tall screens (over 570dp) are scaled up
    public final void adjustLayoutForScreenHeight() {
        Resources res = getResources();
        int screenHeightPx = AppUtils.getScreenSize(this).y;
        int screenHeightDp = AppUtils.getScreenSizeDp(this).y;
        int scaleFactor = 1;
        Logger.debug("setVerticalGapsAndSizesBasedOnScreenHeight - screenHeightDp: %d", screenHeightDp);
        if (screenHeightDp > 570) {
            // Integer division, so the factor only steps up at whole multiples of 570dp. An 800dp
            // screen gets 1, a 1140dp screen gets 2, and a 1700dp screen still gets 2.
            scaleFactor = (screenHeightDp / 570);
        }

        if (screenHeightDp > 570) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarBg.getLayoutParams();
            // The background grows by the scale factor and a further 1.36. With a 100px dimen and
            // factor 1 it becomes 136px; with factor 2 it becomes 272px.
            int avatarBgSize = (int) (AppUtils.getDimensionPx(res, R.dimen.in_call_avatar_bg_size) * scaleFactor * 1.36f);
            params.width = avatarBgSize;
            params.height = avatarBgSize;
            avatarBg.requestLayout();
            // The avatar stays 4dp smaller than its background, so it tracks the scaled size
            // rather than its own dimen.
            int avatarImgPx = avatarBgSize - (int) AppUtils.dpToPixels(res, 4);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
            params2.width = avatarImgPx;
            params2.height = avatarImgPx;
            avatarImage.requestLayout();
        }

        // Every gap below is a fixed fraction of the screen height in pixels. On a 2000px screen
        // that gives a top margin of 30, a main bottom margin of 25, keypad padding of 60, row
        // gaps of 35, a last-row margin of 50, a bottom margin of 20 and a bottom padding of 70.
        float heightPx = screenHeightPx;
        int actionBarTopMargin = (int) (0.015f * heightPx);
        ViewGroup.MarginLayoutParams actionBarParams = (ViewGroup.MarginLayoutParams) actionRowLayout.getLayoutParams();
        actionBarParams.setMargins(actionBarParams.getMarginStart(), actionBarTopMargin, actionBarParams.getMarginEnd(), actionBarParams.bottomMargin);
        actionRowLayout.requestLayout();

        int mainLayoutBottomMargin = (int) (0.0125f * heightPx);
        ViewGroup.MarginLayoutParams mainLayoutParams = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
        mainLayoutParams.setMargins(mainLayoutParams.getMarginStart(), mainLayoutParams.topMargin, mainLayoutParams.getMarginEnd(), mainLayoutBottomMargin);
        mainLayout.requestLayout();

        int margin = (int) (0.03f * heightPx);
        dtmfLayout.setPadding(
                dtmfLayout.getPaddingLeft(),
                margin,
                dtmfLayout.getPaddingRight(),
                dtmfLayout.getPaddingBottom()
        );
        dtmfLayout.requestLayout();

        ViewGroup.MarginLayoutParams dtmfTextParams = (ViewGroup.MarginLayoutParams) dtmfText.getLayoutParams();
        dtmfTextParams.setMargins(dtmfTextParams.getMarginStart(), dtmfTextParams.topMargin, dtmfTextParams.getMarginEnd(), margin);
        dtmfText.requestLayout();

        int rowMargin = (int) (0.0175f * heightPx);
        ViewGroup.MarginLayoutParams secondRowParams = (ViewGroup.MarginLayoutParams) dtmfSecondRowLayout.getLayoutParams();
        secondRowParams.setMargins(secondRowParams.getMarginStart(), rowMargin, secondRowParams.getMarginEnd(), secondRowParams.bottomMargin);
        dtmfSecondRowLayout.requestLayout();

        ViewGroup.MarginLayoutParams thirdRowParams = (ViewGroup.MarginLayoutParams) dtmfThirdRowLayout.getLayoutParams();
        thirdRowParams.setMargins(thirdRowParams.getMarginStart(), rowMargin, thirdRowParams.getMarginEnd(), thirdRowParams.bottomMargin);
        dtmfThirdRowLayout.requestLayout();

        int margin2 = (int) (0.025f * heightPx);
        ViewGroup.MarginLayoutParams fourthRowParams = (ViewGroup.MarginLayoutParams) dtmfFourthRowLayout.getLayoutParams();
        fourthRowParams.setMargins(fourthRowParams.getMarginStart(), rowMargin, fourthRowParams.getMarginEnd(), margin2);
        dtmfFourthRowLayout.requestLayout();

        float marginPx = margin;
        // The offset is the keypad's full height: text height, the top padding and bottom margin
        // (both `margin`), four button rows, three row gaps and the last row's bottom margin. On a
        // 2000px screen that is text + 60 + 60 + 4 × button + 3 × 35 + 50.
        callPosition = (int) (AppUtils.getDimensionPx(res, R.dimen.dtmf_layout_text_height) + marginPx + marginPx
                + AppUtils.getDimensionPx(res, R.dimen.dtmf_layout_button_size) * 4.0f + rowMargin * 3 + margin2);

        int bottomMargin = (int) (0.01f * heightPx);
        int bottomPadding = (int) (0.035f * heightPx);
        int bottomButtonsMargin;
        if (screenHeightDp > 570) {
            // On tall screens the bottom margin and padding are multiplied by the integer scale
            // factor. For 1140dp and 2000px that is 20 → 40 and 70 → 140.
            bottomButtonsMargin = bottomMargin * scaleFactor;
            bottomPadding *= scaleFactor;
        } else {
            bottomButtonsMargin = bottomMargin;
        }

        ViewGroup.MarginLayoutParams bottomLayoutParams =
                (ViewGroup.MarginLayoutParams) bottomButtonsLayout.getLayoutParams();
        bottomLayoutParams.setMargins(
                bottomLayoutParams.getMarginStart(),
                bottomLayoutParams.topMargin,
                bottomLayoutParams.getMarginEnd(),
                bottomButtonsMargin
        );
        bottomButtonsLayout.setPadding(
                bottomButtonsLayout.getPaddingLeft(),
                bottomButtonsLayout.getPaddingTop(),
                bottomButtonsLayout.getPaddingRight(),
                bottomPadding
        );
        bottomButtonsLayout.requestLayout();

        int bottomSpaceHeight;
        if (screenHeightDp > 570) {
            bottomSpaceHeight = margin * scaleFactor;
            // `margin` is reused here. The keypad padding, text margin and callPosition above have
            // already read the unscaled value, so this reassignment must stay after them. On tall
            // screens the gap becomes 1.5 times the scaled space, e.g. 60px × 2 = 120 gives 180.
            margin = (int) (bottomSpaceHeight * 1.5F);
        } else {
            bottomSpaceHeight = margin;
        }
        ((LinearLayout.LayoutParams) callActionsHorizontalGap1.getLayoutParams()).height = margin;
        callActionsHorizontalGap1.requestLayout();
        ((LinearLayout.LayoutParams) bottomSpace.getLayoutParams()).height = bottomSpaceHeight;
        bottomSpace.requestLayout();

        // The ended-call info reuses the 1% margin as top padding and takes 5% of the height as
        // bottom padding, e.g. 20 and 100 on a 2000px screen.
        callEndedInfo.setPadding(
                callEndedInfo.getPaddingLeft(),
                bottomMargin,
                callEndedInfo.getPaddingRight(),
                (int) (heightPx * 0.05f)
        );
        callEndedInfo.requestLayout();

        ViewGroup.MarginLayoutParams recordedParams = (ViewGroup.MarginLayoutParams) callRecordedLayout.getLayoutParams();
        // The recorded-call label shares the main layout's 1.25% bottom margin as its top margin.
        recordedParams.setMargins(recordedParams.getMarginStart(), mainLayoutBottomMargin, recordedParams.getMarginEnd(), recordedParams.bottomMargin);
        callRecordedLayout.requestLayout();
    }

    public final String getDisplayName(CallInfo call) {
        if (call == null) {
            return getString(R.string.unknown);
        }

        // The number is preferred. The display name is used only when the number is null or empty,
        // and a null call gives "unknown".
        if (call.number == null || call.number.isEmpty()) {
            return call.displayName;
        }
        return call.number;
    }

    // Pads the layout for the system bars once a non-zero navigation bar inset has been seen
    public final void applyWindowInsets(int top, int bottom) {
        // The latch is set by any non-zero bottom inset, but margins are only applied for a
        // positive one. A zero inset leaves the latch open, so a later call with a real navigation
        // bar height can still pad the layout. A negative inset latches and takes the zero-inset
        // branch.
        if (isNavbarPadded) {
            return;
        }
        if (bottom != 0) {
            isNavbarPadded = true;
        }
        if (bottom > 0) {
            applyBottomMargins(bottom);
            addCallFragmentHolder.setPadding(
                    0,
                    top,
                    0,
                    bottom);
            // From API 26 the window draws under the system bars and the navigation bar is themed.
            // Older versions only get a translucent status bar.
            if (Build.VERSION.SDK_INT >= 26) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                applyNavigationBarForLorbeRex();
            } else {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            applyBottomMargins(0);
            addCallFragmentHolder.setPadding(0, top, 0, 0);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // The status bar is re-themed on every call until the latch is set.
        applyStatusBarForLorbeRex();
    }

    public final void showIncomingConferenceLayout() {
        callActionsLayout.setVisibility(View.GONE);
        conferenceRow.setVisibility(View.GONE);
        avatarBg.setVisibility(View.GONE);
        actionRowLayout.setVisibility(View.GONE);
        clearCallViews();
        backgroundImage.setVisibility(View.GONE);
        answerCommands.setVisibility(View.GONE);
        rejectCallButtonInCall.setVisibility(View.VISIBLE);
        refreshCallActions();
        bindOverlayTouch(false, true);

        conferenceLayout.setVisibility(View.VISIBLE);
        endConferenceLayout.setVisibility(View.VISIBLE);
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        setRecordingState(RecordService.recording);

        bottomControls.setVisibility(View.VISIBLE);
        endCallLayout.setVisibility(View.GONE);
        closeBusinessInfo();
        scheduleHoldUpdate();
    }

    public final void blurBackground() {
        Logger.debug("Blurring...");
        // Radius 25 with sampling 4 blurs a downsampled copy, tinted with a near-transparent
        // white.
        BlurHelper.on(this)
                .radius(25).sampling(4).color(Color.argb(6, 255, 255, 255))
                .prepare().into(blurredBackground).into(blurredBackground);
    }

    public final void setupConferenceButtons() {
        conferenceRow.setVisibility(View.VISIBLE);
        TextView answerAndHoldFirstCallButtonText = findViewById(R.id.answerAndHoldFirstCallButtonText);
        // The hold prompt is a format string filled with the conference label and parsed as HTML.
        answerAndHoldFirstCallButtonText.setText(Html.fromHtml(
                String.format(
                        getString(R.string.put_on_hold),
                        getString(R.string.conference_call)
                )
        ));
        findViewById(R.id.answerAndHoldFirstCallButton).setOnClickListener(this::onAnswerClick);
        ((TextView) findViewById(R.id.answerAndEndFirstCallButtonText))
                .setText(Html.fromHtml(getString(R.string.end_conference_call)));
        findViewById(R.id.answerAndEndFirstCallButton).setOnClickListener(this::onEndConferenceClick);

        findViewById(R.id.answerCancelButton).setOnClickListener(this::onAnswerCancelClick);
    }

    public final void showSingleCallLayout() {
        setSecondCallButtonStates();
        clearCallViews();
        bindOverlayTouch(false, false);

        endConferenceLayout.setVisibility(View.VISIBLE);
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        // Adding a call is disabled in the single-call layout; the button is dimmed rather than
        // hidden.
        setViewEnabledWithAlpha(conferenceCallBtnAdd, false);
    }
}
