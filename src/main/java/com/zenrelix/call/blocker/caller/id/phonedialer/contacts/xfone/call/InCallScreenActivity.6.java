package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telecom.Call;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.InAppAdManager;
import async.BluetoothHandler;
import audio.A2dpProfileListener;
import audio.BluetoothStateLoader;
import audio.CallStateManager;
import audio.ConferenceStateListener;
import audio.HeadsetProfileListener;
import audio.SpeakerStateListener;
import bd.m_2;
import callend.CallEndHelper;
import app.dialer.CallAnswerTouchListener;
import callutils.CallNumberHelper;
import app.dialer.DateFormatter;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.MediaType;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemePrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.ClickableLinearLayout;

import h3.a1_2;
import app.calls.ConfirmListener;
import app.calls.NumberActionListener;
import app.places.PlacesManager;
import app.recording2.AppPreferences;
import app.call.AppUtils;
import app.call.ProgressDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import kb.c3_2;
import kb.s_2;

/**
 * In-call screen. It reacts to call state and audio route events and drives the incoming,
 * outgoing, held, conference and ended layouts.
 */
@SuppressLint("ClickableViewAccessibility")
public class InCallScreenActivity extends BaseDtmfCallActivity implements CallStateManager.CallListener, View.OnClickListener, NumberActionListener, ConfirmListener {

    // Views
    public FrameLayout recordFrame;
    public FrameLayout swipeEndCallFrame;
    public FrameLayout muteOffFrame;
    public ImageView statusIcon;
    public FrameLayout cancelMessageFrame;
    public ImageView secondaryStatusIcon;
    public FrameLayout sendMessageFrame;
    public FrameLayout messageActionFrame;
    public FrameLayout addFrameActionFrame;
    public Call trackedCall;
    public FrameLayout overlayFrame;
    public LinearLayout callButtonsLayout;
    public LinearLayout holdToggleLayout;
    public FrameLayout swipeTargetFrame;
    public LinearLayout keypadLayout;
    public LinearLayout bluetoothLayout;
    public RelativeLayout pulseAnimationLayout;
    public LinearLayout muteLayout;
    public RelativeLayout callEndedLayout;
    public LinearLayout addCallLayout;
    public LinearLayout holdLayout;
    public LinearLayout mergeLayout;
    public RelativeLayout messageComposerLayout;
    public TextView callerNameText;
    public LinearLayout durationLayout;
    public ImageView avatarImage;
    public LinearLayout addCallGridLayout;
    public ImageView speakerButton;
    public TextView callStatusText;
    public LinearLayout overlayLayout;
    public EditText messageInput;
    public ImageView backgroundImage;
    public LinearLayout dialpadLayout;
    public View listScrollIndicator;
    public LinearLayout callControlsLayout;
    public Space topSpace;
    public LinearLayout extraControlsLayout;
    public Space bottomSpace;
    public ImageButton closeBusinessButton;
    public TextView callDurationText;
    public ClickableLinearLayout nativeAdLayout;
    public TextView infoText;
    public ClickableLinearLayout bannerAdLayout;
    public LinearLayout muteOnLayout;
    public RecyclerView messagesRecycler;
    public TextView subtitleText;
    public RecyclerView conferenceCallsRecycler;
    public LinearLayout holdButtonLayout;
    public LinearLayout footerLayout;
    public PlayerView playerView;
    public LinearLayout endCallsLayout;
    public s_2 exoPlayer;
    public TextView callerNumberText;
    public LinearLayout settingsLayout;
    public TextView callAgainText;
    public LinearLayout callEndedActionsLayout;
    public TextView callEndedActionText;
    public LinearLayout callEndedInfoLayout;
    public TextView callerLocationText;
    public LinearLayout businessCollapsedLayout;
    public LinearLayout businessExpandedLayout;
    public PowerManager.WakeLock wakeLock;
    public LinearLayout callEndedExtraLayout;
    public LinearLayout playRecordingLayout;
    public TextView labelText;
    public LinearLayout recordingControlsLayout;
    public int callTimerTicks;
    public LinearLayout extraActionLayout;
    public int holdTimerTicks;
    public LinearLayout quickMessagesLayout;
    public TextView footerText;
    public boolean isHoldShown = false;
    public final Handler hideControlsHandler = new Handler();
    public boolean isSpeakerOn = false;
    public boolean holdActionReady = true;
    public boolean speakerStateManual = false;
    public boolean isOutgoingCall = true;
    public boolean videoStopped = false;
    public boolean videoRestarted = false;
    public boolean extraPendingOnEnd = false;
    public boolean showExtraOnEnd = false;
    public boolean adPendingOnEnd = false;
    public boolean adLoadReady = false;
    /**
     * -1 means the end button centre has not been measured yet.
     */
    public int endButtonCenterX = -1;
    public int endButtonCenterY = -1;
    public boolean callEndHandled = false;
    public boolean pendingCallRefresh = false;

