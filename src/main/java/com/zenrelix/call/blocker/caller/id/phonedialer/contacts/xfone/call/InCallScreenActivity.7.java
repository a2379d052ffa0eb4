package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.telecom.Call;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.ClickableLinearLayout;

import fd.u0_2;

import app.callnotify.CallNotifier;
import app.places.PlacesManager;
import el.TaskRunner;
import app.recording2.AppPreferences;
import app.call.UiUtils;
import ho.Logger;
import java.util.List;
import java.util.Timer;
import kb.c3_2;
import kb.s_2;

import app.calls.AssistedDialingHelper;
import app.calls.ConfirmListener;
import app.calls.NumberActionListener;
import ads.InAppAdManager;
import org.parceler.Parcels;
import sk.A2dpProfileListener;
import sk.CallStateManager;
import sk.ConferenceStateListener;
import sk.HeadsetProfileListener;
import sk.SpeakerStateListener;
import app.dialer.DialpadFragment;
import app.dialer.NumberHelper;
import uk.CallerInfo;
import uk.ContactInfoLoader;
import wk.SimManager;

@SuppressLint("ClickableViewAccessibility")
public class InCallScreenActivity extends BaseDtmfCallActivity
        implements CallStateManager.CallListener, View.OnClickListener, NumberActionListener, ConfirmListener {

    public FrameLayout speakersIconBg;
    public ImageView secondCallAvatarImage;
    public FrameLayout btnSendMessage;
    public FrameLayout holdIconBg;
    public FrameLayout muteIconBg;
    public Call activeCall;
    public FrameLayout numberPadIconBg;
    public FrameLayout recordIconBg;
    public FrameLayout addFrame;
    public RelativeLayout answerCommands;
    public LinearLayout defaultMessagesLayout;
    public ImageView avatarImage;
    public ImageView backgroundImage;
    public EditText customMessageEdit;
    public ImageView recordImage;
    public LinearLayout bottomControls;
    public ClickableLinearLayout adParent;
    public TextView secondCallNameText;
    public ClickableLinearLayout adParentBanner;
    public TextView secondCallInfoText;
    public RecyclerView defaultMessagesList;
    public RecyclerView conferenceCallList;
    public TextView conferenceNameText;
    public RecyclerView simSelectionList;
    public LinearLayout conferenceDetailsLayout;
    public NumberListAdapter callAdapter;
    public LinearLayout conferenceListLayout;
    public PlayerView playerView;
    public TextView onHoldText;
    public LinearLayout callChooserLayout;
    public s_2 exoPlayer;
    public LinearLayout buttonRowLayout;
    public PowerManager.WakeLock wakeLock;
    public TextView recordLabelText;
    public LinearLayout sendMessageLayout;
    public int pendingCallCount;
    public int pendingRecordCount;
    public LinearLayout simSelectionLayout;
    public List<String> pendingNumbers;
    public final Timer timer = new Timer();
    public final Handler handler = new Handler();
    public boolean active = true;
    public boolean activeCallBound = false;
    public boolean extraControlsShown = false;
    public boolean simCallPending = false;
    public boolean adPending = false;

    /**
     * Each audio listener below reapplies the same audio mode (1) whenever its state changes.
     */
    public final SpeakerStateListener proximityListener = new SpeakerStateListener() {
        @Override
        public void onSpeakerStateChanged() {
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public final ConferenceStateListener speakerStateListener = new ConferenceStateListener() {
        @Override
        public void onConferenceStateChanged() {
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public final A2dpProfileListener a2dpServiceListener = new A2dpProfileListener(this) {
        @Override
        public void onProfileConnected() {
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public final HeadsetProfileListener headsetServiceListener = new HeadsetProfileListener(this) {
        @Override
        public void onProfileConnected() {
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public BroadcastReceiver phoneNumberResolvedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Spam received enter");
            String phoneNumber = intent.getStringExtra("phone_number_key");
            showSpamCall(phoneNumber);
        }
    };

    public final BroadcastReceiver speakerRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Speaker state refresh message received!");
            scheduleHoldUpdateStatic(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver conferenceEndedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Conference call ended message received!");
            refreshCallState(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver phoneNumberDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlacesManager.bindPlaceView(getPlaceLayout(InCallScreenActivity.this), PlacesManager.getCurrentPlace());
        }
    };

    public final BroadcastReceiver callRecordingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call recording active message received!");
            setRecordingState(RecordService.recording);
        }
    };

    public final BroadcastReceiver callUnholdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call unhold message received!");
            // The hold state is cleared first, then a mute refresh is scheduled.
            setHoldState(InCallScreenActivity.this, false);
            scheduleMuteUpdateStatic(InCallScreenActivity.this);
        }
    };

    public final void showSimSelection(Call call, CallInfo callInfo) {
        bindSimSelectionCall(callInfo);
        hideAds();
        // The button row is made invisible (4), not gone, so it keeps its space while the SIM
        // sheet is open.
        buttonRowLayout.setVisibility(4);
        new TaskRunner().execute(new ContactInfoLoader(this, callInfo.number),
                callerInfo -> bindSimSelectionCallerInfo(callInfo, callerInfo));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        simSelectionList.setLayoutManager(manager);
        simSelectionList.setAdapter(new SimAdapter(this, this));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) simSelectionList.getLayoutParams();
        // With more than three SIMs the list is limited to three rows and scrolls
        if (SimManager.getInstance(this).getSimCount() > 3) {
            Resources resources = getResources();
            // Three rows of (top padding + bottom padding + icon height), plus two default
            // margins. With 8, 8, 40 and a 16 margin that gives 56 * 3 + 32 = 200 px.
            layoutParams.height = ((int) UiUtils.getDimension(resources,
                    R.dimen.second_call_hold_first_call_layout_padding_top)
                    + (int) UiUtils.getDimension(resources,
                    R.dimen.second_call_layout_padding_bottom)
                    + (int) UiUtils.getDimension(resources,
                    R.dimen.sim_card_icon_height)) * 3
                    + (int) UiUtils.getDimension(resources,
                    R.dimen.default_margin) * 2;
            // The capped list always allows overscroll. A wrap-content list (-2) never
            // overscrolls.
            simSelectionList.setOverScrollMode(0);
        } else {
            layoutParams.height = -2;
            simSelectionList.setOverScrollMode(2);
        }
        simSelectionList.requestLayout();
        simSelectionLayout.setVisibility(0);
        findViewById(R.id.selectSimCancelButton)
                .setOnClickListener(view -> onSimSelectionCancelled(call, view));
        // The call is remembered only after the sheet is shown. Back and SIM-row clicks act on
        // this call.
        activeCall = call;
    }

    public final boolean callWithSelectedSim(SimAdapter.ViewHolder holder, String number) {
        // A null number, or one equal to the "unknown" string, is never dialed. This path, a lost
        // row and any exception all return false.
        if (number != null
                && !number.equals(getString(R.string.unknown))) {
            try {
                int bindingAdapterPosition = holder.getBindingAdapterPosition();
                // A position of -1 means the holder is no longer bound to a row, so nothing is
                // dialed and false is returned.
                if (bindingAdapterPosition != -1) {
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    // Slots are one-based. The first row (position 0) dials slot 1, and the third
                    // row dials slot 3.
                    int simSlot = bindingAdapterPosition + 1;
                    if (AssistedDialingHelper.handleCall(this, supportFragmentManager, number, simSlot)) {
                        // When the assisted-dialing path takes the call, onSimCallPlaced runs one
                        // second later instead of calling placeCall directly.
                        handler.postDelayed(() -> onSimCallPlaced(), 1000L);
                    } else {
                        placeCall(number, simSlot);
                    }
                    return true;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return false;
    }

    public final void bindActiveCallOnce() {
        // This guard makes the active call bind at most once per activity instance.
        if (activeCallBound) {
            return;
        }
        activeCallBound = true;
        bindCall(new CallInfo(callManager.getActiveCall()));
    }

    public void restoreMainUi() {
        showCallHeader();
        showCallControls();
    }

    public final void hideAds() {
        adParent.setVisibility(8);
        adParentBanner.setVisibility(8);
    }

    @Override
    public void onAttachedToWindow() {
        // Screen flags are applied before the window is attached by super.
        setupScreenFlags();
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        if (defaultMessagesLayout.getVisibility() == 0) {
            defaultMessagesLayout.setVisibility(8);
            restoreMainUi();
            return;
        }
        if (conferenceDetailsLayout.getVisibility() == 0) {
            conferenceDetailsLayout.setVisibility(8);
            restoreMainUi();
            return;
        }
        if (callChooserLayout.getVisibility() == 0) {
            callChooserLayout.setVisibility(8);
            restoreMainUi();
            return;
        }
        if (simSelectionLayout.getVisibility() == 0) {
            simSelectionLayout.setVisibility(8);
            // Backing out of SIM selection disconnects the pending call. The other overlays only
            // close and restore the main UI.
            callManager.disconnect(activeCall);
            return;
        }
        // The dialpad checks run only after every overlay above is closed. A failure here is
        // logged and falls through to the extra-controls check and the default back handling.
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AddCallDialpadFragment");
            if (fragment instanceof DialpadFragment) {
                DialpadFragment dialpadFragment = (DialpadFragment) fragment;
                // When the list is showing and the pad itself is hidden (4), back brings the pad
                // back instead of leaving.
                if (dialpadFragment.getListView() != null && dialpadFragment.getListView().getVisibility() == 0
                        && dialpadFragment.getDialpadView() != null
                        && dialpadFragment.getDialpadView().getVisibility() == 4) {
                    dialpadFragment.setDialpadVisible(true);
                    dialpadFragment.showDialpad(true);
                    dialpadFragment.updateLayout();
                    return;
                }
                // With no digits typed, back closes the add-call dialpad straight away.
                if (dialpadFragment.isDigitsEmpty()) {
                    closeAddCallFragment();
                    return;
                }
                if (dialpadFragment.handleBackPressed()) {
                    return;
                }
                closeAddCallFragment();
                return;
            }
            if (dialpadView.getVisibility() == 0) {
                hideDialpad(true);
                return;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        if (bottomControls.getVisibility() == 0 && extraControlsShown) {
            setExtraControlsVisible(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        try {
            Object tag = view.getTag();
            if (tag instanceof NumberListAdapter.ViewHolder) {
                onConferenceNumberClicked((NumberListAdapter.ViewHolder) tag);
            } else if (tag instanceof CallInfo.Item) {
                callManager.selectCall((CallInfo.Item) tag);
                callChooserLayout.setVisibility(8);
                active = true;
            } else if (tag instanceof Call) {
                callManager.disconnect((Call) tag);
            } else if (tag instanceof SimAdapter.ViewHolder) {
                // The number is read before the call is disconnected, and the pending flag is
                // raised before the disconnect so it is already set while that call ends. It drops
                // back to false when no call was placed on the chosen SIM.
                String number = NumberHelper.getNumber(activeCall);
                simCallPending = true;
                callManager.disconnect(activeCall);
                if (!callWithSelectedSim((SimAdapter.ViewHolder) tag, number)) {
                    simCallPending = false;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Orientation is locked to portrait on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(1);
        }
        Context applicationContext = getApplicationContext();
        callManager = CallManager.getInstance(applicationContext);
        setupWindow();
        initWindowFlags();
        // If the layout cannot be inflated, the activity finishes before any receiver, timer or
        // wake lock is set up.
        try {
            setContentView(R.layout.activity_call);
        } catch (Throwable e) {
            Logger.error(e);
            finish();
            return;
        }
        findViews();
        setupBackground();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Parcelable parcelable = extras.getParcelable("call_theme_key");
            if (parcelable != null) {
                lorbeRex = (LorbeRex) Parcels.unwrap(parcelable);
            }
        }
        setupClickListeners();
        setupButtons();
        updateCallViews();
        acquireWakeLock();
        initCallState();
        registerStateReceivers();
        // Every receiver registered here has a matching unregister in onDestroy. Keep both lists
        // in step.
        registerReceiver(numberLookupReceiver, new IntentFilter("phone_number_resolved"));
        registerReceiver(phoneNumberResolvedReceiver, new IntentFilter("spam_detected_broadcast"));
        registerReceiver(phoneNumberDetailsReceiver, new IntentFilter("phone_number_details_resolved"));
        b4.a_2.b(this).c(conferenceEndedReceiver, new IntentFilter("conference_call_ended_broadcast"));
        b4.a_2.b(this).c(callRecordedReceiver, new IntentFilter("call_recorded_broadcast"));
        b4.a_2.b(this).c(callRecordingReceiver, new IntentFilter("call_recording_active_broadcast"));
        b4.a_2.b(this).c(callUnholdReceiver, new IntentFilter("call_unhold_broadcast"));
        b4.a_2.b(this).c(callAnswerReceiver, new IntentFilter("call_answer_broadcast"));
        b4.a_2.b(this).c(adLoadedReceiver, new IntentFilter("ad_loaded_broadcast"));
        startCallTimer();
        initAudioState(applicationContext);
        // Ads load only for non-premium users with in-call ads enabled. The manager is reset
        // before each load.
        if (!AppPreferences.getInstance(this).isPremium() && AppPreferences.getInstance().isInCallAdEnabled()) {
            InAppAdManager.getInstance().reset();
            InAppAdManager.getInstance().load(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Timer cannot schedule again, so this is the final use of it.
        timer.cancel();
        // If one unregister throws, the rest of this block is skipped. The catch keeps the timer,
        // player and wake-lock teardown below running.
        try {
            releaseAudioListeners();
            unregisterStateReceivers();
            unregisterReceiver(numberLookupReceiver);
            unregisterReceiver(phoneNumberResolvedReceiver);
            unregisterReceiver(phoneNumberDetailsReceiver);
            b4.a_2.b(this).e(conferenceEndedReceiver);
            b4.a_2.b(this).e(callRecordedReceiver);
            b4.a_2.b(this).e(callRecordingReceiver);
            b4.a_2.b(this).e(callUnholdReceiver);
            b4.a_2.b(this).e(callAnswerReceiver);
            b4.a_2.b(this).e(adLoadedReceiver);
        } catch (Exception e) {
            Logger.error(e);
        }
        stopCallTimer();
        releaseResources();
        releaseWakeLock();
    }

    @Override
    public void onPause() {
        // The player is managed in onResume/onPause when u0_2.a is 23 or less, and in
        // onStart/onStop otherwise. Both pairs must stay mirrored.
        if (u0_2.a <= 23) {
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.z();
            }
            releasePlayer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            Logger.error(e);
            finish();
            return;
        }
        // The player is also rebuilt whenever it was released, whichever branch released it.
        if (u0_2.a <= 23 || exoPlayer == null) {
            initializePlayer();
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.A();
            }
        }
        // This hides the overlay shown from onUserLeaveHint once the screen is back in front.
        CallOverlayService.hide(getApplicationContext());
        // An ad that arrived while the screen was not resumed is shown here.
        if (adPending) {
            showPendingAd();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("Lifecycle: onStart");
        if (u0_2.a > 23) {
            initializePlayer();
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.A();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("Lifecycle: onStop");
        if (u0_2.a > 23) {
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.z();
            }
            releasePlayer();
        }
    }

    @Override
    public void onUserLeaveHint() {
        Context applicationContext = getApplicationContext();
        // The overlay is shown only while a primary call exists.
        if (CallManager.getInstance(applicationContext).getPrimaryCall() != null) {
            CallOverlayService.show(applicationContext);
        }
        super.onUserLeaveHint();
    }

    public final void showCallNotification(Context context, CallerInfo callerInfo, CallInfo callInfo, boolean isIncoming,
            boolean isActive, boolean isOnHold, int callState) {
        // With no CallInfo given, the notification is built asynchronously from the active call's
        // contact lookup. If there is no active call, nothing is shown.
        if (callInfo != null) {
            CallNotifier.show(context, callerInfo, callInfo, isIncoming, isActive, isOnHold, callState);
        } else {
            Call call = callManager.getActiveCall();
            if (call != null) {
                CallInfo activeCallInfo = new CallInfo(call);
                new TaskRunner().execute(new ContactInfoLoader(this, activeCallInfo.number),
                        loadedInfo -> notifyCall(context, activeCallInfo, isIncoming, isActive, isOnHold, callState,
                                loadedInfo));
            }
        }
    }

    @Override
    public void onStateChanged() {
        // The audio route is refreshed on this callback only from API 31 on.
        if (Build.VERSION.SDK_INT >= 31) {
            refreshAudioRoute();
        }
    }

    public final void registerStateReceivers() {
        b4.a_2.b(this).c(speakerRefreshReceiver, new IntentFilter("refresh_speaker_state_broadcast"));
        b4.a_2.b(this).c(muteRefreshReceiver, new IntentFilter("refresh_mute_state_broadcast"));
    }

    public void hideMainUi() {
        hideCallHeader();
        hideCallControls();
    }

    public final void registerAudioListeners() {
        proximityListener.register(this);
        speakerStateListener.register(this);
        a2dpServiceListener.start();
        headsetServiceListener.start();
    }

    public final void showConferenceDetails() {
        List<String> list = callManager.getConferenceNumbers();
        // The list is kept so that clicks can map a row position back to its number.
        pendingNumbers = list;
        // A null or empty list hides only the participant list. The details panel is still shown.
        if (list != null && list.size() > 0) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            conferenceCallList.setLayoutManager(manager);
            NumberListAdapter adapter = callAdapter = new NumberListAdapter(this, pendingNumbers, this);
            conferenceCallList.setAdapter(adapter);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) conferenceCallList.getLayoutParams();
            // More than three participants: show three rows and let the list scroll
            if (pendingNumbers.size() > 3) {
                // The height is three item heights. With a 64 px item that is 192 px, and the rest
                // scrolls.
                layoutParams.height = (int) UiUtils.getDimension(getResources(),
                        R.dimen.conference_call_details_list_item_height)
                        * 3;
                conferenceCallList.setOverScrollMode(0);
            } else {
                layoutParams.height = -2;
                conferenceCallList.setOverScrollMode(2);
            }
            conferenceCallList.requestLayout();
            conferenceListLayout.setVisibility(0);
        } else {
            conferenceListLayout.setVisibility(8);
        }
        conferenceDetailsLayout.setVisibility(0);
        hideMainUi();
    }

    public final void releaseWakeLock() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        // The field is cleared only after a held lock is released. A lock that is not held is kept
        // for reuse.
        if (wakeLock != null && wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    public final void releaseAudioListeners() {
        int sdkInt = Build.VERSION.SDK_INT;
        // From Android 12 on this is only done when the manager allows it
        if (sdkInt >= 31 && CallStateManager.getInstance().isPermissionGranted(this) || sdkInt <= 30) {
            CallStateManager.getInstance().unregister(this);
            unregisterAudioListeners();
        }
    }

    @SuppressLint({"WakelockTimeout", "InvalidWakeLockTag", "InlinedApi"})
    public final void acquireWakeLock() {
        if (wakeLock == null) {
            // Level 32 is the proximity screen-off lock, so the screen turns off while the phone
            // is held to the ear. The lock is created once and reused.
            wakeLock = ((PowerManager) getApplicationContext().getSystemService("power")).newWakeLock(32, "screenOff");
        }
        // Wake locks are reference-counted by default. Checking isHeld keeps repeated calls from
        // stacking acquires that a single release would not undo.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public final void releasePlayer() {
        Logger.debug("Exo player RELEASE");
        c3_2 player = this.exoPlayer;
        if (player != null) {
            player.release();
            this.exoPlayer = null;
        }
    }

    public final void unregisterStateReceivers() {
        b4.a_2.b(this).e(speakerRefreshReceiver);
        b4.a_2.b(this).e(muteRefreshReceiver);
    }

    public final void onConferenceNumberClicked(NumberListAdapter.ViewHolder holder) {
        try {
            int bindingAdapterPosition = holder.getBindingAdapterPosition();
            if (bindingAdapterPosition != -1) {
                // The position indexes the list stored by showConferenceDetails. Selecting a
                // number clears the custom text and enables sending.
                String number = pendingNumbers.get(bindingAdapterPosition);
                NumberListAdapter callAdapter = this.callAdapter;
                if (callAdapter != null) {
                    callAdapter.setSelectedNumber(number);
                    customMessageEdit.setText("");
                    setButtonEnabled(btnSendMessage, true);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void unregisterAudioListeners() {
        // An IllegalArgumentException is ignored. Any stop or unregister after the one that threw
        // is skipped.
        try {
            a2dpServiceListener.stop();
            headsetServiceListener.stop();
            proximityListener.unregister(this);
            speakerStateListener.unregister(this);
        } catch (IllegalArgumentException e) {}
    }

    public final void setInitials(String name, int firstLetterId, int secondLetterId) {
        TextView firstLetterView = (TextView) findViewById(firstLetterId);
        TextView secondLetterView = (TextView) findViewById(secondLetterId);
        if (name != null && name.length() != 0) {
            firstLetterView.setText("");
            secondLetterView.setText("");
            // Splitting on whitespace, "Ann Lee" gives "A" and "L". With leading space, " Ann"
            // splits to "" and "Ann", so the first letter stays blank and the second becomes "A".
            String[] parts = name.split("\\s+");
            if (parts != null && parts.length > 0) {
                String firstPart = parts[0];
                if (firstPart != null && firstPart.length() > 0) {
                    firstLetterView.setText(parts[0].substring(0, 1));
                }
                if (parts.length > 1) {
                    String secondPart = parts[1];
                    if (secondPart != null && secondPart.length() > 0) {
                        secondLetterView.setText(parts[1].substring(0, 1));
                    }
                }
            }
        } else {
            // A null or empty name shows "?" with a blank second letter.
            firstLetterView.setText("?");
            secondLetterView.setText("");
        }
    }

    public final void bindSecondCall(CallInfo callInfo) {
        // Placeholders are set before the async lookup, so nothing from a previous second call
        // stays visible while it loads.
        secondCallNameText.setText(callInfo.number);
        secondCallInfoText.setText("");
        secondCallInfoText.setVisibility(8);
        setInitials(null, R.id.secondCallDetailsFirstLetter,
                R.id.secondCallDetailsSecondLetter);
        secondCallAvatarImage.setImageDrawable(null);
        new TaskRunner().execute(new ContactInfoLoader(this, callInfo.number),
                callerInfo -> bindSecondCallerInfo(callInfo, callerInfo));
    }

    public final void blinkView(TextView view) {
        // Six repeats in reverse mode give seven passes of 200 ms each, about 1.4 s of alternating
        // fade-out and fade-in.
        Animation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(200L);
        animation.setRepeatMode(2);
        animation.setRepeatCount(6);
        view.startAnimation(animation);
    }
}
