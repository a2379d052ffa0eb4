package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.MutableBoolean;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.ClickableLinearLayout;
import java.util.List;
import player.RingtonePlayer;

import lookup.LookupPositionResult;

import app.calls.NumberActionListener;
import app.calls.ConfirmListener;
import app.calls.CrashReporter;
import dialer.CallStateManager;
import compat.ColorCompat;
import app.lorberex.VideoCache;
import app.call.DialerUtils;

@SuppressLint("ClickableViewAccessibility")
public class InCallScreenActivity extends BaseDtmfCallActivity implements
        CallStateManager.CallListener,
        View.OnClickListener, NumberActionListener, ConfirmListener {

    public TextView conferenceCallMainLayoutTitle;
    public TextView callerNameText;
    public FrameLayout answerCallButton;
    public TextView callTimerText;
    public FrameLayout rejectCallButton;
    public TextView conferenceCall2FirstLetter;
    public FrameLayout messageCallButton;
    public TextView conferenceCall2SecondLetter;
    public FrameLayout callEndedCallAgainButton;
    public TextView addCallText;
    public FrameLayout callEndedMessageButton;
    public TextView conferenceCall3SecondLetter;
    public FrameLayout callEndedCloseButton;
    public TextView conferenceCall4FirstLetter;
    public FrameLayout callEndedCountryIconBg;
    public TextView conferenceCall4SecondLetter;
    public FrameLayout callEndedDurationIconBg;
    public TextView recordCallText;
    public FrameLayout manualMergeCallButtonIconBg;
    public ImageView callLogIcon;
    public LinearLayout bottomButtonsLayout;
    public FrameLayout contactFrame;
    public ImageView muteIcon;
    public LinearLayout addCallLayout;
    public FrameLayout answerCallButtonCircularReveal;
    public ImageView addCallIcon;
    public LinearLayout dtmfButtonLayout;
    public FrameLayout contactInfoFrame;
    public ImageView businessCollapsedContainerIcon;
    public LinearLayout bluetoothButtonLayout;
    public ImageView addCallIcon2;
    public LinearLayout muteButtonLayout;
    public ImageView callEndedDurationIcon;
    public LinearLayout addRow;
    public RelativeLayout callerInfoLayout;
    public ImageView endCallIcon;
    public LinearLayout holdButtonLayout;
    public RelativeLayout conferenceAvatarTwo;
    public ImageView holdIcon;
    public LinearLayout conferenceRow;
    public RelativeLayout bottomLayout;
    public ImageView recordCallButtonIcon;
    public RelativeLayout conferenceAvatarFour;
    public TextView callerNameText2;
    public RelativeLayout secondCallAvatarLayer;
    public ImageView avatarImage;
    public TextView callerNameAltText;
    public RelativeLayout onHoldAvatarLayer;
    public TextView statusText;
    public TextView holdCallLabel;
    public ImageView signalIcon;
    public TextView bluetoothCallLabel;
    public ImageView batteryIcon;
    public TextView secondaryDetailText;
    public ImageView holdCallIcon;
    public TextView holdLabel;
    public TextView durationText;
    public ClickableLinearLayout contactDetailsLayout;
    public TextView holdStatusText;
    public TextView onHoldText;
    public RecyclerView conferenceCallRecyclerView;
    public TextView graphDateText;
    public LinearLayout conferenceCallMainLayout;
    public TextView conferenceNameText;
    public TextView conferenceDetailText;
    public TextView conferenceCallSeeContactsText;
    public TextView conferenceCallDuration;
    public TextView conferenceCallTitle;
    public RingtonePlayer contactAdapter;
    public TextView phoneNumber;
    public TextView callEndedMessageText;
    public TextView callEndedCallAgainText;
    public LinearLayout incomingCallLayout;
    public TextView callEndedCountryTitle;
    public TextView addCallLabel;
    public LinearLayout callRecordedLayout;
    public TextView businessCollapsedContainerText;
    public TextView callEndedCountry;
    public LinearLayout primaryRow;
    public TextView addLabelText;
    public LinearLayout endRow;
    public TextView mergeLabelText;
    public int pendingCallCount;
    public TextView onHoldCallDetailsTitle;
    public LinearLayout extraLayout;
    public int pendingRecordCount;
    public TextView nameLabel;
    public TextView numberText;
    public TextView durationText2;
    public ImageView bluetoothCallIcon;
    public TextView muteText;
    public FrameLayout dialpadContainer;
    public TextView holdText;
    public TextView keypadText;
    public FrameLayout backgroundFrame;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so posted work runs on the UI thread.
     */
    public final Handler uiHandler = new Handler();
    public boolean active = true;

    public void setRecordingState(boolean isRecording) {
        try {
            // While recording, the extra layout stops taking clicks; setting the state back to not
            // recording makes it clickable again.
            InCallScreenActivity.this.extraLayout.setClickable(!isRecording);

            if (isRecording) {
                Drawable drawable = recordCallButtonIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animDrawable = (AnimationDrawable) drawable;
                    // Only starts an animation that is stopped, so repeated calls while recording
                    // do not restart it from its first frame.
                    if (!animDrawable.isRunning()) {
                        animDrawable.start();
                    }
                } else {
                    // Reached when the icon holds no drawable or a static one. The cast on the
                    // next line relies on this resource inflating to an AnimationDrawable;
                    // anything else throws ClassCastException, which the OutOfMemoryError handler
                    // does not catch.
                    recordCallButtonIcon.setImageResource(R.drawable.record_animation_in_call);
                    ((AnimationDrawable) recordCallButtonIcon.getDrawable()).start();
                }
                recordCallText.setText(R.string.recording);
            } else {
                recordCallButtonIcon.setImageResource(R.drawable.fiber_manual_record_1);
                recordCallText.setText(R.string.record_call);
            }
        } catch (OutOfMemoryError e) {
            CrashReporter.recordException(e);
        }
    }

    /**
     * Disabled views are drawn at 40% opacity. A null view is ignored, so callers can pass layouts
     * that may not be bound.
     */
    public final void setViewEnabledWithAlpha(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    /**
     * Light reset: the pending counters are left untouched. Use resetCallUiFully to clear them as
     * well.
     */
    public final void resetCallUi() {
        callController.resetState();
        conferenceRow.setVisibility(View.GONE);
        active = true;
    }

    /**
     * When the flag is true, mute, hold and add call are dimmed and disabled. Keypad, the add row
     * and Bluetooth are always enabled.
     */
    public final void showCallControls(boolean mute) {
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        if (!mute) {
            setViewEnabledWithAlpha(muteButtonLayout, true);
            setViewEnabledWithAlpha(holdButtonLayout, true);
            setViewEnabledWithAlpha(addCallLayout, true);
        } else {
            setViewEnabledWithAlpha(muteButtonLayout, false);
            setViewEnabledWithAlpha(holdButtonLayout, false);
            setViewEnabledWithAlpha(addCallLayout, false);
        }
        setViewEnabledWithAlpha(dtmfButtonLayout, true);
        setViewEnabledWithAlpha(addRow, true);
        setViewEnabledWithAlpha(bluetoothButtonLayout, true);
    }

    public final void setupTouchListener() {
        answerCallButton.setOnTouchListener((v, event) -> onTouchConsume(v, event));
        // While a view is disabled the framework does not call its OnTouchListener, so
        // onTouchConsume only sees touches after the button is enabled again.
        answerCallButton.setEnabled(false);
    }

    /**
     * With a second call, hold and add call are disabled and the other controls stay usable.
     */
    public final void setSecondCallButtonStates() {
        setViewEnabledWithAlpha(holdButtonLayout, false);
        setViewEnabledWithAlpha(addCallLayout, false);
        setViewEnabledWithAlpha(muteButtonLayout, true);
        setViewEnabledWithAlpha(dtmfButtonLayout, true);
        setViewEnabledWithAlpha(addRow, true);
        setViewEnabledWithAlpha(bluetoothButtonLayout, true);
    }

    /**
     * Unlike resetCallUi, this also zeroes both pending counters and calls the controller's full
     * reset.
     */
    public final void resetCallUiFully() {
        callController.resetStateFully();
        conferenceRow.setVisibility(View.GONE);
        active = true;
        pendingCallCount = 0;
        pendingRecordCount = 0;
    }

    /**
     * While on hold, mute and the keypad are disabled because there is no live audio to mute or
     * send tones to.
     */
    public final void setHoldButtonStates() {
        setViewEnabledWithAlpha(muteButtonLayout, false);
        setViewEnabledWithAlpha(dtmfButtonLayout, false);
        setViewEnabledWithAlpha(holdButtonLayout, true);
        setViewEnabledWithAlpha(addCallLayout, true);
        setViewEnabledWithAlpha(addRow, true);
        setViewEnabledWithAlpha(bluetoothButtonLayout, true);
    }

    /**
     * The style is applied with force set to true, so its attributes override the current theme.
     * Views inflated before this call keep the values they already resolved, so it has to run
     * before the layout is inflated.
     */
    public final void applyThemeStyle() {
        int theme = AppSettings.getThemeMode(this);
        // Keeps only the night-mode bits of uiMode, so the size and type bits do not affect the
        // comparison.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // 1 forces the dark style, 0 follows the system night mode
        if (theme == 1 ||
                (theme == 0 && currentNightMode == Configuration.UI_MODE_NIGHT_YES)) {
            getTheme().applyStyle(R.style.InCallScreenActivityDarkTheme, true);
        } else {
            getTheme().applyStyle(R.style.InCallScreenActivityLightTheme, true);
        }
    }

    /**
     * Every view is null-checked, so this can run whether or not a given view has been bound. Each
     * resource or color variable is set in both branches before any view is touched.
     */
    public final void applyThemeColors() {
        int primaryTextColor;
        int secondaryTextColor;
        int tertiaryTextColor;
        int disabledTextColor;
        int closeButtonColor;
        int graphTextColor;
        int closeButtonBgRes;
        int callEndedInfoIconBgRes;
        int callEndedMessageBgRes;
        int secondCallInfoBgRes;
        int secondCallAvatarBgRes;
        int onHoldInfoBgRes;
        int mergeIconBgRes;
        int conferenceBtnBgRes;
        int endCallCircularBtnBgRes;
        int recordCallLayoutBgRes;
        int recordCallBgRes;

        // isWhiteBackground is compared with null before it is unboxed, so a missing theme or an
        // unset flag takes the dark branch (white text) instead of throwing.
        if (lorbeRex == null || lorbeRex.isWhiteBackground() == null || !lorbeRex.isWhiteBackground()) {
            primaryTextColor = ColorCompat.getColor(this, R.color.white);
            secondaryTextColor = ColorCompat.getColor(this, R.color.white_transparent_80);
            tertiaryTextColor = ColorCompat.getColor(this, R.color.white_transparent_d9);
            disabledTextColor = ColorCompat.getColor(this, R.color.settings_button_disabled_subtitle);
            closeButtonColor = ColorCompat.getColor(this, R.color.white_transparent_bf);
            graphTextColor = ColorCompat.getColor(this, R.color.theme_dark_graph_date);

            // On the dark background these icons show their drawable colors, so any tint left by
            // an earlier light pass is removed.
            if (muteIcon != null) muteIcon.clearColorFilter();
            if (businessCollapsedContainerIcon != null) businessCollapsedContainerIcon.clearColorFilter();
            if (addCallIcon2 != null) addCallIcon2.clearColorFilter();
            if (callEndedDurationIcon != null) callEndedDurationIcon.clearColorFilter();
            if (endCallIcon != null) endCallIcon.clearColorFilter();
            if (holdIcon != null) holdIcon.clearColorFilter();

            closeButtonBgRes = R.drawable.call_history_btn_white_bg;
            callEndedInfoIconBgRes = R.drawable.theme_dark_call_history_graph_hide_btn;
            callEndedMessageBgRes = R.drawable.call_history_btn_white_bg;
            secondCallInfoBgRes = R.drawable.second_call_details_bg;
            secondCallAvatarBgRes = R.drawable.second_call_avatar_bg;
            onHoldInfoBgRes = R.drawable.on_hold_call_details_bg;
            mergeIconBgRes = R.drawable.theme_dark_call_history_graph_hide_btn_bg;
            conferenceBtnBgRes = R.drawable.conference_call_avatar_empty_bg_collapsed;
            endCallCircularBtnBgRes = R.drawable.call_recorded_layout_bg;
            recordCallLayoutBgRes = R.drawable.theme_dark_circular_reveal_anim_bg;
            recordCallBgRes = R.drawable.record_call_btn_selector;
        } else {
            primaryTextColor = ColorCompat.getColor(this, R.color.theme_light_text);
            secondaryTextColor = ColorCompat.getColor(this, R.color.theme_light_call_log_type_label_and_date);
            tertiaryTextColor = ColorCompat.getColor(this, R.color.theme_light_text_transparent_d9);
            disabledTextColor = ColorCompat.getColor(this, R.color.theme_light_text_transparent_66);
            closeButtonColor = ColorCompat.getColor(this, R.color.theme_light_text_transparent_bf);
            graphTextColor = ColorCompat.getColor(this, R.color.theme_light_graph_date);

            // On the light background the same icons are tinted with the primary text color so
            // they stay visible.
            if (muteIcon != null) muteIcon.setColorFilter(primaryTextColor);
            if (businessCollapsedContainerIcon != null) businessCollapsedContainerIcon.setColorFilter(primaryTextColor);
            if (addCallIcon2 != null) addCallIcon2.setColorFilter(primaryTextColor);
            if (callEndedDurationIcon != null) callEndedDurationIcon.setColorFilter(primaryTextColor);
            if (endCallIcon != null) endCallIcon.setColorFilter(primaryTextColor);
            if (holdIcon != null) holdIcon.setColorFilter(primaryTextColor);

            closeButtonBgRes = R.drawable.theme_light_reject_call_btn_bg;
            callEndedInfoIconBgRes = R.drawable.theme_light_call_ended_info_icon_bg;
            callEndedMessageBgRes = R.drawable.theme_light_call_ended_message_btn_bg;
            secondCallInfoBgRes = R.drawable.theme_light_second_call_details_bg;
            secondCallAvatarBgRes = R.drawable.theme_light_second_call_avatar_bg;
            onHoldInfoBgRes = R.drawable.theme_light_on_hold_call_details_bg;
            mergeIconBgRes = R.drawable.theme_light_merge_call_icon_bg;
            conferenceBtnBgRes = R.drawable.theme_light_conference_call_avatar_empty_bg_collapsed;
            endCallCircularBtnBgRes = R.drawable.theme_light_call_recorded_layout_bg;
            recordCallLayoutBgRes = R.drawable.theme_light_circular_reveal_anim_bg;
            recordCallBgRes = R.drawable.theme_light_record_call_btn_selector;
        }

        if (backgroundFrame != null) backgroundFrame.setBackgroundResource(closeButtonBgRes);
        if (callerNameAltText != null) callerNameAltText.setTextColor(primaryTextColor);
        if (statusText != null) statusText.setTextColor(secondaryTextColor);
        if (callerNameText2 != null) callerNameText2.setTextColor(primaryTextColor);
        if (phoneNumber != null) phoneNumber.setTextColor(tertiaryTextColor);
        // These icons are tinted in both branches, so they always follow primaryTextColor and
        // never keep their drawable colors.
        if (addCallIcon != null) addCallIcon.setColorFilter(primaryTextColor);
        if (addCallLabel != null) addCallLabel.setTextColor(secondaryTextColor);
        if (holdCallIcon != null) holdCallIcon.setColorFilter(primaryTextColor);
        if (holdCallLabel != null) holdCallLabel.setTextColor(secondaryTextColor);
        if (bluetoothCallIcon != null) bluetoothCallIcon.setColorFilter(primaryTextColor);
        if (bluetoothCallLabel != null) bluetoothCallLabel.setTextColor(secondaryTextColor);
        if (signalIcon != null) signalIcon.setColorFilter(primaryTextColor);
        if (secondaryDetailText != null) secondaryDetailText.setTextColor(secondaryTextColor);
        if (batteryIcon != null) batteryIcon.setColorFilter(primaryTextColor);
        if (holdLabel != null) holdLabel.setTextColor(secondaryTextColor);
        if (dtmfCallIcon != null) dtmfCallIcon.setColorFilter(primaryTextColor);
        if (dtmfCallLabel != null) dtmfCallLabel.setTextColor(secondaryTextColor);
        if (businessCollapsedContainerText != null) businessCollapsedContainerText.setTextColor(primaryTextColor);

        if (callEndedCountryIconBg != null) callEndedCountryIconBg.setBackgroundResource(callEndedInfoIconBgRes);
        if (callEndedCountry != null) callEndedCountry.setTextColor(disabledTextColor);
        if (callEndedCountryTitle != null) callEndedCountryTitle.setTextColor(tertiaryTextColor);
        if (callEndedDurationIconBg != null) callEndedDurationIconBg.setBackgroundResource(callEndedInfoIconBgRes);
        if (addLabelText != null) addLabelText.setTextColor(disabledTextColor);
        if (durationText != null) durationText.setTextColor(tertiaryTextColor);
        if (callEndedMessageButton != null) callEndedMessageButton.setBackgroundResource(callEndedMessageBgRes);
        if (callEndedMessageText != null) callEndedMessageText.setTextColor(closeButtonColor);
        if (callEndedCallAgainText != null) callEndedCallAgainText.setTextColor(closeButtonColor);

        if (mergeLabelText != null) mergeLabelText.setTextColor(primaryTextColor);
        if (primaryRow != null) primaryRow.setBackgroundResource(secondCallInfoBgRes);
        if (secondCallAvatarLayer != null) secondCallAvatarLayer.setBackgroundResource(secondCallAvatarBgRes);
        if (nameLabel != null) nameLabel.setTextColor(primaryTextColor);
        if (numberText != null) numberText.setTextColor(primaryTextColor);
        if (holdStatusText != null) holdStatusText.setTextColor(primaryTextColor);
        if (onHoldText != null) onHoldText.setTextColor(secondaryTextColor);
        if (graphDateText != null) graphDateText.setTextColor(graphTextColor);
        if (onHoldCallDetailsTitle != null) onHoldCallDetailsTitle.setTextColor(primaryTextColor);
        if (endRow != null) endRow.setBackgroundResource(onHoldInfoBgRes);
        if (onHoldAvatarLayer != null) onHoldAvatarLayer.setBackgroundResource(secondCallAvatarBgRes);
        if (durationText2 != null) durationText2.setTextColor(primaryTextColor);
        if (muteText != null) muteText.setTextColor(primaryTextColor);
        if (conferenceNameText != null) conferenceNameText.setTextColor(primaryTextColor);
        if (conferenceDetailText != null) conferenceDetailText.setTextColor(secondaryTextColor);

        if (manualMergeCallButtonIconBg != null) manualMergeCallButtonIconBg.setBackgroundResource(mergeIconBgRes);
        if (holdText != null) holdText.setTextColor(primaryTextColor);
        if (contactFrame != null) contactFrame.setBackgroundResource(mergeIconBgRes);
        if (keypadText != null) keypadText.setTextColor(primaryTextColor);

        if (conferenceCallMainLayoutTitle != null) conferenceCallMainLayoutTitle.setTextColor(primaryTextColor);
        if (conferenceCallMainLayout != null) conferenceCallMainLayout.setBackgroundResource(secondCallInfoBgRes);
        if (callerInfoLayout != null) callerInfoLayout.setBackgroundResource(conferenceBtnBgRes);
        if (callerNameText != null) callerNameText.setTextColor(primaryTextColor);
        if (callTimerText != null) callTimerText.setTextColor(primaryTextColor);
        if (conferenceAvatarTwo != null) conferenceAvatarTwo.setBackgroundResource(conferenceBtnBgRes);
        if (conferenceCall2FirstLetter != null) conferenceCall2FirstLetter.setTextColor(primaryTextColor);
        if (conferenceCall2SecondLetter != null) conferenceCall2SecondLetter.setTextColor(primaryTextColor);
        if (bottomLayout != null) bottomLayout.setBackgroundResource(conferenceBtnBgRes);
        if (addCallText != null) addCallText.setTextColor(primaryTextColor);
        if (conferenceCall3SecondLetter != null) conferenceCall3SecondLetter.setTextColor(primaryTextColor);
        if (conferenceAvatarFour != null) conferenceAvatarFour.setBackgroundResource(conferenceBtnBgRes);
        if (conferenceCall4FirstLetter != null) conferenceCall4FirstLetter.setTextColor(primaryTextColor);
        if (conferenceCall4SecondLetter != null) conferenceCall4SecondLetter.setTextColor(primaryTextColor);
        if (conferenceCallTitle != null) conferenceCallTitle.setTextColor(primaryTextColor);
        if (conferenceCallSeeContactsText != null) conferenceCallSeeContactsText.setTextColor(secondaryTextColor);
        if (callLogIcon != null) callLogIcon.setColorFilter(secondaryTextColor);
        if (conferenceCallDuration != null) conferenceCallDuration.setTextColor(graphTextColor);

        if (callRecordedLayout != null) callRecordedLayout.setBackgroundResource(endCallCircularBtnBgRes);
        if (answerCallButtonCircularReveal != null) answerCallButtonCircularReveal.setBackgroundResource(recordCallLayoutBgRes);
        if (contactInfoFrame != null) contactInfoFrame.setBackgroundResource(recordCallBgRes);
        if (recordCallText != null) recordCallText.setTextColor(primaryTextColor);
    }

    /**
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions. The audio route and device
     * list are shown only when both are granted.
     */
    public final void requestBluetoothPermissions() {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            enableBluetoothRouteStatic(InCallScreenActivity.this);
                            showAudioDevicesStatic(InCallScreenActivity.this);
                        } else {
                            // Only the first denied permission is passed to the status message;
                            // any others are not reported.
                            PermissionDeniedResponse response = report.getDeniedPermissionResponses().get(0);
                            postStatusStatic(InCallScreenActivity.this, response.getPermissionName());
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        // The rationale step is skipped and the request simply continues, so the
                        // system dialog appears with no explanation first.
                        token.continuePermissionRequest();
                    }
                })
                .onSameThread()
                .check();
    }

    public final LookupPositionResult createThemedResource() {
        // The flag starts as false; only the returned lookup result is passed back to the caller.
        MutableBoolean isWhite = new MutableBoolean(false);
        return VideoCache.getThemeVideoSource(this, lorbeRex, isWhite);
    }

    public final void bindCallerInfo(CallInfo callInfo) {
        // Clears the avatar first so an image from an earlier caller is not left showing under the
        // new name.
        avatarImage.setImageDrawable(null);
        callerNameText2.setText(callInfo.displayName);
    }

    /**
     * Overlays are reset, animations stopped and the ad parent hidden before showToastMessage
     * hides the status text and places the call.
     */
    public final void showNotice(String number, int simSlot) {
        resetCallOverlays();
        stopCallAnimations();
        hideAdParent();
        showToastMessage(number, simSlot);
    }

    /**
     * Despite its name, this hides the status text, hands the arguments to DialerUtils.placeCall,
     * and then hides the add-call dialpad 100 ms later on the UI thread.
     */
    public void showToastMessage(String mask, int color) {
        statusText.setVisibility(View.INVISIBLE);
        DialerUtils.placeCall(this, mask, color);
        uiHandler.postDelayed(this::hideAddCallDialpad, 100L);
    }

}
