package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telecom.Call;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallBroadcastReceiver;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.ClickableLinearLayout;

import org.parceler.Parcels;

import audio.A2dpProfileListener;
import audio.AudioDeviceListener;
import audio.BluetoothStateListener;
import audio.CallStateManager;
import audio.HeadsetProfileListener;
import callerid.CallerInfo;
import app.callnotify.CallNotifier;
import app.calls.CallStateListener;
import app.calls.ConfirmListener;
import app.calls.NumberActionListener;
import app.calls.PermissionDialogFragment;
import app.dialer.CallState;
import app.dialer.DateFormatter;
import app.call.AppUtils;
import app.call.PhoneNumberHelper;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import logging.Logger;
import media.RingtonePlayer;
import app.places.PlacesManager;
import app.recording2.AppPreferences;
import sim.SimManager;

/**
 * In-call screen for ringing, active, held, conference and ended calls. It reacts to call state,
 * audio route and app broadcasts, and sends quick replies.
 */
@SuppressLint("ClickableViewAccessibility")
public class InCallScreenActivity extends BaseDtmfCallActivity implements
        CallStateManager.CallListener,
        View.OnClickListener,
        NumberActionListener,
        ConfirmListener {

    public ImageView rejectCallButtonIcon;
    public TextView conferenceCall2FirstLetter;
    public FrameLayout holdCallIconBg;
    public ImageView rejectCallButtonAnim1;
    public TextView conferenceCall2SecondLetter;
    public FrameLayout avatarFrame;
    public ImageView rejectCallButtonAnim2;
    public TextView conferenceCall3FirstLetter;
    public FrameLayout btnPlayRecording;
    public ImageView speakerIcon;
    public TextView conferenceCall3SecondLetter;
    public FrameLayout manualMergeCallButtonIconBg;
    public ImageView muteIcon;
    public TextView conferenceCall4FirstLetter;
    public FrameLayout conferenceCallBtnAdd;
    public ImageView holdIcon;
    public TextView conferenceCall4SecondLetter;
    public FrameLayout conferenceCallBtnClose;
    public ImageView bluetoothCallIcon;
    public TextView conferenceNameText;
    public FrameLayout btnCancelMessage;
    public Call activeCall;
    public ImageView recordCallButtonIcon;
    public TextView conferenceCallDuration;
    public FrameLayout btnSendMessage;
    public ImageView endCallIcon;
    public TextView onHoldCallDetailsTitle;
    public FrameLayout callEndedMessageButton;
    public ImageView conferenceCall1AvatarImageView;
    public TextView phoneNumberMessage;
    public FrameLayout callEndedDurationIconBg;
    public ImageView conferenceCall2AvatarImageView;
    public LinearLayout mainLayout;
    public FrameLayout callEndedCountryIconBg;
    public ImageView conferenceCall3AvatarImageView;
    public LinearLayout extraLayout;
    public FrameLayout answerCallButtonCircularReveal;
    public ImageView conferenceCall4AvatarImageView;
    public LinearLayout callActionsLayout;
    public FrameLayout contactInfoFrame;
    public ImageView onHoldCallDetailsAvatarImageView;
    public LinearLayout callRecordedLayout;
    public RelativeLayout background;
    public ImageView secondCallDetailsAvatarImageView;
    public LinearLayout callEndedCommands;
    public RelativeLayout callerInfoLayout;
    public ImageView keypadIcon;
    public LinearLayout callEndedInfo;
    public RelativeLayout answerCommands;
    public ImageView addCallIcon;
    public LinearLayout defaultMessagesLayout;
    public RelativeLayout avatarBg;
    public ImageView mergeCallIcon;
    public LinearLayout conferenceCallButtons;
    public RelativeLayout onHoldAvatarLayer;
    public ImageView swapCallIcon;
    public LinearLayout conferenceCallMainLayout;
    public RelativeLayout secondCallAvatarLayer;
    public TextView callerNameText2;
    public LinearLayout conferenceLayout;
    public RelativeLayout statusLayout;
    public ImageView avatarImage;
    public TextView callerNameText;
    public LinearLayout actionRowLayout;
    public RelativeLayout onHoldCallDetailsAvatar;
    public ImageView backgroundImage;
    public TextView numberText;
    public LinearLayout addCallLayout;
    public EditText customMessageEdit;
    public ImageView avatarIcon;
    public TextView statusText;
    public LinearLayout buttonRowLayout;
    public View endCallsHorizontalLine;
    public ImageView businessAvatarImage;
    public TextView durationText;
    public LinearLayout bottomButtonsLayout;
    public Space topSpace;
    public ImageView callEndedAvatarImage;
    public TextView durationText2;
    public LinearLayout bluetoothButtonLayout;
    public Space bottomSpace;
    public ImageView themeBackgroundImage;
    public TextView callTimerText;
    public LinearLayout dtmfButtonLayout;
    public ImageButton actionImageButton;
    public TextView nameLabel;
    public LinearLayout muteButtonLayout;
    public ClickableLinearLayout adParent;
    public TextView holdStatusText;
    public LinearLayout endCallLayout;
    public ClickableLinearLayout adParentBanner;
    public TextView muteText;
    public LinearLayout holdButtonLayout;
    public RecyclerView callLogList;
    public TextView holdText;
    public LinearLayout bottomControls;
    public RecyclerView selectSimList;
    public TextView keypadText;
    public LinearLayout primaryRow;
    public RecyclerView endCallsList;
    public TextView addLabelText;
    public LinearLayout endRow;
    public RecyclerView defaultMessagesList;
    public TextView mergeLabelText;
    public LinearLayout sendMessageLayout;
    public NumberListAdapter callAdapter;
    public TextView recordCallText;
    public LinearLayout endConferenceLayout;
    public PlayerView playerView;
    public TextView callEndedMessageText;
    public LinearLayout swapCallButton;
    public RingtonePlayer contactAdapter;
    public TextView callEndedCallAgainText;
    public LinearLayout conferenceCall1Letters;
    public TextView callEndedCountry;
    public LinearLayout conferenceCall2Letters;
    public TextView callEndedCountryTitle;
    public LinearLayout conferenceCall3Letters;
    public AudioManager audioManager;
    public TextView businessCollapsedContainerText;
    public LinearLayout businessCollapsedContainer;
    public TextView businessInfoTitle;
    public LinearLayout businessExpandedContainer;
    public PowerManager.WakeLock wakeLock;
    public TextView callLogNameText;
    public LinearLayout conferenceCall4Letters;
    public TextView callLogDurationText;
    public LinearLayout callLogTopDetails;
    public TextView callerNameTopText;
    public LinearLayout manualMergeCallButton;
    public TextView numberTopText;
    public LinearLayout conferenceRow;
    public TextView callLogToNumber;
    public LinearLayout endCallActionsLayout;
    public int pendingCallCount;
    public TextView callLogIncomingLabel;
    public LinearLayout bottomLayout;
    public int visibleCallCount;
    public TextView callLogNoOfCalls;
    public LinearLayout callLogIcon;
    public TextView callLogCountry;
    public FrameLayout answerCallButton;
    public List<String> pendingNumbers;
    public TextView callLogDuration;
    public FrameLayout rejectCallButton;
    public ImageView answerCallButtonIcon;
    public TextView callLogTo;
    public FrameLayout rejectCallButtonInCall;
    public ImageView answerCallButtonAnim1;
    public TextView conferenceCall1FirstLetter;
    public FrameLayout speakerCallIconBg;
    public ImageView answerCallButtonAnim2;
    public TextView conferenceCall1SecondLetter;
    public FrameLayout muteCallIconBg;
    /**
     * Toggled by the mute button and passed on as the muted flag in the details refresh.
     */
    public boolean isBluetoothPending = false;
    public boolean isHoldPending = false;
    public final Timer timer = new Timer();
    public final Handler handler = new Handler();
    public boolean ended = false;
    public boolean active = true;
    public boolean isNavbarPadded = false;
    public boolean recordingFlag = false;
    public boolean isBluetoothConnecting = false;
    public boolean firstUpdate = true;
    public boolean pendingSpeakerToggle = false;
    public boolean pendingMuteToggle = false;
    public boolean pendingHoldToggle = false;
    public boolean pendingEndToggle = false;
    public boolean dialing = false;
    public boolean connected = false;
    public int savedCallIndex = -1;
    public int savedSimIndex = -1;
    public boolean recordingStarted = false;
    public boolean speakerOn = false;

    // Refreshes the visible call duration for the current call state
    public final TimerTask durationTimerTask = new TimerTask() {
        private void updateDuration() {
            // The active call comes first. If there is only a held call, its time is shown
            // instead, so the counter keeps running while everything is on hold.
            Call call = InCallScreenActivity.this.callManager.getActiveCall();
            if (call == null) {
                call = InCallScreenActivity.this.callManager.getHeldCall();
            }
            if (call != null) {
                CallInfo info = new CallInfo(call);
                // Elapsed time is wall clock minus connect time. For example, a call connected at
                // 10:00:00 and checked at 10:01:05 passes 65000 ms to the formatter.
                String duration = DateFormatter.formatDuration(new Date().getTime() - info.connectTime);
                CallState state = InCallScreenActivity.this.callManager.getStateHolder().getState();
                // Both active-plus-held states write into the hold duration text, conference
                // writes into the conference text, and incoming or outgoing calls get no duration
                // at all. Every other state uses the normal call duration text.
                if (state != CallState.CALL_ACTIVE_AND_HOLDING && state != CallState.CALL_ACTIVE_AND_CONFERENCE_HOLDING) {
                    if (state == CallState.CONFERENCE_CALL) {
                        InCallScreenActivity.getConferenceDurationText(InCallScreenActivity.this).setText(duration);
                    } else if (state != CallState.INCOMING_CALL && state != CallState.OUTGOING_CALL) {
                        InCallScreenActivity.getCallDurationText(InCallScreenActivity.this).setText(duration);
                    }
                } else {
                    InCallScreenActivity.getHoldDurationText(InCallScreenActivity.this).setText(duration);
                }
            }
        }

        @Override
        public void run() {
            try {
                // Timer tasks run on the timer's own thread, so the views are only touched inside
                // runOnUiThread. An uncaught throwable here would end that thread and stop every
                // later tick; only OutOfMemoryError is caught and logged.
                InCallScreenActivity.this.runOnUiThread(this::updateDuration);
            } catch (OutOfMemoryError e) {
                Logger.error(e);
            }
        }
    };

    public final Runnable answerButtonAnimation = new Runnable() {
        private void resetFirstAnimation() {
            InCallScreenActivity.getAnswerButtonAnim1(InCallScreenActivity.this).setScaleX(1.0F);
            InCallScreenActivity.getAnswerButtonAnim1(InCallScreenActivity.this).setScaleY(1.0F);
            InCallScreenActivity.getAnswerButtonAnim1(InCallScreenActivity.this).setAlpha(1.0F);
        }

        private void resetSecondAnimation() {
            InCallScreenActivity.getAnswerButtonAnim2(InCallScreenActivity.this).setScaleX(1.0F);
            InCallScreenActivity.getAnswerButtonAnim2(InCallScreenActivity.this).setScaleY(1.0F);
            InCallScreenActivity.getAnswerButtonAnim2(InCallScreenActivity.this).setAlpha(1.0F);
        }

        @Override
        public void run() {
            YoYo.with(Techniques.Swing).duration(900L).playOn(InCallScreenActivity.getAnswerButtonIcon(InCallScreenActivity.this));
            // Each ring grows to 4x and fades to 0. The end action puts it back to 1x and full
            // alpha, so the next cycle starts from the same point.
            InCallScreenActivity.getAnswerButtonAnim1(InCallScreenActivity.this).animate().scaleX(4.0F).scaleY(4.0F).alpha(0.0F)
                    .setDuration(1000L).withEndAction(this::resetFirstAnimation);
            InCallScreenActivity.getAnswerButtonAnim2(InCallScreenActivity.this).animate().scaleX(4.0F).scaleY(4.0F).alpha(0.0F)
                    .setDuration(700L).withEndAction(this::resetSecondAnimation);
            // The runnable re-posts itself every 4000 ms, so the pulse repeats until it is removed
            // from this handler. Both ring animations (1000 and 700 ms) finish well before the
            // next cycle.
            InCallScreenActivity.getAnimationHandler(InCallScreenActivity.this).postDelayed(this, 4000L);
        }
    };

    public final Runnable rejectButtonAnimation = new Runnable() {
        private void resetFirstAnimation() {
            InCallScreenActivity.getRejectButtonAnim1(InCallScreenActivity.this).setScaleX(1.0F);
            InCallScreenActivity.getRejectButtonAnim1(InCallScreenActivity.this).setScaleY(1.0F);
            InCallScreenActivity.getRejectButtonAnim1(InCallScreenActivity.this).setAlpha(1.0F);
        }

        private void resetSecondAnimation() {
            InCallScreenActivity.getRejectButtonAnim2(InCallScreenActivity.this).setScaleX(1.0F);
            InCallScreenActivity.getRejectButtonAnim2(InCallScreenActivity.this).setScaleY(1.0F);
            InCallScreenActivity.getRejectButtonAnim2(InCallScreenActivity.this).setAlpha(1.0F);
        }

        @Override
        public void run() {
            YoYo.with(Techniques.Bounce).duration(900L).playOn(InCallScreenActivity.getRejectButtonIcon(InCallScreenActivity.this));
            InCallScreenActivity.getRejectButtonAnim1(InCallScreenActivity.this).animate().scaleX(4.0F).scaleY(4.0F).alpha(0.0F)
                    .setDuration(1000L).withEndAction(this::resetFirstAnimation);
            InCallScreenActivity.getRejectButtonAnim2(InCallScreenActivity.this).animate().scaleX(4.0F).scaleY(4.0F).alpha(0.0F)
                    .setDuration(700L).withEndAction(this::resetSecondAnimation);
            // Same 4000 ms self-repeating loop as the answer button; it only stops when removed
            // from the handler.
            InCallScreenActivity.getAnimationHandler(InCallScreenActivity.this).postDelayed(this, 4000L);
        }
    };

    public final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onStateChanged() {
            // All four audio listeners funnel into the same route refresh, so a Bluetooth,
            // headset, A2DP or device change is handled the same way.
            InCallScreenActivity.updateAudioRoute(InCallScreenActivity.this, 1);
        }
    };

    public final AudioDeviceListener audioDeviceListener = new AudioDeviceListener() {
        @Override
        public void onStateChanged() {
            InCallScreenActivity.updateAudioRoute(InCallScreenActivity.this, 1);
        }
    };

    public final HeadsetProfileListener headsetProfileListener = new HeadsetProfileListener(this) {
        @Override
        public void onProfileChanged() {
            InCallScreenActivity.updateAudioRoute(InCallScreenActivity.this, 1);
        }
    };

    public final A2dpProfileListener a2dpProfileListener = new A2dpProfileListener(this) {
        @Override
        public void onProfileChanged() {
            InCallScreenActivity.updateAudioRoute(InCallScreenActivity.this, 1);
        }
    };

    public BroadcastReceiver placesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Places broadcast received");
            // A place name replaces the caller name only when no contact name is known, so a saved
            // contact always keeps its name.
            if (PlacesManager.getCurrentPlaceName() != null && !InCallScreenActivity.hasContactName(InCallScreenActivity.this)) {
                InCallScreenActivity.getCallerNameView(InCallScreenActivity.this).setText(PlacesManager.getCurrentPlaceName());
            }
            if (PlacesManager.getCurrentPlace().isBusiness) {
                CallState state = InCallScreenActivity.this.callManager.getStateHolder().getState();
                // The business panel is added only in these single-call states. Conference and
                // multi-call layouts leave it untouched.
                if (state == CallState.INCOMING_CALL || state == CallState.OUTGOING_CALL || state == CallState.CALL_ACTIVE
                        || state == CallState.CALL_HOLDING || state == CallState.CALL_ENDED) {
                    InCallScreenActivity activity = InCallScreenActivity.this;
                    InCallScreenActivity.applyBusinessImage(activity, InCallScreenActivity.getBusinessImageView(activity));
                    InCallScreenActivity.getBusinessCollapsedLayout(InCallScreenActivity.this).setVisibility(View.VISIBLE);
                    InCallScreenActivity.getBusinessTitleText(InCallScreenActivity.this).setText(PlacesManager.getCurrentPlaceName());
                    InCallScreenActivity.applyAvatarPosition(InCallScreenActivity.this);
                }
            }
            // Caller details are refreshed on every places broadcast, whether or not a place was
            // found.
            InCallScreenActivity.updateCallDetails(InCallScreenActivity.this, context, CallNotifier.callerName,
                    CallNotifier.callerNumber, CallNotifier.isMuted, true, CallNotifier.activeAndHolding,
                    CallNotifier.callCount);
        }
    };

    public BroadcastReceiver spamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Spam received enter");
            String number = intent.getStringExtra("phone_number_key");
            InCallScreenActivity.this.showSpamCall(number);
        }
    };

    public final BroadcastReceiver speakerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Speaker state refresh message received!");
            InCallScreenActivity.refreshSpeakerState(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver muteStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Mute state refresh message received!");
            // A missing extra is read as not muted.
            InCallScreenActivity.setMuteFlag(InCallScreenActivity.this, intent.getBooleanExtra("is_call_muted_extra", false));
            InCallScreenActivity.refreshMuteState(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver conferenceEndedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Conference call ended message received!");
            InCallScreenActivity.onConferenceCallEnded(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver placeDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlacesManager.bindPlaceDetails(InCallScreenActivity.getBusinessDetailsLayout(InCallScreenActivity.this),
                    PlacesManager.getCurrentPlace());
        }
    };

    public final BroadcastReceiver callRecordedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call recorded message received!");
            // The ready flag is used up once, so the panel is shown a single time. If the layout
            // is not ready yet, the event is kept as pending instead of being lost.
            if (InCallScreenActivity.isRecordedLayoutReady(InCallScreenActivity.this)) {
                InCallScreenActivity.setRecordedLayoutReady(InCallScreenActivity.this, false);
                // The recorded panel is shown only on screens whose height value is at least 790,
                // or when the preference forces it on.
                if (AppUtils.getScreenSize(InCallScreenActivity.this).y >= 790
                        || AppPreferences.getInstance().isRecordedPanelEnabled()) {
                    InCallScreenActivity.getCallRecordedLayout(InCallScreenActivity.this).setVisibility(View.VISIBLE);
                }
            } else {
                InCallScreenActivity.setRecordedPending(InCallScreenActivity.this, true);
            }
        }
    };

    public final BroadcastReceiver recordingActiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call recording active message received!");
            InCallScreenActivity.this.setRecordingState(RecordService.recordingActive);
        }
    };

    public final BroadcastReceiver callUnholdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call unhold message received!");
            InCallScreenActivity.setHoldFlag(InCallScreenActivity.this, false);
            InCallScreenActivity.refreshHoldState(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver callAnswerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call answer message received!");
            // A missing extra reads as 0, and 0 or 1 changes nothing. Exactly 2 shows the two-call
            // layout. More than 2 shows either the conference-plus-incoming layout or the
            // multi-call layout, depending on whether a conference exists.
            int callsNumber = intent.getIntExtra("calls_number_extra", 0);
            if (callsNumber > 1) {
                if (callsNumber == 2) {
                    InCallScreenActivity.showTwoCallsLayout(InCallScreenActivity.this);
                } else if (InCallScreenActivity.this.callManager.hasConference()) {
                    InCallScreenActivity.showConferenceWithIncomingCall(InCallScreenActivity.this);
                } else {
                    InCallScreenActivity.showMultipleCallsLayout(InCallScreenActivity.this);
                }
            }
        }
    };

    public final BroadcastReceiver adLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Ad loaded message received!");
            // Same ready/pending handshake as the recorded panel. A loaded ad is shown once when
            // the layout is ready, otherwise it waits as pending.
            if (InCallScreenActivity.isAdLayoutReady(InCallScreenActivity.this)) {
                InCallScreenActivity.setAdLayoutReady(InCallScreenActivity.this, false);
                InCallScreenActivity.showLoadedAd(InCallScreenActivity.this);
            } else {
                InCallScreenActivity.setAdPending(InCallScreenActivity.this, true);
            }
        }
    };

    // Enables the send button when a custom message is typed or a default one is selected
    public final TextWatcher messageTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Nothing happens until the messages adapter exists.
            if (InCallScreenActivity.getMessagesAdapter(InCallScreenActivity.this) != null) {
                // Typing clears the selected default message, so only one source is ever sent.
                // With empty text, the send button is disabled only if no default message is
                // selected either.
                if (TextUtils.isEmpty(InCallScreenActivity.getCustomMessageEdit(InCallScreenActivity.this).getText().toString().trim())) {
                    if (TextUtils.isEmpty(InCallScreenActivity.getMessagesAdapter(InCallScreenActivity.this).getSelectedNumber())) {
                        InCallScreenActivity activity = InCallScreenActivity.this;
                        InCallScreenActivity.setViewEnabled(activity, InCallScreenActivity.getSendMessageButton(activity), false);
                    }
                } else {
                    InCallScreenActivity.getMessagesAdapter(InCallScreenActivity.this).setSelectedNumber("");
                    InCallScreenActivity activity = InCallScreenActivity.this;
                    InCallScreenActivity.setViewEnabled(activity, InCallScreenActivity.getSendMessageButton(activity), true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
    };

    private void onBluetoothClick(View v) {
        // from Android 12 Bluetooth access needs a runtime permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                CallStateManager.getInstance().hasBluetoothPermissions(this)) {
            showBluetoothDevices();
        } else {
            requestBluetoothPermissions();
        }
    }

    private void onCallOptionsCloseClick(View v) {
        sendMessageLayout.setVisibility(View.GONE);
        // Closing the message panel restores the call controls it covered.
        refreshCallControls();

    }

    private void onSendMessageClick(View v) {
        // A selected default message wins over typed text. If both are empty, nothing is sent, but
        // the panel is still closed.
        String message = callAdapter.getSelectedNumber();
        if (TextUtils.isEmpty(message)) {
            message = customMessageEdit.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(message)) {
            CallManager manager = callManager;
            manager.rejectCallWithMessage(manager.getRingingCall(), message);
        }
        sendMessageLayout.setVisibility(View.GONE);
    }

    private void onMuteButtonClick(View v) {
        // The flag is flipped first and flipped back if setMuted reports failure. This keeps it
        // matching the real mute state, and the same flag is then passed on as the muted value.
        isBluetoothPending = !isBluetoothPending;
        if (callManager.setMuted(isBluetoothPending)) {
            scheduleVideoUpdate();
            resolveCallDetails(getApplicationContext(),
                    null, null, isBluetoothPending, CallNotifier.fromCallLog, CallNotifier.activeAndHolding, CallNotifier.callCount);
        } else {
            isBluetoothPending = !isBluetoothPending;
        }

    }

    private void onSpeakerphoneClick(View v) {
        // The new value comes from the audio manager's current speakerphone state, not from a
        // field here, so a change made elsewhere is not undone.
        boolean newValue = !audioManager.isSpeakerphoneOn();
        callManager.setSpeakerOn(newValue);

        // Turning the speaker on also switches the audio mode to in-call. Turning it off sets the
        // mode to normal.
        if (newValue) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        scheduleHoldUpdate();
        resolveCallDetails(getApplicationContext(),
                null, null, isBluetoothPending, CallNotifier.fromCallLog, CallNotifier.activeAndHolding, CallNotifier.callCount);
    }

    private void onHoldPendingClick(View v) {
        // The local hold flag is toggled without checking the result of toggleHold.
        isHoldPending = !isHoldPending;
        callManager.toggleHold();
        scheduleMuteUpdate();
    }

    private void onBusinessExpandClick(View v) {
        businessExpandedContainer.setVisibility(View.VISIBLE);
        // Expanding fetches details asynchronously. The result arrives through the place-details
        // broadcast, which binds it into the expanded layout.
        businessCollapsedContainer.setVisibility(View.GONE);
        PlacesManager.fetchDetailsAsync();
    }

    private void onBusinessCollapseClick(View v) {
        businessExpandedContainer.setVisibility(View.GONE);
        businessCollapsedContainer.setVisibility(View.VISIBLE);
    }

    private void onRecordingsClick(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("PLAY_RECORDING_FROM_TOP", true);
        // CLEAR_TOP reuses an existing main screen for playback, and this in-call screen is
        // finished right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        InCallScreenActivity.this.finish();
    }

    private void onRecordClick(View v) {
        // Recording starts only if it is not already running, but the button state is set to
        // recording either way.
        if (!CallStateListener.isRecording) {
            CallBroadcastReceiver.getInstance(this).startRecording();
        }

        setRecordingState(true);
    }

    private void onConferenceMergeClick(View v) {
        callManager.mergeCalls();
        updateConferenceLayout();
    }

    private void onSendSmsClick(CallInfo info, View v) {
        PhoneNumberHelper.sendSms(this, info.number);
        // The screen closes 1000 ms after the SMS screen is launched.
        handler.postDelayed((Runnable) this::finish, 1000);
    }

    private void onSendSmsAltClick(CallInfo info, View v) {
        PhoneNumberHelper.sendSms(this, info.number);
        handler.postDelayed((Runnable) this::finish, 1000);
    }

    /**
     * NEW_TASK lets this start from a non-activity context, CLEAR_TASK replaces any existing task
     * so only one in-call screen remains, and NO_USER_ACTION marks the launch as not
     * user-initiated.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(context, InCallScreenActivity.class);
        return intent;
    }

    private void onSimSelectClick(CallInfo info, View v) {
        // On a single-SIM device the slot is always 0. Otherwise the slot is taken from the call's
        // account handle.
        int simSlot = SimManager.getInstance(this).isDualSim() ? SimManager.getInstance(this).getSlotIndex(info.accountHandle) : 0;

        showNotice(info.number, simSlot);
    }

    public static Intent createThemedIntent(Context context, LorbeRex ct) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The theme is wrapped with Parceler under "call_theme_key", so the receiving side has to
        // unwrap it with Parcels.
        intent.putExtra("call_theme_key", Parcels.wrap(ct));
        intent.setClass(context, InCallScreenActivity.class);
        return intent;
    }

    private void onSimSelectAltClick(CallInfo info, View v) {
        int simSlot = SimManager.getInstance(this).isDualSim() ? SimManager.getInstance(this).getSlotIndex(info.accountHandle) : 0;

        showNotice(info.number, simSlot);
    }

    private void checkSpamFromPrefs() {
        // Nothing is shown when no spam number is stored.
        if (!TextUtils.isEmpty(CallStateListener.spamNumber)) {
            showSpamCall(CallStateListener.spamNumber);
        }
    }

    private void showLoadingDialog(String phoneNumber) {
        PermissionDialogFragment loader = PermissionDialogFragment.newInstance(phoneNumber, this);

        FragmentTransaction ft = getSupportFragmentManager().p();
        ft.add(loader, "loading");
        // Any exception here is printed and swallowed, so this method does not throw from this
        // step.
        try {
            ft.j();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Caller info, when present, supplies the name and the optional avatar image. Otherwise the
     * number is looked up as a place, and the business panel is shown collapsed.
     */
    private void bindCallerInfo(CallInfo info, CallerInfo callerInfo) {
        if (callerInfo != null) {
            String callerNamePlace = callerInfo.getName();
            callerNameText2.setText(callerNamePlace);

            // The avatar is loaded only when an image URL exists; otherwise the current avatar
            // stays.
            if (callerInfo.getImageUrl() != null) {
                Glide.with(getApplicationContext()).load(callerInfo.getImageUrl()).d().into(avatarImage);

            }
        } else {
            String name = PlacesManager.getPlaceNameFor(info.number);
            if (name != null) {
                callerNameText2.setText(name);
                setBusinessImage(avatarImage);
                businessExpandedContainer.setVisibility(View.GONE);
                businessCollapsedContainer.setVisibility(View.VISIBLE);
                businessInfoTitle.setText(name);

                // The avatar is positioned after the business panel becomes visible, so the
                // position reflects the panel.
                positionAvatarView();
            }
        }


    }

}
