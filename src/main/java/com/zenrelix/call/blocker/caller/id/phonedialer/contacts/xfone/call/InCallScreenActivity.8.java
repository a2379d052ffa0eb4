package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.telecom.Call;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import callmanager.CallStateManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.ClickableLinearLayout;
import contactinfo.ContactInfoLoader;
import app.call.AppUtils;
import incall.CallNumberExtractor;
import app.dialer.CallState;
import incall.ConferenceAdapter;
import java.util.ArrayList;
import java.util.List;
import app.calls.ConfirmListener;
import app.calls.NumberActionListener;
import logging.Logger;
import media.RingtonePlayer;
import app.callnotify.CallNotifier;
import tasks.TaskRunner;

/**
 * Set at class level because several touch listeners consume events without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class InCallScreenActivity extends BaseDtmfCallActivity
        implements CallStateManager.CallListener,
        View.OnClickListener, NumberActionListener, ConfirmListener {
    /**
     * Delay before each posted call timer update.
     */
    private static final long CALL_TIMER_UPDATE_MILLIS = 250L;

    public ImageView blurredBackground;
    public TextView businessInfoTitle;
    public FrameLayout rejectCallButtonInCall;
    public ImageView backgroundFrame;
    public TextView conferenceCallTitle;
    public FrameLayout headerFrame;
    public TextView labelText;
    public FrameLayout contentFrame;
    public ImageView conferenceCallDetailsResetButton;
    public TextView captionText;
    public FrameLayout overlayFrame;
    public TextView summaryText;
    public FrameLayout footerFrame;
    public ImageView onHoldCallDetailsAvatarImageView;
    public TextView hintText;
    public ImageView conferenceCall1AvatarImageView;
    public TextView footerText;
    public ImageView conferenceCall2AvatarImageView;
    public TextView titleText;
    public ImageView conferenceCall3AvatarImageView;
    public TextView messageText;
    public ImageView conferenceCall4AvatarImageView;
    public TextView noteText;
    public ImageView callLogIcon;
    public LinearLayout muteButtonLayout;
    public LinearLayout endConferenceLayout;
    public LinearLayout bottomSpace;
    public LinearLayout callActionsLayout;
    public RelativeLayout answerCommands;
    public LinearLayout addCallLayout;
    public RelativeLayout avatarBg;
    public LinearLayout callEndedInfo;
    public RelativeLayout conferenceCall1Background;
    public LinearLayout actionRowLayout;
    public RelativeLayout conferenceCall2Background;
    public LinearLayout conferenceRow;
    public RelativeLayout conferenceCall3Background;
    public LinearLayout addRow;
    public RelativeLayout conferenceCall4Background;
    public TextView statusText;
    public LinearLayout callRecordedLayout;
    public LinearLayout dialpadButtonLayout;
    public ImageView backgroundImage;
    public TextView callTimerText;
    public LinearLayout holdButtonLayout;
    public EditText messageEditText;
    public ImageView iconImage;
    public LinearLayout swapCallButton;
    public LinearLayout businessCollapsedContainer;
    public Space headerSpace;
    public LinearLayout conferenceCall1Letters;
    public Space footerSpace;
    public LinearLayout conferenceCall2Letters;
    public LinearLayout conferenceCall3Letters;
    public ClickableLinearLayout adParent;
    public LinearLayout conferenceCall4Letters;
    public ClickableLinearLayout adParentBanner;
    public TextView graphDateText;
    public LinearLayout conferenceCallBtnAdd;
    public RecyclerView callLogList;
    public TextView greenNumberText;
    public LinearLayout conferenceCallMainLayout;
    public TextView conferenceNameText;
    public LinearLayout conferenceCallButtons;
    public RecyclerView endCallsList;
    public TextView conferenceDetailText;
    public LinearLayout businessExpandedContainer;
    public TextView conferenceCallSeeContactsText;
    public LinearLayout sendMessageLayout;
    public NumberListAdapter callAdapter;
    public TextView conferenceCallDuration;
    public LinearLayout mainLayout;
    public TextView conferenceCallMainLayoutTitle;
    public LinearLayout buttonRowLayout;
    public RingtonePlayer ringtonePlayer;
    public LinearLayout bluetoothButtonLayout;
    public LinearLayout callEndedCommands;
    public LinearLayout conferenceCallTitleLayout;
    public LinearLayout conferenceCallBtnClose;
    public TextView callerNameText2;
    public LinearLayout manualMergeCallButton;
    public LinearLayout callEndedInfo2;
    public TextView onHoldText;
    public LinearLayout bottomControls;
    public int pendingCallCount;
    public int pendingRecordCount;
    public LinearLayout endCallLayout;
    public FrameLayout containerFrame;
    public boolean ended = false;
    public boolean speakerOn = false;
    /**
     * Created while the activity is constructed on the main thread, so its posted runnables run on
     * the main thread and may touch views.
     */
    public final Handler handler = new Handler();
    public boolean connected = false;
    public boolean active = true;
    public boolean pendingSpeakerToggle = false;
    public boolean holdOn = false;
    public boolean pendingMuteToggle = false;
    public boolean pendingHoldToggle = false;
    public boolean pendingEndToggle = false;
    public boolean isHoldPending = false;
    public boolean isBluetoothPending = false;
    /**
     * -1 until a value is stored through the matching setter.
     */
    public int savedCallIndex = -1;
    public int savedSlot = -1;
    public boolean recordingFlag = false;
    public boolean isBluetoothConnecting = false;

    /**
     * Reads the number from the "phone_number_key" extra; if the extra is absent the null goes
     * straight to showSpamCall.
     */
    public BroadcastReceiver phoneNumberResolvedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Spam received enter");
            String phoneNumber = intent.getStringExtra("phone_number_key");
            showSpamCall(phoneNumber);
        }
    };

    /**
     * Rebuilds the conference panel from the current call list. Only calls that pass the state
     * filter below are counted, listed and notified, and only the first four of them get an avatar
     * slot.
     */
    public final void updateConferenceLayout(int callCount, List<Call> calls) {
        // Reset before counting so the count reflects only this pass; the summary text, adapter
        // check and notification all read it afterwards.
        pendingCallCount = 0;
        List<Call> list = new ArrayList<>();
        // Clear every slot before the asynchronous loads start, so a slot not filled this pass
        // never keeps a previous participant's letters or photo.
        conferenceCall1Letters.setVisibility(View.GONE);
        conferenceCall2Letters.setVisibility(View.GONE);
        conferenceCall3Letters.setVisibility(View.GONE);
        conferenceCall4Letters.setVisibility(View.GONE);
        conferenceCall1AvatarImageView.setImageDrawable(null);
        conferenceCall2AvatarImageView.setImageDrawable(null);
        conferenceCall3AvatarImageView.setImageDrawable(null);
        conferenceCall4AvatarImageView.setImageDrawable(null);

        // The theme flag is a nullable Boolean; a missing theme or a null flag counts as the dark
        // look, and the null check avoids an unboxing exception.
        boolean isWhiteTheme = lorbeRex != null && lorbeRex.isWhiteBackground() != null
                && lorbeRex.isWhiteBackground();
        // With hold on, the panel uses the expanded look: fixed expanded backgrounds, adding calls
        // disabled, and the participant list and its buttons shown. Otherwise it uses the
        // collapsed, theme-dependent look with the list hidden.
        if (holdOn) {
            conferenceCall1Background
                    .setBackground(
                            ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_empty_bg_expanded));
            conferenceCall2Background
                    .setBackground(
                            ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_empty_bg_expanded));
            conferenceCall3Background
                    .setBackground(
                            ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_empty_bg_expanded));
            conferenceCall4Background
                    .setBackground(
                            ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_empty_bg_expanded));
            conferenceCallMainLayout
                    .setBackground(
                            ContextCompat.getDrawable(this, R.drawable.conference_call_details_expanded_bg));
            conferenceCallMainLayoutTitle
                    .setTextColor(
                            ContextCompat.getColor(this, R.color.call_history_blue));
            conferenceCallBtnAdd.setEnabled(false);
            conferenceCallSeeContactsText
                    .setTextColor(
                            ContextCompat.getColor(this,
                                    R.color.call_themes_contacts_select_actions_default_title));
            conferenceCallDuration
                    .setTextColor(
                            ContextCompat.getColor(this,
                                    R.color.conference_call_details_duration_expanded));
            callLogList.setVisibility(View.VISIBLE);
            conferenceCallButtons.setVisibility(View.VISIBLE);
        } else {
            int textColor = isWhiteTheme
                    ? ContextCompat.getColor(this, R.color.theme_light_text)
                    : ContextCompat.getColor(this, R.color.white);
            int secondaryTextColor = isWhiteTheme
                    ? ContextCompat.getColor(this,
                    R.color.theme_light_call_log_type_label_and_date)
                    : ContextCompat.getColor(this,
                    R.color.white_transparent_80);
            int graphDateColor = isWhiteTheme
                    ? ContextCompat.getColor(this,
                    R.color.theme_light_graph_date)
                    : ContextCompat.getColor(this,
                    R.color.theme_dark_graph_date);
            int backgroundColor =
                    isWhiteTheme ? R.drawable.theme_light_second_call_details_bg
                            : R.drawable.second_call_details_bg;
            int secondaryTextBackground =
                    isWhiteTheme
                            ? R.drawable.theme_light_conference_call_avatar_empty_bg_collapsed
                            : R.drawable.conference_call_avatar_empty_bg_collapsed;
            conferenceCall1Background
                    .setBackgroundResource(secondaryTextBackground);
            conferenceCall2Background
                    .setBackgroundResource(secondaryTextBackground);
            conferenceCall3Background
                    .setBackgroundResource(secondaryTextBackground);
            conferenceCall4Background
                    .setBackgroundResource(secondaryTextBackground);
            conferenceCallMainLayout
                    .setBackgroundResource(backgroundColor);
            conferenceCallMainLayoutTitle.setTextColor(textColor);
            conferenceCallBtnAdd.setEnabled(true);
            conferenceCallSeeContactsText.setTextColor(secondaryTextColor);
            conferenceCallDuration.setTextColor(graphDateColor);
            callLogList.setVisibility(View.GONE);
            conferenceCallButtons.setVisibility(View.GONE);
        }

        // Populate avatars and names into any available conference user slots
        int idex1 = 0;
        int idex2 = 0;
        int idex3 = 0;
        int idex4 = 0;
        // The call state is read once, so every call in this pass is judged against the same
        // state.
        CallState callState = callController.getCallStateManager().getCallState();
        // callCount must not exceed calls.size(), since calls.get(i) is indexed by it.
        for (int i = 0; i < callCount; i++) {
            Call call = calls.get(i);
            String phoneNumber = CallNumberExtractor.extractNumber(call);
            // In CONFERENCE_CALL both active and held calls count. In
            // CONFERENCE_ACTIVE_AND_CALL_HOLDING only active calls count, which leaves out the
            // separately held call. In any other state, and for a null call, nothing counts.
            boolean inActive = call != null && (callState == CallState.CONFERENCE_CALL
                    ? call.getState() == Call.STATE_ACTIVE
                    || call.getState() == Call.STATE_HOLDING
                    : callState == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING
                    && call.getState() == Call.STATE_ACTIVE);
            // Calls with no number, or whose number equals the localized "unknown" text, are left
            // out of the slots, the list and the count.
            if (!inActive || phoneNumber == null || phoneNumber.equals(getString(R.string.unknown))) {
                continue;
            }
            // The theme flag is captured as computed here, so a callback applies the colors that
            // were in force when its load started.
            boolean wt = isWhiteTheme;
            if (idex1 == 0) {
                idex1++;
                // The contact lookup runs off the calling thread and fills its slot whenever it
                // finishes. Nothing here cancels a load started by an earlier pass.
                new TaskRunner().execute(new ContactInfoLoader(this, phoneNumber), (callerInfo1) -> {
                    applyConferenceCallerInfo1(wt, phoneNumber, callerInfo1);
                });
            } else if (idex2 == 0) {
                idex2++;
                new TaskRunner().execute(new ContactInfoLoader(this, phoneNumber), (callerInfo1) -> {
                    applyConferenceCallerInfo2(wt, phoneNumber, callerInfo1);
                });
            } else if (idex3 == 0) {
                idex3++;
                new TaskRunner().execute(new ContactInfoLoader(this, phoneNumber), (callerInfo1) -> {
                    applyConferenceCallerInfo3(wt, phoneNumber, callerInfo1);
                });
            } else if (idex4 == 0) {
                idex4++;
                new TaskRunner().execute(new ContactInfoLoader(this, phoneNumber), (callerInfo1) -> {
                    applyConferenceCallerInfo4(wt, phoneNumber, callerInfo1);
                });
            }
            list.add(call);
            pendingCallCount++;
        }
        // The same count feeds two different strings: "people in call" when expanded and "see
        // people" when collapsed. The call log icon is shown only when collapsed.
        if (holdOn) {
            conferenceCallSeeContactsText
                    .setText(getString(R.string.conference_call_people_in_call, pendingCallCount));
            callLogIcon.setVisibility(View.GONE);
        } else {
            conferenceCallSeeContactsText
                    .setText(getString(R.string.conference_call_see_people, pendingCallCount));
            callLogIcon.setVisibility(View.VISIBLE);
        }
        conferenceCallDuration.setVisibility(View.VISIBLE);
        // The adapter is rebuilt only when there is at least one qualifying call and the count
        // differs from the last build. If the members change but the count stays the same, the
        // previous list is kept. A drop to zero keeps the old adapter and the stored count.
        if (pendingCallCount >= 1) {
            if (pendingCallCount != pendingRecordCount) {
                pendingRecordCount = pendingCallCount;
                LinearLayoutManager called = new LinearLayoutManager(this);
                this.callLogList.setLayoutManager(called);
                this.callLogList.setAdapter(new ConferenceAdapter(this, list, this));
            }
        }
        // The notification's hold flag is true only in the state where the conference is active
        // and another call is held.
        boolean isHold = callState == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING;
        showCallNotification(
                getApplicationContext(), null, null, CallNotifier.muted, CallNotifier.fromCallLog, isHold,
                pendingCallCount);
    }

    /**
     * The argument is passed on to updateCallTimer; the delay is always CALL_TIMER_UPDATE_MILLIS.
     * The Bluetooth progress is cleared at once, without waiting for the posted update.
     */
    public final void scheduleDelayedUpdate(int timeMillis) {
        handler.postDelayed(() -> updateCallTimer(timeMillis),
                CALL_TIMER_UPDATE_MILLIS);
        dismissBluetoothProgress();
        isBluetoothConnecting = false;
    }

    /**
     * Old avatar and letters are cleared first so the previous caller's picture doesn't show while
     * the lookup runs. The lookup is keyed by the display name, not a number.
     */
    public final void showOnHoldCallDetails(CallInfo savedCallInfo) {
        conferenceNameText.setText(savedCallInfo.displayName);
        conferenceDetailText.setText("");
        conferenceDetailText.setVisibility(View.GONE);
        onHoldCallDetailsAvatarImageView.setImageDrawable(null);
        setAvatarLetters(null, R.id.onHoldCallDetailsFirstLetter,
                R.id.onHoldCallDetailsSecondLetter);
        new TaskRunner().execute(new ContactInfoLoader(this, savedCallInfo.displayName),
                (callerInfo) -> {
                    applyOnHoldCallerInfo(savedCallInfo, callerInfo);
                });
    }

    /**
     * Adds height to the bottom margin of each bottom-anchored view on top of that view's own
     * base. For example, with margin_bottom 20px, offset 8px and height 48px, answerCommands gets
     * 76px, while the background image and reject button get 56px. Start, top and end margins are
     * kept as they were.
     */
    public final void applyBottomMargins(int height) {
        Resources resources = getResources();

        // Shared offset for the answer commands, background image and reject button; the cast to
        // int drops any fraction.
        int dp = (int) AppUtils
                .getDimensionPx(resources,
                        R.dimen.call_answer_commands_margin_bottom_offset);
        { // buttons
            // Each cast assumes the parent supplies MarginLayoutParams; any other parent type
            // throws ClassCastException.
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) answerCommands.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    (int) AppUtils.getDimensionPx(resources,
                            R.dimen.call_answer_commands_margin_bottom) + dp + height);
            // The params are changed in place, which doesn't trigger a new layout on its own;
            // requestLayout applies the new margin.
            answerCommands.requestLayout();
        }
        {
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) backgroundImage.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    dp + height);
            backgroundImage.requestLayout();
        }
        {
            ViewGroup.MarginLayoutParams rejectBtnParams = (ViewGroup.MarginLayoutParams) rejectCallButtonInCall.getLayoutParams();
            rejectBtnParams.setMargins(rejectBtnParams.getMarginStart(), rejectBtnParams.topMargin, rejectBtnParams.getMarginEnd(), dp + height);
            rejectCallButtonInCall.requestLayout();
        }
        // Shared base for the second-call row, message row, button row and end-call row, so these
        // stay level with each other.
        int dp3 = (int) AppUtils.getDimensionPx(resources,
                R.dimen.second_call_layout_margin_bottom);
        {
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) conferenceRow.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    dp3 + height);
            conferenceRow.requestLayout();
        }
        {
            // Same margin as above
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) sendMessageLayout.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    dp3 + height);
            sendMessageLayout.requestLayout();
        }
        {
            // Same margin as above
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) buttonRowLayout.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    dp3 + height);
            buttonRowLayout.requestLayout();
        }
        {
            // Same margin as above
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) endCallLayout.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    dp3 + height);
            endCallLayout.requestLayout();
        }
        {
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) callEndedCommands.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    (int) AppUtils.getDimensionPx(resources,
                            R.dimen.call_ended_commands_margin_bottom_offset) + height);
            callEndedCommands.requestLayout();
        }
        {
            // Both ad containers sit exactly height above the bottom, with no base margin of their
            // own.
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) adParent.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    height);
            adParent.requestLayout();
        }
        {
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) adParentBanner.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    height);
            adParentBanner.requestLayout();
        }
        {
            ViewGroup.MarginLayoutParams params2 =
                    (ViewGroup.MarginLayoutParams) bottomControls.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    (int) AppUtils.getDimensionPx(resources,
                            R.dimen.call_record_button_layout_margin_bottom_offset) + height);
            bottomControls.requestLayout();
        }
    }

    /**
     * Shows the held conference as one entry: a fixed conference image and a people count taken
     * straight from callCount, with no contact lookup.
     */
    public final void showConferenceHoldDetails(int callCount) {
        conferenceNameText.setText(R.string.conference_call);
        conferenceDetailText
                .setText(getString(R.string.conference_call_people_in_call, callCount));
        conferenceDetailText.setVisibility(View.VISIBLE);
        onHoldCallDetailsAvatarImageView
                .setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.conference_call_hold_avatar_image));
    }

    /**
     * The static accessors below let other classes read and set this activity's fields and call
     * its methods through an instance.
     */
    public static FrameLayout getFooterFrame(InCallScreenActivity activity) {
        return activity.footerFrame;
    }

    public static LinearLayout getConferenceCallBtnClose(InCallScreenActivity activity) {
        return activity.conferenceCallBtnClose;
    }

    private void onAddCallClick(View view) {
        startAddCall();
    }

    public static LinearLayout getManualMergeCallButton(InCallScreenActivity activity) {
        return activity.manualMergeCallButton;
    }

    public static TextView getCallerNameText2(InCallScreenActivity activity) {
        return activity.callerNameText2;
    }

    public static ImageView getIconImage(InCallScreenActivity activity) {
        return activity.iconImage;
    }

    public static LinearLayout getCallEndedInfo2(InCallScreenActivity activity) {
        return activity.callEndedInfo2;
    }

    public static boolean isPendingHoldToggle(InCallScreenActivity activity) {
        return activity.pendingHoldToggle;
    }

    public static TextView getCallTimerText(InCallScreenActivity activity) {
        return activity.callTimerText;
    }

    private void onCallActionClick(View view) {
        callController.performCallAction();
    }

    public static TextView getConferenceCallDuration(InCallScreenActivity activity) {
        return activity.conferenceCallDuration;
    }

    private void onBluetoothOnClick(View view) {
        setBluetoothAudio(true);
    }

    public static boolean isConnected(InCallScreenActivity activity) {
        return activity.connected;
    }

    private void onBluetoothOffClick(View view) {
        setBluetoothAudio(false);
    }

    public static TextView getStatusText(InCallScreenActivity activity) {
        return activity.statusText;
    }

    private void onBackClick(View view) {
        onBackAction();
    }

    public static EditText getMessageEditText(InCallScreenActivity activity) {
        return activity.messageEditText;
    }

    public static boolean isPendingMuteToggle(InCallScreenActivity activity) {
        return activity.pendingMuteToggle;
    }

    public static NumberListAdapter getCallAdapter(InCallScreenActivity activity) {
        return activity.callAdapter;
    }

    public static ImageView getBlurredBackground(InCallScreenActivity activity) {
        return activity.blurredBackground;
    }

    public static ImageView getBackgroundFrame(InCallScreenActivity activity) {
        return activity.backgroundFrame;
    }

    public static ImageView getConferenceCallDetailsResetButton(InCallScreenActivity activity) {
        return activity.conferenceCallDetailsResetButton;
    }

    private void onCloseClick(View view) {
        onCloseAction();
    }

    public static Handler getHandler(InCallScreenActivity activity) {
        return activity.handler;
    }

    private void onBackButtonClick(View view) {
        onBackAction();
    }

    public static LinearLayout getHoldButtonLayout(InCallScreenActivity activity) {
        return activity.holdButtonLayout;
    }

    public static RingtonePlayer getRingtonePlayer(InCallScreenActivity activity) {
        return activity.ringtonePlayer;
    }

    public static TextView getGreenNumberText(InCallScreenActivity activity) {
        return activity.greenNumberText;
    }

    public static void setBluetoothPending(InCallScreenActivity activity, boolean value) {
        activity.isBluetoothPending = value;
    }

    public static void setHoldPending(InCallScreenActivity activity, boolean value) {
        activity.isHoldPending = value;
    }

    public static void setSavedCallIndex(InCallScreenActivity activity, int value) {
        activity.savedCallIndex = value;
    }

    public static void setSavedSlot(InCallScreenActivity activity, int value) {
        activity.savedSlot = value;
    }

    public static void setPendingHoldToggle(InCallScreenActivity activity, boolean value) {
        activity.pendingHoldToggle = value;
    }

    public static void setPendingEndToggle(InCallScreenActivity activity, boolean value) {
        activity.pendingEndToggle = value;
    }

    public static void setSpeakerOn(InCallScreenActivity activity, boolean speakerOn) {
        activity.speakerOn = speakerOn;
    }

    public static void setEnded(InCallScreenActivity activity, boolean ended) {
        activity.ended = ended;
    }

    public static void setActive(InCallScreenActivity activity, boolean active) {
        activity.active = active;
    }

    public static void callShowCallInfo(InCallScreenActivity activity, CallInfo callInfo) {
        activity.showCallInfo(callInfo);
    }

    private void onDialpadClick(View view) {
        toggleDialpad();
    }

    public static void callToggleDialpad(InCallScreenActivity activity) {
        activity.toggleDialpad();
    }

    public static void callToggleMute(InCallScreenActivity activity) {
        activity.toggleMute();
    }

    public static void callToggleSpeaker(InCallScreenActivity activity) {
        activity.toggleSpeaker();
    }

    public static void callToggleHold(InCallScreenActivity activity) {
        activity.toggleHold();
    }

    /**
     * Always returns true, so every touch on the attached view is consumed and never reaches the
     * views behind it.
     */
    public static boolean onTouchConsume(View v, MotionEvent event) {
        return true;
    }

    public static void callMergeCalls(InCallScreenActivity activity) {
        activity.mergeCalls();
    }

    public static void callUpdateRecordingState(InCallScreenActivity activity, boolean value) {
        activity.updateRecordingState(value);
    }

    private void onSpeakerClick(View view) {
        toggleSpeaker();
    }

    public static void callSwapCalls(InCallScreenActivity activity) {
        activity.swapCalls();
    }

    public static void callRefreshCallViews(InCallScreenActivity activity) {
        activity.refreshCallViews();
    }
}