    // Audio route listeners
    public final SpeakerStateListener speakerStateListener = new SpeakerStateListener() {
        @Override
        public void onStateChanged() {
            // Every audio route or profile change reapplies the audio mode with the same argument.
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };
    public final ConferenceStateListener conferenceStateListener = new ConferenceStateListener() {
        @Override
        public void onStateChanged() {
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };
    public final A2dpProfileListener a2dpProfileListener = new A2dpProfileListener(this) {
        @Override
        public void onProfileChanged() {
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };
    public final HeadsetProfileListener headsetProfileListener = new HeadsetProfileListener(this) {
        @Override
        public void onProfileChanged() {
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    // Spam call
    public BroadcastReceiver spamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ho.a_2.d("Spam received enter");
            // The number comes from the "phone_number_key" extra and is null when the extra is
            // absent.
            String phoneNumber = intent.getStringExtra("phone_number_key");
            showSpamCall(phoneNumber);
        }
    };

    // Speaker state refresh
    public final BroadcastReceiver speakerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ho.a_2.d("Speaker state refresh message received!");
            scheduleHoldUpdateStatic(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver conferenceEndedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ho.a_2.d("Conference call ended message received!");
            refreshCallState(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver placeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlacesManager.bindPlaceView(getPlaceView(InCallScreenActivity.this), PlacesManager.getCurrentPlace());
        }
    };

    /**
     * Shows the list of calls that can be ended individually when several calls exist.
     */
    public final void showConferenceCallList() {

        // With no calls, the conference buttons are set up instead of the end-calls list.
        if(callController.hasCalls()) {
            ArrayList<CallInfo> mergedCalls = new ArrayList<>();
            for (Call call : callController.getCalls()) {
                String number = CallNumberHelper.getNumber(call);
                // Ringing calls and calls whose number is null or the "unknown" label are left out
                // of the list the user can pick from.
                if (call != null && call.getState() != Call.STATE_RINGING && number != null
                        && !number.equals(getString(R.string.unknown))) {
                    mergedCalls.add(new CallInfo(call));
                }
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            conferenceCallsRecycler.setLayoutManager(linearLayoutManager);
            conferenceCallsRecycler.setAdapter(new EndCallsAdapter(this, mergedCalls, this));

            // Adjusting the RecyclerView height
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) conferenceCallsRecycler.getLayoutParams();

            // Beyond three calls the list gets a fixed height of three rows plus two default
            // margins and scrolls, with the scroll indicator shown. Example: padding 16 + 8 and
            // icon 48 give rows of 72; with a margin of 16 the height is 72*3 + 16*2 = 248.
            if (mergedCalls.size() > 3) {
                Resources r = getResources();
                int itemHeight = (int) AppUtils.getDimension(r, R.dimen.second_call_hold_first_call_layout_padding_top) +
                        (int) AppUtils.getDimension(r, R.dimen.second_call_layout_padding_bottom) +
                        (int) AppUtils.getDimension(r, R.dimen.second_call_hold_first_call_layout_icon_size);
                layoutParams.height = itemHeight * 3 + ((int) AppUtils.getDimension(r, R.dimen.default_margin) * 2);

                conferenceCallsRecycler.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                listScrollIndicator.setVisibility(View.VISIBLE);
            } else {
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                conferenceCallsRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
                listScrollIndicator.setVisibility(View.GONE);
            }

            // The layout params were changed in place, so a new layout pass is needed for the new
            // height to apply.
            conferenceCallsRecycler.requestLayout();

            endCallsLayout.setVisibility(View.VISIBLE);
            // Click listeners are reassigned on every call to this method, replacing the previous
            // ones.
            findViewById(R.id.endAllCallsButton).setOnClickListener(v -> onEndCallClicked(v));
            findViewById(R.id.endCallsCancelButton).setOnClickListener(v -> onEndCallsCancelClicked(v));
        }else {
            setupConferenceButtons();
        }

    }

    public final void switchCalls(CallInfo rightCallInfo, CallInfo leftCallInfo) {
        // Video playback is stopped before the layout switches to the two-call view.
        c3_2 player = this.exoPlayer;
        if (player != null) player.stop();

        showIncomingConferenceLayout();

        // Load information of an ongoing call
        showCallDetails(rightCallInfo);

        // Load information of a holding call
        showOnHoldCallDetails(leftCallInfo);
    }

    public final void setHoldState(boolean isHold) {
        if (isHold) {
            callController.hold();
        } else {
            callController.unhold();
        }
        // holdActionReady is set back after the hold or unhold request is issued, allowing the
        // next toggle.
        holdActionReady = true;

    }

    public final void showHeldCall(CallInfo callInfo, int callDirection) {
        c3_2 player = this.exoPlayer;
        if (player != null) player.stop();

        showIncomingConferenceLayout();
        // Load information of an held call
        showCallDetails(callInfo);

        // Load information of a conference call
        showConferenceHoldDetails(callDirection);
    }

    public final void hideBusinessContainers() {
        businessCollapsedLayout.setVisibility(View.GONE);
        businessExpandedLayout.setVisibility(View.GONE);
    }

    public final void showCallerCard(CallInfo selectedCall) {
        c3_2 player = this.exoPlayer;
        if (player != null) player.stop();

        showOngoingCallLayout(false);
        loadCallerInfo(selectedCall, false, 1);
    }


    public final void setupCallListeners() {
        // Below Android 12 no permission check is made. From Android 12 on, nothing is registered
        // unless CallStateManager reports the permission, so no audio route callbacks arrive.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || CallStateManager.getInstance().hasPermission(InCallScreenActivity.this)) {
            CallStateManager.getInstance().register(InCallScreenActivity.this);
            CallStateManager.getInstance().addBluetoothCallback(InCallScreenActivity.this);
            new BluetoothHandler().execute(new BluetoothStateLoader(this), result -> onBluetoothStateLoaded(result));
            registerCallListeners();
        }
    }

    public final void showBluetoothProgress() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag check keeps a second progress dialog from stacking over the first while one is
        // already showing.
        if (fm != null && fm.findFragmentByTag("bluetooth_progress_dialog") == null) {
            try {
                ProgressDialogFragment.newInstance(0, R.string.please_wait, true, false)
                        .R(fm, "bluetooth_progress_dialog");
            } catch (IllegalStateException fmae) {
                // ignore, if we cannot commit the fragment
            } catch (Exception e) {
                ho.a_2.h(e);
            }
        }
    }

    public final void initExoPlayer() {

        ho.a_2.d("Exo player THEME: %s", lorbeRex.toString());

        // If the theme has video enable exoplayer
        if (lorbeRex.getType().intValue() == MediaType.VIDEO.getValue() && !videoStopped) {
            ho.a_2.d("Exo player INIT");
            backgroundImage.setVisibility(View.VISIBLE);
            kb.k_2 loadControl = new kb.k_2.a_2().b(50000, 50000, 1500, 5000).a();

            // From API 33 a custom track selector is passed to the player. If building it throws,
            // the error is only logged.
            if (Build.VERSION.SDK_INT > 32) {
                try {
                    m_2.d_2 params = new m_2.d_2.a_2(this).l0(false).p0(0).A();

                    m_2 trackSelector = new m_2(this);
                    trackSelector.Z(params);

                    exoPlayer = new s_2.b_2(this).n(loadControl).o(trackSelector).g();
                } catch (Exception e) {
                    ho.a_2.h(e);
                }
            } else {
                exoPlayer = new s_2.b_2(this).n(loadControl).g();
            }

            playerView.setUseController(false);
            playerView.setResizeMode(4);
            playerView.setPlayer(exoPlayer);

            kc.m_2 playerSource = new kc.m_2(createThemedResource());
            exoPlayer.g(playerSource);
            exoPlayer.e(new PlaybackListener(null));
            exoPlayer.k(true);
            exoPlayer.a();
        } else {
            // otherwise load image
            playerView.setVisibility(View.GONE);
            ho.a_2.d("Exo player NOT Initialized - theme is not video enabled");
        }
    }

    public final void showBlurredBackground() {
        ho.a_2.d("showBlurredView...");
        try {
            backgroundImage.setVisibility(View.VISIBLE);
            // The blur is posted 50 ms later so it runs on a later pass of the message loop, after
            // the view has been made visible.
            backgroundImage.postDelayed(() -> blurBackground(), 50L);
        } catch (Exception e) {
            ho.a_2.h(e);
        }
    }

    public final void keepScreenOnAboveLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From API 27 the activity methods for turning the screen on and showing over the lock
        // screen are used. Older versions get the same effect through window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    public final void showConferenceCall(CallInfo activeCallInfo, int activeCallHeldStatus, List<Call> conferenceCallsList) {
        c3_2 player = this.exoPlayer;
        if (player != null) player.stop();
        // Load two call layouts of ongoing call and conference
        updateConferenceLayout(activeCallHeldStatus, conferenceCallsList);
        // Load details of the waiting call
        showOnHoldCallDetails(activeCallInfo);
        showSingleCallLayout();

    }

