package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import com.google.android.exoplayer2.metadata.Metadata;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;

import audio.BluetoothDevicePicker;
import audio.CallStateManager;
import callerinfo.CallerInfo;
import callerinfo.CallerInfoQuery;
import app.calls.ConfirmListener;
import app.calls.CrashReporter;
import app.calls.NumberActionListener;
import java.util.List;
import java.util.Timer;

import kb.b2_2;
import kb.b3_2;
import kb.c3_2;
import kb.d4_2;
import kb.e3_2;
import kb.w1_2;
import kb.y2_2;
import kb.y3_2;

import logging.Logger;
import lookup.CallerInfoLoader;
import app.callnotify.CallNotifier;
import app.call.AppUtils;
import app.call.FadeUtil;

@SuppressLint("ClickableViewAccessibility")
public class InCallScreenActivity extends BaseDtmfCallActivity
        implements CallStateManager.CallListener, View.OnClickListener, NumberActionListener, ConfirmListener {
    public TextView callerNameText;
    public FrameLayout avatarFrame;
    public ImageView avatarImage;
    public TextView phoneNumberText;
    public TextView callStateText;
    public FrameLayout addCallButton;
    public FrameLayout mergeCallButton;
    public LinearLayout callerInfoLayout;
    public FrameLayout holdButton;
    public RelativeLayout rootLayout;
    public RelativeLayout incomingCallLayout;
    public RelativeLayout activeCallLayout;
    public LinearLayout keypadLayout;
    public ImageView backgroundImage;
    public ImageView holdIcon;
    public ImageView addCallIcon;
    public TextView recordLabel;
    public TextView speakerLabel;
    public ImageView muteIcon;
    public Space bottomSpace;
    public ImageView recordIcon;
    public TextView muteLabel;
    public TextView callTimerText;
    public TextView simLabel;
    public LinearLayout actionRow;
    public LinearLayout controlsLayout;
    public LinearLayout answerRow;
    public PowerManager.WakeLock wakeLock;
    public LinearLayout endCallRow;
    public LinearLayout secondaryRow;
    public LinearLayout conferenceRow;
    public LinearLayout recordedCallLayout;
    public LinearLayout businessCollapsedLayout;
    public int callCount;
    public LinearLayout businessExpandedLayout;
    public int lastCallState;
    public TextView conferenceTitle;
    public TextView holdLabel;
    public FrameLayout bluetoothButton;
    public List<String> pendingNumbers;
    public TextView bluetoothLabel;
    public FrameLayout muteButton;
    public ImageView speakerIcon;
    public TextView keypadLabel;
    public FrameLayout speakerButton;
    public ImageView bluetoothIcon;
    public TextView addCallLabel;
    public FrameLayout recordButton;
    public ImageView keypadIcon;
    public TextView mergeLabel;
    public FrameLayout keypadButton;
    public boolean muteOn = false;
    public boolean recordingOn = false;
    /**
     * Timer tasks run on a background thread, so any work they do on views has to be posted
     * through handler.
     */
    public final Timer timer = new Timer();
    /**
     * Created when the activity is built on the main thread, so every post below runs on the main
     * thread.
     */
    public final Handler handler = new Handler();
    public boolean ended = false;
    public boolean active = true;
    public boolean speakerOn = false;
    public boolean holdOn = false;
    public boolean firstUpdate = true;
    public boolean dialing = false;
    public boolean connected = false;
    public boolean bluetoothPending = false;
    /**
     * -1 means no call index has been saved yet.
     */
    public int savedCallIndex = -1;
    /**
     * -1 means no slot has been saved yet.
     */
    public int savedSlot = -1;
    public boolean pendingHoldToggle = false;
    /**
     * The receiver reads RecordService.isRecording when the broadcast arrives, not any intent
     * extras, so the button always follows the service's current flag.
     */
    public final BroadcastReceiver callRecordingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("Call recording active message received!");
            InCallScreenActivity.this.setRecordingState(RecordService.isRecording);
        }
    };

    public static void invokeUpdateCallDisplay(InCallScreenActivity activity) {
        activity.updateCallDisplay();
    }

    private void onStopRingtoneClick(View view) {
        stopRingtoneAndHide();
    }

    public static void invokeShowBluetoothDevices(InCallScreenActivity activity) {
        activity.showBluetoothDevices();
    }

    public static void invokeDisplayCallNotification(InCallScreenActivity activity, Context context,
            CallerInfo callerInfo, CallInfo callInfo, boolean showUi, boolean playRingtone, boolean ongoing,
            int priority) {
        activity.displayCallNotification(context, callerInfo, callInfo, showUi, playRingtone, ongoing, priority);
    }

    /**
     * Unboxing a null Boolean here throws. True maps to mode 1, which updateSpeakerButton treats
     * as speaker on, and false maps to mode 2.
     */
    private void onModeResult(Boolean enabled) {
        scheduleDelayedUpdate(enabled.booleanValue() ? 1 : 2);
    }

    public static void invokeScheduleDelayedUpdate(InCallScreenActivity activity, int mode) {
        activity.scheduleDelayedUpdate(mode);
    }

    public static void invokePositionFloatingLayout(InCallScreenActivity activity) {
        activity.positionFloatingLayout();
    }

    public static void invokeShowBusinessImage(InCallScreenActivity activity, ImageView view) {
        activity.showBusinessImage(view);
    }

    private void clearPendingHoldToggle() {
        pendingHoldToggle = false;
    }

    public static void invokePostRecordRefresh(InCallScreenActivity activity) {
        activity.postRecordRefresh();
    }

    public static void showCallNotification(Context context, CallInfo callInfo, boolean showUi, boolean playRingtone,
            boolean ongoing, int priority, CallerInfo callerInfo) {
        CallNotifier.show(context, callerInfo, callInfo, showUi, playRingtone, ongoing, priority);
    }

    public static boolean isBluetoothPending(InCallScreenActivity activity) {
        return activity.bluetoothPending;
    }

    public static void invokePostMuteRefresh(InCallScreenActivity activity) {
        activity.postMuteRefresh();
    }

    private void updateSpeakerButton(int mode) {
        // Only mode 1 counts as on; every other mode shows the button as off.
        boolean on = mode == 1;
        updateToggleButton(speakerIcon, speakerButton, speakerLabel, on);
    }

    public static FrameLayout getAvatarFrame(InCallScreenActivity activity) {
        return activity.avatarFrame;
    }

    public static void invokePostHoldRefresh(InCallScreenActivity activity) {
        activity.postHoldRefresh();
    }

    public static ImageView getBluetoothIcon(InCallScreenActivity activity) {
        return activity.bluetoothIcon;
    }

    public static void invokeBlurBackground(InCallScreenActivity activity) {
        activity.blurBackground();
    }

    private void refreshRecordButton() {
        updateToggleButton(recordIcon, recordButton, recordLabel, recordingOn);
    }

    public static ImageView getKeypadIcon(InCallScreenActivity activity) {
        return activity.keypadIcon;
    }

    public static void invokePostStatusText(InCallScreenActivity activity, String text) {
        activity.postStatusText(text);
    }

    private void onMuteClick(boolean muted, View view) {
        setMuteState(muted);
    }

    public static ImageView getAvatarImage(InCallScreenActivity activity) {
        return activity.avatarImage;
    }

    public static void invokeUpdateConferenceLayout(InCallScreenActivity activity, int state, List list) {
        activity.updateConferenceLayout(state, list);
    }

    private void refreshMuteButton() {
        updateToggleButton(muteIcon, muteButton, muteLabel, muteOn);
    }

    public static ImageView getBackgroundImage(InCallScreenActivity activity) {
        return activity.backgroundImage;
    }

    public static void invokeSetViewEnabledWithAlpha(InCallScreenActivity activity, View view, boolean enabled) {
        activity.setViewEnabledWithAlpha(view, enabled);
    }

    public final void positionFloatingLayout() {
        controlsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The work runs inside the layout callback because getLocationOnScreen only
                // returns real coordinates once layout has happened.
                InCallScreenActivity.getAnchorLayout(InCallScreenActivity.this).getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
                int[] location = {0, 0};
                InCallScreenActivity.getAnchorLayout(InCallScreenActivity.this).getLocationOnScreen(location);
                // The floating layout's Y is the anchor's screen top plus small_margin. For
                // example, an anchor at 600 px with a 12 px margin puts it at 612.
                InCallScreenActivity.getFloatingLayout(InCallScreenActivity.this)
                        .setY(location[1] + AppUtils.getDimensionPixels(InCallScreenActivity.this.getResources(),
                        com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.dimen.small_margin));
            }
        });
    }

    /**
     * The speaker state is applied 100 ms later, not straight away. The value passed in is
     * captured now, so a later call does not change a pending one.
     */
    public final void postApplySpeakerState(boolean enabled) {
        handler.postDelayed(() -> applySpeakerState(enabled), 100L);
    }

    public final void showBusinessImage(ImageView view) {
        // A null view is ignored without any error.
        if (view != null) {
            view.setImageDrawable(u2.a_2.e(this,
                    com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.drawable.business_img_vector));
        }
    }

    /**
     * showUi, callInfo and priority are captured now and passed unchanged to onCallerInfoLoaded
     * whenever the loader answers.
     */
    public final void loadCallerInfo(CallInfo callInfo, boolean showUi, int priority) {
        new CallerInfoLoader().load(new CallerInfoQuery(this, callInfo.phoneNumber),
                callerInfo -> onCallerInfoLoaded(showUi, callInfo, priority, callerInfo));
    }

    /**
     * The 250 ms delay lets the toggle settle before the button is redrawn. The runnable reads
     * recordingOn when it runs, not when it is posted, so several queued refreshes all show the
     * latest value.
     */
    public final void postRecordRefresh() {
        handler.postDelayed(() -> refreshRecordButton(), 250L);
    }

    public final void clearLockScreenFlags() {
        // FLAG_KEEP_SCREEN_ON | FLAG_SHOW_WHEN_LOCKED | FLAG_TURN_SCREEN_ON
        getWindow().clearFlags(2621568);
    }

    /**
     * Same delayed redraw as the record button, reading muteOn when the runnable runs.
     */
    public final void postMuteRefresh() {
        handler.postDelayed(() -> refreshMuteButton(), 250L);
    }

    /**
     * Same 250 ms delayed redraw, applied to the hold buttons.
     */
    public final void postHoldRefresh() {
        handler.postDelayed(() -> updateHoldButtons(), 250L);
    }

    public int getSavedCallIndex() {
        return savedCallIndex;
    }

    public int getSavedSlot() {
        return savedSlot;
    }

    @Override
    public void sendDtmfTone(char tone) {
        callController.playDtmfTone(tone);
    }

    public final void requestCallerInfo() {
        // Registration uses this activity as the key, so stopCallerInfo must be called with the
        // same instance to stop updates.
        callController.callerInfoSource.register(this, result -> applyCallerInfo(result));
    }

    @Override
    public void onModeChanged(int mode) {
        scheduleDelayedUpdate(mode);
    }

    public final void stopCallerInfo() {
        callController.callerInfoSource.unregister(this);
    }

    /**
     * Posting lets callers on the timer thread update the status text, because views may only be
     * touched on the main thread.
     */
    public final void postStatusText(String text) {
        handler.post(() -> setStatusText(text));
    }

    /**
     * Each call queues another run 400 ms later, and repeated calls stack up.
     */
    public final void schedulePollingRetry() {
        handler.postDelayed(pollingRetryRunnable, 400L);
    }

    @Override
    public void onNumberAction(String number, int action) {
        showToastMessage(number, action);
    }

    public final void showBluetoothDevices() {
        new BluetoothDevicePicker(this).pick(device -> connectBluetoothDevice(device));
    }

    /**
     * Both the timer and the task can be scheduled only once. Calling this again on the same timer
     * and task throws IllegalStateException. The first run is immediate, then one every 500 ms at
     * a fixed rate on the timer's own thread, not the main thread.
     */
    public final void startPolling() {
        timer.scheduleAtFixedRate(pollingTask, 0L, 500L);
    }

    @Override
    public void onConfirm() {
    }

    /**
     * The hide runs 1900 ms after this call unless cancelHide removes it first.
     */
    public final void scheduleHide() {
        handler.postDelayed(hideTask, 1900L);
    }

    /**
     * This removes every pending post of pollingRetryRunnable, not just the most recent one.
     */
    public final void cancelPollingRetry() {
        handler.removeCallbacks(pollingRetryRunnable);
    }

    /**
     * Pending hide posts are removed; a hide that has already run is not undone.
     */
    public final void cancelHide() {
        handler.removeCallbacks(hideTask);
    }

    public class PlayerListener implements c3_2.d_2 {
        public PlayerListener() {
        }

        @Override
        public void N(int state) {
            if (state == 3) {
                Logger.d("Player.STATE_READY");
                // Once the player is ready the cover normally fades out to show the video. In dark
                // foil mode the cover stays visible and shows the foil drawable instead.
                if (!InCallScreenActivity.isDarkFoilMode(InCallScreenActivity.this)) {
                    FadeUtil.fadeOut(InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this));
                } else {
                    InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this)
                            .setImageResource(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.drawable.dark_foil);
                    InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this).setVisibility(0);
                }
            } else if (state == 4) {
                Logger.d("Player.STATE_ENDED");
                InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this).setVisibility(0);
                View view = InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this);
                InCallScreenActivity activity = InCallScreenActivity.this;
                // The cover is made visible first, then the blur runs 50 ms later on the cover
                // view's queue, so it is applied after the visibility change.
                view.postDelayed(() -> blurAfterEnd(activity), 50L);
            }
        }

        @Override
        public void k0(y2_2 error) {
            // 1002: playback fell behind the live window, restart the player
            if (error.b == 1002) {
                // Reset must come before prepare so the player restarts from a cleared state.
                InCallScreenActivity.getVideoPlayer(InCallScreenActivity.this).reset();
                InCallScreenActivity.getVideoPlayer(InCallScreenActivity.this).prepare();
            } else {
                try {
                    // Logging the error can itself run out of memory. That is reported instead of
                    // taking down the call screen.
                    Logger.e(error);
                } catch (OutOfMemoryError e) {
                    CrashReporter.recordException(e);
                }
            }
        }

        @Override
        public void l0(boolean playing) {
            if (!playing) {
                Logger.d("Player Stopped");
                InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this).setVisibility(0);
                View view = InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this);
                InCallScreenActivity activity = InCallScreenActivity.this;
                // Any stop, not only the end of the media, brings back the cover and the delayed
                // blur, the same as STATE_ENDED.
                view.postDelayed(() -> blurAfterStop(activity), 50L);
            }
        }

        public void blurAfterStop(InCallScreenActivity activity) {
            InCallScreenActivity.invokeBlurBackground(activity);
        }

        public void blurAfterEnd(InCallScreenActivity activity) {
            InCallScreenActivity.invokeBlurBackground(activity);
        }

        /**
         * The remaining player callbacks pass this listener and their arguments straight through
         * to e3_2 and add no handling of their own.
         */
        @Override
        public void B(c3_2.e_2 oldPosition, c3_2.e_2 newPosition, int reason) {
            e3_2.u(this, oldPosition, newPosition, reason);
        }

        @Override
        public void D(b2_2 value) {
            e3_2.k(this, value);
        }

        @Override
        public void P(boolean flag) {
            e3_2.y(this, flag);
        }

        @Override
        public void Q(int value, boolean flag) {
            e3_2.e(this, value, flag);
        }

        @Override
        public void R(c3_2.b_2 commands) {
            e3_2.a(this, commands);
        }

        @Override
        public void T() {
            e3_2.v(this);
        }

        @Override
        public void U(c3_2 player, c3_2.c_2 events) {
            e3_2.f(this, player, events);
        }

        @Override
        public void V(int width, int height) {
            e3_2.A(this, width, height);
        }

        @Override
        public void W(y2_2 error) {
            e3_2.r(this, error);
        }

        @Override
        public void Z(int value) {
            e3_2.t(this, value);
        }

        @Override
        public void a(boolean flag) {
            e3_2.z(this, flag);
        }

        @Override
        public void a0(kb.o_2 value) {
            e3_2.d(this, value);
        }

        @Override
        public void b0(boolean flag) {
            e3_2.g(this, flag);
        }

        @Override
        public void c0() {
            e3_2.x(this);
        }

        @Override
        public void e0(y3_2 timeline, int reason) {
            e3_2.B(this, timeline, reason);
        }

        @Override
        public void f0(w1_2 mediaItem, int reason) {
            e3_2.j(this, mediaItem, reason);
        }

        @Override
        public void g0(boolean flag, int value) {
            e3_2.s(this, flag, value);
        }

        @Override
        public void h0(d4_2 value) {
            e3_2.C(this, value);
        }

        @Override
        public void i0(boolean flag, int value) {
            e3_2.m(this, flag, value);
        }

        @Override
        public void j(Metadata metadata) {
            e3_2.l(this, metadata);
        }

        @Override
        public void l(List list) {
            e3_2.b(this, list);
        }

        @Override
        public void p(gd.d0_2 value) {
            e3_2.D(this, value);
        }

        @Override
        public void q(b3_2 value) {
            e3_2.n(this, value);
        }

        @Override
        public void v(rc.e_2 value) {
            e3_2.c(this, value);
        }

        @Override
        public void v0(int value) {
            e3_2.w(this, value);
        }

        @Override
        public void y(int value) {
            e3_2.p(this, value);
        }

        @Override
        public void z(boolean flag) {
            e3_2.i(this, flag);
        }
    }
}
