/*
 * Drives the in-call screen from the call list that CallManager publishes: requestCallerInfo
 * observes its LiveData, and onCallStateChanged maps each CallState to one show method that sets
 * layout visibility and binds listeners. Contact names and photos arrive later through TaskRunner
 * jobs running ContactInfoLoader, whose callbacks fill views and refresh the call notification.
 * Broadcasts report recording, hold, mute, place lookups and ads, and flag pairs let showCallEnded
 * and those broadcasts meet in either order. A Timer redraws durations every 500 ms, and a
 * main-thread Handler runs the delayed button redraws and the ringing pulses. findViews points
 * many differently named fields at one view.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.telecom.Call;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.MutableBoolean;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallBroadcastReceiver;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.RecordService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.MediaType;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemePrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.ClickableLinearLayout;

import org.parceler.Parcels;

import ads.InAppAdManager;
import app.call.AppUtils;
import app.call.DialerUtils;
import app.call.FadeUtil;
import app.call.LocaleUtil;
import app.call.PhoneNumberHelper;
import app.call.ProgressDialogFragment;
import app.call.TouchSwipeHandler;
import app.callnotify.CallNotifier;
import app.calls.AssistedDialingHelper;
import app.calls.CallStateListener;
import app.calls.ConfirmListener;
import app.calls.CrashReporter;
import app.calls.NumberActionListener;
import app.calls.PermissionDialogFragment;
import app.dialer.CallAnswerTouchListener;
import app.dialer.CallListHolder;
import app.dialer.CallState;
import app.dialer.CallStateResult;
import app.dialer.DateFormatter;
import app.dialer.DialpadFragment;
import app.dialer.NumberHelper;
import app.lorberex.VideoCache;
import app.places.PlacesManager;
import app.recording2.AppPreferences;
import app.ui.anim.ConferenceDetailsAnimation;
import audio.A2dpProfileListener;
import audio.AudioDeviceListener;
import audio.BluetoothCallback;
import audio.BluetoothDevicePicker;
import audio.BluetoothStateListener;
import audio.BluetoothStateLoader;
import audio.CallStateManager;
import audio.HeadsetProfileListener;
import callerinfo.CallerInfo;
import callerinfo.ContactInfoLoader;
import incall.ConferenceAdapter;
import jp.wasabeef.blurry.Blurry;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import logging.Logger;
import sim.SimManager;
import tasks.TaskRunner;
import timber.log.Timber;

/**
 * In-call screen for ringing, active, held, conference and ended calls. It reacts to call state,
 * audio route and app broadcasts, and sends quick replies.
 * In-call screen. It reacts to call state and audio route events and drives the incoming,
 * outgoing, held, conference and ended layouts.
 * The suppressed lint check warns when a touch listener is set on a view that does not also call
 * performClick.
 * Set at class level because several touch listeners consume events without calling performClick.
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
    public LinearLayout btnPlayRecording;
    public ImageView speakerIcon;
    public TextView conferenceCall3SecondLetter;
    public FrameLayout manualMergeCallButtonIconBg;
    public ImageView muteIcon;
    public TextView conferenceCall4FirstLetter;
    public LinearLayout conferenceCallBtnAdd;
    public ImageView holdIcon;
    public TextView conferenceCall4SecondLetter;
    public LinearLayout conferenceCallBtnClose;
    public ImageView bluetoothCallIcon;
    public TextView conferenceNameText;
    public FrameLayout btnCancelMessage;
    /**
     * The call that is waiting for a SIM choice. showSimSelection stores it, and onClick and
     * onBackPressed disconnect it once the user picks a SIM or backs out of the sheet.
     */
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
    /**
     * Adapter shared by two lists. onRejectWithMessageClick fills it with quick replies and
     * showConferenceDetails fills it with conference numbers. Whichever of the two ran last is the
     * list that messageTextWatcher, onSendMessageClick and onConferenceNumberClicked act on.
     */
    public NumberListAdapter callAdapter;
    public TextView recordCallText;
    public LinearLayout endConferenceLayout;
    public PlayerView playerView;
    public TextView callEndedMessageText;
    public LinearLayout swapCallButton;
    /**
     * A Player, whatever its name suggests. showSpamCall stops it when it is not null, so a spam
     * verdict halts this playback as well as swapping the background.
     */
    public Player contactAdapter;
    public TextView callEndedCallAgainText;
    public LinearLayout conferenceCall1Letters;
    public TextView callEndedCountry;
    public LinearLayout conferenceCall2Letters;
    public TextView callEndedCountryTitle;
    public LinearLayout conferenceCall3Letters;
    /**
     * Set by enableNoiseSuppression during onCreate. refreshAudioRoute falls back to the system
     * service while it is still null, and initAudioState copies it into mAudioManager.
     */
    public AudioManager audioManager;
    public TextView businessCollapsedContainerText;
    public LinearLayout businessCollapsedContainer;
    public TextView businessInfoTitle;
    public LinearLayout businessExpandedContainer;
    /**
     * Created once by acquireWakeLock and set back to null by releaseWakeLock, so an acquire after
     * a release builds a fresh lock rather than reusing the old one.
     */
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
    /**
     * Participants counted by the last updateConferenceLayout pass. animateConferenceView uses it
     * to pick how many slots get the filled background, and onAnswerAndHoldClick and
     * resetCallUiFully set it back to zero.
     */
    public int pendingCallCount;
    public TextView callLogIncomingLabel;
    public LinearLayout bottomLayout;
    public int visibleCallCount;
    public TextView callLogNoOfCalls;
    public ImageView callLogIcon;
    public TextView callLogCountry;
    public FrameLayout answerCallButton;
    /**
     * The items behind callAdapter's rows, indexed by binding position in
     * onConferenceNumberClicked. Both places that build callAdapter also set this list, so
     * positions and items stay in step.
     */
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
     * Holds the mute state, whatever the name says. onMuteButtonClick flips it, setMuteFlag copies
     * broadcast values into it, and refreshMuteButton styles the mute button from it.
     */
    public boolean isBluetoothPending = false;

    /**
     * The hold state as this screen believes it. Each hold tap flips it before CallManager acts,
     * callUnholdReceiver and the ongoing layout clear it, and updateHoldButtons paints the hold
     * button from it.
     */
    public boolean isHoldPending = false;
    /**
     * Runs durationTimerTask on its own background thread. onDestroy cancels it, and a cancelled
     * Timer cannot take new tasks, so startPolling only works once per activity.
     */
    public final Timer timer = new Timer();
    /**
     * Created while the activity is constructed on the main thread, so its posted runnables run on
     * the main thread and may touch views.
     * Created when the activity is built on the main thread, so every post below runs on the main
     * thread.
     */
    public final Handler handler = new Handler();
    /**
     * True when the contact lookup for the current call found a contact (set in
     * updateCallDetails). placesReceiver reads it through hasContactName, so a place name never
     * replaces a contact name.
     */
    public boolean ended = false;
    /**
     * Cleared when a waiting call is answered from a multi-call ring, and set again by the hold,
     * end, cancel and reset actions. showIncomingCall only rebinds the decline buttons while it is
     * true.
     */
    public boolean active = true;
    /**
     * Latched by applyWindowInsets after the first non-zero bottom inset, so later inset passes
     * leave margins and window flags alone.
     */
    public boolean isNavbarPadded = false;
    public boolean recordingFlag = false;
    public boolean isBluetoothConnecting = false;
    public boolean firstUpdate = true;
    /**
     * The four pending toggles are cleared by both showIncomingCall and showActiveCall, so a
     * choice left over from a previous call does not carry into the next layout.
     */
    public boolean pendingSpeakerToggle = false;
    public boolean pendingMuteToggle = false;
    public boolean pendingHoldToggle = false;
    public boolean pendingEndToggle = false;
    /**
     * Both flags are reset at the start of every onCallStateChanged pass, before the new state is
     * handled.
     */
    public boolean dialing = false;
    public boolean connected = false;
    /**
     * -1 until a value is stored through the matching setter.
     * -1 means no call index has been saved yet.
     */
    public int savedCallIndex = -1;
    public int savedSimIndex = -1;
    public boolean recordingStarted = false;
    public boolean speakerOn = false;

    // Refreshes the visible call duration for the current call state
    public final TimerTask durationTimerTask = new TimerTask() {
        // Prefers the active call and falls back to the held one; with neither, no text changes.
        // The length runs from the call's connect time to now. Example: a call connected 65,000 ms
        // ago passes 65000 to DateFormatter.formatDuration.
        private void updateDuration() {
            Call call = InCallScreenActivity.this.callManager.getActiveCall();
            if (call == null) {
                call = InCallScreenActivity.this.callManager.getHeldCall();
            }
            if (call != null) {
                CallInfo info = new CallInfo(call);
                String duration = DateFormatter.formatDuration(new Date().getTime() - info.connectTimeMillis);
                CallState state = InCallScreenActivity.this.callManager.getCallStatus().getState();
                // The two active-and-holding states write into the second-call panel, a lone
                // conference writes into the conference header, ringing and dialing states write
                // nothing, and every other state writes the main duration text.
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
            // Timer threads may not touch views, so the update is handed to the main thread. An
            // OutOfMemoryError from that hand-off is logged instead of escaping, which would end
            // the Timer thread and with it every later tick.
            try {
                InCallScreenActivity.this.runOnUiThread(this::updateDuration);
            } catch (OutOfMemoryError e) {
                Logger.error(e);
            }
        }
    };

    /**
     * One pulse cycle per run: the icon swings, two rings grow to four times their size while
     * fading out, and each ring snaps back to scale 1 and full alpha when its own animation ends.
     * The runnable reposts itself every 4000 ms until stopCallAnimations or onIncomingRinging
     * removes it.
     */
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
            // The rings run for 1000 ms and 700 ms, so the inner ring has faded and reset before
            // the outer one finishes; the whole cycle is well inside the 4000 ms repost delay.
            YoYo.with(Techniques.Swing).duration(900L).playOn(InCallScreenActivity.getAnswerButtonIcon(InCallScreenActivity.this));
            InCallScreenActivity.getAnswerButtonAnim1(InCallScreenActivity.this).animate().scaleX(4.0F).scaleY(4.0F).alpha(0.0F)
                    .setDuration(1000L).withEndAction(this::resetFirstAnimation);
            InCallScreenActivity.getAnswerButtonAnim2(InCallScreenActivity.this).animate().scaleX(4.0F).scaleY(4.0F).alpha(0.0F)
                    .setDuration(700L).withEndAction(this::resetSecondAnimation);
            // getAnimationHandler returns the same handler field, so
            // handler.removeCallbacks(answerButtonAnimation) elsewhere does stop this
            // self-reposting loop.
            InCallScreenActivity.getAnimationHandler(InCallScreenActivity.this).postDelayed(this, 4000L);
        }
    };

    /**
     * Same cycle as answerButtonAnimation on the reject button, with a bounce instead of a swing.
     * Both loops live on the same handler and are started and removed together.
     */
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
            InCallScreenActivity.getAnimationHandler(InCallScreenActivity.this).postDelayed(this, 4000L);
        }
    };

    /**
     * Each audio and Bluetooth listener here ends in applyAudioMode, which rereads the speaker and
     * Bluetooth state from the system instead of trusting the event that fired.
     */
    public final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onStateChanged() {
            InCallScreenActivity.applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public final AudioDeviceListener audioDeviceListener = new AudioDeviceListener() {
        @Override
        public void onStateChanged() {
            InCallScreenActivity.applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public final HeadsetProfileListener headsetProfileListener = new HeadsetProfileListener(this) {
        @Override
        public void onProfileChanged() {
            InCallScreenActivity.applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public final A2dpProfileListener a2dpProfileListener = new A2dpProfileListener(this) {
        @Override
        public void onProfileChanged() {
            InCallScreenActivity.applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public BroadcastReceiver placesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent with PlacesManager.ACTION_PLACE_CHANGED. A place name replaces the caller name
            // only when no contact was found for the call.
            Logger.debug("Places broadcast received");
            if (PlacesManager.getCurrentPlaceName() != null && !InCallScreenActivity.hasContactName(InCallScreenActivity.this)) {
                InCallScreenActivity.getCallerNameView(InCallScreenActivity.this).setText(PlacesManager.getCurrentPlaceName());
            }
            // The business card is shown only in the single-call states listed here; conference,
            // two-call and SIM-choice layouts are left as they are.
            if (PlacesManager.getCurrentPlace().isBusiness) {
                CallState state = InCallScreenActivity.this.callManager.getCallStatus().getState();
                if (state == CallState.INCOMING_CALL || state == CallState.OUTGOING_CALL || state == CallState.CALL_ACTIVE
                        || state == CallState.CALL_HOLDING || state == CallState.CALL_ENDED) {
                    InCallScreenActivity activity = InCallScreenActivity.this;
                    InCallScreenActivity.invokeShowBusinessImage(activity, InCallScreenActivity.getBusinessImageView(activity));
                    InCallScreenActivity.getBusinessCollapsedLayout(InCallScreenActivity.this).setVisibility(View.VISIBLE);
                    InCallScreenActivity.getBusinessTitleText(InCallScreenActivity.this).setText(PlacesManager.getCurrentPlaceName());
                    InCallScreenActivity.applyAvatarPosition(InCallScreenActivity.this);
                }
            }
            // Rebuilds the notification from the values CallNotifier last stored, with the flag
            // that other callers fill from CallNotifier.fromCallLog forced to true.
            InCallScreenActivity.invokeDisplayCallNotification(InCallScreenActivity.this, context, CallNotifier.place,
                    CallNotifier.call, CallNotifier.muted, true, CallNotifier.activeAndHolding,
                    CallNotifier.callCount);
        }
    };

    // Spam call
    public BroadcastReceiver spamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same handling as phoneNumberResolvedReceiver: the number comes from the
            // phone_number_key extra, and showSpamCall returns at once when it is null or empty.
            Logger.debug("Spam received enter");
            String number = intent.getStringExtra("phone_number_key");
            InCallScreenActivity.this.showSpamCall(number);
        }
    };

    // Speaker state refresh
    public final BroadcastReceiver speakerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads no extras; the speaker button is redrawn 250 ms later from AudioManager's own
            // speaker state.
            Logger.debug("Speaker state refresh message received!");
            InCallScreenActivity.refreshSpeakerState(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver muteStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent as refresh_mute_state_broadcast through registerStateReceivers. A missing
            // is_call_muted_extra counts as unmuted, so the button is then painted off.
            Logger.debug("Mute state refresh message received!");
            // Both mute fields are set before the redraw is posted, so the button styled 250 ms
            // later matches the value the broadcast carried.
            InCallScreenActivity.setMuteFlag(InCallScreenActivity.this, intent.getBooleanExtra("is_call_muted_extra", false));
            InCallScreenActivity.refreshMuteState(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver conferenceEndedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A conference ending changes the call list, so the whole screen is redrawn from the
            // state CallManager holds now.
            Logger.debug("Conference call ended message received!");
            refreshCallState(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver placeDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlacesManager.bindPlaceView(InCallScreenActivity.getBusinessDetailsLayout(InCallScreenActivity.this),
                    PlacesManager.getCurrentPlace());
        }
    };

    public final BroadcastReceiver callRecordedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent as call_recorded_broadcast. Meets showCallEnded in either order: if the ended
            // screen is already waiting (extraPendingOnEnd), the recorded panel shows now;
            // otherwise showExtraOnEnd tells showCallEnded to show it when the call ends.
            Logger.debug("Call recorded message received!");
            if (InCallScreenActivity.isRecordedLayoutReady(InCallScreenActivity.this)) {
                InCallScreenActivity.setRecordedLayoutReady(InCallScreenActivity.this, false);
                // On this path the panel needs a screen at least 790 dp tall or the recorded-panel
                // preference; showCallEnded's own path checks the premium flag instead. Example: a
                // 760 dp screen with the preference off shows no panel.
                if (AppUtils.getScreenSizeDp(InCallScreenActivity.this).y >= 790
                        || AppPreferences.getInstance().isRecordedPanelEnabled()) {
                    InCallScreenActivity.getCallRecordedLayout(InCallScreenActivity.this).setVisibility(View.VISIBLE);
                }
            } else {
                // The recording was saved before the call ended; showCallEnded will see this flag,
                // clear it and decide on the panel itself.
                InCallScreenActivity.setRecordedPending(InCallScreenActivity.this, true);
            }
        }
    };

    public final BroadcastReceiver recordingActiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same as callRecordingReceiver: the record button follows RecordService.recording at
            // the moment of delivery, not any value in the intent.
            Logger.debug("Call recording active message received!");
            InCallScreenActivity.this.setRecordingState(RecordService.recording);
        }
    };

    public final BroadcastReceiver callUnholdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call unhold message received!");
            // The local hold flag is cleared first, so the redraw posted 250 ms later paints the
            // hold button as off.
            InCallScreenActivity.setHoldFlag(InCallScreenActivity.this, false);
            InCallScreenActivity.refreshHoldState(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver callAnswerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call answer message received!");
            // Sent as call_answer_broadcast. A missing calls_number_extra reads as 0, so nothing
            // changes for zero or one call.
            int callsNumber = intent.getIntExtra("calls_number_extra", 0);
            if (callsNumber > 1) {
                // Two calls get the two-call layout. Three or more get the conference layout
                // whether or not the calls are conferenced, because both helpers used for that
                // case call showConferenceCallLayout.
                if (callsNumber == 2) {
                    InCallScreenActivity.showTwoCallsLayout(InCallScreenActivity.this);
                } else if (InCallScreenActivity.this.callManager.isConferenced()) {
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
            // Sent as ad_loaded_broadcast; pairs with the tail of showCallEnded. If the ended
            // screen is already waiting (adPendingOnEnd), the ad shows now; otherwise adLoadReady
            // lets showCallEnded show it when the call ends.
            Logger.debug("Ad loaded message received!");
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
            // Attached to the quick-reply input by bindDtmfLabels. Nothing happens until
            // callAdapter exists, which is only after the reply list or the conference list has
            // been opened.
            if (InCallScreenActivity.getMessagesAdapter(InCallScreenActivity.this) != null) {
                // Blank input disables send only when no canned reply is selected, and typed text
                // clears the selection so the typed message is the one onSendMessageClick sends.
                // Example: select a reply, then type "late" – the selection is cleared and send
                // stays enabled.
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
            // Permission already in hand: the device picker opens at once.
            showBluetoothDevices();
        } else {
            // Asks for both Bluetooth permissions. On success the listeners are set up and the
            // picker opens; on denial the status line names the first denied permission, unless a
            // call is ringing.
            requestBluetoothPermissions();
        }
    }

    private void onCallOptionsCloseClick(View v) {
        // Closing the quick replies brings back the caller header and the fully enabled call
        // controls.
        sendMessageLayout.setVisibility(View.GONE);
        restoreMainUi();

    }

    private void onSendMessageClick(View v) {
        // A selected canned reply wins over typed text, and typed text is trimmed. With neither,
        // nothing is sent, but the panel still closes.
        String message = callAdapter.getSelectedNumber();
        if (TextUtils.isEmpty(message)) {
            message = customMessageEdit.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(message)) {
            CallManager manager = callManager;
            // Declines the ringing call and sends the text through CallManager.
            manager.rejectCallWithMessage(manager.getRingingCall(), message);
        }
        sendMessageLayout.setVisibility(View.GONE);
    }

    private void onMuteButtonClick(View v) {
        // Flips the mute flag first. If CallManager refuses the change, the flip is undone and
        // neither the button nor the notification changes. Example: unmuted, tap, setMuted(true)
        // returns false, and the flag is back to false.
        isBluetoothPending = !isBluetoothPending;
        if (callManager.setMuted(isBluetoothPending)) {
            // The button is restyled 250 ms later from the flag, and the notification is rebuilt
            // with the new mute value after an async contact lookup of the active call.
            postMuteRefresh();
            showCallNotification(getApplicationContext(),
                    null, null, isBluetoothPending, CallNotifier.fromCallLog, CallNotifier.activeAndHolding, CallNotifier.callCount);
        } else {
            isBluetoothPending = !isBluetoothPending;
        }

    }

    private void onSpeakerphoneClick(View v) {
        // The new value is the opposite of what AudioManager reports now, not of a stored flag.
        // callToggleSpeaker passes null for the view, which this handler never reads.
        boolean newValue = !audioManager.isSpeakerphoneOn();
        callManager.setSpeakerOn(newValue);

        // Turning the speaker on also switches the audio mode to in-call. Turning it off keeps the
        // in-call mode.
        if (newValue) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }

        // Redraws the speaker button 250 ms later from AudioManager's speaker state, then rebuilds
        // the notification with the current mute flag.
        scheduleHoldUpdate();
        showCallNotification(getApplicationContext(),
                null, null, isBluetoothPending, CallNotifier.fromCallLog, CallNotifier.activeAndHolding, CallNotifier.callCount);
    }

    private void onHoldPendingClick(View v) {
        // The local flag flips before toggleHold, so the hold button redrawn 250 ms later shows
        // the requested state; updateHoldButtons reads only this flag, not the call.
        isHoldPending = !isHoldPending;
        callManager.toggleHold();
        postHoldRefresh();
    }

    private void onBusinessExpandClick(View v) {
        // Opens the expanded business card and starts the details fetch;
        // phoneNumberDetailsReceiver fills businessExpandedContainer when
        // PlacesManager.ACTION_DETAILS_CHANGED arrives.
        businessExpandedContainer.setVisibility(View.VISIBLE);
        businessCollapsedContainer.setVisibility(View.GONE);
        PlacesManager.fetchDetailsAsync();
    }

    private void onBusinessCollapseClick(View v) {
        businessExpandedContainer.setVisibility(View.GONE);
        businessCollapsedContainer.setVisibility(View.VISIBLE);
    }

    private void onRecordingsClick(View v) {
        // Opens the main screen with a request to play the recording; NEW_TASK with CLEAR_TOP
        // brings an existing main activity to the top, and this screen finishes.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("PLAY_RECORDING_FROM_TOP", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        InCallScreenActivity.this.finish();
    }

    private void onRecordClick(View v) {
        // Recording starts only when the call listener has not already started it and a manager
        // exists; the button switches to the recording look in every case.
        if (!CallStateListener.recordingStarted && CallBroadcastReceiver.getManager(this) != null) {
            CallBroadcastReceiver.getManager(this).startRecording();
        }

        setRecordingState(true);
    }

    private void onConferenceMergeClick(View v) {
        // Merges the calls, then redraws at once from the call list CallManager holds now.
        callManager.mergeCalls();
        refreshCallState(this);
    }

    private void onSendSmsClick(CallInfo info, View v) {
        // Opens an SMS to the ended call's number and finishes this screen one second later.
        PhoneNumberHelper.sendSms(this, info.number);
        handler.postDelayed((Runnable) this::finish, 1000);
    }

    private void onSendSmsAltClick(CallInfo info, View v) {
        PhoneNumberHelper.sendSms(this, info.number);
        handler.postDelayed((Runnable) this::finish, 1000);
    }

    public static Intent createIntent(Context context) {
        // Launch intent for the screen. NEW_TASK with CLEAR_TASK clears any task already holding
        // it, and NO_USER_ACTION keeps the launch from calling onUserLeaveHint on the activity in
        // front, which would otherwise show the floating overlay.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(context, InCallScreenActivity.class);
        return intent;
    }

    private void onSimSelectClick(CallInfo info, View v) {
        // Single-SIM devices redial from slot 0; dual-SIM devices reuse the slot of the account
        // the ended call used.
        int simSlot = SimManager.getInstance(this).isDualSim() ? SimManager.getInstance(this).getSlotIndex(info.accountHandle) : 0;

        showNotice(info.number, simSlot);
    }

    public static Intent createThemedIntent(Context context, LorbeRex ct) {
        // Same flags as createIntent, plus the theme wrapped with Parceler under call_theme_key,
        // which onCreate unwraps into lorbeRex.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("call_theme_key", Parcels.wrap(ct));
        intent.setClass(context, InCallScreenActivity.class);
        return intent;
    }

    private void onSimSelectAltClick(CallInfo info, View v) {
        int simSlot = SimManager.getInstance(this).isDualSim() ? SimManager.getInstance(this).getSlotIndex(info.accountHandle) : 0;

        showNotice(info.number, simSlot);
    }

    private void checkSpamFromPrefs() {
        // Reads a static number held by CallStateListener, so a spam verdict that arrived before
        // this screen existed is shown when it is created.
        if (!TextUtils.isEmpty(CallStateListener.spamNumber)) {
            showSpamCall(CallStateListener.spamNumber);
        }
    }

    private void showLoadingDialog(String phoneNumber) {
        // Adds the dialog under the tag "loading". The commit throws once the activity state has
        // been saved; the failure is printed and the dialog simply does not appear.
        PermissionDialogFragment loader = PermissionDialogFragment.newInstance(phoneNumber, this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(loader, "loading");
        try {
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindCallerInfo(CallInfo info, CallerInfo callerInfo) {
        // Contact found: its name and image URL are shown. No contact: the place name for the
        // number, if any, replaces the name and shows the collapsed business card; otherwise the
        // views keep what bindCallerInfo(CallInfo) put there.
        if (callerInfo != null) {
            String callerNamePlace = callerInfo.getName();
            callerNameText2.setText(callerNamePlace);

            if (callerInfo.getImageUrl() != null) {
                // Glide is tied to the application context, so the image load is not cancelled
                // when this activity goes away.
                Glide.with(getApplicationContext()).load(callerInfo.getImageUrl()).circleCrop().into(avatarImage);

            }
        } else {
            String name = PlacesManager.getPlaceNameFor(info.number);
            if (name != null) {
                callerNameText2.setText(name);
                showBusinessImage(avatarImage);
                businessExpandedContainer.setVisibility(View.GONE);
                businessCollapsedContainer.setVisibility(View.VISIBLE);
                businessInfoTitle.setText(name);

                positionFloatingLayout();
            }
        }


    }

    /**
     * The four conference slot backgrounds; findViews points them at the same views as
     * conferenceCall1Background to conferenceCall4Background.
     */
    public RelativeLayout conferenceAvatarOne;
    public RelativeLayout conferenceAvatarTwo;
    public RelativeLayout conferenceAvatarThree;
    public RelativeLayout conferenceAvatarFour;
    public ImageView signalIcon;
    public TextView secondaryDetailText;
    public TextView onHoldText;
    public LinearLayout conferenceCallSeeContacts;
    public TextView conferenceDetailText;
    public TextView conferenceCallSeeContactsText;
    public TextView conferenceCallTitle;
    /**
     * Same AudioManager as audioManager, copied by initAudioState; the no-argument
     * updateSpeakerButton reads it.
     */
    public AudioManager mAudioManager;
    public LinearLayout mergeCallsLayout;
    /**
     * The participant count the conference list adapter was last built for. updateConferenceLayout
     * rebuilds the adapter only when pendingCallCount differs from it.
     */
    public int pendingRecordCount;
    /**
     * True while the conference details are expanded; the slot setters then set only backgrounds
     * and leave initials and photos off.
     */
    public boolean holdOn = false;

    /**
     * Besides calling applyAudioMode, a2dpServiceListener and headsetServiceListener hold the
     * profile proxies that toggleBluetoothProfiles calls into. registerAudioListeners starts them
     * and unregisterAudioListeners stops them.
     */
    public final A2dpProfileListener a2dpServiceListener = new A2dpProfileListener(this) {
        @Override
        public void onProfileChanged() {
            InCallScreenActivity.applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public final HeadsetProfileListener headsetServiceListener = new HeadsetProfileListener(this) {
        @Override
        public void onProfileChanged() {
            InCallScreenActivity.applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    private void onRejectCallClick(Call call, View view) {
        // Hides the end-calls chooser and disconnects only the call that was picked.
        endCallLayout.setVisibility(View.GONE);
        callController.disconnectCall(call);
    }

    /**
     * Fills the second-call detail views. With a contact, call.displayName is overwritten with the
     * contact name, and that name is what gets shown. Without a contact or business
     * name the views keep their previous content. The notification is refreshed in every case.
     */
    private void setFirstCallDetails(CallInfo call, CallerInfo callerInfo) {
        if (callerInfo != null) {
            call.displayName = callerInfo.getName();
            holdStatusText.setText(call.displayName);
            onHoldText.setText(call.number); // number
            onHoldText.setVisibility(View.VISIBLE);
            if (callerInfo.getPhoto() != null) {
                Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).circleCrop().into(secondCallDetailsAvatarImageView);
            }
            // Initials come from the contact name; see setInitials for how the name is split.
            setInitials(call.displayName, R.id.secondCallDetailsFirstLetter, R.id.secondCallDetailsSecondLetter);
        } else {
            String businessName = PlacesManager.getPlaceNameFor(call.number);
            if (businessName != null) {
                holdStatusText.setText(businessName);
                onHoldText.setText(call.number);
                onHoldText.setVisibility(View.VISIBLE);
                setInitials(businessName, R.id.secondCallDetailsFirstLetter, R.id.secondCallDetailsSecondLetter);
                showBusinessImage(secondCallDetailsAvatarImageView);
            }
        }
        // For unknown callers callerInfo is null and the notification shows the raw call data; the
        // sixth argument, true, marks the call as on hold.
        showCallNotification(getApplicationContext(), callerInfo, call, CallNotifier.muted, CallNotifier.fromCallLog, true, CallNotifier.callCount);
    }

    private void setConferenceCall1Details(boolean isIncomingCall, String akaNumber, CallerInfo callerInfo) {
        // The flag named isIncomingCall is the white-theme check that updateConferenceLayout
        // passes. Expanded details get the expanded background; collapsed ones get the light or
        // dark collapsed background.
        conferenceAvatarOne.setBackground(ContextCompat.getDrawable(this, holdOn ? R.drawable.conference_call_avatar_bg_expanded : (isIncomingCall ? R.drawable.theme_light_conference_call_avatar_bg_collapsed : R.drawable.conference_call_avatar_bg_collapsed)));
        if (callerInfo != null) {
            // With the details expanded, photo and initials stay hidden, so a lookup that finishes
            // while expanded sets only the background.
            if (!holdOn) {
                if (callerInfo.getPhoto() != null) {
                    Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).circleCrop().into(conferenceCall1AvatarImageView);
                }
                setInitials(callerInfo.getName(), R.id.conferenceCall1FirstLetter, R.id.conferenceCall1SecondLetter);
            }
        } else {
            if (!holdOn) {
                // No contact: a place name gives the initials and the business picture; with
                // neither, the slot keeps the cleared state updateConferenceLayout left it in.
                String businessName = PlacesManager.getPlaceNameFor(akaNumber);
                if (businessName != null) {
                    setInitials(businessName, R.id.conferenceCall1FirstLetter, R.id.conferenceCall1SecondLetter);
                    showBusinessImage(conferenceCall1AvatarImageView);
                }
            }
        }
        // The initials row is shown only in the collapsed view, even when no initials were set.
        if (!holdOn) conferenceCall1Letters.setVisibility(View.VISIBLE);
    }

    private void setConferenceCall2Details(boolean isIncomingCall, String akaNumber, CallerInfo callerInfo) {
        // Same rules as setConferenceCall1Details, applied to the second slot's views.
        conferenceAvatarTwo.setBackground(ContextCompat.getDrawable(this, holdOn ? R.drawable.conference_call_avatar_bg_expanded : (isIncomingCall ? R.drawable.theme_light_conference_call_avatar_bg_collapsed : R.drawable.conference_call_avatar_bg_collapsed)));
        if (callerInfo != null) {
            if (!holdOn) {
                if (callerInfo.getPhoto() != null) {
                    Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).circleCrop().into(conferenceCall2AvatarImageView);
                }
                setInitials(callerInfo.getName(), R.id.conferenceCall2FirstLetter, R.id.conferenceCall2SecondLetter);
            }
        } else {
            if (!holdOn) {
                String businessName = PlacesManager.getPlaceNameFor(akaNumber);
                if (businessName != null) {
                    setInitials(businessName, R.id.conferenceCall2FirstLetter, R.id.conferenceCall2SecondLetter);
                    showBusinessImage(conferenceCall2AvatarImageView);
                }
            }
        }
        if (!holdOn) conferenceCall2Letters.setVisibility(View.VISIBLE);
    }

    private void setHoldAndEndLabels(CallInfo waitingCallInfo, CallerInfo callerInfo) {
        // The button labels name the waiting call by contact name, else by place name, else by raw
        // number; an empty name also falls back to the number.
        String holdNameToDisplay = null;
        if (callerInfo != null) {
            holdNameToDisplay = callerInfo.getName();
        } else {
            holdNameToDisplay = PlacesManager.getPlaceNameFor(waitingCallInfo.number);
        }
        if (holdNameToDisplay == null || holdNameToDisplay.isEmpty()) {
            holdNameToDisplay = waitingCallInfo.number;
        }
        TextView answerAndHoldButtonText;
        TextView answerAndEndButtonText = findViewById(R.id.answerAndEndFirstCallButtonText);
        answerAndHoldButtonText = findViewById(R.id.answerAndHoldFirstCallButtonText);
        // The strings are templates with one placeholder and the result is parsed as HTML, so
        // markup in the templates is rendered.
        answerAndHoldButtonText.setText(Html.fromHtml(String.format(getString(R.string.put_on_hold), holdNameToDisplay)));
        answerAndEndButtonText.setText(Html.fromHtml(String.format(getString(R.string.end_call), holdNameToDisplay)));
    }

    private void setConferenceCall3Details(boolean isIncomingCall, String akaNumber, CallerInfo callerInfo) {
        // Same rules as setConferenceCall1Details, applied to the third slot's views.
        conferenceAvatarThree.setBackground(ContextCompat.getDrawable(this, holdOn ? R.drawable.conference_call_avatar_bg_expanded : (isIncomingCall ? R.drawable.theme_light_conference_call_avatar_bg_collapsed : R.drawable.conference_call_avatar_bg_collapsed)));
        if (callerInfo != null) {
            if (!holdOn) {
                if (callerInfo.getPhoto() != null) {
                    Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).circleCrop().into(conferenceCall3AvatarImageView);
                }
                setInitials(callerInfo.getName(), R.id.conferenceCall3FirstLetter, R.id.conferenceCall3SecondLetter);
            }
        } else {
            if (!holdOn) {
                String businessName = PlacesManager.getPlaceNameFor(akaNumber);
                if (businessName != null) {
                    setInitials(businessName, R.id.conferenceCall3FirstLetter, R.id.conferenceCall3SecondLetter);
                    showBusinessImage(conferenceCall3AvatarImageView);
                }
            }
        }
        if (!holdOn) conferenceCall3Letters.setVisibility(View.VISIBLE);
    }

    private void setConferenceCall4Details(boolean isIncomingCall, String akaNumber, CallerInfo callerInfo) {
        // Same rules as setConferenceCall1Details, applied to the fourth slot's views.
        conferenceAvatarFour.setBackground(ContextCompat.getDrawable(this, holdOn ? R.drawable.conference_call_avatar_bg_expanded : (isIncomingCall ? R.drawable.theme_light_conference_call_avatar_bg_collapsed : R.drawable.conference_call_avatar_bg_collapsed)));
        if (callerInfo != null) {
            if (!holdOn) {
                if (callerInfo.getPhoto() != null) {
                    Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).circleCrop().into(conferenceCall4AvatarImageView);
                }
                setInitials(callerInfo.getName(), R.id.conferenceCall4FirstLetter, R.id.conferenceCall4SecondLetter);
            }
        } else {
            if (!holdOn) {
                String businessName = PlacesManager.getPlaceNameFor(akaNumber);
                if (businessName != null) {
                    setInitials(businessName, R.id.conferenceCall4FirstLetter, R.id.conferenceCall4SecondLetter);
                    showBusinessImage(conferenceCall4AvatarImageView);
                }
            }
        }
        if (!holdOn) conferenceCall4Letters.setVisibility(View.VISIBLE);
    }

    private void onAnswerAndEndClick(View view) {
        // Ends the active call so the waiting one can take over; the choice row closes and active
        // is set back to true.
        callController.endActiveCall();
        conferenceRow.setVisibility(View.GONE);
        active = true;
    }

    private void setOnHoldCallDetails(CallInfo secondCallInfo, CallerInfo callerInfo) {
        // Fills the on-hold panel: contact name and number, or place name and number with the
        // business picture. With neither, the panel keeps what showOnHoldCallDetails set.
        if (callerInfo != null) {
            conferenceNameText.setText(callerInfo.getName());
            conferenceDetailText.setText(secondCallInfo.number); // number
            conferenceDetailText.setVisibility(View.VISIBLE);
            if (callerInfo.getPhoto() != null) {
                Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).circleCrop().into(onHoldCallDetailsAvatarImageView);
            }
            setInitials(callerInfo.getName(), R.id.onHoldCallDetailsFirstLetter, R.id.onHoldCallDetailsSecondLetter);
        } else {
            String businessName = PlacesManager.getPlaceNameFor(secondCallInfo.number);
            if (businessName != null) {
                setInitials(businessName, R.id.onHoldCallDetailsFirstLetter, R.id.onHoldCallDetailsSecondLetter);
                conferenceNameText.setText(businessName);
                conferenceDetailText.setText(secondCallInfo.number);
                conferenceDetailText.setVisibility(View.VISIBLE);
                showBusinessImage(onHoldCallDetailsAvatarImageView);
            }
        }
    }

    private void onAnswerCancelClick(View view) {
        // Dismissing the choice leaves both calls as they are and redraws from the current call
        // list.
        conferenceRow.setVisibility(View.GONE);
        refreshCallState(this);
    }

    private void animateConferenceView(boolean animationOpen) {
        // Builds the expand or collapse animation over the conference panel, 200 ms long, from the
        // panel's views, the participant count and the theme.
        Animation conferenceAnimation = new ConferenceDetailsAnimation(this, conferenceCallMainLayout, conferenceCallTitle, conferenceCallSeeContacts, conferenceCallSeeContactsText, callLogIcon, conferenceCallDuration,
                callLogList, conferenceCallButtons, pendingCallCount, lorbeRex, 200, animationOpen);
        if (animationOpen) {
            conferenceAnimation.setInterpolator(new DecelerateInterpolator());
            // Opening clears the slot initials and photos and gives every slot the empty expanded
            // background, then fills the first pendingCallCount slots. Example: three participants
            // fill slots one to three and leave slot four empty.
            conferenceCall1Letters.setVisibility(View.GONE);
            conferenceCall2Letters.setVisibility(View.GONE);
            conferenceCall3Letters.setVisibility(View.GONE);
            conferenceCall4Letters.setVisibility(View.GONE);

            conferenceCall1AvatarImageView.setImageDrawable(null);
            conferenceCall2AvatarImageView.setImageDrawable(null);
            conferenceCall3AvatarImageView.setImageDrawable(null);
            conferenceCall4AvatarImageView.setImageDrawable(null);

            conferenceAvatarOne.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_bg_expanded));
            conferenceAvatarTwo.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_empty_bg_expanded));
            conferenceAvatarThree.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_empty_bg_expanded));
            conferenceAvatarFour.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_empty_bg_expanded));
            if (pendingCallCount > 1) {
                conferenceAvatarTwo.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_bg_expanded));
                if (pendingCallCount > 2) {
                    conferenceAvatarThree.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_bg_expanded));
                    if (pendingCallCount > 3) {
                        conferenceAvatarFour.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_bg_expanded));
                    }
                }
            }

            conferenceCallSeeContactsText.setText(getString(R.string.conference_call_people_in_call, pendingCallCount));

            // With a conference active and a separate call held, the swap row is hidden while the
            // details are open and shown again when they close.
            if (callController.getCallStatus().getState() == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING) {
                endConferenceLayout.setVisibility(View.GONE);
            }

            // Set now, before the animation plays, so slot lookups that finish meanwhile leave
            // photos and initials off.
            holdOn = true;
        } else {
            conferenceAnimation.setInterpolator(new AccelerateInterpolator());
            conferenceAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // By the time the animation ends holdOn is already false, so this redraw
                    // restores the collapsed colours, initials and photos.
                    List<Call> confCalls = callController.getConferenceCalls();
                    if (confCalls != null) {
                        int confCallSize = confCalls.size();
                        invokeUpdateConferenceLayout(InCallScreenActivity.this, confCallSize, confCalls);
                    }
                    if (callController.getCallStatus().getState() == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING) {
                        getEndConferenceLayout(InCallScreenActivity.this).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            holdOn = false;
        }
        conferenceCallMainLayout.startAnimation(conferenceAnimation);
    }

    private void toggleBluetoothProfiles(BluetoothDevice device, Boolean disconnect) {
        // Connects or disconnects the device on the A2DP and headset profiles, using whichever
        // proxy exists. Any failure clears isBluetoothConnecting; on success it stays set until
        // scheduleDelayedUpdate clears it.
        try {
            String connectMethod = disconnect ? "disconnect" : "connect";
            // The profile connect/disconnect methods are hidden, so they are called by reflection.
            if (a2dpServiceListener.getProxy() != null) {
                final Method connect = BluetoothA2dp.class.getDeclaredMethod(connectMethod,
                        BluetoothDevice.class);
                connect.invoke(a2dpServiceListener.getProxy(), device);
            }
            if (headsetServiceListener.getProxy() != null) {
                final Method connect = BluetoothHeadset.class.getDeclaredMethod(connectMethod,
                        BluetoothDevice.class);
                connect.invoke(headsetServiceListener.getProxy(), device);
            }
        } catch (Exception e) {
            Logger.error(e);
            isBluetoothConnecting = false;
        }
    }

    private void onAnswerAndHoldClick(View view) {
        // Holds the active call so the waiting one can take over, and zeroes both counts so the
        // next conference redraw rebuilds its list.
        callController.holdActiveCall();
        conferenceRow.setVisibility(View.GONE);
        active = true;
        pendingCallCount = 0;
        pendingRecordCount = 0;
    }

    private void onAnswerDismissClick(View view) {
        conferenceRow.setVisibility(View.GONE);
        refreshCallState(this);
    }

    private void onButtonRowDismissClick(View view) {
        buttonRowLayout.setVisibility(View.GONE);
        refreshCallState(this);
    }

    private void onCallStateChanged(CallListHolder list) {
        // The single dispatcher for call-list changes, called on the main thread by the LiveData
        // observer and directly by refreshCallState. States not listed leave the screen unchanged.
        Logger.debug("Observer triggered");
        // CallManager can ask for a pass to be skipped; in that case not even the dialing and
        // connected flags are reset.
        if (callController.shouldSkipUpdate()) return;
        CallStateResult result = callController.getCallStatus();
        CallState state = result.getState();

        Logger.debug("Observer event: %s", state.name());

        // Reset the call flags before handling the new state.
        dialing = false;
        connected = false;

        // A missing call on CALL_ENDED is sent to the crash reporter, and the ended screen is
        // still shown, without duration, number or call-again actions.
        if (state == CallState.CALL_ENDED) {
            CallInfo finishedCallInfo = null;
            if (result.getCall() == null) {
                CrashReporter.recordException(new NullPointerException("resultState.getCall() is null; resultState.getCallsNr() is " + result.getCallsNr()));
            } else {
                finishedCallInfo = new CallInfo(result.getCall());
            }
            showCallEnded(finishedCallInfo);

        } else if (state == CallState.INCOMING_CALL) {
            CallInfo incomingCall = new CallInfo(result.getCall());
            // Only the incoming state carries a possible held call; it becomes the call named in
            // the answer options when two calls ring.
            CallInfo incomingCallOnHold = result.getHoldingCall() != null ? new CallInfo(result.getHoldingCall()) : null;
            showIncomingCallDialog(incomingCall, incomingCallOnHold, result.getCallsNr());

        } else if (state == CallState.OUTGOING_CALL) {
            CallInfo outgoingCall = new CallInfo(result.getCall());
            showOutgoingCallDialog(outgoingCall, result.getCallsNr());

        } else if (state == CallState.CALL_ACTIVE) {
            CallInfo active = new CallInfo(result.getCall());
            showCallerCard(active);

        } else if (state == CallState.CALL_HOLDING) {
            CallInfo holding = new CallInfo(result.getCall());
            showHoldingCall(holding);

        } else if (state == CallState.CALL_ACTIVE_AND_HOLDING) {
            CallInfo active = new CallInfo(result.getCall());
            CallInfo holding = new CallInfo(result.getHoldingCall());
            switchCalls(active, holding);

        } else if (state == CallState.CALL_ACTIVE_AND_CONFERENCE_HOLDING) {
            CallInfo active = new CallInfo(result.getCall());
            // The conference participant count, not a direction, is what reaches the on-hold panel
            // text.
            showHeldCall(active, result.getConferenceCallsNr());

        } else if (state == CallState.CONFERENCE_CALL) {
            // list is the call list the observer delivered; updateConferenceLayout scans its first
            // getCallsNr entries for participants.
            showConferenceWithHold(result.getCallsNr(), list.getCalls());

        } else if (state == CallState.SELECT_PHONE_ACCOUNT) {
            showSimSelection(result.getCall(), new CallInfo(result.getCall()));

        } else if (state == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING) {
            CallInfo activeCall = new CallInfo(result.getCall());
            showConferenceCall(activeCall, result.getCallsNr(), list.getCalls());
        }
    }

    private WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Pass the top and bottom system bar insets on to the layout.
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        applyWindowInsets(insets.top, insets.bottom);

        // Return CONSUMED so the window insets are not passed down to descendant views.
        return WindowInsetsCompat.CONSUMED;
    }

    private void updateCallDetails(boolean isIncomingCall, CallInfo activeCall, int callCount, CallerInfo callerInfo) {
        // The lookup result decides ended (contact found or not). Place lookups start only for
        // incoming calls with no contact, and their answer returns through placesReceiver.
        if (callerInfo != null) {
            ended = true;
        } else {
            ended = false;
            if (isIncomingCall) {
                PlacesManager.loadPlaceAsync(activeCall.number, false);
            }
        }
        showCallerInfo(activeCall, callerInfo);
        // Refreshes the notification with the lookup result; the sixth argument, false, marks the
        // call as not on hold.
        showCallNotification(getApplicationContext(), callerInfo, activeCall, CallNotifier.muted, CallNotifier.fromCallLog, false, callCount);
    }

    private void updateSpeakerButton() {
        // signalIcon, speakerCallIconBg and secondaryDetailText are the speaker icon, background
        // and label (see findViews).
        styleDtmfCallButton(signalIcon, speakerCallIconBg, secondaryDetailText, mAudioManager.isSpeakerphoneOn());
    }

    public final void showAnswerOptions(CallInfo waitingCallInfo) {
        // Offered when a second call rings beside one call. A known waiting call gets its labels
        // after an async lookup; a null one gets "unknown" labels at once. The row itself is shown
        // before the labels arrive.
        if (waitingCallInfo != null) {
            new TaskRunner().executeAsync(new ContactInfoLoader(InCallScreenActivity.this, waitingCallInfo.number), callerInfo -> {
               setHoldAndEndLabels(waitingCallInfo, callerInfo);
            });
        } else {
            TextView answerAndHoldButtonText;
            TextView answerAndEndButtonText = findViewById(R.id.answerAndEndFirstCallButtonText);
            answerAndHoldButtonText = findViewById(R.id.answerAndHoldFirstCallButtonText);
            String unknown = getString(R.string.unknown);
            answerAndHoldButtonText.setText(Html.fromHtml(String.format(getString(R.string.put_on_hold), unknown)));
            answerAndEndButtonText.setText(Html.fromHtml(String.format(getString(R.string.end_call), unknown)));
        }
        conferenceRow.setVisibility(View.VISIBLE);
        View answerAndEndFirstCallButton = findViewById(R.id.answerAndHoldFirstCallButton);
        // The answerAndHoldFirstCallButton id holds the active call, answerAndEndFirstCallButton
        // ends it, and cancel keeps both calls as they were.
        answerAndEndFirstCallButton.setOnClickListener(this::onAnswerAndHoldClick);

        View answerAndEndSecondCallButton = findViewById(R.id.answerAndEndFirstCallButton);
        answerAndEndSecondCallButton.setOnClickListener(this::onAnswerAndEndClick);

        View cancelButton = findViewById(R.id.answerCancelButton);
        cancelButton.setOnClickListener(this::onAnswerCancelClick);
    }

    public TextView conferenceCallMainLayoutTitle;
    public FrameLayout messageCallButton;
    public FrameLayout callEndedCallAgainButton;
    public TextView addCallText;
    public FrameLayout callEndedCloseButton;
    public FrameLayout contactFrame;
    public ImageView businessCollapsedContainerIcon;
    public ImageView addCallIcon2;
    public ImageView callEndedDurationIcon;
    public LinearLayout addRow;
    public TextView callerNameAltText;
    public TextView holdCallLabel;
    public TextView bluetoothCallLabel;
    public ImageView batteryIcon;
    public ImageView holdCallIcon;
    public TextView holdLabel;
    public ClickableLinearLayout contactDetailsLayout;
    public RecyclerView conferenceCallRecyclerView;
    public TextView graphDateText;
    public TextView phoneNumber;
    public LinearLayout incomingCallLayout;
    public TextView addCallLabel;
    public FrameLayout dialpadContainer;
    public FrameLayout backgroundFrame;

    /**
     * A second main-thread handler, used only for the delayed close of the add-call pad in
     * showToastMessage.
     */
    public final Handler uiHandler = new Handler();

    public void setRecordingState(boolean isRecording) {
        try {
            // The record button (extraLayout names it) stops taking clicks while recording and
            // takes them again once recording stops.
            InCallScreenActivity.this.extraLayout.setClickable(!isRecording);

            if (isRecording) {
                // A frame animation already running is left alone; otherwise the animated drawable
                // is loaded and started. An OutOfMemoryError while loading the frames is reported
                // rather than thrown.
                Drawable drawable = recordCallButtonIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animDrawable = (AnimationDrawable) drawable;
                    if (!animDrawable.isRunning()) {
                        animDrawable.start();
                    }
                } else {
                    recordCallButtonIcon.setImageResource(R.drawable.record_animation_in_call);
                    ((AnimationDrawable) recordCallButtonIcon.getDrawable()).start();
                }
                recordCallText.setText(R.string.recording);
            } else {
                // Stopping swaps in the plain record icon, which also drops the animated drawable.
                recordCallButtonIcon.setImageResource(R.drawable.fiber_manual_record_1);
                recordCallText.setText(R.string.record_call);
            }
        } catch (OutOfMemoryError e) {
            CrashReporter.recordException(e);
        }
    }

    public final void setViewEnabledWithAlpha(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            // Disabled views are drawn at 40% opacity; null views are ignored.
            view.setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    public final void resetCallUi() {
        // Resets CallManager's state, closes the answer-option row and sets active back to true.
        callController.resetState();
        conferenceRow.setVisibility(View.GONE);
        active = true;
    }

    public final void showCallControls(boolean mute) {
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        // mute true disables mute, hold and add call, as showActiveCall does for a dialing call;
        // keypad, record and Bluetooth stay enabled either way.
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
        // Until showIncomingCall replaces this listener, the answer button swallows every touch
        // and stays disabled.
        answerCallButton.setOnTouchListener((v, event) -> onTouchConsume(v, event));
        answerCallButton.setEnabled(false);
    }

    public final void setSecondCallButtonStates() {
        // Used with a conference plus a held call: hold and add call are disabled, while mute,
        // keypad, record and Bluetooth stay available.
        setViewEnabledWithAlpha(holdButtonLayout, false);
        setViewEnabledWithAlpha(addCallLayout, false);
        setViewEnabledWithAlpha(muteButtonLayout, true);
        setViewEnabledWithAlpha(dtmfButtonLayout, true);
        setViewEnabledWithAlpha(addRow, true);
        setViewEnabledWithAlpha(bluetoothButtonLayout, true);
    }

    public final void resetCallUiFully() {
        // Like resetCallUi, but with CallManager's fuller reset and both conference counts set
        // back to zero.
        callController.resetStateFully();
        conferenceRow.setVisibility(View.GONE);
        active = true;
        pendingCallCount = 0;
        pendingRecordCount = 0;
    }

    public final void setHoldButtonStates() {
        // While on hold: mute and keypad are disabled, and hold stays usable so the call can be
        // resumed.
        setViewEnabledWithAlpha(muteButtonLayout, false);
        setViewEnabledWithAlpha(dtmfButtonLayout, false);
        setViewEnabledWithAlpha(holdButtonLayout, true);
        setViewEnabledWithAlpha(addCallLayout, true);
        setViewEnabledWithAlpha(addRow, true);
        setViewEnabledWithAlpha(bluetoothButtonLayout, true);
    }

    public final void applyThemeStyle() {
        // Any saved mode other than 0 or 1 gets the light style.
        int theme = AppSettings.getThemeMode(this);
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // 1 forces the dark style, 0 follows the system night mode
        if (theme == 1 ||
                (theme == 0 && currentNightMode == Configuration.UI_MODE_NIGHT_YES)) {
            getTheme().applyStyle(R.style.InCallScreenActivityDarkTheme, true);
        } else {
            getTheme().applyStyle(R.style.InCallScreenActivityLightTheme, true);
        }
    }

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

        // Picks one palette from the theme's background and applies it to every bound view. A
        // missing theme or a missing white-background flag means the dark palette with white text.
        if (lorbeRex == null || lorbeRex.isWhiteBackground() == null || !lorbeRex.isWhiteBackground()) {
            primaryTextColor = ContextCompat.getColor(this, R.color.white);
            secondaryTextColor = ContextCompat.getColor(this, R.color.white_transparent_80);
            tertiaryTextColor = ContextCompat.getColor(this, R.color.white_transparent_d9);
            disabledTextColor = ContextCompat.getColor(this, R.color.settings_button_disabled_subtitle);
            closeButtonColor = ContextCompat.getColor(this, R.color.white_transparent_bf);
            graphTextColor = ContextCompat.getColor(this, R.color.theme_dark_graph_date);

            // Dark palette: tint filters are removed, so these icons show their drawable colours.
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
            primaryTextColor = ContextCompat.getColor(this, R.color.theme_light_text);
            secondaryTextColor = ContextCompat.getColor(this, R.color.theme_light_call_log_type_label_and_date);
            tertiaryTextColor = ContextCompat.getColor(this, R.color.theme_light_text_transparent_d9);
            disabledTextColor = ContextCompat.getColor(this, R.color.theme_light_text_transparent_66);
            closeButtonColor = ContextCompat.getColor(this, R.color.theme_light_text_transparent_bf);
            graphTextColor = ContextCompat.getColor(this, R.color.theme_light_graph_date);

            // Light palette: these icons are tinted with the dark text colour.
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

        // Fields that findViews never bound are still null, so every write is guarded.
        if (backgroundFrame != null) backgroundFrame.setBackgroundResource(closeButtonBgRes);
        if (callerNameAltText != null) callerNameAltText.setTextColor(primaryTextColor);
        if (statusText != null) statusText.setTextColor(secondaryTextColor);
        if (callerNameText2 != null) callerNameText2.setTextColor(primaryTextColor);
        if (phoneNumber != null) phoneNumber.setTextColor(tertiaryTextColor);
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

    public final void requestBluetoothPermissions() {
        // Asks for BLUETOOTH_SCAN and BLUETOOTH_CONNECT through Dexter; onSameThread delivers the
        // result on the calling thread.
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // Both granted: the audio listeners are set up and the device picker
                            // opens, even when the request came from an incoming call.
                            enableBluetoothRouteStatic(InCallScreenActivity.this);
                            invokeShowBluetoothDevices(InCallScreenActivity.this);
                        } else {
                            // Only the first denied permission is passed to the status message;
                            // any others are not reported. While a call rings, the incoming label
                            // is kept instead.
                            PermissionDeniedResponse response = report.getDeniedPermissionResponses().get(0);
                            if (callController.getCallStatus().getState() != CallState.INCOMING_CALL) {
                                invokePostStatusText(InCallScreenActivity.this, response.getPermissionName());
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        // Goes straight on to the system prompt without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .onSameThread()
                .check();
    }

    public final MediaSource createThemedResource() {
        // VideoCache receives a flag object that nothing reads here.
        MutableBoolean isWhite = new MutableBoolean(false);
        return VideoCache.getThemeVideoSource(this, lorbeRex, isWhite);
    }

    public final void bindCallerInfo(CallInfo callInfo) {
        // Quick first paint before the contact lookup: the avatar is cleared and the display name
        // shown.
        avatarImage.setImageDrawable(null);
        callerNameText2.setText(callInfo.displayName);
    }

    public final void showNotice(String number, int simSlot) {
        // Order: overlays closed, pulse loops stopped, ads hidden, then the call is placed.
        resetCallOverlays();
        stopCallAnimations();
        hideAds();
        showToastMessage(number, simSlot);
    }

    public void showToastMessage(String mask, int color) {
        // Passes mask and color straight to DialerUtils.placeCall (showNotice and onNumberAction
        // feed it a number and a SIM slot or action), hides the status line, and closes the
        // add-call pad 100 ms later.
        statusText.setVisibility(View.INVISIBLE);
        DialerUtils.placeCall(this, mask, color);
        uiHandler.postDelayed(this::hideAddCallDialpad, 100L);
    }

    public TextView simText;
    public ImageView blurredBackground;
    public View overlayView;
    public Space callActionsHorizontalGap1;
    public ImageButton closeBusinessInfoButton;
    public LinearLayout callEndedLabels;
    /**
     * Cleared the first time the ongoing layout shows, so the keypad opened while dialing is
     * closed once, on connect, and never again.
     */
    public boolean hideDtmfOnConnect = true;

    // Either swipe gestures on the background frame or a click on the reject button
    public final void bindOverlayTouch(final boolean swipe,
                                       final boolean dismiss) {
        // Does nothing until the views are bound. The target view is rejectCallButtonInCall,
        // reached here under its backgroundFrame name.
        if (rejectCallButtonInCall == null)
            return;

        if (swipe) {
            // Swipe mode replaces the view's touch listener; an up or left swipe ends the current
            // call, or with dismiss true opens the end-calls chooser.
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
            // Click mode makes the same choice between ending the current call and opening the
            // chooser.
            rejectCallButtonInCall.setOnClickListener(v -> onMuteToggle(dismiss, v));
        }
    }

    public final void applyThemeDefaults() {
        // Below Android 10, and for any explicit theme choice, nothing changes.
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
        // The saved colours are reset to the current night mode's defaults only when the saved
        // toolbar colour does not match that mode's primary colour.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            int themeColor = ContextCompat.getColor(this, R.color.colorPrimary);
            if (currentColor != themeColor) {
                AppSettings.applyDarkThemeDefaults(InCallScreenActivity.this);
            }
        } else if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            int themeColor = ContextCompat.getColor(this, R.color.theme_light_primary);
            if (currentColor != themeColor) {
                AppSettings.applyLightThemeDefaults(InCallScreenActivity.this);
            }
        }
    }

    public void showSpamCall(String phone) {
        // Null or empty numbers are ignored.
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        // blurredBackground is backgroundImage, so the spam picture replaces the theme picture
        // itself.
        blurredBackground.setImageDrawable(ContextCompat.getDrawable(InCallScreenActivity.this, R.drawable.in_call_spam_bg));
        if (contactAdapter != null) {
            contactAdapter.stop();
        }
        avatarImage.setImageDrawable(ContextCompat.getDrawable(InCallScreenActivity.this, R.drawable.alert_icon));
        String text = getString(R.string.spam_call);
        callerNameText2.setText(text);
        phoneNumber.setText(phone);
        phoneNumber.setVisibility(View.VISIBLE);
    }

    public final void showCallerInfo(CallInfo call, CallerInfo info) {
        // Contact: name and photo. No contact: a place name for the display name with the business
        // card, or else the display name itself. The SIM label is set in every case.
        avatarImage.setImageDrawable(null);

        if (info != null) {
            String name = info.getName();
            callerNameText2.setText(name);
            if (info.getPhoto() != null) {
                ((RequestBuilder) Glide.with(this.getApplicationContext()).load(info.getPhoto()).circleCrop()).into(avatarImage);
            }
        } else {
            // Looks the place up by displayName, where bindCallerInfo(CallInfo, CallerInfo) looks
            // it up by number.
            String businessName = PlacesManager.getPlaceNameFor(call.displayName);
            if (businessName != null) {
                callerNameText2.setText(businessName);
                showBusinessImage(avatarImage);
                businessExpandedContainer.setVisibility(View.GONE);
                businessCollapsedContainer.setVisibility(View.VISIBLE);
                businessInfoTitle.setText(businessName);
                positionFloatingLayout();
            } else {
                callerNameText2.setText(call.displayName);
            }
        }

        // The template receives the slot SimManager reports for the call's account.
        String simLabel = String.format(getString(R.string.sim), SimManager.getInstance(this).getSimSlot(call.accountHandle));
        simText.setText(simLabel);
    }

    @SuppressLint("PrivateApi")
    public final void connectBluetoothDevice(final BluetoothDevice device) {
        // Null devices are ignored. An unbonded device is only asked to bond; a bonded one gets a
        // background connect whose result goes to onBluetoothConnectResult. A SecurityException
        // clears the connecting flag.
        if (device == null) {
            return;
        }
        isBluetoothConnecting = true;
        try {
            showBluetoothProgress();
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                device.createBond();
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                TaskRunner tr = new TaskRunner();
                tr.execute(new BluetoothCallback(this), connected -> onBluetoothConnectResult(device, connected));
            }
        } catch (SecurityException e) {
            Logger.error(e);
            isBluetoothConnecting = false;
        }
    }

    public final void enableNoiseSuppression() {
        // Also the point where audioManager first gets its value.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setParameters("noise_suppression=auto;");
    }

    public final void dismissBluetoothProgress() {
        // Closes the progress dialog by the tag showBluetoothProgress gave it; no dialog means
        // nothing happens.
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag("bluetooth_progress_dialog");
            if (fragment instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) fragment).dismiss();
            }
        }
    }

    public final void updateStatusTextColor() {
        int color;
        LorbeRex theme = lorbeRex;
        // Light themes get the dark label colour; all others, including no theme, get 80% white.
        if (theme != null && theme.isWhiteBackground() != null && lorbeRex.isWhiteBackground()) {
            color = ContextCompat.getColor(this, R.color.theme_light_call_log_type_label_and_date);
        } else {
            color = ContextCompat.getColor(this, R.color.white_transparent_80);
        }
        if (statusText != null) {
            statusText.setTextColor(color);
        }
    }

    public final void stopRingtoneAndHide() {
        // Silences the ringer and hides buttonRowLayout, which is the SIM selection panel.
        callController.silenceRinger();
        buttonRowLayout.setVisibility(View.GONE);
        active = true;
    }

    public void showOngoingCallLayout(boolean second) {
        // second true is the on-hold variant: hold-mode button states instead of the full
        // controls.
        updateStatusTextColor();
        statusText.setVisibility(View.VISIBLE);
        actionRowLayout.setVisibility(View.VISIBLE);

        avatarBg.setVisibility(View.VISIBLE);
        conferenceRow.setVisibility(View.GONE);
        endConferenceLayout.setVisibility(View.GONE);
        conferenceLayout.setVisibility(View.GONE);
        // callActionsLayout is also actionRowLayout and bottomButtonsLayout (see findViews), so
        // hiding it here is undone by the bottomButtonsLayout call below and the row ends up
        // visible.
        callActionsLayout.setVisibility(View.GONE);

        bottomButtonsLayout.setVisibility(View.VISIBLE);

        backgroundImage.setVisibility(View.GONE);

        answerCommands.setVisibility(View.GONE);
        rejectCallButtonInCall.setVisibility(View.VISIBLE);
        // The record button follows the recording service's flag.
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

        // A hold tap remembered from before is used up here: the flag is cleared and the hold
        // button redrawn as off.
        if (isHoldPending) {
            isHoldPending = false;
            postHoldRefresh();
        }

        // Runs once per activity: the keypad is closed the first time a call reaches this layout.
        if (hideDtmfOnConnect) {
            hideDtmfOnConnect = false;
            if (dtmfShown) {
                hideDtmfLayout(false);
            }
        }

        scheduleHoldUpdate();
    }

    public void showIncomingCall(CallInfo call, int count) {
        // Ringing layout. count is the number of calls: with one, the answer swipe answers; with
        // more, it opens the choice between holding or ending what is already running.
        clearCallViewState();
        updateStatusTextColor();
        statusText.setVisibility(View.VISIBLE);

        bottomButtonsLayout.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.VISIBLE);
        answerCommands.setVisibility(View.VISIBLE);
        actionRowLayout.setVisibility(View.VISIBLE);
        avatarBg.setVisibility(View.VISIBLE);

        rejectCallButtonInCall.setVisibility(View.INVISIBLE);
        conferenceRow.setVisibility(View.GONE);
        // The same row was just made visible as actionRowLayout; this later call wins, so the row
        // stays hidden while ringing.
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
        hideBusinessContainers();
        // An up or left swipe on the in-call end view ends the call, or, with more than one call,
        // opens the end-calls chooser.
        bindOverlayTouch(true, (count > 1));

        if (count == 1) {
            // One call: decline buttons are bound and the answer button answers directly through
            // CallManager.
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
            // The decline buttons are rebound only while active is true; answering a waiting call
            // from this ring clears it.
            if (active) {
                setupCallButtons();
            }

            answerCallButton.setOnTouchListener(new CallAnswerTouchListener(this, answerCallButtonCircularReveal) {
                @Override
                public void onAnswerSwiped() {
                    // Two calls: the user picks hold or end for the first (call is the held call
                    // passed in). More calls: the conference hold-or-end choice.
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

        // Re-enables the answer button that setupTouchListener disabled.
        answerCallButton.setEnabled(true);

        pendingSpeakerToggle = false;
        pendingMuteToggle = false;
        pendingHoldToggle = false;
        pendingEndToggle = false;
    }

    public void showActiveCall(int count) {
        // Dialing layout; a count above one makes the end view open the chooser.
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

        hideBusinessContainers();

        // Mute, hold and add call stay disabled while dialing.
        showCallControls(true);

        bindOverlayTouch(false, (count > 1));

        scheduleHoldUpdate();

        pendingSpeakerToggle = false;
        pendingMuteToggle = false;
        pendingHoldToggle = false;
        pendingEndToggle = false;
    }

    public final String getCountryName(String number) {
        // ISO code from the number, country name in the app language. Any failure, including a
        // null code that the Locale constructor rejects, leaves "unknown".
        String result = getString(R.string.unknown);

        String code = PhoneNumberHelper.getCountryIso(this, number);
        try {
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
        // Integer division: 800 dp gives a factor of 1, and only screens of 1140 dp or more reach
        // 2.
        if (screenHeightDp > 570) {
            scaleFactor = (screenHeightDp / 570);
        }

        if (screenHeightDp > 570) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarBg.getLayoutParams();
            // From 571 dp up the avatar grows to 1.36 times its dimension times the factor, and
            // the image stays 4 dp smaller than its background.
            int avatarBgSize = (int) (AppUtils.getDimensionPx(res, R.dimen.in_call_avatar_bg_size) * scaleFactor * 1.36f);
            params.width = avatarBgSize;
            params.height = avatarBgSize;
            avatarBg.requestLayout();
            int avatarImgPx = avatarBgSize - (int) AppUtils.dpToPixels(res, 4);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
            params2.width = avatarImgPx;
            params2.height = avatarImgPx;
            avatarImage.requestLayout();
        }

        // Margins are fractions of the height in pixels. Example for 2340 px: top margin 35, main
        // bottom margin 29, keypad padding 70, row gap 40, last row margin 58.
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
        // callPosition is the keypad's full height: text height, its padding and margin, four
        // button rows, three gaps and the bottom margin. Example: with the numbers above, 70 + 70
        // + 3 × 40 + 58 = 318 px plus the dimensions.
        callPosition = (int) (AppUtils.getDimensionPx(res, R.dimen.dtmf_layout_text_height) + marginPx + marginPx
                + AppUtils.getDimensionPx(res, R.dimen.dtmf_layout_button_size) * 4.0f + rowMargin * 3 + margin2);

        int bottomMargin = (int) (0.01f * heightPx);
        int bottomPadding = (int) (0.035f * heightPx);
        int bottomButtonsMargin;
        // Above 570 dp the bottom margin and padding scale by the factor; for 2340 px at factor 1
        // they stay 23 and 81 px.
        if (screenHeightDp > 570) {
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
        // Above 570 dp the first gap grows to 1.5 times the scaled keypad margin (70 becomes 105
        // px) while the bottom space keeps the unscaled amount; below, both use the margin.
        if (screenHeightDp > 570) {
            bottomSpaceHeight = margin * scaleFactor;
            margin = (int) (bottomSpaceHeight * 1.5F);
        } else {
            bottomSpaceHeight = margin;
        }
        ((LinearLayout.LayoutParams) callActionsHorizontalGap1.getLayoutParams()).height = margin;
        callActionsHorizontalGap1.requestLayout();
        ((LinearLayout.LayoutParams) bottomSpace.getLayoutParams()).height = bottomSpaceHeight;
        bottomSpace.requestLayout();

        callEndedInfo.setPadding(
                callEndedInfo.getPaddingLeft(),
                bottomMargin,
                callEndedInfo.getPaddingRight(),
                (int) (heightPx * 0.05f)
        );
        callEndedInfo.requestLayout();

        ViewGroup.MarginLayoutParams recordedParams = (ViewGroup.MarginLayoutParams) callRecordedLayout.getLayoutParams();
        recordedParams.setMargins(recordedParams.getMarginStart(), mainLayoutBottomMargin, recordedParams.getMarginEnd(), recordedParams.bottomMargin);
        callRecordedLayout.requestLayout();
    }

    public final String getDisplayName(CallInfo call) {
        // Prefers the number, falls back to displayName when the number is null or empty, and
        // returns "unknown" for a null call.
        if (call == null) {
            return getString(R.string.unknown);
        }

        if (call.number == null || call.number.isEmpty()) {
            return call.displayName;
        }
        return call.number;
    }

    // Pads the layout for the system bars once a non-zero navigation bar inset has been seen
    public final void applyWindowInsets(int top, int bottom) {
        if (isNavbarPadded) {
            return;
        }
        // A zero inset does not latch, so each inset pass keeps reapplying until a navigation bar
        // inset is seen.
        if (bottom != 0) {
            isNavbarPadded = true;
        }
        // With a bottom inset, margins and the add-call holder padding clear the bars, and the
        // window is allowed to draw under them.
        if (bottom > 0) {
            applyBottomMargins(bottom);
            addCallFragmentHolder.setPadding(
                    0,
                    top,
                    0,
                    bottom);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
            // No navigation bar: the layout keeps only the status bar padding.
            applyBottomMargins(0);
            addCallFragmentHolder.setPadding(0, top, 0, 0);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        applyStatusBarForLorbeRex();
    }

    public final void showIncomingConferenceLayout() {
        // Two-call layout: the caller header and answer buttons hide, the two call panels and the
        // swap row show, and the end view opens the chooser.
        callActionsLayout.setVisibility(View.GONE);
        conferenceRow.setVisibility(View.GONE);
        avatarBg.setVisibility(View.GONE);
        actionRowLayout.setVisibility(View.GONE);
        // Hides the single-caller header and shows the second-call and on-hold panels.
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
        hideBusinessContainers();
        scheduleHoldUpdate();
    }

    public final void blurBackground() {
        Logger.debug("Blurring...");
        // Blurs the current picture and writes the result back into the same view
        // (blurredBackground is backgroundImage), at radius 25 and sampling 4, with a faint white
        // tint.
        Blurry.with(this)
                .radius(25).sampling(4).color(Color.argb(6, 255, 255, 255))
                .capture(backgroundImage).into(blurredBackground);
    }

    public final void setupConferenceButtons() {
        // Choice row for a call ringing beside a conference: hold the conference, end it, or
        // cancel.
        conferenceRow.setVisibility(View.VISIBLE);
        TextView answerAndHoldFirstCallButtonText = findViewById(R.id.answerAndHoldFirstCallButtonText);
        answerAndHoldFirstCallButtonText.setText(Html.fromHtml(
                String.format(
                        getString(R.string.put_on_hold),
                        getString(R.string.conference_call)
                )
        ));
        findViewById(R.id.answerAndHoldFirstCallButton).setOnClickListener(this::onAnswerAndHoldClick);
        ((TextView) findViewById(R.id.answerAndEndFirstCallButtonText))
                .setText(Html.fromHtml(getString(R.string.end_conference_call)));
        // Ending the conference goes through endAllCalls.
        findViewById(R.id.answerAndEndFirstCallButton).setOnClickListener(this::onEndConferenceClick);

        findViewById(R.id.answerCancelButton).setOnClickListener(this::onAnswerCancelClick);
    }

    public final void showSingleCallLayout() {
        // Used with a conference active and a call held: two-call panels, limited buttons, and no
        // adding to the conference.
        setSecondCallButtonStates();
        clearCallViews();
        bindOverlayTouch(false, false);

        endConferenceLayout.setVisibility(View.VISIBLE);
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        setViewEnabledWithAlpha(conferenceCallBtnAdd, false);
    }

    public FrameLayout sendMessageBtnCancelMessage;
    public FrameLayout sendMessageBtnSendMessage;
    public FrameLayout manualMergeCallIconBg;
    public ImageView conferenceCallSeeContactsArrow;
    public FrameLayout swapCallButtonIconBg;
    public ImageView simSlotIcon;
    public FrameLayout recordCallButtonBg;
    public ImageView callEndedCountryIcon;
    public LinearLayout speakerCallLayout;
    public RelativeLayout conferenceCall1Background;
    public ImageView manualMergeCallIcon;
    public RelativeLayout conferenceCall2Background;
    public ImageView swapCallButtonIcon;
    public LinearLayout secondCallLayout;
    public RelativeLayout conferenceCall3Background;
    public RelativeLayout conferenceCall4Background;
    public LinearLayout callDetailsLayout;
    public RelativeLayout secondCallDetailsAvatarBg;
    public TextView simSlotText;
    public LinearLayout secondCallDetailsLayout;
    public RelativeLayout onHoldCallDetailsAvatarBg;
    public ImageView rejectWithMessageButton;
    public LinearLayout onHoldCallDetailsLayout;
    public ImageView speakerCallIcon;
    public LinearLayout conferenceCallDetailsLayout;
    public ImageView muteCallIcon;
    public TextView speakerCallLabel;
    public Space callActionsHorizontalGap2;
    public TextView muteCallLabel;
    public ImageButton closeBusinessInfo;
    public TextView secondCallDetailsContactName;
    public TextView secondCallDetailsPhoneNumber;
    public RecyclerView conferenceCallList;
    public TextView secondCallDetailsCallDuration;
    public TextView onHoldCallDetailsContactName;
    public TextView onHoldCallDetailsPhoneNumber;
    public LinearLayout endCallsLayout;
    public LinearLayout simSlotLayout;
    public LinearLayout secondCallDetailsBg;
    public TextView callEndedDurationTitle;
    public LinearLayout onHoldCallDetailsBg;
    public TextView secondCallDetailsTitle;
    public LinearLayout recordCallButtonLayout;
    public LinearLayout recordCallButton;
    public TextView secondCallDetailsFirstLetter;
    public LinearLayout selectSimLayout;
    public TextView secondCallDetailsSecondLetter;
    public TextView onHoldCallDetailsFirstLetter;
    public TextView onHoldCallDetailsSecondLetter;
    public FrameLayout bluetoothCallIconBg;
    public TextView manualMergeCallText;
    public TextView swapCallButtonText;

    @Override
    public void findDtmfViews() {
        // The base views (keypad and its labels) are bound first; the rest here belong to the call
        // screen.
        super.findDtmfViews();

        answerCommands = findViewById(R.id.answer_commands);
        playerView = findViewById(R.id.player_view);
        callerNameText = findViewById(R.id.contactName);
        muteButtonLayout = findViewById(R.id.muteButtonLayout);
        addCallLayout = findViewById(R.id.addCallLayout);
        avatarImage = findViewById(R.id.avatarImageView);
        holdButtonLayout = findViewById(R.id.holdButtonLayout);
        dtmfButtonLayout = findViewById(R.id.dtmfButtonLayout);
        answerCallButton = findViewById(R.id.answerCallButton);
        rejectCallButton = findViewById(R.id.rejectCallButton);
        rejectCallButtonInCall = findViewById(R.id.rejectCallButtonInCall);
        simSlotText = findViewById(R.id.simSlotTextView);
        simSlotLayout = findViewById(R.id.simSlotLayout);
        speakerCallLayout = findViewById(R.id.speakerCallLayout);
        secondCallLayout = findViewById(R.id.secondCallLayout);
        callActionsLayout = findViewById(R.id.callActionsLayout);
        statusText = findViewById(R.id.callStatusTextView);
        bluetoothButtonLayout = findViewById(R.id.bluetoothButtonLayout);
        manualMergeCallButton = findViewById(R.id.manualMergeCallButton);
        manualMergeCallIconBg = findViewById(R.id.manualMergeCallButtonIconBg);
        manualMergeCallIcon = findViewById(R.id.manualMergeCallButtonIcon);
        manualMergeCallText = findViewById(R.id.manualMergeCallButtonText);
        backgroundImage = findViewById(R.id.call_background_img);
        rejectWithMessageButton = findViewById(R.id.rejectWithMessageButton);
        speakerCallIcon = findViewById(R.id.speakerCallIcon);
        muteCallIcon = findViewById(R.id.muteCallIcon);
        holdCallIcon = findViewById(R.id.holdCallIcon);
        bluetoothCallIcon = findViewById(R.id.bluetoothCallIcon);
        speakerCallIconBg = findViewById(R.id.speakerCallIconBg);
        muteCallIconBg = findViewById(R.id.muteCallIconBg);
        bluetoothCallIconBg = findViewById(R.id.bluetoothCallIconBg);
        holdCallIconBg = findViewById(R.id.holdCallIconBg);
        holdCallLabel = findViewById(R.id.holdCallLabel);
        bluetoothCallLabel = findViewById(R.id.bluetoothCallLabel);
        speakerCallLabel = findViewById(R.id.speakerCallLabel);
        muteCallLabel = findViewById(R.id.muteCallLabel);
        durationText = findViewById(R.id.durationTextView);
        answerCallButtonAnim1 = findViewById(R.id.answerCallButtonAnim1);
        answerCallButtonAnim2 = findViewById(R.id.answerCallButtonAnim2);
        rejectCallButtonAnim1 = findViewById(R.id.rejectCallButtonAnim1);
        rejectCallButtonAnim2 = findViewById(R.id.rejectCallButtonAnim2);
        answerCallButtonIcon = findViewById(R.id.answerCallButtonIcon);
        rejectCallButtonIcon = findViewById(R.id.rejectCallButtonIcon);
        avatarBg = findViewById(R.id.avatarBg);
        callDetailsLayout = findViewById(R.id.callDetailsLayout);
        secondCallDetailsLayout = findViewById(R.id.secondCallDetailsLayout);
        onHoldCallDetailsLayout = findViewById(R.id.onHoldCallDetailsLayout);
        secondCallDetailsContactName = findViewById(R.id.secondCallDetailsContactName);
        secondCallDetailsPhoneNumber = findViewById(R.id.secondCallDetailsPhoneNumber);
        secondCallDetailsAvatarImageView = findViewById(R.id.secondCallDetailsAvatarImageView);
        secondCallDetailsCallDuration = findViewById(R.id.secondCallDetailsCallDuration);
        secondCallDetailsTitle = findViewById(R.id.secondCallDetailsTitle);
        secondCallDetailsBg = findViewById(R.id.secondCallDetailsBg);
        secondCallDetailsAvatarBg = findViewById(R.id.secondCallDetailsAvatarBg);
        secondCallDetailsFirstLetter = findViewById(R.id.secondCallDetailsFirstLetter);
        secondCallDetailsSecondLetter = findViewById(R.id.secondCallDetailsSecondLetter);
        onHoldCallDetailsContactName = findViewById(R.id.onHoldCallDetailsContactName);
        onHoldCallDetailsPhoneNumber = findViewById(R.id.onHoldCallDetailsPhoneNumber);
        onHoldCallDetailsAvatarImageView = findViewById(R.id.onHoldCallDetailsAvatarImageView);
        onHoldCallDetailsTitle = findViewById(R.id.onHoldCallDetailsTitle);
        onHoldCallDetailsBg = findViewById(R.id.onHoldCallDetailsBg);
        onHoldCallDetailsAvatarBg = findViewById(R.id.onHoldCallDetailsAvatarBg);
        onHoldCallDetailsFirstLetter = findViewById(R.id.onHoldCallDetailsFirstLetter);
        onHoldCallDetailsSecondLetter = findViewById(R.id.onHoldCallDetailsSecondLetter);
        swapCallButton = findViewById(R.id.swapCallButton);
        swapCallButtonIconBg = findViewById(R.id.swapCallButtonIconBg);
        swapCallButtonIcon = findViewById(R.id.swapCallButtonIcon);
        swapCallButtonText = findViewById(R.id.swapCallButtonText);
        conferenceCallDetailsLayout = findViewById(R.id.conferenceCallDetailsLayout);
        conferenceCall1Background = findViewById(R.id.conferenceCall1AvatarBg);
        conferenceCall2Background = findViewById(R.id.conferenceCall2AvatarBg);
        conferenceCall3Background = findViewById(R.id.conferenceCall3AvatarBg);
        conferenceCall4Background = findViewById(R.id.conferenceCall4AvatarBg);
        conferenceCall1Letters = findViewById(R.id.conferenceCall1Letters);
        conferenceCall2Letters = findViewById(R.id.conferenceCall2Letters);
        conferenceCall3Letters = findViewById(R.id.conferenceCall3Letters);
        conferenceCall4Letters = findViewById(R.id.conferenceCall4Letters);
        conferenceCall1AvatarImageView = findViewById(R.id.conferenceCall1AvatarImageView);
        conferenceCall2AvatarImageView = findViewById(R.id.conferenceCall2AvatarImageView);
        conferenceCall3AvatarImageView = findViewById(R.id.conferenceCall3AvatarImageView);
        conferenceCall4AvatarImageView = findViewById(R.id.conferenceCall4AvatarImageView);
        conferenceCallSeeContacts = findViewById(R.id.conferenceCallSeeContacts);
        conferenceCallSeeContactsText = findViewById(R.id.conferenceCallSeeContactsText);
        conferenceCallSeeContactsArrow = findViewById(R.id.conferenceCallSeeContactsArrow);
        conferenceCallDuration = findViewById(R.id.conferenceCallDuration);
        conferenceCallList = findViewById(R.id.conferenceCallList);
        conferenceCallMainLayout = findViewById(R.id.conferenceCallMainLayout);
        conferenceCallMainLayoutTitle = findViewById(R.id.conferenceCallMainLayoutTitle);
        conferenceCallTitle = findViewById(R.id.conferenceCallTitle);
        conferenceCallButtons = findViewById(R.id.conferenceCallButtons);
        conferenceCallBtnClose = findViewById(R.id.conferenceCallBtnClose);
        conferenceCallBtnAdd = findViewById(R.id.conferenceCallBtnAdd);
        conferenceCall1FirstLetter = findViewById(R.id.conferenceCall1FirstLetter);
        conferenceCall1SecondLetter = findViewById(R.id.conferenceCall1SecondLetter);
        conferenceCall2FirstLetter = findViewById(R.id.conferenceCall2FirstLetter);
        conferenceCall2SecondLetter = findViewById(R.id.conferenceCall2SecondLetter);
        conferenceCall3FirstLetter = findViewById(R.id.conferenceCall3FirstLetter);
        conferenceCall3SecondLetter = findViewById(R.id.conferenceCall3SecondLetter);
        conferenceCall4FirstLetter = findViewById(R.id.conferenceCall4FirstLetter);
        conferenceCall4SecondLetter = findViewById(R.id.conferenceCall4SecondLetter);
        sendMessageLayout = findViewById(R.id.sendMessageLayout);
        defaultMessagesList = findViewById(R.id.defaultMessagesList);
        defaultMessagesLayout = findViewById(R.id.defaultMessagesLayout);
        customMessageEdit = findViewById(R.id.customMessageEdit);
        sendMessageBtnCancelMessage = findViewById(R.id.btnCancelMessage);
        sendMessageBtnSendMessage = findViewById(R.id.btnSendMessage);
        endCallsLayout = findViewById(R.id.endCallsLayout);
        endCallsList = findViewById(R.id.endCallsList);
        endCallsHorizontalLine = findViewById(R.id.endCallsHorizontalLine);
        callActionsHorizontalGap1 = findViewById(R.id.callActionsHorizontalGap1);
        callActionsHorizontalGap2 = findViewById(R.id.callActionsHorizontalGap2);
        phoneNumber = findViewById(R.id.phoneNumber);
        callEndedCommands = findViewById(R.id.callEndedCommands);
        callEndedMessageButton = findViewById(R.id.callEndedMessageButton);
        callEndedCallAgainButton = findViewById(R.id.callEndedCallAgainButton);
        callEndedMessageText = findViewById(R.id.callEndedMessageText);
        callEndedCallAgainText = findViewById(R.id.callEndedCallAgainText);
        callEndedInfo = findViewById(R.id.callEndedInfo);
        callEndedCountry = findViewById(R.id.callEndedCountry);
        callEndedCountryIconBg = findViewById(R.id.callEndedCountryIconBg);
        callEndedCountryIcon = findViewById(R.id.callEndedCountryIcon);
        callEndedCountryTitle = findViewById(R.id.callEndedCountryTitle);
        callEndedDurationIconBg = findViewById(R.id.callEndedDurationIconBg);
        callEndedDurationIcon = findViewById(R.id.callEndedDurationIcon);
        callEndedDurationTitle = findViewById(R.id.callEndedDurationTitle);
        businessCollapsedContainer = findViewById(R.id.business_collapsed_container);
        businessCollapsedContainerText = findViewById(R.id.business_collapsed_container_text);
        businessCollapsedContainerIcon = findViewById(R.id.business_collapsed_container_icon);
        businessExpandedContainer = findViewById(R.id.business_expanded_container);
        closeBusinessInfo = findViewById(R.id.close_business_info);
        businessInfoTitle = findViewById(R.id.business_info_title);
        callRecordedLayout = findViewById(R.id.callRecordedLayout);
        btnPlayRecording = findViewById(R.id.btnPlayRecording);
        simSlotIcon = findViewById(R.id.simSlotIcon);
        addCallIcon = findViewById(R.id.addCallIcon);
        addCallText = findViewById(R.id.addCallLabel);
        answerCallButtonCircularReveal = findViewById(R.id.answerCallButtonCircularReveal);
        recordCallButtonLayout = findViewById(R.id.recordCallButtonLayout);
        recordCallButton = findViewById(R.id.recordCallButton);
        recordCallButtonIcon = findViewById(R.id.recordCallButtonIcon);
        recordCallButtonBg = findViewById(R.id.recordCallButtonBg);
        recordCallText = findViewById(R.id.recordCallText);
        selectSimLayout = findViewById(R.id.selectSimLayout);
        selectSimList = findViewById(R.id.selectSimList);

        // Ad containers start hidden
        adParent = findViewById(R.id.ad_parent);
        adParent.setVisibility(View.GONE);
        adParentBanner = findViewById(R.id.ad_parent_banner);
        adParentBanner.setVisibility(View.GONE);
    }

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
    public LinearLayout holdLayout;
    public LinearLayout mergeLayout;
    public RelativeLayout messageComposerLayout;
    public LinearLayout durationLayout;
    public LinearLayout addCallGridLayout;
    public FrameLayout speakerButton;
    public TextView callStatusText;
    public LinearLayout overlayLayout;
    public EditText messageInput;
    public LinearLayout dialpadLayout;
    public View listScrollIndicator;
    public LinearLayout callControlsLayout;
    public LinearLayout extraControlsLayout;
    public ImageButton closeBusinessButton;
    public TextView callDurationText;
    public ClickableLinearLayout nativeAdLayout;
    public TextView infoText;
    public ClickableLinearLayout bannerAdLayout;
    public LinearLayout muteOnLayout;
    public RecyclerView messagesRecycler;
    public TextView subtitleText;
    public RecyclerView conferenceCallsRecycler;
    public LinearLayout footerLayout;
    public ExoPlayer exoPlayer;
    public TextView callerNumberText;
    public LinearLayout settingsLayout;
    public TextView callAgainText;
    public LinearLayout callEndedActionsLayout;
    public TextView callEndedActionText;
    public LinearLayout callEndedInfoLayout;
    public TextView callerLocationText;
    public LinearLayout businessCollapsedLayout;
    public LinearLayout businessExpandedLayout;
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
    /**
     * Handler for the one-second delay before the ringing pulses start.
     */
    public final Handler hideControlsHandler = new Handler();
    public boolean isSpeakerOn = false;
    public boolean holdActionReady = true;
    public boolean speakerStateManual = false;
    public boolean isOutgoingCall = true;
    /**
     * videoStopped stops initExoPlayer from building a new player after the call ended;
     * videoRestarted records that the theme video was prepared again instead.
     */
    public boolean videoStopped = false;
    public boolean videoRestarted = false;
    /**
     * extraPendingOnEnd and showExtraOnEnd meet callRecordedReceiver; adPendingOnEnd and
     * adLoadReady meet adLoadedReceiver. Whichever side comes first sets its flag, and the other
     * side clears it and shows the panel.
     */
    public boolean extraPendingOnEnd = false;
    public boolean showExtraOnEnd = false;
    public boolean adPendingOnEnd = false;
    public boolean adLoadReady = false;

    /**
     * Screen centre of the end-call view, measured once by the layout listener in bindDtmfLabels;
     * -1 until then.
     */
    public int endButtonCenterX = -1;

    public int endButtonCenterY = -1;
    /**
     * Guards showCallEnded so the ended screen is built once per call; showOutgoingCallDialog
     * clears it for the next call.
     */
    public boolean callEndHandled = false;
    public boolean pendingCallRefresh = false;

    // Audio route listeners
    public final AudioDeviceListener speakerStateListener = new AudioDeviceListener() {
        // speakerStateListener is registered and unregistered with proximityListener; any change
        // rereads the audio route.
        @Override
        public void onStateChanged() {
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public final AudioDeviceListener conferenceStateListener = new AudioDeviceListener() {
        @Override
        public void onStateChanged() {
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public final BroadcastReceiver placeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Binds the current place into the expanded business card.
            PlacesManager.bindPlaceView(getPlaceView(InCallScreenActivity.this), PlacesManager.getCurrentPlace());
        }
    };

    public final void showConferenceCallList() {

        // With calls present, the chooser lists every call that is not ringing and has a known
        // number. With none, the conference hold-or-end row is shown instead.
        if(callController.hasCalls()) {
            ArrayList<CallInfo> mergedCalls = new ArrayList<>();
            for (Call call : callController.getCalls()) {
                String number = NumberHelper.getNumber(call);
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

            // Over three entries the list is fixed at three rows plus two margins and scrolls,
            // with the divider shown. Example: five calls show three rows; three calls wrap to
            // their own height.
            if (mergedCalls.size() > 3) {
                Resources r = getResources();
                int itemHeight = (int) AppUtils.getDimensionPx(r, R.dimen.second_call_hold_first_call_layout_padding_top) +
                        (int) AppUtils.getDimensionPx(r, R.dimen.second_call_layout_padding_bottom) +
                        (int) AppUtils.getDimensionPx(r, R.dimen.second_call_hold_first_call_layout_icon_size);
                layoutParams.height = itemHeight * 3 + ((int) AppUtils.getDimensionPx(r, R.dimen.default_margin) * 2);

                conferenceCallsRecycler.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                listScrollIndicator.setVisibility(View.VISIBLE);
            } else {
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                conferenceCallsRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
                listScrollIndicator.setVisibility(View.GONE);
            }

            conferenceCallsRecycler.requestLayout();

            endCallsLayout.setVisibility(View.VISIBLE);
            // End-all ends every call; cancel hides the chooser and restores the header and
            // controls.
            findViewById(R.id.endAllCallsButton).setOnClickListener(v -> onEndCallClicked(v));
            findViewById(R.id.endCallsCancelButton).setOnClickListener(v -> onEndCallsCancelClicked(v));
        }else {
            setupConferenceButtons();
        }

    }

    public final void switchCalls(CallInfo rightCallInfo, CallInfo leftCallInfo) {
        // rightCallInfo is the active call for the second-call panel and leftCallInfo the held one
        // for the on-hold panel. The theme video stops while two calls show.
        Player player = this.exoPlayer;
        if (player != null) player.stop();

        showIncomingConferenceLayout();

        // Load information of an ongoing call
        bindSecondCall(rightCallInfo);

        // Load information of a holding call
        showOnHoldCallDetails(leftCallInfo);
    }

    public final void setHoldState(boolean isHold) {
        // Holds the active call or resumes the held one, then marks the hold action as ready
        // again.
        if (isHold) {
            callController.holdCall(callController.getActiveCall());
        } else {
            callController.unholdCall(callController.getHeldCall());
        }
        holdActionReady = true;

    }

    public final void showHeldCall(CallInfo callInfo, int callDirection) {
        // callDirection here carries the conference participant count, which the on-hold panel
        // shows.
        Player player = this.exoPlayer;
        if (player != null) player.stop();

        showIncomingConferenceLayout();
        // Load information of an held call
        bindSecondCall(callInfo);

        // Load information of a conference call
        showConferenceHoldDetails(callDirection);
    }

    public final void hideBusinessContainers() {
        businessCollapsedLayout.setVisibility(View.GONE);
        businessExpandedLayout.setVisibility(View.GONE);
    }

    public final void showCallerCard(CallInfo selectedCall) {
        // Single active call: stops the video, shows the full controls and starts the contact
        // lookup.
        Player player = this.exoPlayer;
        if (player != null) player.stop();

        showOngoingCallLayout(false);
        loadCallerInfo(selectedCall, false, 1);
    }

    public final void setupCallListeners() {
        // Below Android 12, or with the Bluetooth permissions, the screen registers for route and
        // Bluetooth callbacks, loads the current Bluetooth state for the button, and starts the
        // audio listeners.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || CallStateManager.getInstance().hasBluetoothPermissions(InCallScreenActivity.this)) {
            CallStateManager.getInstance().register(InCallScreenActivity.this);
            CallStateManager.getInstance().addBluetoothCallback(InCallScreenActivity.this);
            new TaskRunner().execute(new BluetoothStateLoader(this), result -> onBluetoothStateLoaded(result));
            registerAudioListeners();
        }
    }

    public final void showBluetoothProgress() {
        FragmentManager fm = getSupportFragmentManager();
        // Only one progress dialog at a time, found by tag. An IllegalStateException from showing
        // it after the state was saved is ignored.
        if (fm != null && fm.findFragmentByTag("bluetooth_progress_dialog") == null) {
            try {
                ProgressDialogFragment.newInstance(0, R.string.please_wait, true, false)
                        .show(fm, "bluetooth_progress_dialog");
            } catch (IllegalStateException fmae) {
                // ignore, if we cannot commit the fragment
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    public final void initExoPlayer() {

        // Builds the looping theme video only for video themes, and never once videoStopped is
        // set. Other themes hide the player view and keep the still picture.
        Timber.d("Exo player THEME: %s", lorbeRex.toString());

        // If the theme has video enable exoplayer
        if (lorbeRex.getType().intValue() == MediaType.VIDEO.getValue() && !videoStopped) {
            Timber.d("Exo player INIT");
            backgroundImage.setVisibility(View.VISIBLE);
            // Minimum and maximum buffer 50 s, 1.5 s buffered before playback starts, 5 s after a
            // rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(50000, 50000, 1500, 5000).build();

            // Above API 32 the track selector does not limit audio channels to what the device
            // reports; a failure building the player is logged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                try {
                    DefaultTrackSelector.Parameters params = new DefaultTrackSelector.Parameters.Builder(this).setConstrainAudioChannelCountToDeviceCapabilities(false).build();

                    DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
                    trackSelector.setParameters(params);

                    exoPlayer = new ExoPlayer.Builder(this).setLoadControl(loadControl).setTrackSelector(trackSelector).build();
                } catch (Exception e) {
                    Timber.e(e);
                }
            } else {
                exoPlayer = new ExoPlayer.Builder(this).setLoadControl(loadControl).build();
            }

            playerView.setUseController(false);
            playerView.setResizeMode(4);
            playerView.setPlayer(exoPlayer);

            // LoopingMediaSource repeats the source without end; PlayerListener shows and hides
            // the cover image around playback.
            LoopingMediaSource playerSource = new LoopingMediaSource(createThemedResource());
            exoPlayer.setMediaSource(playerSource);
            exoPlayer.addListener(new PlayerListener());
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.prepare();
        } else {
            // otherwise load image
            playerView.setVisibility(View.GONE);
            Timber.d("Exo player NOT Initialized - theme is not video enabled");
        }
    }

    public final void showBlurredBackground() {
        Timber.d("showBlurredView...");
        try {
            backgroundImage.setVisibility(View.VISIBLE);
            // The blur runs 50 ms after the picture is made visible.
            backgroundImage.postDelayed(() -> blurBackground(), 50L);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public final void keepScreenOnAboveLock() {
        // FLAG_DISMISS_KEYGUARD and FLAG_KEEP_SCREEN_ON are added on every version; turning the
        // screen on and showing over the lock use the activity methods from API 27 and window
        // flags before.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    public final void showConferenceCall(CallInfo activeCallInfo, int activeCallHeldStatus, List<Call> conferenceCallsList) {
        // Conference active with another call held: conference slots, the held call in the on-hold
        // panel, and reduced buttons.
        Player player = this.exoPlayer;
        if (player != null) player.stop();
        // Load two call layouts of ongoing call and conference
        updateConferenceLayout(activeCallHeldStatus, conferenceCallsList);
        // Load details of the waiting call
        showOnHoldCallDetails(activeCallInfo);
        showSingleCallLayout();

    }

    public final void showConferenceWithHold(int callDirection, List<Call> conferenceCallsList) {
        // Conference alone: the background is blurred, the slots filled and the conference
        // controls shown. callDirection is the number of calls to scan.
        Player player = this.exoPlayer;
        if (player != null) player.stop();
        showBlurredBackground();
        updateConferenceLayout(callDirection, conferenceCallsList);
        showConferenceCallLayout();

    }

    @SuppressLint("SetTextI18n")
    public final void showConferenceCallLayout() {
        // Closes the add-call pad first so it does not cover the conference layout.
        hideAddCallDialpad();

        // Hide the add call grid layout
        addCallGridLayout.setVisibility(View.GONE);

        overlayLayout.setVisibility(View.GONE);
        callEndedLayout.setVisibility(View.GONE);

        // Show conference call icon
        avatarImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.conference_call_end_avatar_image));

        // Display "Conference call" instead of duration
        durationLayout.setVisibility(View.GONE);
        callerNameText.setText(getString(R.string.conference_call));

        // isHoldShown, latched once a call was seen holding, picks the hold-mode button states.
        if (isHoldShown) {
            setHoldButtonStates();
        } else {
            showCallControls(false);
        }
        speakerButton.setVisibility(View.GONE);
        pulseAnimationLayout.setVisibility(View.GONE);

        callControlsLayout.setVisibility(View.VISIBLE);
        recordFrame.setVisibility(View.VISIBLE);
        setRecordingState(RecordService.recording);
        recordingControlsLayout.setVisibility(View.VISIBLE);

        quickMessagesLayout.setVisibility(View.GONE);
        refreshCallActions();

        bindOverlayTouch(false, false);
        hideBusinessContainers();
        // Hold is enabled here whatever the branch above chose, and its redraw follows 250 ms
        // later.
        setViewEnabledWithAlpha(holdButtonLayout, true);
        postHoldRefresh();

    }

    @SuppressLint("SetTextI18n")
    public final synchronized void showCallEnded(CallInfo callInfo) {
        // synchronized together with callEndHandled: the ended screen is built once per call even
        // when several passes report CALL_ENDED.
        if (callEndHandled) {
            return;
        }
        callEndHandled = true;

        // Releases what the call held: lock-screen flags, the wake lock and the audio listeners;
        // the floating overlay is hidden.
        clearLockScreenFlags();
        releaseWakeLock();
        unregisterAudioListeners();
        CallOverlayService.hide(this);

        // callControlsLayout, settingsLayout and callButtonsLayout all name callActionsLayout; the
        // last setting, GONE, is what holds.
        callControlsLayout.setVisibility(View.GONE);
        callEndedLayout.setVisibility(View.VISIBLE);

        // Hide settings button on call end
        settingsLayout.setVisibility(View.INVISIBLE);

        // Show call duration on call end
        durationLayout.setVisibility(View.VISIBLE);
        // Hide Dtmf on call end
        View dtmfLayout2 = findViewById(R.id.dtmfLayout2);
        // The keypad is closed without animation if it was open.
        if (dtmfLayout2.getVisibility() == View.VISIBLE) {
            hideDtmfLayout(false);
        }
        // Show exact duration
        if (callInfo != null) {
            // A zero connect time means the call never connected and shows 0s; otherwise the
            // length runs up to now. Example: connected 90,000 ms ago formats 90000.
            if (callInfo.connectTimeMillis == 0L) {
                callDurationText.setText("0s");
            } else {
                long currentTime = new Date().getTime();
                callDurationText.setText(DateFormatter.format(Long.valueOf(currentTime - callInfo.connectTimeMillis)));
            }
        }
        // Show call ended title
        callStatusText.setText(getString(R.string.call_ended));
        callStatusText.setTextColor(ContextCompat.getColor(this, R.color.storage_capacity_progress_full));
        callStatusText.setVisibility(View.VISIBLE);
        // The title blinks in the ended colour.
        blinkView(callStatusText);

        pulseAnimationLayout.setVisibility(View.GONE);
        recordFrame.setVisibility(View.INVISIBLE);
        speakerButton.setVisibility(View.GONE);
        refreshCallActions();
        callButtonsLayout.setVisibility(View.GONE);
        recordingControlsLayout.setVisibility(View.GONE);

        setRecordingState(false);
        quickMessagesLayout.setVisibility(View.GONE);

        if (callInfo != null) {
            // The number line appears only when the name shown differs from displayName and is not
            // the conference title. Example: name "Ana" with displayName "+15550100" shows the
            // number; a name equal to displayName hides it.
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

            // The ended-call actions are bound only for a known call: messageActionFrame and
            // addFrameActionFrame open an SMS, while callAgainText and callEndedActionText redial
            // through showNotice.
            messageActionFrame.setOnClickListener(view -> onSendSmsClick(callInfo, view));
            callAgainText.setOnClickListener(view -> onSimSelectClick(callInfo, view));
            addFrameActionFrame.setOnClickListener(view -> onSendSmsAltClick(callInfo, view));
            callEndedActionText.setOnClickListener(view -> onSimSelectAltClick(callInfo, view));
        }

        callEndedActionsLayout.setVisibility(View.VISIBLE);
        callEndedInfoLayout.setVisibility(View.VISIBLE);

        // Recording already saved: the panel shows now on screens of 790 dp or more, or for
        // premium. Otherwise the wait is marked so callRecordedReceiver shows it.
        if (showExtraOnEnd) {

            showExtraOnEnd = false;

            if (AppUtils.getScreenSizeDp(this).y >= 790 || AppPreferences.getInstance().isPremiumSubscription()) {
                callEndedExtraLayout.setVisibility(View.VISIBLE);
            }
        } else {
            extraPendingOnEnd = true;
        }

        // A custom theme's video is prepared again to keep playing behind the ended screen; the
        // default theme, or no player, stops playback and blocks a new player.
        if (this.exoPlayer != null && !ThemeManager.getInstance().isDefaultTheme(lorbeRex)) {
            this.exoPlayer.prepare();
            videoRestarted = true;
        } else {
            Player player = this.exoPlayer;
            if (player != null) player.stop();
            videoStopped = true;
        }
        callController.notifyCallEnded();

        callTimerTicks = 0;
        holdTimerTicks = 0;

        // Ad already loaded: show it now; otherwise adLoadedReceiver will when it arrives.
        if (adLoadReady) {
            adLoadReady = false;
            loadCallAds();
        } else {
            adPendingOnEnd = true;
        }
    }

    // Displays call information whenever the call is put on hold
    public final void showHoldingCall(CallInfo callInfo) {
        // Hold layout. The first time a holding call is seen, isHoldShown latches and the speaker
        // button is redrawn.
        showOngoingCallLayout(true);

        if (callInfo.state == CallInfo.CallState.HOLDING && !isHoldShown) {
            isHoldShown = true;
            scheduleHoldUpdate();
        }
        loadCallerInfo(callInfo, false, 1);
    }

    public final void showIncomingCallDialog(CallInfo lastInCall, CallInfo inConferenceCall, int callDirection) {
        // lastInCall is the ringing call, inConferenceCall the held one (may be null),
        // callDirection the call count. The name shows at once and the contact lookup follows.
        Timber.d("showIncomingCallDialog entered");
        hideAddCallDialpad();

        bindCallerInfo(lastInCall);
        callStatusText.setText(getString(R.string.incoming_call));
        showIncomingCall(inConferenceCall, callDirection);
        loadCallerInfo(lastInCall, true, callDirection);
        keepScreenOnAboveLock();
        // From Android 12 each incoming call asks for the Bluetooth permissions again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothPermissions();
        }
        setupCallListeners();

        // Answer and reject pulses start one second after the ringing layout is shown.
        hideControlsHandler.postDelayed(() -> onIncomingRinging(), 1000L);
    }

    public final void loadCallAds() {
        // No ads for premium users or when after-call ads are turned off.
        if (AppPreferences.getInstance().isPremiumSubscription() || !AppPreferences.getInstance().getShowAftercallAds()) return;
        // On screens of 673 dp or less, a caller name on more than one line hides the ended-call
        // info.
        if (AppUtils.getScreenSizeDp(this).y <= 673 && callerNameText.getLineCount() > 1) {
            callEndedInfoLayout.setVisibility(View.GONE);
        }

        View call_details_top_pusher = findViewById(R.id.call_details_pusher);

        // A ready ad hides the spacer and goes into the banner or native container by its type;
        // any type other than "banner" counts as native.
        if (InAppAdManager.getInstance().isReady()) {
            call_details_top_pusher.setVisibility(View.GONE);
            String adType = InAppAdManager.getInstance().getAdType();
            Timber.d("loadBannerAd - Ad type: %s", adType);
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
            // Both containers block clicks for the after-call timeout; failures are logged.
            nativeAdLayout.setBlockClicks(AppPreferences.getInstance().getAfterCallAdsTimeout());
            bannerAdLayout.setBlockClicks(AppPreferences.getInstance().getAfterCallAdsTimeout());
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    public final void showOutgoingCallDialog(CallInfo lastOutCall, int callDirection) {
        Timber.d("showOutgoingCallDialog entered");
        // A new call resets the ended-screen guard so its own end is handled.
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
        // Measures the end-call view's screen centre once, after the first layout pass, then
        // removes the listener.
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

        // Swiping the end view, through either callback, clears any selection in CallManager and
        // ends the current call.
        swipeEndCallFrame.setOnTouchListener(new CallAnswerTouchListener(this, swipeTargetFrame) {
            @Override
            public void onAnswerSwiped() {
                callController.clearSelection();
                onSwipeEndCall(InCallScreenActivity.this);
                refreshCallActions();
            }

            @Override
            public void onAnswerCancelled() {
                callController.clearSelection();
                onSwipeEndCall(InCallScreenActivity.this);
                refreshCallActions();
            }
        });
        swipeEndCallFrame.setEnabled(true);

        // Manually merge calls
        mergeLayout.setOnClickListener(this::onConferenceMergeClick);
        bindOverlayTouch(false, false);

        // keypadLayout and dialpadLayout are both dtmfButtonLayout, and holdToggleLayout is the
        // swap button, so the swap button toggles hold here.
        keypadLayout.setOnClickListener(this::onDialpadClick);
        holdToggleLayout.setOnClickListener(this::onHoldPendingClick);
        bluetoothLayout.setOnClickListener(this::onBluetoothClick);
        speakerButton.setOnClickListener(this::onSpeakerClick);

        // Message sending
        messageInput.addTextChangedListener(messageTextWatcher);
        cancelMessageFrame.setOnClickListener(this::onCallOptionsCloseClick);
        sendMessageFrame.setOnClickListener(this::onSendMessageClick);
        // Send starts disabled; messageTextWatcher and onConferenceNumberClicked enable it.
        setViewEnabledWithAlpha(sendMessageFrame, false);

        // On call buttons
        muteLayout.setOnClickListener(this::onMuteButtonClick);
        addCallLayout.setOnClickListener(this::onAddCallClick);
        // holdLayout and holdButtonLayout are the same view, so the later binding replaces the
        // earlier one with the same handler.
        holdLayout.setOnClickListener(this::onHoldPendingClick);
        dialpadLayout.setOnClickListener(this::onDialpadClick);
        // The layout has one mute button (its row and its circle): each tap toggles the mute.
        muteOnLayout.setOnClickListener(this::onMuteButtonClick);
        muteOffFrame.setOnClickListener(this::onMuteButtonClick);
        holdButtonLayout.setOnClickListener(this::onHoldPendingClick);

        businessCollapsedLayout.setOnClickListener(this::onBusinessExpandClick);
        closeBusinessButton.setOnClickListener(this::onBusinessCollapseClick);

        playRecordingLayout.setOnClickListener(this::onRecordingsClick);

        extraActionLayout.setOnClickListener(this::onRecordClick);

    }

    public final void loadTheme(Context context) {
        Timber.d("Load theme");
        // Falls back to the saved theme when the launch intent carried none.
        if (lorbeRex == null) {
            Timber.d("Load theme - Theme is NULL");
            lorbeRex = ThemePrefs.getSavedTheme(context);
        }
        final View rootView = getWindow().getDecorView();
        // System bar insets reach onApplyWindowInsets from here on.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> onApplyWindowInsets(view, insets));
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String imageUri = lorbeRex.getImageUri();
        // The default theme loads its image URI with no disk caching.
        if (lorbeRex.isDefaulTheme()) {
            BaseRequestOptions<?> options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(getApplicationContext())
                    .load(imageUri).apply(options.centerCrop())
                    .into(backgroundImage);
        } else {
            File imageFile = ThemeManager.getInstance().getImageFile(this, lorbeRex);
            BaseRequestOptions<?> options;
            // Custom themes use the downloaded image file when it exists, without cache; otherwise
            // the thumbnail URI, with its source data cached on disk.
            if (!imageFile.exists()) {
                options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
            } else {
                options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            Glide.with(getApplicationContext())
                    .load((!imageFile.exists()) ? lorbeRex.getThumbUri() : imageFile).apply(options.centerCrop())
                    .into(backgroundImage);
        }
        applyThemeColors();

    }

    public FrameLayout speakersIconBg;
    public ImageView secondCallAvatarImage;
    public FrameLayout holdIconBg;
    public FrameLayout muteIconBg;
    public FrameLayout numberPadIconBg;
    public FrameLayout recordIconBg;
    public FrameLayout addFrame;
    public ImageView recordImage;
    public TextView secondCallNameText;
    public TextView secondCallInfoText;
    public RecyclerView simSelectionList;
    public LinearLayout conferenceDetailsLayout;
    public LinearLayout conferenceListLayout;
    public LinearLayout callChooserLayout;
    public TextView recordLabelText;
    public LinearLayout simSelectionLayout;
    public boolean activeCallBound = false;
    public boolean extraControlsShown = false;
    public boolean simCallPending = false;
    public boolean adPending = false;
    /**
     * The same instance as callController, both set in onCreate.
     */
    public CallManager callManager;

    public final BluetoothStateListener proximityListener = new BluetoothStateListener() {
        @Override
        public void onStateChanged() {
            // Registered and unregistered together with speakerStateListener; any change rereads
            // the audio route.
            applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public BroadcastReceiver phoneNumberResolvedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent as spam_detected_broadcast; the number comes from phone_number_key.
            Logger.debug("Spam received enter");
            String phoneNumber = intent.getStringExtra("phone_number_key");
            showSpamCall(phoneNumber);
        }
    };

    public final BroadcastReceiver speakerRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent as refresh_speaker_state_broadcast; the speaker button is redrawn 250 ms later.
            Logger.debug("Speaker state refresh message received!");
            scheduleHoldUpdateStatic(InCallScreenActivity.this);
        }
    };

    public final BroadcastReceiver phoneNumberDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent with PlacesManager.ACTION_DETAILS_CHANGED; fills the expanded business card.
            PlacesManager.bindPlaceView(getPlaceLayout(InCallScreenActivity.this), PlacesManager.getCurrentPlace());
        }
    };

    /**
     * The receiver reads RecordService.recording when the broadcast arrives, not any intent
     * extras, so the button always follows the service's current flag.
     */
    public final BroadcastReceiver callRecordingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call recording active message received!");
            setRecordingState(RecordService.recording);
        }
    };

    public final void showSimSelection(Call call, CallInfo callInfo) {
        // Shows the SIM sheet for a call waiting for an account. The name is painted now and the
        // contact lookup fills in the rest; ads are hidden.
        bindCallerInfo(callInfo);
        hideAds();
        // The button row is made invisible, not gone, so it keeps its space while the SIM
        // sheet is open.
        buttonRowLayout.setVisibility(View.INVISIBLE);
        new TaskRunner().execute(new ContactInfoLoader(this, callInfo.number),
                callerInfo -> bindCallerInfo(callInfo, callerInfo));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        simSelectionList.setLayoutManager(manager);
        simSelectionList.setAdapter(new SimSelectAdapter(this, this));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) simSelectionList.getLayoutParams();
        // With more than three SIMs the list is limited to three rows and scrolls
        if (SimManager.getInstance(this).getSimCount() > 3) {
            // Over three SIMs the list shows three rows plus two margins and scrolls.
            Resources resources = getResources();
            layoutParams.height = ((int) AppUtils.getDimensionPx(resources,
                    R.dimen.second_call_hold_first_call_layout_padding_top)
                    + (int) AppUtils.getDimensionPx(resources,
                    R.dimen.second_call_layout_padding_bottom)
                    + (int) AppUtils.getDimensionPx(resources,
                    R.dimen.sim_card_icon_height)) * 3
                    + (int) AppUtils.getDimensionPx(resources,
                    R.dimen.default_margin) * 2;
            simSelectionList.setOverScrollMode(0);
        } else {
            layoutParams.height = -2;
            simSelectionList.setOverScrollMode(2);
        }
        simSelectionList.requestLayout();
        simSelectionLayout.setVisibility(View.VISIBLE);
        // Cancel drops the waiting call.
        findViewById(R.id.selectSimCancelButton)
                .setOnClickListener(view -> onSimSelectionCancelled(call, view));
        // Remembered so onClick can read its number and disconnect it.
        activeCall = call;
    }

    public final boolean callWithSelectedSim(SimSelectAdapter.SimViewHolder holder, String number) {
        // Unknown or null numbers are not redialed. The slot is the row position plus one, so the
        // first row calls from slot 1. A detached row (position -1) places nothing. Returns true
        // only when a call was handed on.
        if (number != null
                && !number.equals(getString(R.string.unknown))) {
            try {
                int bindingAdapterPosition = holder.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    int simSlot = bindingAdapterPosition + 1;
                    // When the helper reports that assisted dialing was shown, no call is placed
                    // here and the SIM sheet closes a second later; otherwise the call goes out on
                    // the chosen slot.
                    if (AssistedDialingHelper.showAssistedDialingIfNeeded(this, supportFragmentManager, number, simSlot)) {
                        handler.postDelayed(() -> onSimCallPlaced(), 1000L);
                    } else {
                        DialerUtils.placeCall(this, number, simSlot);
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
        // Runs once per activity.
        if (activeCallBound) {
            return;
        }
        activeCallBound = true;
        bindCallerInfo(new CallInfo(callManager.getActiveCall()));
    }

    public void restoreMainUi() {
        showCallHeader();
        showCallControls(false);
    }

    public final void hideAds() {
        adParent.setVisibility(View.GONE);
        adParentBanner.setVisibility(View.GONE);
    }

    @Override
    public void onAttachedToWindow() {
        setupScreenFlags();
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost panel first, in this order: quick replies, conference details,
        // end-calls chooser, SIM sheet, add-call pad, keypad, extra controls.
        if (defaultMessagesLayout.getVisibility() == View.VISIBLE) {
            defaultMessagesLayout.setVisibility(View.GONE);
            restoreMainUi();
            return;
        }
        if (conferenceDetailsLayout.getVisibility() == View.VISIBLE) {
            conferenceDetailsLayout.setVisibility(View.GONE);
            restoreMainUi();
            return;
        }
        if (callChooserLayout.getVisibility() == View.VISIBLE) {
            callChooserLayout.setVisibility(View.GONE);
            restoreMainUi();
            return;
        }
        // Backing out of the SIM sheet drops the call that was waiting for a SIM.
        if (simSelectionLayout.getVisibility() == View.VISIBLE) {
            simSelectionLayout.setVisibility(View.GONE);
            callManager.disconnectCall(activeCall);
            return;
        }
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AddCallDialpadFragment");
            if (fragment instanceof DialpadFragment) {
                DialpadFragment dialpadFragment = (DialpadFragment) fragment;
                // When the list is showing and the pad itself is hidden, back brings the pad
                // back instead of leaving.
                if (dialpadFragment.getDialpadContainer() != null && dialpadFragment.getDialpadContainer().getVisibility() == View.VISIBLE
                        && dialpadFragment.getShowDialpadButton() != null
                        && dialpadFragment.getShowDialpadButton().getVisibility() == View.INVISIBLE) {
                    dialpadFragment.setDialpadDismissedFlag(true);
                    dialpadFragment.hideDialpadContainer(true);
                    dialpadFragment.showShowDialpadButton();
                    return;
                }
                // An empty search closes the pad; otherwise the pad handles back itself, and
                // closes when it does not.
                if (dialpadFragment.isSearchBoxEmpty()) {
                    hideAddCallDialpad();
                    return;
                }
                if (dialpadFragment.handleBack()) {
                    return;
                }
                hideAddCallDialpad();
                return;
            }
            if (dtmfLayout.getVisibility() == View.VISIBLE) {
                hideDtmfLayout(true);
                return;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        if (bottomControls.getVisibility() == View.VISIBLE && extraControlsShown) {
            setExtraControlsVisible(false);
            return;
        }
        // Only when no panel was open does the default back run.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        try {
            // Rows put different objects in their tags: a message or number row, a call state for
            // a chosen call, a Call to disconnect, or a SIM row.
            Object tag = view.getTag();
            if (tag instanceof NumberListAdapter.ItemViewHolder) {
                onConferenceNumberClicked((NumberListAdapter.ItemViewHolder) tag);
            } else if (tag instanceof CallInfo.CallState) {
                // A chosen call state goes to CallManager; the chooser closes and active is set
                // back to true.
                callManager.onStateChanged((CallInfo.CallState) tag);
                callChooserLayout.setVisibility(View.GONE);
                active = true;
            } else if (tag instanceof Call) {
                callManager.disconnectCall((Call) tag);
            } else if (tag instanceof SimSelectAdapter.SimViewHolder) {
                // The number is read before the call is dropped; simCallPending marks the redial
                // and is cleared when no call is placed.
                String number = NumberHelper.getNumber(activeCall);
                simCallPending = true;
                callManager.disconnectCall(activeCall);
                if (!callWithSelectedSim((SimSelectAdapter.SimViewHolder) tag, number)) {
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
        // Locks the orientation on every version except API 26 (see the lint suppression).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(1);
        }
        Context applicationContext = getApplicationContext();
        callManager = CallManager.getInstance(applicationContext);
        // callController, used throughout, is the same CallManager.
        callController = callManager;
        setupWindow();
        initWindowFlags();
        // A failed inflate logs and finishes; nothing after it could work without views.
        try {
            setContentView(R.layout.activity_call);
        } catch (Throwable e) {
            Logger.error(e);
            finish();
            return;
        }
        // Views must be bound before any of the steps below.
        findViews();
        setupBackground();
        Bundle extras = getIntent().getExtras();
        // The theme from the launch intent, if any; loadTheme fills in the saved one otherwise.
        if (extras != null) {
            Parcelable parcelable = extras.getParcelable("call_theme_key");
            if (parcelable != null) {
                lorbeRex = (LorbeRex) Parcels.unwrap(parcelable);
            }
        }
        setupClickListeners();
        setupButtons();
        updateCallViews();
        // The wake lock taken for the call; showCallEnded and onDestroy release it.
        acquireWakeLock();
        // Starts observing the call list; the first pass arrives through LiveData.
        initCallState();
        registerStateReceivers();
        // These three receivers take app-wide broadcasts through registerAppReceiver; the six
        // below use LocalBroadcastManager.
        registerAppReceiver(placesReceiver, app.places.PlacesManager.ACTION_PLACE_CHANGED);
        registerAppReceiver(phoneNumberResolvedReceiver, "spam_detected_broadcast");
        registerAppReceiver(phoneNumberDetailsReceiver, app.places.PlacesManager.ACTION_DETAILS_CHANGED);
        LocalBroadcastManager.getInstance(this).registerReceiver(conferenceEndedReceiver, new IntentFilter("conference_call_ended_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(callRecordedReceiver, new IntentFilter("call_recorded_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(callRecordingReceiver, new IntentFilter("call_recording_active_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(callUnholdReceiver, new IntentFilter("call_unhold_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(callAnswerReceiver, new IntentFilter("call_answer_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(adLoadedReceiver, new IntentFilter("ad_loaded_broadcast"));
        // Duration ticks start now and repeat every 500 ms.
        startPolling();
        initAudioState(applicationContext);
        // Non-premium users with in-call ads enabled get a fresh ad load.
        if (!AppPreferences.getInstance(this).isPremium() && AppPreferences.getInstance().isInCallAdEnabled()) {
            InAppAdManager.getInstance().reset();
            InAppAdManager.getInstance().loadAd(this);
        }
    }

    /**
     * The app's own broadcasts: from API 33 a receiver registered in code must say that other
     * apps may not send to it.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the duration ticks.
        timer.cancel();
        // One try covers all unregistrations: the first failure skips the rest of the block, while
        // the steps after the catch still run.
        try {
            releaseAudioListeners();
            unregisterStateReceivers();
            unregisterReceiver(placesReceiver);
            unregisterReceiver(phoneNumberResolvedReceiver);
            unregisterReceiver(phoneNumberDetailsReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(conferenceEndedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callRecordedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callRecordingReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callUnholdReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callAnswerReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(adLoadedReceiver);
        } catch (Exception e) {
            Logger.error(e);
        }
        cancelPollingRetry();
        // Stops the call-list observer and the pulse loops and frees the player; the wake lock
        // follows.
        releaseResources();
        releaseWakeLock();
    }

    @Override
    public void onPause() {
        // The player is managed in onResume/onPause when Util.SDK_INT is 23 or less, and in
        // onStart/onStop otherwise. Both pairs must stay mirrored.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.onPause();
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
        // Also builds the player on newer versions when onStart left none; initializePlayer builds
        // at most one.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || exoPlayer == null) {
            initializePlayer();
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.onResume();
            }
        }
        // The floating overlay is hidden while this screen is in front; onUserLeaveHint shows it
        // again.
        CallOverlayService.hide(getApplicationContext());
        // A pending ad is shown now.
        if (adPending) {
            showPendingAd();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("Lifecycle: onStart");
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("Lifecycle: onStop");
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onUserLeaveHint() {
        Context applicationContext = getApplicationContext();
        // Leaving the screen with a call still up shows the floating overlay.
        if (CallManager.getInstance(applicationContext).getPrimaryCall() != null) {
            CallOverlayService.show(applicationContext);
        }
        super.onUserLeaveHint();
    }

    public final void showCallNotification(Context context, CallerInfo callerInfo, CallInfo callInfo, boolean isIncoming,
            boolean isActive, boolean isOnHold, int callState) {
        // With callInfo given, the notification is posted now. Without it, the active call's
        // contact is looked up first and any callerInfo passed in is replaced by the result; with
        // no active call nothing is posted.
        if (callInfo != null) {
            CallNotifier.showCallNotification(context, callerInfo, callInfo, isIncoming, isActive, isOnHold, callState);
        } else {
            Call call = callManager.getActiveCall();
            if (call != null) {
                CallInfo activeCallInfo = new CallInfo(call);
                new TaskRunner().execute(new ContactInfoLoader(this, activeCallInfo.number),
                        loadedInfo -> showCallNotification(context, activeCallInfo, isIncoming, isActive, isOnHold, callState,
                                loadedInfo));
            }
        }
    }

    @Override
    public void onStateChanged() {
        // Only from Android 12 does this callback reread the route.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            refreshAudioRoute();
        }
    }

    public final void registerStateReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(speakerRefreshReceiver, new IntentFilter("refresh_speaker_state_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(muteStateReceiver, new IntentFilter("refresh_mute_state_broadcast"));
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
        // Fills callAdapter and pendingNumbers with the conference numbers, then shows the details
        // and hides header and controls. A null or empty list hides the list part.
        List<String> list = callManager.getConferenceNumbers();
        pendingNumbers = list;
        if (list != null && list.size() > 0) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            conferenceCallList.setLayoutManager(manager);
            NumberListAdapter adapter = callAdapter = new NumberListAdapter(this, pendingNumbers, this);
            conferenceCallList.setAdapter(adapter);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) conferenceCallList.getLayoutParams();
            // More than three participants: show three rows and let the list scroll
            if (pendingNumbers.size() > 3) {
                layoutParams.height = (int) AppUtils.getDimensionPx(getResources(),
                        R.dimen.conference_call_details_list_item_height)
                        * 3;
                conferenceCallList.setOverScrollMode(0);
            } else {
                layoutParams.height = -2;
                conferenceCallList.setOverScrollMode(2);
            }
            conferenceCallList.requestLayout();
            conferenceListLayout.setVisibility(View.VISIBLE);
        } else {
            conferenceListLayout.setVisibility(View.GONE);
        }
        conferenceDetailsLayout.setVisibility(View.VISIBLE);
        hideMainUi();
    }

    public final void releaseWakeLock() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        // Releases only a held lock and then forgets it, so acquireWakeLock builds a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    public final void releaseAudioListeners() {
        int sdkInt = Build.VERSION.SDK_INT;
        // From Android 12 on this is only done when the manager allows it
        if (sdkInt >= 31 && CallStateManager.getInstance().hasBluetoothPermissions(this) || sdkInt <= 30) {
            CallStateManager.getInstance().unregister(this);
            unregisterAudioListeners();
        }
    }

    @SuppressLint({"WakelockTimeout", "InvalidWakeLockTag", "InlinedApi"})
    public final void acquireWakeLock() {
        // Created once and acquired without a timeout; it stays held until releaseWakeLock.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getApplicationContext().getSystemService("power")).newWakeLock(32, "screenOff");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public final void releasePlayer() {
        Logger.debug("Exo player RELEASE");
        // The released player is forgotten so initializePlayer can build a new one.
        Player player = this.exoPlayer;
        if (player != null) {
            player.release();
            this.exoPlayer = null;
        }
    }

    public final void unregisterStateReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(speakerRefreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(muteStateReceiver);
    }

    public final void onConferenceNumberClicked(NumberListAdapter.ItemViewHolder holder) {
        try {
            // A row no longer bound (-1) is ignored. Selecting a row clears the typed text, which
            // fires messageTextWatcher; with a selection present it leaves send enabled.
            int bindingAdapterPosition = holder.getBindingAdapterPosition();
            if (bindingAdapterPosition != -1) {
                String number = pendingNumbers.get(bindingAdapterPosition);
                NumberListAdapter callAdapter = this.callAdapter;
                if (callAdapter != null) {
                    callAdapter.setSelectedNumber(number);
                    customMessageEdit.setText("");
                    setViewEnabledWithAlpha(btnSendMessage, true);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void unregisterAudioListeners() {
        // An IllegalArgumentException from any step is swallowed, and the steps after it are
        // skipped.
        try {
            a2dpServiceListener.stop();
            headsetServiceListener.stop();
            proximityListener.unregister(this);
            speakerStateListener.unregister(this);
        } catch (IllegalArgumentException e) {}
    }

    public final void setInitials(String name, int firstLetterId, int secondLetterId) {
        // Two initials from the first two whitespace-separated words. Examples: "Ada Lovelace"
        // gives A and L; "Cher" gives C and nothing; null or empty gives ? and nothing; " Ada"
        // splits into an empty word and "Ada", giving nothing and A.
        TextView firstLetterView = findViewById(firstLetterId);
        TextView secondLetterView = findViewById(secondLetterId);
        if (name != null && name.length() != 0) {
            firstLetterView.setText("");
            secondLetterView.setText("");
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
            firstLetterView.setText("?");
            secondLetterView.setText("");
        }
    }

    public final void bindSecondCall(CallInfo callInfo) {
        // Clears the second-call panel to the number with placeholder initials, then fills it when
        // the contact lookup returns.
        secondCallNameText.setText(callInfo.number);
        secondCallInfoText.setText("");
        secondCallInfoText.setVisibility(View.GONE);
        setInitials(null, R.id.secondCallDetailsFirstLetter,
                R.id.secondCallDetailsSecondLetter);
        secondCallAvatarImage.setImageDrawable(null);
        new TaskRunner().execute(new ContactInfoLoader(this, callInfo.number),
                callerInfo -> setFirstCallDetails(callInfo, callerInfo));
    }

    public final void blinkView(TextView view) {
        // Fades out over 200 ms and runs six more times, about 1.4 s in all.
        Animation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(200L);
        animation.setRepeatMode(2);
        animation.setRepeatCount(6);
        view.startAnimation(animation);
    }

    /**
     * Delay before the speaker button is redrawn after an audio mode change.
     */
    private static final long CALL_TIMER_UPDATE_MILLIS = 250L;

    public FrameLayout headerFrame;
    public FrameLayout contentFrame;
    public ImageView conferenceCallDetailsResetButton;
    public TextView captionText;
    public TextView summaryText;
    public FrameLayout footerFrame;
    public TextView hintText;
    public TextView titleText;
    public TextView messageText;
    public TextView noteText;
    public LinearLayout dialpadButtonLayout;
    public EditText messageEditText;
    public ImageView iconImage;
    public Space headerSpace;
    public Space footerSpace;
    public TextView greenNumberText;
    public Player ringtonePlayer;
    public LinearLayout conferenceCallTitleLayout;
    public LinearLayout callEndedInfo2;
    public FrameLayout containerFrame;
    /**
     * y of the answer button's centre, paired with savedCallIndex for x; -1 while no press is in
     * progress.
     */
    public int savedSlot = -1;

    public final void updateConferenceLayout(int callCount, List<Call> calls) {
        // Redraws the conference panel from calls. Every counted participant is added to the list,
        // but only the first four get a slot.
        pendingCallCount = 0;
        List<Call> list = new ArrayList<>();
        conferenceCall1Letters.setVisibility(View.GONE);
        conferenceCall2Letters.setVisibility(View.GONE);
        conferenceCall3Letters.setVisibility(View.GONE);
        conferenceCall4Letters.setVisibility(View.GONE);
        conferenceCall1AvatarImageView.setImageDrawable(null);
        conferenceCall2AvatarImageView.setImageDrawable(null);
        conferenceCall3AvatarImageView.setImageDrawable(null);
        conferenceCall4AvatarImageView.setImageDrawable(null);

        boolean isWhiteTheme = lorbeRex != null && lorbeRex.isWhiteBackground() != null
                && lorbeRex.isWhiteBackground();
        // Expanded: empty expanded slot backgrounds, blue title, add disabled, participant list
        // and buttons shown. Collapsed: theme colours, add enabled, list and buttons hidden.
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
        CallState callState = callController.getCallStatus().getState();
        // Scans the first callCount calls. In CONFERENCE_CALL a call counts when active or
        // holding; in CONFERENCE_ACTIVE_AND_CALL_HOLDING only when active; in other states none
        // count. Example: three calls, one ringing, in CONFERENCE_CALL give two participants in
        // slots one and two.
        for (int i = 0; i < callCount; i++) {
            Call call = calls.get(i);
            String phoneNumber = NumberHelper.getNumber(call);
            boolean inActive = call != null && (callState == CallState.CONFERENCE_CALL
                    ? call.getState() == Call.STATE_ACTIVE
                    || call.getState() == Call.STATE_HOLDING
                    : callState == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING
                    && call.getState() == Call.STATE_ACTIVE);
            // Null calls, null numbers and "unknown" numbers never count.
            if (!inActive || phoneNumber == null || phoneNumber.equals(getString(R.string.unknown))) {
                continue;
            }
            // Copied to a local so the async callbacks capture a fixed value.
            boolean wt = isWhiteTheme;
            if (idex1 == 0) {
                idex1++;
                // Each slot lookup runs in the background and fills its slot when done, so slots
                // may fill in any order.
                new TaskRunner().execute(new ContactInfoLoader(this, phoneNumber), (callerInfo1) -> {
                    setConferenceCall1Details(wt, phoneNumber, callerInfo1);
                });
            } else if (idex2 == 0) {
                idex2++;
                new TaskRunner().execute(new ContactInfoLoader(this, phoneNumber), (callerInfo1) -> {
                    setConferenceCall2Details(wt, phoneNumber, callerInfo1);
                });
            } else if (idex3 == 0) {
                idex3++;
                new TaskRunner().execute(new ContactInfoLoader(this, phoneNumber), (callerInfo1) -> {
                    setConferenceCall3Details(wt, phoneNumber, callerInfo1);
                });
            } else if (idex4 == 0) {
                idex4++;
                new TaskRunner().execute(new ContactInfoLoader(this, phoneNumber), (callerInfo1) -> {
                    setConferenceCall4Details(wt, phoneNumber, callerInfo1);
                });
            }
            list.add(call);
            pendingCallCount++;
        }
        // Expanded shows "people in call" without the arrow; collapsed shows "see people" with it.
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
        // The list adapter is rebuilt only when the count changed since the last build.
        if (pendingCallCount >= 1) {
            if (pendingCallCount != pendingRecordCount) {
                pendingRecordCount = pendingCallCount;
                LinearLayoutManager called = new LinearLayoutManager(this);
                this.callLogList.setLayoutManager(called);
                this.callLogList.setAdapter(new ConferenceAdapter(this, list, this));
            }
        }
        // Notification with the participant count, marked on hold when a separate call is held
        // beside the conference.
        boolean isHold = callState == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING;
        showCallNotification(
                getApplicationContext(), null, null, CallNotifier.muted, CallNotifier.fromCallLog, isHold,
                pendingCallCount);
    }

    public final void scheduleDelayedUpdate(int timeMillis) {
        // Mode 1 draws the speaker as on, any other value as off, 250 ms later. The Bluetooth
        // progress closes and connecting ends right away.
        handler.postDelayed(() -> updateSpeakerButton(timeMillis),
                CALL_TIMER_UPDATE_MILLIS);
        dismissBluetoothProgress();
        isBluetoothConnecting = false;
    }

    public final void showOnHoldCallDetails(CallInfo savedCallInfo) {
        // Shows the held call's display name with placeholder initials, then fills the panel when
        // the lookup by display name returns.
        conferenceNameText.setText(savedCallInfo.displayName);
        conferenceDetailText.setText("");
        conferenceDetailText.setVisibility(View.GONE);
        onHoldCallDetailsAvatarImageView.setImageDrawable(null);
        setInitials(null, R.id.onHoldCallDetailsFirstLetter,
                R.id.onHoldCallDetailsSecondLetter);
        new TaskRunner().execute(new ContactInfoLoader(this, savedCallInfo.displayName),
                (callerInfo) -> {
                    setOnHoldCallDetails(savedCallInfo, callerInfo);
                });
    }

    public final void applyBottomMargins(int height) {
        // Lifts the bottom-anchored views by height, the navigation bar inset (0 without one).
        // Example: a 126 px bar adds 126 px to each margin on top of its dimension.
        Resources resources = getResources();

        int dp = (int) AppUtils
                .getDimensionPx(resources,
                        R.dimen.call_answer_commands_margin_bottom_offset);
        { // buttons
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) answerCommands.getLayoutParams();
            params2.setMargins(params2.getMarginStart(), params2.topMargin, params2.getMarginEnd(),
                    (int) AppUtils.getDimensionPx(resources,
                            R.dimen.call_answer_commands_margin_bottom) + dp + height);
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

    public final void showConferenceHoldDetails(int callCount) {
        // Held-conference version of the on-hold panel: title, participant count and the
        // conference picture.
        conferenceNameText.setText(R.string.conference_call);
        conferenceDetailText
                .setText(getString(R.string.conference_call_people_in_call, callCount));
        conferenceDetailText.setVisibility(View.VISIBLE);
        onHoldCallDetailsAvatarImageView
                .setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.conference_call_hold_avatar_image));
    }

    public static FrameLayout getFooterFrame(InCallScreenActivity activity) {
        return activity.footerFrame;
    }

    public static LinearLayout getConferenceCallBtnClose(InCallScreenActivity activity) {
        return activity.conferenceCallBtnClose;
    }

    private void onAddCallClick(View view) {
        showAddCallDialpad();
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
        onBackPressed();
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

    public static FrameLayout getBackgroundFrame(InCallScreenActivity activity) {
        return activity.backgroundFrame;
    }

    public static ImageView getConferenceCallDetailsResetButton(InCallScreenActivity activity) {
        return activity.conferenceCallDetailsResetButton;
    }

    private void onCloseClick(View view) {
        finish();
    }

    public static Handler getHandler(InCallScreenActivity activity) {
        return activity.handler;
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    public static LinearLayout getHoldButtonLayout(InCallScreenActivity activity) {
        return activity.holdButtonLayout;
    }

    public static Player getRingtonePlayer(InCallScreenActivity activity) {
        return activity.ringtonePlayer;
    }

    public static TextView getGreenNumberText(InCallScreenActivity activity) {
        return activity.greenNumberText;
    }

    public static void setBluetoothPending(InCallScreenActivity activity, boolean value) {
        // Sets the mute flag (see isBluetoothPending) without redrawing anything.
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
        activity.bindCallerInfo(callInfo);
    }

    private void onDialpadClick(View view) {
        toggleDtmf();
    }

    public static void callToggleDialpad(InCallScreenActivity activity) {
        activity.toggleDtmf();
    }

    public static void callToggleMute(InCallScreenActivity activity) {
        // Passes a null view; the handler never reads it.
        activity.onMuteButtonClick(null);
    }

    public static void callToggleSpeaker(InCallScreenActivity activity) {
        activity.onSpeakerphoneClick(null);
    }

    public static void callToggleHold(InCallScreenActivity activity) {
        activity.onHoldPendingClick(null);
    }

    public static boolean onTouchConsume(View v, MotionEvent event) {
        // Consumes every touch, so the view receives no clicks.
        return true;
    }

    public static void callMergeCalls(InCallScreenActivity activity) {
        activity.callController.mergeCalls();
    }

    public static void callUpdateRecordingState(InCallScreenActivity activity, boolean value) {
        activity.setRecordingState(value);
    }

    private void onSpeakerClick(View view) {
        onSpeakerphoneClick(view);
    }

    public static void callSwapCalls(InCallScreenActivity activity) {
        activity.callController.swapActiveAndHeld();
    }

    public static void callRefreshCallViews(InCallScreenActivity activity) {
        refreshCallState(activity);
    }

    public TextView phoneNumberText;
    public TextView callStateText;
    public FrameLayout addCallButton;
    public FrameLayout mergeCallButton;
    public FrameLayout holdButton;
    public RelativeLayout rootLayout;
    public RelativeLayout activeCallLayout;
    public TextView recordLabel;
    public TextView speakerLabel;
    public ImageView recordIcon;
    public TextView muteLabel;
    public TextView simLabel;
    public LinearLayout actionRow;
    public LinearLayout controlsLayout;
    public LinearLayout answerRow;
    public LinearLayout endCallRow;
    public LinearLayout secondaryRow;
    public LinearLayout recordedCallLayout;
    public int callCount;
    public int lastCallState;
    public TextView conferenceTitle;
    public FrameLayout bluetoothButton;
    public TextView bluetoothLabel;
    public FrameLayout muteButton;
    public TextView keypadLabel;
    public ImageView bluetoothIcon;
    public FrameLayout recordButton;
    public TextView mergeLabel;
    public FrameLayout keypadButton;
    public boolean muteOn = false;
    public boolean recordingOn = false;
    public boolean bluetoothPending = false;

    public static void invokeUpdateCallDisplay(InCallScreenActivity activity) {
        refreshCallState(activity);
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
        activity.showCallNotification(context, callerInfo, callInfo, showUi, playRingtone, ongoing, priority);
    }

    private void onModeResult(Boolean enabled) {
        // true means the speaker is on (mode 1), false off (mode 2).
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
        // Reorders the arguments to match CallNotifier; used once an async contact lookup returns.
        CallNotifier.showCallNotification(context, callerInfo, callInfo, showUi, playRingtone, ongoing, priority);
    }

    public static boolean isBluetoothPending(InCallScreenActivity activity) {
        // Reads bluetoothPending, not the isBluetoothPending field that holds the mute state.
        return activity.bluetoothPending;
    }

    public static void invokePostMuteRefresh(InCallScreenActivity activity) {
        activity.postMuteRefresh();
    }

    private void updateSpeakerButton(int mode) {
        // Styles the same speaker views as the no-argument version; mode 1 means on.
        boolean on = mode == 1;
        styleDtmfCallButton(speakerIcon, speakerButton, speakerLabel, on);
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
        // Record button styled from recordingOn.
        styleDtmfCallButton(recordIcon, recordButton, recordLabel, recordingOn);
    }

    public static ImageView getKeypadIcon(InCallScreenActivity activity) {
        return activity.keypadIcon;
    }

    public static void invokePostStatusText(InCallScreenActivity activity, String text) {
        activity.postStatusText(text);
    }

    public static ImageView getAvatarImage(InCallScreenActivity activity) {
        return activity.avatarImage;
    }

    public static void invokeUpdateConferenceLayout(InCallScreenActivity activity, int state, List list) {
        activity.updateConferenceLayout(state, list);
    }

    private void refreshMuteButton() {
        // Mute button styled from isBluetoothPending, the mute flag.
        styleDtmfCallButton(muteIcon, muteButton, muteLabel, isBluetoothPending);
    }

    public static ImageView getBackgroundImage(InCallScreenActivity activity) {
        return activity.backgroundImage;
    }

    public static void invokeSetViewEnabledWithAlpha(InCallScreenActivity activity, View view, boolean enabled) {
        activity.setViewEnabledWithAlpha(view, enabled);
    }

    public final void positionFloatingLayout() {
        // Waits for the next layout of controlsLayout, then puts the collapsed business card a
        // small margin below that layout's top on screen; the listener removes itself after one
        // pass.
        controlsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                InCallScreenActivity.getAnchorLayout(InCallScreenActivity.this).getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
                int[] location = {0, 0};
                InCallScreenActivity.getAnchorLayout(InCallScreenActivity.this).getLocationOnScreen(location);
                InCallScreenActivity.getFloatingLayout(InCallScreenActivity.this)
                        .setY(location[1] + AppUtils.getDimensionPx(InCallScreenActivity.this.getResources(),
                        com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.dimen.small_margin));
            }
        });
    }

    public final void postApplySpeakerState(boolean enabled) {
        // Sets the speaker through CallManager 100 ms later.
        handler.postDelayed(() -> callController.setSpeakerOn(enabled), 100L);
    }

    public final void showBusinessImage(ImageView view) {
        if (view != null) {
            view.setImageDrawable(ContextCompat.getDrawable(this,
                    com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.drawable.business_img_vector));
        }
    }

    public final void loadCallerInfo(CallInfo callInfo, boolean showUi, int priority) {
        // showUi decides whether a place lookup may start when no contact is found; priority is
        // the call count used for the notification.
        new TaskRunner().execute(new ContactInfoLoader(this, callInfo.number),
                callerInfo -> updateCallDetails(showUi, callInfo, priority, callerInfo));
    }

    public final void postRecordRefresh() {
        handler.postDelayed(() -> refreshRecordButton(), 250L);
    }

    public final void clearLockScreenFlags() {
        // Clears keep-screen-on, show-when-locked and turn-screen-on.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    public final void postMuteRefresh() {
        handler.postDelayed(() -> refreshMuteButton(), 250L);
    }

    public final void postHoldRefresh() {
        // The hold button paints isHoldPending 250 ms later.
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
        callController.playDtmf(tone);
    }

    public final void requestCallerInfo() {
        // LiveData delivers only while this activity is started and drops the observer when it is
        // destroyed.
        callController.callListLiveData.observe(this, result -> onCallStateChanged(result));
    }

    @Override
    public void onModeChanged(int mode) {
        scheduleDelayedUpdate(mode);
    }

    public final void stopCallerInfo() {
        callController.callListLiveData.removeObservers(this);
    }

    public final void postStatusText(String text) {
        // Posted to the main thread, so callers on any thread can set the status line.
        handler.post(() -> statusText.setText(text));
    }

    public final void schedulePollingRetry() {
        // Rereads the audio route 400 ms later; onDestroy cancels it.
        handler.postDelayed(pollingRetryRunnable, 400L);
    }

    @Override
    public void onNumberAction(String number, int action) {
        showToastMessage(number, action);
    }

    public final void showBluetoothDevices() {
        new BluetoothDevicePicker(this).pick(device -> connectBluetoothDevice(device));
    }

    public final void startPolling() {
        // First tick at once, then every 500 ms at a fixed rate.
        timer.scheduleAtFixedRate(durationTimerTask, 0L, 500L);
    }

    @Override
    public void onConfirm() {
    }

    public final void scheduleHide() {
        // Hides both ad containers after 1.9 s unless cancelHide removes it first.
        handler.postDelayed(hideTask, 1900L);
    }

    public final void cancelPollingRetry() {
        handler.removeCallbacks(pollingRetryRunnable);
    }

    public final void cancelHide() {
        handler.removeCallbacks(hideTask);
    }

    /*
     * Members the parts call but none of them held. Most are the accessors the parts use to reach
     * a view or flag through the activity; the rest wire the screen together.
     */

    public static ImageView getAnswerButtonAnim1(InCallScreenActivity activity) {
        return activity.answerCallButtonAnim1;
    }

    public static ImageView getAnswerButtonAnim2(InCallScreenActivity activity) {
        return activity.answerCallButtonAnim2;
    }

    public static ImageView getAnswerButtonIcon(InCallScreenActivity activity) {
        return activity.answerCallButtonIcon;
    }

    public static ImageView getRejectButtonAnim1(InCallScreenActivity activity) {
        return activity.rejectCallButtonAnim1;
    }

    public static ImageView getRejectButtonAnim2(InCallScreenActivity activity) {
        return activity.rejectCallButtonAnim2;
    }

    public static ImageView getRejectButtonIcon(InCallScreenActivity activity) {
        return activity.rejectCallButtonIcon;
    }

    public static Handler getAnimationHandler(InCallScreenActivity activity) {
        // The pulse loops post on this handler, so removals on handler stop them.
        return activity.handler;
    }

    public static TextView getConferenceDurationText(InCallScreenActivity activity) {
        return activity.conferenceCallDuration;
    }

    public static TextView getCallDurationText(InCallScreenActivity activity) {
        return activity.durationText;
    }

    /**
     * With an active and a held call, the running time shows in the second-call panel.
     */
    public static TextView getHoldDurationText(InCallScreenActivity activity) {
        return activity.secondCallDetailsCallDuration;
    }

    /**
     * ended is set exactly when the contact lookup of the call found a contact.
     */
    public static boolean hasContactName(InCallScreenActivity activity) {
        return activity.ended;
    }

    public static TextView getCallerNameView(InCallScreenActivity activity) {
        return activity.callerNameText;
    }

    public static ImageView getBusinessImageView(InCallScreenActivity activity) {
        return activity.avatarImage;
    }

    public static LinearLayout getBusinessCollapsedLayout(InCallScreenActivity activity) {
        return activity.businessCollapsedContainer;
    }

    public static TextView getBusinessTitleText(InCallScreenActivity activity) {
        return activity.businessInfoTitle;
    }

    public static void applyAvatarPosition(InCallScreenActivity activity) {
        activity.positionFloatingLayout();
    }

    public static LinearLayout getBusinessDetailsLayout(InCallScreenActivity activity) {
        return activity.businessExpandedContainer;
    }

    public static LinearLayout getPlaceView(InCallScreenActivity activity) {
        return activity.businessExpandedContainer;
    }

    public static LinearLayout getPlaceLayout(InCallScreenActivity activity) {
        return activity.businessExpandedContainer;
    }

    public static LinearLayout getEndConferenceLayout(InCallScreenActivity activity) {
        return activity.endConferenceLayout;
    }

    public static LinearLayout getAnchorLayout(InCallScreenActivity activity) {
        return activity.controlsLayout;
    }

    public static LinearLayout getFloatingLayout(InCallScreenActivity activity) {
        return activity.businessCollapsedContainer;
    }

    public static FrameLayout getVideoContainer(InCallScreenActivity activity) {
        // The end-call view, measured for its centre in bindDtmfLabels.
        return activity.swipeEndCallFrame;
    }

    public static void setEndButtonCenterX(InCallScreenActivity activity, int value) {
        activity.endButtonCenterX = value;
    }

    public static void setEndButtonCenterY(InCallScreenActivity activity, int value) {
        activity.endButtonCenterY = value;
    }

    /**
     * The theme image covers the video until the player is ready.
     */
    public static ImageView getVideoCoverImage(InCallScreenActivity activity) {
        return activity.backgroundImage;
    }

    /**
     * White text over a video needs the dark foil, so only themes without a white background use
     * it.
     */
    public static boolean isDarkFoilMode(InCallScreenActivity activity) {
        return activity.lorbeRex != null && !Boolean.TRUE.equals(activity.lorbeRex.isWhiteBackground());
    }

    public static ExoPlayer getVideoPlayer(InCallScreenActivity activity) {
        return activity.exoPlayer;
    }

    public static NumberListAdapter getMessagesAdapter(InCallScreenActivity activity) {
        return activity.callAdapter;
    }

    public static EditText getCustomMessageEdit(InCallScreenActivity activity) {
        return activity.customMessageEdit;
    }

    public static FrameLayout getSendMessageButton(InCallScreenActivity activity) {
        return activity.sendMessageBtnSendMessage;
    }

    public static void setViewEnabled(InCallScreenActivity activity, View view, boolean enabled) {
        activity.setViewEnabledWithAlpha(view, enabled);
    }

    public static LinearLayout getCallRecordedLayout(InCallScreenActivity activity) {
        return activity.callRecordedLayout;
    }

    /**
     * The ended screen sets extraPendingOnEnd when it asked for the recorded panel before the
     * recording was saved.
     */
    public static boolean isRecordedLayoutReady(InCallScreenActivity activity) {
        return activity.extraPendingOnEnd;
    }

    public static void setRecordedLayoutReady(InCallScreenActivity activity, boolean value) {
        activity.extraPendingOnEnd = value;
    }

    public static void setRecordedPending(InCallScreenActivity activity, boolean value) {
        activity.showExtraOnEnd = value;
    }

    /**
     * The ended screen sets adPendingOnEnd when it was shown before the ad had loaded.
     */
    public static boolean isAdLayoutReady(InCallScreenActivity activity) {
        return activity.adPendingOnEnd;
    }

    public static void setAdLayoutReady(InCallScreenActivity activity, boolean value) {
        activity.adPendingOnEnd = value;
    }

    public static void setAdPending(InCallScreenActivity activity, boolean value) {
        activity.adLoadReady = value;
    }

    public static void showLoadedAd(InCallScreenActivity activity) {
        activity.loadCallAds();
    }

    /**
     * The mute state is kept in isBluetoothPending (see onMuteButtonClick) and in muteOn.
     */
    public static void setMuteFlag(InCallScreenActivity activity, boolean muted) {
        activity.isBluetoothPending = muted;
        activity.muteOn = muted;
    }

    public static void refreshMuteState(InCallScreenActivity activity) {
        activity.postMuteRefresh();
    }

    public static void setHoldFlag(InCallScreenActivity activity, boolean held) {
        activity.isHoldPending = held;
    }

    public static void refreshHoldState(InCallScreenActivity activity) {
        activity.postHoldRefresh();
    }

    public static void refreshSpeakerState(InCallScreenActivity activity) {
        activity.scheduleHoldUpdate();
    }

    public static void scheduleHoldUpdateStatic(InCallScreenActivity activity) {
        activity.scheduleHoldUpdate();
    }

    /**
     * Redraws the screen from the calls CallManager holds now.
     */
    public static void refreshCallState(InCallScreenActivity activity) {
        activity.onCallStateChanged(activity.callController.getCallList());
    }

    public static void showTwoCallsLayout(InCallScreenActivity activity) {
        activity.showIncomingConferenceLayout();
    }

    public static void showConferenceWithIncomingCall(InCallScreenActivity activity) {
        activity.showConferenceCallLayout();
    }

    public static void showMultipleCallsLayout(InCallScreenActivity activity) {
        activity.showConferenceCallLayout();
    }

    /**
     * Both Bluetooth permissions were granted: the audio route watch starts.
     */
    public static void enableBluetoothRouteStatic(InCallScreenActivity activity) {
        activity.setupCallListeners();
    }

    public static void onOverlayAction(InCallScreenActivity activity, boolean dismiss) {
        activity.onMuteToggle(dismiss, null);
    }

    public static void answerCall(InCallScreenActivity activity) {
        // Answers the call CallManager holds as ringing.
        activity.callController.answerRingingCall();
    }

    /**
     * A second call rings beside one call: the user picks hold or end for the first.
     */
    public static void showOnHoldCall(InCallScreenActivity activity, CallInfo call) {
        activity.showAnswerOptions(call);
    }

    /**
     * A call rings beside a conference: the user picks hold or end for the conference.
     */
    public static void answerWaitingCall(InCallScreenActivity activity) {
        activity.setupConferenceButtons();
    }

    public static void onSwipeEndCall(InCallScreenActivity activity) {
        activity.callController.endCurrentCall();
    }

    /**
     * Every audio listener lands here; the route is read again from the audio manager. The mode
     * the listeners pass is always 1 and is not needed for that.
     */
    public static void applyAudioMode(InCallScreenActivity activity, int mode) {
        activity.refreshAudioRoute();
    }

    /**
     * The end button: with more than one call the user picks the call to end, otherwise the
     * current call ends (a ringing one is rejected).
     */
    private void onMuteToggle(boolean dismiss, View view) {
        if (dismiss) {
            showConferenceCallList();
        } else {
            callController.endCurrentCall();
        }
    }

    /**
     * The end-calls chooser: end every call (a ringing one is answered afterwards).
     */
    private void onEndCallClicked(View view) {
        endCallsLayout.setVisibility(View.GONE);
        callController.endAllCalls();
    }

    private void onEndCallsCancelClicked(View view) {
        endCallsLayout.setVisibility(View.GONE);
        restoreMainUi();
    }

    /**
     * No SIM was chosen, so the call waiting for one is dropped.
     */
    private void onSimSelectionCancelled(Call call, View view) {
        simSelectionLayout.setVisibility(View.GONE);
        callController.disconnectCall(call);
    }

    /**
     * Ends the conference and takes the waiting call (disconnectAll answers a ringing call).
     */
    private void onEndConferenceClick(View view) {
        callController.endAllCalls();
        conferenceRow.setVisibility(View.GONE);
        active = true;
    }

    /**
     * Touch origin for the swipe-to-answer ring: the centre of the answer button on screen.
     */
    public void onAnswerButtonPressed() {
        int[] location = {0, 0};
        // savedCallIndex holds the x and savedSlot the y of the centre on screen.
        answerCallButton.getLocationOnScreen(location);
        savedCallIndex = location[0] + answerCallButton.getWidth() / 2;
        savedSlot = location[1] + answerCallButton.getHeight() / 2;
    }

    public void onAnswerButtonReleased() {
        // Back to -1 so no stale origin remains after the press.
        savedCallIndex = -1;
        savedSlot = -1;
    }

    /**
     * The add-call pad hid its keys while its list scrolls; the keyboard goes with them.
     */
    public void onDialpadHidden() {
        hideKeyboard();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm2() {
    }

    public final void refreshAudioRoute() {
        // Works before initAudioState too, using the system service directly. The Bluetooth state
        // is read in the background and styles the Bluetooth button.
        AudioManager manager = audioManager != null ? audioManager : (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        scheduleDelayedUpdate(manager.isSpeakerphoneOn() ? 1 : 2);
        new TaskRunner().execute(new BluetoothStateLoader(this), result -> onBluetoothStateLoaded(result));
    }

    private void onBluetoothStateLoaded(Boolean bluetoothOn) {
        // A null result counts as off.
        styleDtmfCallButton(bluetoothCallIcon, bluetoothCallIconBg, bluetoothCallLabel, Boolean.TRUE.equals(bluetoothOn));
    }

    /**
     * The SCO link is up: the device is joined on both Bluetooth profiles. Otherwise the progress
     * dialog goes.
     */
    private void onBluetoothConnectResult(BluetoothDevice device, Boolean connected) {
        if (Boolean.TRUE.equals(connected)) {
            // Joins the device on both profiles; isBluetoothConnecting stays set until
            // scheduleDelayedUpdate clears it.
            toggleBluetoothProfiles(device, false);
        } else {
            dismissBluetoothProgress();
            isBluetoothConnecting = false;
        }
    }

    private void setBluetoothAudio(boolean on) {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (on) {
            // Starts or stops the Bluetooth SCO link and routes audio to it, then rereads the
            // route for the buttons.
            manager.startBluetoothSco();
        } else {
            manager.stopBluetoothSco();
        }
        manager.setBluetoothScoOn(on);
        refreshAudioRoute();
    }

    /**
     * Redraws the speaker button 250 ms later (after a speaker change or a layout switch).
     */
    public final void scheduleHoldUpdate() {
        handler.postDelayed(this::updateSpeakerButton, 250L);
    }

    private void updateHoldButtons() {
        // Styled from the local hold flag, not from the call's state.
        styleDtmfCallButton(holdCallIcon, holdCallIconBg, holdCallLabel, isHoldPending);
    }

    /**
     * Redraws the speaker, mute and hold buttons.
     */
    public final void refreshCallActions() {
        scheduleHoldUpdate();
        postMuteRefresh();
        postHoldRefresh();
    }

    /**
     * Starts the answer and reject pulses of a ringing call.
     */
    private void onIncomingRinging() {
        // Removing first keeps a repeated ring from running two loops of each pulse.
        handler.removeCallbacks(answerButtonAnimation);
        handler.removeCallbacks(rejectButtonAnimation);
        handler.post(answerButtonAnimation);
        handler.post(rejectButtonAnimation);
    }

    private void stopCallAnimations() {
        handler.removeCallbacks(answerButtonAnimation);
        handler.removeCallbacks(rejectButtonAnimation);
    }

    /**
     * Closes the panels laid over the call: quick replies, end-call and SIM choices, the answer
     * options.
     */
    private void resetCallOverlays() {
        sendMessageLayout.setVisibility(View.GONE);
        endCallsLayout.setVisibility(View.GONE);
        selectSimLayout.setVisibility(View.GONE);
        conferenceRow.setVisibility(View.GONE);
    }

    /**
     * Single-call layouts: the caller details show, the two-call and conference panels hide.
     */
    private void clearCallViewState() {
        callDetailsLayout.setVisibility(View.VISIBLE);
        secondCallDetailsLayout.setVisibility(View.GONE);
        onHoldCallDetailsLayout.setVisibility(View.GONE);
        conferenceCallDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Two-call and conference layouts: the single caller's details hide.
     */
    private void clearCallViews() {
        callDetailsLayout.setVisibility(View.GONE);
        secondCallDetailsLayout.setVisibility(View.VISIBLE);
        onHoldCallDetailsLayout.setVisibility(View.VISIBLE);
    }

    private void showCallHeader() {
        callDetailsLayout.setVisibility(View.VISIBLE);
        avatarBg.setVisibility(View.VISIBLE);
    }

    private void hideCallHeader() {
        callDetailsLayout.setVisibility(View.GONE);
        avatarBg.setVisibility(View.GONE);
    }

    private void hideCallControls() {
        bottomButtonsLayout.setVisibility(View.GONE);
    }

    private void setExtraControlsVisible(boolean visible) {
        // bottomControls is the record button row.
        extraControlsShown = visible;
        bottomControls.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showPendingAd() {
        // The flag is cleared before loading, so the pending ad shows once.
        adPending = false;
        loadCallAds();
    }

    /**
     * Assisted dialing took the call: the SIM sheet closes.
     */
    private void onSimCallPlaced() {
        simSelectionLayout.setVisibility(View.GONE);
        simCallPending = false;
    }

    /**
     * Decline, and decline with a quick reply, for a ringing call.
     */
    private void setupCallButtons() {
        rejectCallButton.setOnClickListener(v -> callController.endRingingCall());
        rejectWithMessageButton.setOnClickListener(this::onRejectWithMessageClick);
    }

    /**
     * Shows the quick replies that Telecom offers for the ringing call.
     */
    private void onRejectWithMessageClick(View view) {
        List<String> messages = callController.getCallTextList();
        // A null list from CallManager becomes an empty list. pendingNumbers points at the
        // adapter's items so taps index the same rows.
        callAdapter = new NumberListAdapter(this, messages != null ? messages : new ArrayList<>(), this);
        pendingNumbers = callAdapter.numbers;
        defaultMessagesList.setLayoutManager(new LinearLayoutManager(this));
        defaultMessagesList.setAdapter(callAdapter);
        customMessageEdit.setText("");
        setViewEnabledWithAlpha(sendMessageBtnSendMessage, false);
        sendMessageLayout.setVisibility(View.VISIBLE);
        defaultMessagesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views by id; the fields the parts name differently for one view are pointed at
     * the same view.
     */
    private void findViews() {
        findDtmfViews();
        // Each assignment below points a second or third name at a view bound above, so a
        // visibility change under one name applies to all. Example: bottomButtonsLayout,
        // actionRowLayout, callButtonsLayout and settingsLayout are all callActionsLayout.
        callerNameText2 = callerNameText;
        callerNameAltText = callerNameText;
        callStatusText = statusText;
        callStateText = statusText;
        callDurationText = durationText;
        callTimerText = durationText;
        callerNumberText = phoneNumber;
        phoneNumberText = phoneNumber;
        callerLocationText = callEndedCountry;
        simText = simSlotText;
        simLabel = simSlotText;
        speakerIcon = speakerCallIcon;
        speakerButton = speakerCallIconBg;
        speakerLabel = speakerCallLabel;
        signalIcon = speakerCallIcon;
        secondaryDetailText = speakerCallLabel;
        muteIcon = muteCallIcon;
        muteButton = muteCallIconBg;
        muteLabel = muteCallLabel;
        holdIcon = holdCallIcon;
        holdLabel = holdCallLabel;
        bluetoothIcon = bluetoothCallIcon;
        bluetoothLabel = bluetoothCallLabel;
        recordIcon = recordCallButtonIcon;
        recordButton = recordCallButtonBg;
        recordLabel = recordCallText;
        addCallLabel = addCallText;
        holdStatusText = secondCallDetailsContactName;
        onHoldText = secondCallDetailsPhoneNumber;
        conferenceNameText = onHoldCallDetailsContactName;
        conferenceDetailText = onHoldCallDetailsPhoneNumber;
        secondCallNameText = secondCallDetailsContactName;
        secondCallInfoText = secondCallDetailsPhoneNumber;
        secondCallAvatarImage = secondCallDetailsAvatarImageView;
        conferenceAvatarOne = conferenceCall1Background;
        conferenceAvatarTwo = conferenceCall2Background;
        conferenceAvatarThree = conferenceCall3Background;
        conferenceAvatarFour = conferenceCall4Background;
        callLogList = conferenceCallList;
        callLogIcon = conferenceCallSeeContactsArrow;
        conferenceCallsRecycler = endCallsList;
        simSelectionList = selectSimList;
        simSelectionLayout = selectSimLayout;
        conferenceDetailsLayout = conferenceCallDetailsLayout;
        conferenceListLayout = conferenceCallMainLayout;
        callChooserLayout = endCallsLayout;
        btnSendMessage = sendMessageBtnSendMessage;
        messageInput = customMessageEdit;
        messageEditText = customMessageEdit;
        cancelMessageFrame = sendMessageBtnCancelMessage;
        sendMessageFrame = sendMessageBtnSendMessage;
        quickMessagesLayout = sendMessageLayout;
        mergeLayout = manualMergeCallButton;
        keypadLayout = dtmfButtonLayout;
        holdToggleLayout = swapCallButton;
        bluetoothLayout = bluetoothButtonLayout;
        muteLayout = muteButtonLayout;
        holdLayout = holdButtonLayout;
        dialpadLayout = dtmfButtonLayout;
        muteOnLayout = muteButtonLayout;
        muteOffFrame = muteCallIconBg;
        businessCollapsedLayout = businessCollapsedContainer;
        businessExpandedLayout = businessExpandedContainer;
        closeBusinessButton = closeBusinessInfo;
        closeBusinessInfoButton = closeBusinessInfo;
        playRecordingLayout = btnPlayRecording;
        extraActionLayout = recordCallButton;
        extraLayout = recordCallButton;
        recordingControlsLayout = recordCallButtonLayout;
        recordFrame = recordCallButtonBg;
        nativeAdLayout = adParent;
        bannerAdLayout = adParentBanner;
        // callEndedLayout and pulseAnimationLayout both name answerCommands.
        callEndedLayout = answerCommands;
        callEndedActionsLayout = callEndedCommands;
        callEndedInfoLayout = callEndedInfo;
        callEndedExtraLayout = callRecordedLayout;
        messageActionFrame = callEndedMessageButton;
        addFrameActionFrame = callEndedCallAgainButton;
        callAgainText = callEndedCallAgainText;
        callEndedActionText = callEndedMessageText;
        durationLayout = callDetailsLayout;
        settingsLayout = callActionsLayout;
        callButtonsLayout = callActionsLayout;
        controlsLayout = callDetailsLayout;
        conferenceLayout = secondCallLayout;
        endConferenceLayout = swapCallButton;
        actionRowLayout = callActionsLayout;
        bottomControls = recordCallButtonLayout;
        mainLayout = callDetailsLayout;
        bottomButtonsLayout = callActionsLayout;
        callControlsLayout = bottomButtonsLayout;
        // The row holding the hold-or-end choice buttons is the parent of the hold button; it
        // stays null when the layout lacks that button.
        conferenceRow = findViewById(R.id.answerAndHoldFirstCallButton) != null
                ? (LinearLayout) findViewById(R.id.answerAndHoldFirstCallButton).getParent() : null;
        endCallLayout = endCallsLayout;
        buttonRowLayout = selectSimLayout;
        swipeEndCallFrame = rejectCallButtonInCall;
        swipeTargetFrame = rejectCallButtonInCall;
        backgroundFrame = rejectCallButtonInCall;
        listScrollIndicator = endCallsHorizontalLine;
        pulseAnimationLayout = answerCommands;
        overlayLayout = sendMessageLayout;
        addCallGridLayout = addCallLayout;
        // The blur target is the theme picture itself.
        blurredBackground = backgroundImage;
        bottomSpace = callActionsHorizontalGap2;
    }

    /**
     * Sizes the avatar and the gaps to the screen height.
     */
    private void setupBackground() {
        adjustLayoutForScreenHeight();
    }

    /**
     * The theme style must be in place before the layout is inflated.
     */
    private void setupWindow() {
        applyThemeStyle();
    }

    private void initWindowFlags() {
        keepScreenOnAboveLock();
    }

    private void setupScreenFlags() {
        applyStatusBarForLorbeRex();
        applyNavigationBarForLorbeRex();
    }

    private void setupClickListeners() {
        bindDtmfLabels();
    }

    private void setupButtons() {
        setupTouchListener();
        setupCallButtons();
    }

    /**
     * The theme's picture and colours; the video follows in initializePlayer.
     */
    private void updateCallViews() {
        loadTheme(this);
    }

    /**
     * The screen follows the call list of CallManager from here on.
     */
    private void initCallState() {
        requestCallerInfo();
        checkSpamFromPrefs();
    }

    private void initAudioState(Context context) {
        enableNoiseSuppression();
        // Copied after enableNoiseSuppression has set audioManager, so it is not null here.
        mAudioManager = audioManager;
        setupCallListeners();
    }

    private void initializePlayer() {
        // At most one player: onStart and onResume may both call this.
        if (exoPlayer == null) {
            initExoPlayer();
        }
    }

    private void releaseResources() {
        stopCallerInfo();
        stopCallAnimations();
        releasePlayer();
    }

    public final Runnable pollingRetryRunnable = this::refreshAudioRoute;

    public final Runnable hideTask = this::hideAds;

    /**
     * Drives the cover image over the theme video: when playback is ready the cover fades out or
     * becomes the dark foil, and when playback ends or stops the cover returns and is blurred.
     */
    public class PlayerListener implements Player.Listener {
        public PlayerListener() {
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // State 3 is the one the log line names as ready.
            if (state == 3) {
                Logger.d("Player.STATE_READY");
                // Themes with a white background, and a null theme, fade the cover out; all others
                // swap in the dark foil picture and keep it over the video.
                if (!InCallScreenActivity.isDarkFoilMode(InCallScreenActivity.this)) {
                    FadeUtil.fadeOutFast(InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this));
                } else {
                    InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this)
                            .setImageResource(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.drawable.dark_foil);
                    InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this).setVisibility(View.VISIBLE);
                }
            } else if (state == 4) {
                Logger.d("Player.STATE_ENDED");
                InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this).setVisibility(View.VISIBLE);
                View view = InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this);
                InCallScreenActivity activity = InCallScreenActivity.this;
                view.postDelayed(() -> blurAfterEnd(activity), 50L);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // 1002: playback fell behind the live window, restart the player
            if (error.errorCode == 1002) {
                InCallScreenActivity.getVideoPlayer(InCallScreenActivity.this).seekToDefaultPosition();
                InCallScreenActivity.getVideoPlayer(InCallScreenActivity.this).prepare();
            } else {
                // Other errors are logged; an OutOfMemoryError while logging goes to the crash
                // reporter.
                try {
                    Logger.e(error);
                } catch (OutOfMemoryError e) {
                    CrashReporter.recordException(e);
                }
            }
        }

        @Override
        public void onIsPlayingChanged(boolean playing) {
            // Any stop in playback brings the cover back and blurs it 50 ms later.
            if (!playing) {
                Logger.d("Player Stopped");
                InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this).setVisibility(View.VISIBLE);
                View view = InCallScreenActivity.getVideoCoverImage(InCallScreenActivity.this);
                InCallScreenActivity activity = InCallScreenActivity.this;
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
         * to the Player.Listener defaults and add no handling of their own.
         */
        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata value) {
            Player.Listener.super.onMediaMetadataChanged(value);
        }

        @Override
        public void onIsLoadingChanged(boolean flag) {
            Player.Listener.super.onIsLoadingChanged(flag);
        }

        @Override
        public void onDeviceVolumeChanged(int value, boolean flag) {
            Player.Listener.super.onDeviceVolumeChanged(value, flag);
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands commands) {
            Player.Listener.super.onAvailableCommandsChanged(commands);
        }

        @Override
        public void onRenderedFirstFrame() {
            Player.Listener.super.onRenderedFirstFrame();
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.Listener.super.onEvents(player, events);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            Player.Listener.super.onSurfaceSizeChanged(width, height);
        }

        @Override
        public void onPlayerErrorChanged(PlaybackException error) {
            Player.Listener.super.onPlayerErrorChanged(error);
        }

        @Override
        public void onRepeatModeChanged(int value) {
            Player.Listener.super.onRepeatModeChanged(value);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean flag) {
            Player.Listener.super.onSkipSilenceEnabledChanged(flag);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo value) {
            Player.Listener.super.onDeviceInfoChanged(value);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean flag) {
            Player.Listener.super.onShuffleModeEnabledChanged(flag);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.Listener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            Player.Listener.super.onMediaItemTransition(mediaItem, reason);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean flag, int value) {
            Player.Listener.super.onPlayWhenReadyChanged(flag, value);
        }

        @Override
        public void onTracksChanged(Tracks value) {
            Player.Listener.super.onTracksChanged(value);
        }

        @Override
        public void onPlayerStateChanged(boolean flag, int value) {
            Player.Listener.super.onPlayerStateChanged(flag, value);
        }

        @Override
        public void onMetadata(Metadata metadata) {
            Player.Listener.super.onMetadata(metadata);
        }

        @Override
        public void onCues(List<com.google.android.exoplayer2.text.Cue> list) {
            Player.Listener.super.onCues(list);
        }

        @Override
        public void onVideoSizeChanged(VideoSize value) {
            Player.Listener.super.onVideoSizeChanged(value);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters value) {
            Player.Listener.super.onPlaybackParametersChanged(value);
        }

        @Override
        public void onCues(CueGroup value) {
            Player.Listener.super.onCues(value);
        }

        @Override
        public void onAudioSessionIdChanged(int value) {
            Player.Listener.super.onAudioSessionIdChanged(value);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int value) {
            Player.Listener.super.onPlaybackSuppressionReasonChanged(value);
        }

        @Override
        public void onLoadingChanged(boolean flag) {
            Player.Listener.super.onLoadingChanged(flag);
        }
    }
}