    public final void showConferenceWithHold(int callDirection, List<Call> conferenceCallsList) {
        c3_2 player = this.exoPlayer;
        if (player != null) player.stop();
        showBlurredBackground();
        updateConferenceLayout(callDirection, conferenceCallsList);
        showConferenceCallLayout();

    }

    @SuppressLint("SetTextI18n")
    public final void showConferenceCallLayout() {
        hideAddCallDialpad();

        // Hide the add call grid layout
        addCallGridLayout.setVisibility(View.GONE);

        overlayLayout.setVisibility(View.GONE);
        callEndedLayout.setVisibility(View.GONE);

        // Show conference call icon
        avatarImage.setImageDrawable(u2.a_2.e(this, R.drawable.conference_call_end_avatar_image));

        // Display "Conference call" instead of duration
        durationLayout.setVisibility(View.GONE);
        callerNameText.setText(getString(R.string.conference_call));

        // While the hold display is active, the hold button states replace the regular call
        // controls.
        if (isHoldShown) {
            setHoldButtonStates();
        } else {
            showCallControls(false);
        }
        speakerButton.setVisibility(View.GONE);
        pulseAnimationLayout.setVisibility(View.GONE);

        callControlsLayout.setVisibility(View.VISIBLE);
        recordFrame.setVisibility(View.VISIBLE);
        // The record control mirrors the current RecordService recording flag.
        setRecordingState(RecordService.recording);
        recordingControlsLayout.setVisibility(View.VISIBLE);

        quickMessagesLayout.setVisibility(View.GONE);
        updateCallControls();

        bindOverlayTouch(false, false);
        hideBusinessContainers();
        setViewEnabledWithAlpha(holdButtonLayout, true);
        scheduleMuteUpdate();

    }

    @SuppressLint("SetTextI18n")
    public final synchronized void showCallEnded(CallInfo callInfo) {
        // Guard for repeated end events. Once callEndHandled is set, the ended screen is not
        // rebuilt, listeners are not unregistered again and ads are not reloaded.
        // showOutgoingCallDialog clears the flag for the next call. The method is synchronized so
        // two end notifications cannot interleave.
        if (callEndHandled) {
            return;
        }

        // Screen-on flags, the wake lock and call listeners are released before any view changes,
        // so the ended screen no longer holds the display awake.
        clearKeepScreenFlags();
        releaseWakeLock();
        unregisterCallListeners();
        CallEndHelper.onCallEnded(this);

        callControlsLayout.setVisibility(View.GONE);
        callEndedLayout.setVisibility(View.VISIBLE);

        // Hide settings button on call end
        settingsLayout.setVisibility(View.INVISIBLE);

        // Show call duration on call end
        durationLayout.setVisibility(View.VISIBLE);
        // Hide Dtmf on call end
        View dtmfLayout2 = findViewById(R.id.dtmfLayout2);
        if (dtmfLayout2.getVisibility() == View.VISIBLE) {
            hideDtmfLayout(false);
        }
        // Show exact duration
        if (callInfo != null) {
            // A connect time of 0 means the call never connected, so the screen shows "0s" rather
            // than the time elapsed since the epoch. Otherwise the duration is wall-clock now
            // minus connect time: connected at 1,000,000 ms and ended at 1,065,000 ms gives 65,000
            // ms for DateFormatter.
            if (callInfo.connectTimeMillis == 0L) {
                callDurationText.setText("0s");
            } else {
                long currentTime = new Date().getTime();
                callDurationText.setText(DateFormatter.format(Long.valueOf(currentTime - callInfo.connectTimeMillis)));
            }
        }
        // Show call ended title
        callStatusText.setText(getString(R.string.call_ended));
        callStatusText.setTextColor(u2.a_2.c(this, R.color.storage_capacity_progress_full));
        callStatusText.setVisibility(View.VISIBLE);
        blinkView(callStatusText);

        pulseAnimationLayout.setVisibility(View.GONE);
        recordFrame.setVisibility(View.INVISIBLE);
        speakerButton.setVisibility(View.GONE);
        updateCallControls();
        callButtonsLayout.setVisibility(View.GONE);
        recordingControlsLayout.setVisibility(View.GONE);

        setRecordingState(false);
        quickMessagesLayout.setVisibility(View.GONE);

        if (callInfo != null) {
            // Evaluated as null || (differs && not conference). The number line shows displayName
            // only when the name line shows something else and is not the "Conference call" label.
            // Otherwise it goes INVISIBLE, which keeps its space in the layout.
            if (callerNameText.getText() == null
                    || (!callerNameText.getText().toString().equals(callInfo.displayName))
                    && !callerNameText.getText().toString().equals(getString(R.string.conference_call))
            ) {
                callerNumberText.setText(callInfo.displayName);
                callerNumberText.setVisibility(View.VISIBLE);
            } else {
                callerNumberText.setVisibility(View.INVISIBLE);
            }
            callerLocationText.setText(getCountryName(callInfo.displayName));

            messageActionFrame.setOnClickListener(view -> onCallEndedMessageClick(callInfo, view));
            callAgainText.setOnClickListener(view -> onCallAgainClick(callInfo, view));
            addFrameActionFrame.setOnClickListener(view -> onAddFrameClick(callInfo, view));
            callEndedActionText.setOnClickListener(view -> onCallAgainTextClick(callInfo, view));
        }

        callEndedActionsLayout.setVisibility(View.VISIBLE);
        callEndedInfoLayout.setVisibility(View.VISIBLE);

        // showExtraOnEnd is consumed on use, so the extra block is offered once per end. The block
        // needs a screen at least 790 dp tall or a premium subscription. If the flag was not yet
        // set, extraPendingOnEnd records that it was asked for.
        if (showExtraOnEnd) {

            showExtraOnEnd = false;

            if (AppUtils.getScreenSizeDp(this).y >= 790 || AppPreferences.getInstance().isPremiumSubscription()) {
                callEndedExtraLayout.setVisibility(View.VISIBLE);
            }
        } else {
            extraPendingOnEnd = true;
        }

        // A non-default theme keeps its video running behind the ended screen, and videoRestarted
        // records that. Otherwise the player is stopped and videoStopped is set, which makes
        // initExoPlayer skip creating a player later.
        if (this.exoPlayer != null && !ThemeManager.getInstance().isDefaultTheme(lorbeRex)) {
            this.exoPlayer.a();
            videoRestarted = true;
        } else {
            c3_2 player = this.exoPlayer;
            if (player != null) player.stop();
            videoStopped = true;
        }
        // The controller is told the call ended only after the ended screen is fully set up.
        callController.notifyCallEnded();

        // Timer counters restart from zero so the next call does not continue the old count.
        callTimerTicks = 0;
        holdTimerTicks = 0;

        // adLoadReady and adPendingOnEnd act as a one-shot handshake. If ads were already ready,
        // the flag is consumed and they load now. If not, the pending flag tells the other side to
        // load them when it becomes ready.
        if (adLoadReady) {
            adLoadReady = false;
            loadCallAds();
        } else {
            adPendingOnEnd = true;
        }
    }

    // Displays call information whenever the call is put on hold
    public final void showHoldingCall(CallInfo callInfo) {
        showOngoingCallLayout(true);

        // The hold update is scheduled only when isHoldShown was false. Later HOLDING updates do
        // not schedule it again, because nothing here clears the flag.
        if (callInfo.state == CallInfo.CallState.HOLDING && !isHoldShown) {
            isHoldShown = true;
            scheduleHoldUpdate();
        }
        loadCallerInfo(callInfo, false, 1);
    }

    public final void showIncomingCallDialog(CallInfo lastInCall, CallInfo inConferenceCall, int callDirection) {
        ho.a_2.d("showIncomingCallDialog entered");
        hideAddCallDialpad();

        bindCallerInfo(lastInCall);
        callStatusText.setText(getString(R.string.incoming_call));
        showIncomingCall(inConferenceCall, callDirection);
        loadCallerInfo(lastInCall, true, callDirection);
        keepScreenOnAboveLock();
        requestBluetoothPermissions();
        setupCallListeners();

        // onIncomingRinging runs one second after the dialog is shown, posted on
        // hideControlsHandler.
        hideControlsHandler.postDelayed(() -> onIncomingRinging(), 1000L);
    }

    public final void loadCallAds() {
        // Premium users and users who turned off after-call ads get no ad and no click blocking.
        if (AppPreferences.getInstance().isPremiumSubscription() || !AppPreferences.getInstance().getShowAftercallAds()) return;
        // On screens 673 dp tall or less, a caller name that wraps to more than one line hides the
        // info block to make room for the ad.
        if (AppUtils.getScreenSizeDp(this).y <= 673 && callerNameText.getLineCount() > 1) {
            callEndedInfoLayout.setVisibility(View.GONE);
        }

        View call_details_top_pusher = findViewById(R.id.call_details_pusher);

        if (InAppAdManager.getInstance().isReady()) {
            call_details_top_pusher.setVisibility(View.GONE);
            String adType = InAppAdManager.getInstance().getAdType();
            ho.a_2.d("loadBannerAd - Ad type: %s", adType);
            if ("banner".equals(adType)) {
                bannerAdLayout.setVisibility(View.VISIBLE);
                bannerAdLayout.setBackgroundColor(Color.WHITE);
                bannerAdLayout.removeAllViews();
                InAppAdManager.getInstance().showAdIn(bannerAdLayout);
            } else {
                nativeAdLayout.setVisibility(View.VISIBLE);
                nativeAdLayout.setBackgroundColor(Color.WHITE);
                nativeAdLayout.removeAllViews();
                InAppAdManager.getInstance().showAdIn(nativeAdLayout);
            }
        }

        try {
            // Click blocking is set on both ad containers even when no ad was shown.
            nativeAdLayout.setBlockClicks(AppPreferences.getInstance().getAfterCallAdsTimeout());
            bannerAdLayout.setBlockClicks(AppPreferences.getInstance().getAfterCallAdsTimeout());
        } catch (Exception e) {
            ho.a_2.h(e);
        }

    }

    public final void showOutgoingCallDialog(CallInfo lastOutCall, int callDirection) {
        ho.a_2.d("showOutgoingCallDialog entered");
        // Clears the end guard so this new call's end is shown.
        callEndHandled = false;

        bindCallerInfo(lastOutCall);
        callStatusText.setText(getString(R.string.calling));
        showActiveCall(callDirection);
        loadCallerInfo(lastOutCall, true, callDirection);

        isOutgoingCall = true;
    }

    @Override
    public void bindDtmfLabels() {
        super.bindDtmfLabels();
        // Measures the video container once after the first layout and stores its on-screen centre
        // as the end button centre. Until this runs, the centre fields stay -1.
        swipeEndCallFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener to prevent unwanted triggers
                getVideoContainer(InCallScreenActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int[] location = {0, 0};
                getVideoContainer(InCallScreenActivity.this).getLocationOnScreen(location);
                setEndButtonCenterX(InCallScreenActivity.this, location[0] + getVideoContainer(InCallScreenActivity.this).getWidth() / 2);
                setEndButtonCenterY(InCallScreenActivity.this, location[1] + getVideoContainer(InCallScreenActivity.this).getHeight() / 2);
            }
        });

        // Completing the swipe and releasing the end control take the same path: clear the
        // selection, end the call, refresh the controls.
        swipeEndCallFrame.setOnTouchListener(new CallAnswerTouchListener(this, swipeTargetFrame) {
            @Override
            public void onSwipeCompleted() {
                callController.clearSelection();
                onSwipeEndCall(InCallScreenActivity.this);
                updateCallControls();
            }

            @Override
            public void onReleased() {
                callController.clearSelection();
                onSwipeEndCall(InCallScreenActivity.this);
                updateCallControls();
            }
        });
        swipeEndCallFrame.setEnabled(true);

        // Manually merge calls
        mergeLayout.setOnClickListener(this::onManualMergeClick);
        bindOverlayTouch(false, false);

        keypadLayout.setOnClickListener(this::onKeypadClick);
        holdToggleLayout.setOnClickListener(this::onHoldToggleClick);
        bluetoothLayout.setOnClickListener(this::onBluetoothClick);
        speakerButton.setOnClickListener(this::onSpeakerClick);

        // Message sending
        messageInput.addTextChangedListener(textWatcher);
        cancelMessageFrame.setOnClickListener(this::onCancelMessageClick);
        sendMessageFrame.setOnClickListener(this::onSendMessageClick);
        setViewEnabledWithAlpha(sendMessageFrame, false);

        // On call buttons
        muteLayout.setOnClickListener(this::onMuteLayoutClick);
        addCallLayout.setOnClickListener(this::onAddCallClick);
        holdLayout.setOnClickListener(this::onHoldLayoutClick);
        dialpadLayout.setOnClickListener(this::onDialpadClick);
        muteOnLayout.setOnClickListener(this::onMuteOnClick);
        muteOffFrame.setOnClickListener(this::onMuteOffClick);
        holdButtonLayout.setOnClickListener(this::onHoldClick);

        businessCollapsedLayout.setOnClickListener(this::onBusinessCollapsedClick);
        closeBusinessButton.setOnClickListener(this::onCloseBusinessClick);

        playRecordingLayout.setOnClickListener(this::onPlayRecordingClick);

        extraActionLayout.setOnClickListener(this::onExtraClick);

    }

    public final void loadTheme(Context context) {
        ho.a_2.d("Load theme");
        // A saved theme is read only when none is set yet, so a theme already assigned wins.
        if (lorbeRex == null) {
            ho.a_2.d("Load theme - Theme is NULL");
            lorbeRex = ThemePrefs.getSavedTheme(context);
        }
        final View rootView = getWindow().getDecorView();
        // Window insets on the decor view are handled by handleInsets.
        a1_2.E0(rootView, (view, insets) -> handleInsets(view, insets));
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String imageUri = lorbeRex.getImageUri();
        // The default theme loads its image URI directly. A custom theme uses the local image file
        // when it exists and falls back to the thumbnail URI otherwise, with a different cache
        // option for each case.
        if (lorbeRex.isDefaulTheme()) {
            k7.a_2 options = (k7.h_2) new k7.h_2().j(u6.j_2.b);
            com.bumptech.glide.b_2.u(getApplicationContext())
                    .s(imageUri).a(options.c())
                    .D0(backgroundImage);
        } else {
            File imageFile = ThemeManager.getInstance().getImageFile(this, lorbeRex);
            k7.a_2 options;
            if (!imageFile.exists()) {
                options = (k7.h_2) new k7.h_2().j(u6.j_2.c);
            } else {
                options = (k7.h_2) new k7.h_2().j(u6.j_2.b);
            }
            com.bumptech.glide.b_2.u(getApplicationContext())
                    .r((!imageFile.exists()) ? lorbeRex.getThumbUri() : imageFile).a(options.c())
                    .D0(backgroundImage);
        }
        applyThemeColors();

    }

}
